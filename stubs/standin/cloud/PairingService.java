// Stand-in for the cloud's pairing service: the `pairingservice` account and the UDP pairing server that tells a client the public address and ports it is seen from.
package standin.cloud;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

class PairingService {
    private final CloudServer server;
    private final String account;
    private final DatagramSocket socket;

    PairingService(CloudServer server, int port) throws IOException {
        this.server = server;
        this.account = "pairingservice@" + server.domain();
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(this::receive, "cloud-pairing");
        t.setDaemon(true);
        t.start();
    }

    void close() {
        socket.close();
    }

    /** Commands sent over XMPP by a viewer. */
    void onMessage(String from, String body) {
        if (body.startsWith("clear previous connect.")) {
            server.viewerGone(from);
            server.deliver(account, from, "clear previous connect. success.");
        } else if (body.startsWith("client status.")) {
            // a viewer V<id> is paired with the camera C<id>
            CloudCamera camera = server.camera("C" + CloudServer.account(from).substring(1));
            server.deliver(account, from, camera != null
                    ? "client status. paired. session:" + Long.toHexString(System.nanoTime()) + " mode:method1"
                    : "client status. unpaired.");
        } else if (body.startsWith("request relay server.")) {
            server.deliver(account, from, "request relay server. success. server:" + socket.getLocalAddress().getHostAddress() + " conn:0");
        }
    }

    /** Commands sent over UDP: the reply goes back over XMPP with the address the datagram came from. */
    private void receive() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            String cmd = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8);
            String eip = packet.getAddress().getHostAddress();
            int eport = packet.getPort();
            if (cmd.startsWith("request pairing.")) {
                boolean open = eip.equals(value(cmd, "iip:")) && String.valueOf(eport).equals(value(cmd, "iport:"));
                server.deliver(account, value(cmd, "jid:"), "request pairing. success. network:" + (open ? "public" : "private")
                        + " eip:" + eip + " eport:" + eport);
            } else if (cmd.startsWith("query port.")) {
                server.deliver(account, value(cmd, "jid:"), "query port. success. protocol:" + value(cmd, "protocol:") + " eport:" + eport);
            }
        }
    }

    private static String value(String cmd, String key) {
        int pos = cmd.indexOf(key);
        if (pos < 0) {
            return "";
        }
        pos += key.length();
        int end = cmd.indexOf(' ', pos);
        return end < 0 ? cmd.substring(pos) : cmd.substring(pos, end);
    }
}
