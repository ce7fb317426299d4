// Stand-in for the cloud's XMPP server (loopback only): SASL PLAIN login without TLS, resource binding, message routing between accounts.
package standin.cloud;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Start it from a test:
 * <pre>
 * CloudServer cloud = new CloudServer("xmpp-server1");
 * cloud.addCamera(prefix + "ABC", true, "127.0.0.1:" + cameraHttpPort, "127.0.0.1:" + cameraRtspPort);
 * int port = cloud.start(8120);
 * System.setProperty("smartphone.cloud.server", "127.0.0.1:" + port);
 * ...
 * cloud.stop();
 * </pre>
 * Each camera id gets the viewer account "V" + id (password: that name reversed, as the app
 * derives it) and the camera account "C" + id, which answers only while the camera is online.
 */
public class CloudServer {
    private final String domain;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, CloudCamera> cameras = new ConcurrentHashMap<>();
    private ServerSocket serverSocket;
    private PairingService pairing;

    public CloudServer(String domain) {
        this.domain = domain;
    }

    public void addCamera(String cameraId, boolean online, String httpTarget, String rtspTarget) {
        String viewer = "V" + cameraId;
        passwords.put(viewer.toLowerCase(), new StringBuilder(viewer).reverse().toString());
        if (online) {
            cameras.put(("C" + cameraId).toLowerCase(), new CloudCamera(this, "C" + cameraId + "@" + domain, httpTarget, rtspTarget));
        }
    }

    public void setPassword(String account, String password) {
        passwords.put(account.toLowerCase(), password);
    }

    /** Listens on 127.0.0.1 (XMPP on a free port, which it returns; pairing on UDP pairingPort). */
    public int start(int pairingPort) throws IOException {
        pairing = new PairingService(this, pairingPort);
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    new Session(serverSocket.accept()).start();
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }, "cloud-xmpp");
        t.setDaemon(true);
        t.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
        pairing.close();
        for (Session s : sessions.values()) {
            s.close();
        }
        for (CloudCamera c : cameras.values()) {
            c.release();
        }
    }

    String domain() {
        return domain;
    }

    CloudCamera camera(String account) {
        return cameras.get(account.toLowerCase());
    }

    /** Drops the links the viewer's account holds to cameras. */
    void viewerGone(String jid) {
        for (CloudCamera camera : cameras.values()) {
            camera.viewerGone(account(jid));
        }
    }

    static String account(String jid) {
        int at = jid.indexOf('@');
        return (at < 0 ? jid : jid.substring(0, at)).toLowerCase();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
    }

    /** Sends a message from an account of the cloud itself (pairing service, camera) to a user. */
    void deliver(String from, String to, String body) {
        Session s = sessions.get(account(to));
        if (s != null) {
            s.send("<message from='" + escape(from) + "' to='" + escape(s.jid) + "'><body>" + escape(body) + "</body></message>");
        }
    }

    private void route(Session from, Element message) {
        String to = message.getAttribute("to");
        NodeList bodies = message.getElementsByTagName("body");
        String body = bodies.getLength() > 0 ? bodies.item(0).getTextContent() : "";
        String target = account(to);
        CloudCamera camera = cameras.get(target);
        Session s = sessions.get(target);
        if (target.equals("pairingservice")) {
            pairing.onMessage(from.jid, body);
        } else if (camera != null) {
            camera.onMessage(from.jid, body);
        } else if (s != null) {
            s.send("<message from='" + escape(from.jid) + "' to='" + escape(to) + "'><body>" + escape(body) + "</body></message>");
        } else {
            from.send("<message from='" + escape(to) + "' to='" + escape(from.jid) + "' type='error' id='" + escape(message.getAttribute("id"))
                    + "'><error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></message>");
        }
    }

    private class Session extends Thread {
        private final Socket socket;
        private final Writer out;
        private String user;
        private String jid = "";

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            setDaemon(true);
        }

        synchronized void send(String xml) {
            try {
                out.write(xml);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        @Override
        public void run() {
            try {
                Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
                StringBuilder stanza = new StringBuilder();
                int depth = 0;
                int c;
                while ((c = in.read()) != -1) {
                    if (c != '<') {
                        if (depth > 0) {
                            stanza.append((char) c);
                        }
                        continue;
                    }
                    String tag = readTag(in);
                    if (tag.startsWith("<?")) {
                        continue;
                    } else if (tag.startsWith("<stream:stream")) {
                        openStream();
                        continue;
                    } else if (tag.startsWith("</stream:stream")) {
                        send("</stream:stream>");
                        break;
                    }
                    stanza.append(tag);
                    if (tag.startsWith("</")) {
                        depth--;
                    } else if (!tag.endsWith("/>")) {
                        depth++;
                    }
                    if (depth == 0) {
                        handle(stanza.toString());
                        stanza.setLength(0);
                    }
                }
            } catch (Exception e) {
                // connection lost
            } finally {
                close();
                if (user != null && sessions.get(user) == this) {
                    sessions.remove(user);
                }
                viewerGone(jid);
            }
        }

        private String readTag(Reader in) throws IOException {
            StringBuilder sb = new StringBuilder("<");
            char quote = 0;
            int c;
            while ((c = in.read()) != -1) {
                sb.append((char) c);
                if (quote != 0) {
                    if (c == quote) {
                        quote = 0;
                    }
                } else if (c == '\'' || c == '"') {
                    quote = (char) c;
                } else if (c == '>') {
                    break;
                }
            }
            return sb.toString();
        }

        private void openStream() {
            String features = (user == null)
                    ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
                    : "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>";
            send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' from='"
                    + domain + "' id='" + Long.toHexString(System.nanoTime()) + "' version='1.0' xml:lang='en'><stream:features>"
                    + features + "</stream:features>");
        }

        private void handle(String xml) throws Exception {
            Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            String name = e.getTagName();
            if (name.equals("auth")) {
                // PLAIN: authzid NUL authcid NUL password
                String[] parts = new String(Base64.getDecoder().decode(e.getTextContent().trim()), StandardCharsets.UTF_8).split("\0", -1);
                String account = parts.length == 3 ? parts[1].toLowerCase() : "";
                if (parts.length == 3 && parts[2].equals(passwords.get(account))) {
                    user = account;
                    send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
                } else {
                    send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
                }
            } else if (name.equals("iq") && user != null) {
                iq(e);
            } else if (name.equals("message") && !jid.isEmpty()) {
                route(this, e);
            }
        }

        private void iq(Element e) {
            String id = escape(e.getAttribute("id"));
            String type = e.getAttribute("type");
            NodeList bind = e.getElementsByTagName("bind");
            NodeList query = e.getElementsByTagName("query");
            if (bind.getLength() > 0) {
                NodeList resource = e.getElementsByTagName("resource");
                jid = user + "@" + domain + "/" + (resource.getLength() > 0 ? resource.item(0).getTextContent() : Long.toHexString(System.nanoTime()));
                Session old = sessions.put(user, this);
                if (old != null && old != this) {
                    old.close();
                }
                send("<iq type='result' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + escape(jid) + "</jid></bind></iq>");
            } else if (query.getLength() > 0 && "jabber:iq:roster".equals(((Element) query.item(0)).getAttribute("xmlns"))) {
                send("<iq type='result' id='" + id + "' to='" + escape(jid) + "'><query xmlns='jabber:iq:roster'/></iq>");
            } else if (type.equals("get") || type.equals("set")) {
                send("<iq type='error' id='" + id + "' to='" + escape(jid)
                        + "'><error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
            }
        }
    }
}
