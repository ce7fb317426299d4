// Stand-in for the camera's RTSP server and its RTP/UDP H.264 live stream (a device), encoded with jcodec from a drawn picture.
package standin.camera;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

/**
 * RTSP (OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN) on its own port; each PLAY starts a sender of
 * RTP packets to the client's UDP port: H.264 (PT 96, 90 kHz) with NRI 01 on every NAL header,
 * FU-A for NAL units over the MTU, SPS and PPS ahead of each IDR. The picture: four coloured
 * quarters (red, green, blue, yellow from the top left) and the frame number in 16 black or white
 * squares across the middle, turned by 180 degrees while the camera's inverter is on.
 */
final class RtspStream {

    static final int WIDTH = 848;
    static final int HEIGHT = 480;
    static final int FPS = 10;
    static final int[] QUARTERS = {0xE02020, 0x20C020, 0x2020E0, 0xE0E020};
    static final int BIT = 32;

    private static final int MTU = 1400;
    private static final int CLOCK = 90000;
    private static final Pattern CLIENT_PORT = Pattern.compile("client_port=(\\d+)");

    private final CameraStandIn camera;
    private final InetAddress address;
    private ServerSocket server;
    private final Set<Socket> clients = Collections.synchronizedSet(new HashSet<>());
    private volatile boolean running;

    RtspStream(CameraStandIn camera, InetAddress address) {
        this.camera = camera;
        this.address = address;
    }

