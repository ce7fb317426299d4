// Stand-in for a cloud camera's side of the cloud: answers its viewer over XMPP and forwards the "RTSP Cmd:" and "HTTP Cmd:" traffic to a camera's RTSP and HTTP address.
package standin.cloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

class CloudCamera {
    private static final int PART = 8192;
    private static final String HEX = "0123456789ABCDEF";

    private final CloudServer server;
    private final String account;
    private final String httpTarget;
    private final String rtspTarget;
    private String viewer;
    private DatagramSocket publicSocket;
    private Socket rtspSocket;
    private Socket httpSocket;
    private final ByteArrayOutputStream httpRequest = new ByteArrayOutputStream();

    CloudCamera(CloudServer server, String account, String httpTarget, String rtspTarget) {
        this.server = server;
        this.account = account;
        this.httpTarget = httpTarget;
        this.rtspTarget = rtspTarget;
    }

    synchronized void onMessage(String from, String body) {
        boolean free = viewer == null || viewer.equals(from);
        if (body.startsWith("camera status.")) {
            server.deliver(account, from, "camera status. " + (free ? "available." : "in using."));
        } else if (body.startsWith("connect request.")) {
            if (!free) {
                server.deliver(account, from, "connect request. fail. in using.");
                return;
            }
            release();
            try {
                // where the viewer's relays punch and send RTCP to
                publicSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            } catch (IOException e) {
                server.deliver(account, from, "connect request. fail. " + e.getMessage());
                return;
            }
            viewer = from;
            int port = publicSocket.getLocalPort();
            server.deliver(account, from, "connect request. success. eip:" + publicSocket.getLocalAddress().getHostAddress()
                    + " vrtp:" + port + " vrtcp:" + port);
        } else if (!from.equals(viewer)) {
            return;
        } else if (body.startsWith("disconnect.")) {
            release();
        } else if (body.startsWith("RTSP Cmd:")) {
            rtsp(body.substring("RTSP Cmd:".length()).replace("\\n", "\r\n"));
        } else if (body.startsWith("HTTP Cmd:")) {
            http(body.substring("HTTP Cmd:".length()));
        }
    }

    synchronized void viewerGone(String viewerAccount) {
        if (viewer != null && CloudServer.account(viewer).equals(viewerAccount)) {
            release();
        }
    }

    synchronized void release() {
        viewer = null;
        close(rtspSocket);
        close(httpSocket);
        rtspSocket = null;
        httpSocket = null;
        if (publicSocket != null) {
            publicSocket.close();
            publicSocket = null;
        }
    }

    private void rtsp(String request) {
        try {
            if (rtspSocket == null || rtspSocket.isClosed()) {
                final Socket socket = connect(rtspTarget);
                final String to = viewer;
                rtspSocket = socket;
                startReader("cloud-rtsp", () -> {
                    InputStream in = socket.getInputStream();
                    String reply;
                    while ((reply = readRtspReply(in)) != null) {
                        server.deliver(account, to, "RTSP Cmd:" + reply.replace("\r\n", "\\n"));
                    }
                    socket.close();
                });
            }
            rtspSocket.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            close(rtspSocket);
        }
    }

    /** One RTSP reply: the header, then Content-Length bytes of body. */
    private static String readRtspReply(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            buf.write(c);
            String s = buf.toString("ISO-8859-1");
            if (s.endsWith("\r\n\r\n")) {
                int length = 0;
                for (String line : s.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                byte[] body = in.readNBytes(length);
                return s + new String(body, StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /**
     * hex: endpoint (2 bytes), type (0 connect, 1 disconnect, 2 data), total parts (2), part (2), data; little-endian.
     * The camera closing its side is not passed on: the viewer's client ends each connection (the
     * tunnel's disconnect carries no connection id, so one sent back could end the viewer's next
     * connection), and data after the camera closed goes out on a new connection.
     */
    private void http(String hex) {
        byte[] packet = new byte[hex.length() / 2];
        for (int i = 0; i < packet.length; i++) {
            packet[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        if (packet.length < 7) {
            return;
        }
        int type = packet[2];
        int total = (packet[3] & 0xFF) | (packet[4] & 0xFF) << 8;
        int part = (packet[5] & 0xFF) | (packet[6] & 0xFF) << 8;
        try {
            if (type == 0 || type == 1) {
                close(httpSocket);
                httpSocket = null;
                httpRequest.reset();
            } else if (type == 2) {
                httpRequest.write(packet, 7, packet.length - 7);
                if (part == total) {
                    if (httpSocket == null || httpSocket.isClosed()) {
                        httpSocket = openHttp();
                    }
                    httpSocket.getOutputStream().write(httpRequest.toByteArray());
                    httpRequest.reset();
                }
            }
        } catch (IOException e) {
            close(httpSocket);
        }
    }

    private Socket openHttp() throws IOException {
        final Socket socket = connect(httpTarget);
        final String to = viewer;
        startReader("cloud-http", () -> {
            InputStream in = socket.getInputStream();
            byte[] data = new byte[PART];
            int n;
            try {
                while ((n = in.read(data)) > 0) {
                    server.deliver(account, to, httpPacket(data, n));
                }
            } finally {
                socket.close();
            }
        });
        return socket;
    }

    /** Data of endpoint 1, in one part. */
    private static String httpPacket(byte[] data, int length) {
        StringBuilder sb = new StringBuilder("HTTP Cmd:01000201000100");
        for (int i = 0; i < length; i++) {
            sb.append(HEX.charAt((data[i] >> 4) & 0xF)).append(HEX.charAt(data[i] & 0xF));
        }
        return sb.toString();
    }

    private static Socket connect(String target) throws IOException {
        int colon = target.lastIndexOf(':');
        return new Socket(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1)));
    }

    private interface Reader {
        void run() throws IOException;
    }

    private static void startReader(String name, Reader reader) {
        Thread t = new Thread(() -> {
            try {
                reader.run();
            } catch (IOException e) {
                // connection closed
            }
        }, name);
        t.setDaemon(true);
        t.start();
    }

    private static void close(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