    void start(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port));
        running = true;
        Thread t = new Thread(this::acceptLoop, "rtsp " + address.getHostAddress());
        t.setDaemon(true);
        t.start();
    }

    int getPort() {
        return server.getLocalPort();
    }

    void stop() throws IOException {
        running = false;
        server.close();
        synchronized (clients) {
            for (Socket client : clients) {
                client.close();
            }
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = server.accept();
                clients.add(socket);
                Thread t = new Thread(() -> new Session(socket).serve(), "rtsp client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One RTSP connection: its encoder, the client's RTP port and the sender PLAY starts. */
    private final class Session {
        final Socket socket;
        final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        final H264Encoder encoder = H264Encoder.createH264Encoder();
        final Picture picture = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
        final ByteBuffer out = ByteBuffer.allocate(WIDTH * HEIGHT * 3);
        final long firstTimestamp = 90000;
        List<ByteBuffer> first;
        int clientPort;
        volatile boolean playing;
        Thread sender;

        Session(Socket socket) {
            this.socket = socket;
            encoder.setKeyInterval(FPS);
        }

        void serve() {
            try (Socket s = socket) {
                InputStream in = new BufferedInputStream(s.getInputStream());
                OutputStream o = s.getOutputStream();
                String head;
                while ((head = CameraStandIn.readHead(in)) != null) {
                    String[] lines = head.split("\r\n");
                    String[] request = lines[0].split(" ");
                    if (request.length < 3 || !request[2].equals("RTSP/1.0")) {
                        continue;
                    }
                    String cseq = header(lines, "CSeq");
                    String reply = reply(request[0], request[1], lines);
                    String status = reply != null ? "RTSP/1.0 200 OK\r\n" : "RTSP/1.0 405 Method Not Allowed\r\n";
                    String text = status + (cseq != null ? "CSeq: " + cseq + "\r\n" : "") + (reply != null ? reply : "\r\n");
                    o.write(text.getBytes(StandardCharsets.ISO_8859_1));
                    o.flush();
                }
            } catch (IOException | RuntimeException e) {
                // connection dropped
            } finally {
                playing = false;
                clients.remove(socket);
            }
        }

        /** Headers after CSeq and the body; the Session header comes last, the client reads it to the end. */
        private String reply(String method, String url, String[] lines) throws IOException {
            switch (method) {
                case "OPTIONS":
                    return "Public: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN\r\n\r\n";
                case "DESCRIBE":
                    String sdp = sdp();
                    return "Content-Base: " + url + "/\r\nContent-Type: application/sdp\r\nContent-Length: " + sdp.length()
                            + "\r\n\r\n" + sdp;
                case "SETUP":
                    String transport = header(lines, "Transport");
                    Matcher m = CLIENT_PORT.matcher(transport != null ? transport : "");
                    if (m.find()) {
                        clientPort = Integer.parseInt(m.group(1));
                    }
                    return "Transport: RTP/AVP;unicast;client_port=" + clientPort + "-" + (clientPort + 1) + "\r\nSession: " + id + "\r\n\r\n";
                case "PLAY":
                    String base = url.endsWith("/") ? url : url + "/";
                    play();
                    return "Range: npt=0.000-\r\nRTP-Info: url=" + base + "track1;seq=0;rtptime=" + firstTimestamp + ",url=" + base
                            + "track2;seq=0;rtptime=" + firstTimestamp * 48000 / CLOCK + "\r\nSession: " + id + "\r\n\r\n";
                case "TEARDOWN":
                case "PAUSE":
                    playing = false;
                    return "Session: " + id + "\r\n\r\n";
                default:
                    return null;
            }
        }

        private String sdp() {
            if (first == null) {
                first = encode(0);
            }
            String sps = Base64.getEncoder().encodeToString(bytes(first.get(0)));
            String pps = Base64.getEncoder().encodeToString(bytes(first.get(1)));
            String ip = address.getHostAddress();
            return "v=0\r\no=- 0 0 IN IP4 " + ip + "\r\ns=Live\r\nc=IN IP4 " + ip + "\r\nt=0 0\r\n"
                    + "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n"
                    + "a=fmtp:96 packetization-mode=1;sprop-parameter-sets=" + sps + "," + pps + ";\r\n"
                    + "a=framesize:96 " + WIDTH + "-" + HEIGHT + "\r\na=control:track1\r\n"
                    + "m=audio 0 RTP/AVP 97\r\na=rtpmap:97 mpeg4-generic/48000/2\r\n"
                    + "a=fmtp:97 streamtype=5;mode=AAC-hbr;config=1190;sizelength=13;indexlength=3;indexdeltalength=3\r\n"
                    + "a=control:track2\r\n";
        }

        private void play() {
            if (playing) {
                return;
            }
            playing = true;
            InetAddress peer = socket.getInetAddress();
            int port = clientPort;
            sender = new Thread(() -> send(peer, port), "rtp " + port);
            sender.setDaemon(true);
            sender.start();
        }

        private void send(InetAddress peer, int port) {
            try (DatagramSocket udp = new DatagramSocket(new InetSocketAddress(address, 0))) {
                int seq = 0;
                long start = System.currentTimeMillis();
                for (int n = 0; playing && running; n++) {
                    List<ByteBuffer> nals = n == 0 && first != null ? first : encode(n);
                    long timestamp = firstTimestamp + (long) n * CLOCK / FPS;
                    List<byte[]> payloads = new ArrayList<>();
                    for (ByteBuffer nal : nals) {
                        payloads.addAll(packets(bytes(nal)));
                    }
                    for (int i = 0; i < payloads.size(); i++) {
                        byte[] payload = payloads.get(i);
                        byte[] packet = new byte[12 + payload.length];
                        packet[0] = (byte) 0x80;
                        packet[1] = (byte) (96 | (i == payloads.size() - 1 ? 0x80 : 0));
                        packet[2] = (byte) (seq >> 8);
                        packet[3] = (byte) seq;
                        ByteBuffer.wrap(packet, 4, 8).putInt((int) timestamp).putInt(0x52343000);
                        System.arraycopy(payload, 0, packet, 12, payload.length);
                        udp.send(new DatagramPacket(packet, packet.length, peer, port));
                        seq = (seq + 1) & 0xFFFF;
                    }
                    long wait = start + (n + 1) * 1000L / FPS - System.currentTimeMillis();
                    if (wait > 0) {
                        Thread.sleep(wait);
                    }
                }
            } catch (IOException | InterruptedException e) {
                // stopped
            }
        }

        /** A single NAL unit packet, or FU-A fragments: indicator 0x3C, then S/E bits and the type. */
        private List<byte[]> packets(byte[] nal) {
            List<byte[]> list = new ArrayList<>();
            if (nal.length <= MTU) {
                list.add(nal);
            } else {
                int type = nal[0] & 0x1F;
                for (int pos = 1; pos < nal.length; pos += MTU) {
                    int size = Math.min(MTU, nal.length - pos);
                    byte[] fu = new byte[2 + size];
                    fu[0] = 0x3C;
                    fu[1] = (byte) (type | (pos == 1 ? 0x80 : 0) | (pos + size == nal.length ? 0x40 : 0));
                    System.arraycopy(nal, pos, fu, 2, size);
                    list.add(fu);
                }
            }
            return list;
        }

        /** Frame n's NAL units, each header's NRI set to 01 (SPS 0x27, PPS 0x28, IDR 0x25, P 0x21). */
        private List<ByteBuffer> encode(int n) {
            draw(picture, n, camera.inverted());
            out.clear();
            List<ByteBuffer> nals = H264Utils.splitFrame(encoder.encodeFrame(picture, out).getData());
            for (ByteBuffer nal : nals) {
                nal.put(nal.position(), (byte) (nal.get(nal.position()) & 0x9F | 0x20));
            }
            return nals;
        }
    }

    /** Draws frame n into a YUV 4:2:0 (full range) picture. */
    static void draw(Picture picture, int n, boolean inverted) {
        byte[] y = picture.getPlaneData(0);
        byte[] u = picture.getPlaneData(1);
        byte[] v = picture.getPlaneData(2);
        for (int row = 0; row < HEIGHT; row++) {
            for (int col = 0; col < WIDTH; col++) {
                int rgb = inverted ? colour(WIDTH - 1 - col, HEIGHT - 1 - row, n) : colour(col, row, n);
                int r = rgb >> 16 & 0xFF;
                int g = rgb >> 8 & 0xFF;
                int b = rgb & 0xFF;
                y[row * WIDTH + col] = (byte) (Math.round(0.299 * r + 0.587 * g + 0.114 * b) - 128);
                if ((row & 1) == 0 && (col & 1) == 0) {
                    int c = (row / 2) * (WIDTH / 2) + col / 2;
                    u[c] = (byte) Math.round(-0.168736 * r - 0.331264 * g + 0.5 * b);
                    v[c] = (byte) Math.round(0.5 * r - 0.418688 * g - 0.081312 * b);
                }
            }
        }
    }

    private static int colour(int x, int y, int n) {
        int bits = x - (WIDTH / 2 - 8 * BIT);
        if (Math.abs(y - HEIGHT / 2) < BIT / 2 && bits >= 0 && bits < 16 * BIT) {
            return (n >> (15 - bits / BIT) & 1) == 1 ? 0xFFFFFF : 0;
        }
        return QUARTERS[(y < HEIGHT / 2 ? 0 : 2) + (x < WIDTH / 2 ? 0 : 1)];
    }

    private static byte[] bytes(ByteBuffer b) {
        byte[] a = new byte[b.remaining()];
        b.duplicate().get(a);
        return a;
    }

    private static String header(String[] lines, String name) {
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }
}
