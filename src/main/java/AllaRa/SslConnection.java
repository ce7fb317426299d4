/*
 * Holds SSL/TLS settings and runs a handshake on an SSLSocket; the settings are protocol,
 * provider, cipher suite list, minimum cipher strength and certificate stores. connect calls
 * configureSocket, then enableCipherSuites to filter and apply the suites and set client or server
 * mode, then handshake. handshake registers a completion listener and starts the handshake, on a
 * new thread when a parent adapter exists and inline otherwise. Success and failure both go to
 * onHandshakeDone under lock, which records the result once, reports errors and wakes waiting
 * threads. prepare, initialize, configureSocket, log, handshakeFinished and the certificate
 * loaders are empty here and marked for overriding.
 */
package AllaRa;

import java.io.IOException;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;

class SslConnection extends AdapterBase {
    static final String[] PROTOCOLS = {
            "TLSv1",
            "TLSv1.1",
            "TLSv1.2",
            "SSLv3",
            "SSLv2Hello",
            ""
    };
    static final int[] PROTOCOL_FLAGS = {
            192, 768, 3072,    // 1 - 3
            48, 12, 3            // 4 - 6
    };
    protected String protocol = "TLS";
    protected String providerName = "";
    protected String keyManagerAlgorithm = "SunX509";
    /**
     * Field initializers run in declaration order, so this copies "SunX509" from the line above;
     * placing it before keyManagerAlgorithm would leave it null.
     */
    protected String trustManagerAlgorithm = keyManagerAlgorithm;
    protected String keyStoreName = "";
    protected int enabledProtocols = 240;
    /**
     * "*" as the first element means the socket's own default enabled suites are used; see
     * getEnabledCipherSuites.
     */
    protected String[] cipherSuites = {"*"};
    protected CertificateStore clientKey = null;
    protected CertificateStore serverKey = null;
    protected CertificateStore trustedCerts = null;
    protected Socket socket;
    /**
     * The socket passed to connect is kept in socket, while sslSocket is the one every SSL call
     * here uses and the one connect returns.
     */
    protected SSLSocket sslSocket;
    protected AdapterBase parent = null;
    /**
     * Zero, the default, turns off strength filtering; any other value drops suites whose
     * getCipherStrength result is below it.
     */
    protected int minimumStrength;

    /**
     * With a parent, startHandshake runs on a separate thread, waiting calls parent.doEvents, and
     * handshake errors are also reported to the parent.
     */
    SslConnection(AdapterBase parent, Object param) {
        super(param);
        this.parent = parent;
    }

    /**
     * Without a parent, startHandshake runs on the calling thread, and waiting polls lock.
     */
    SslConnection() throws Exception {
        super(null);
        this.parent = null;
    }

    void prepare() {
    }

    void initialize() throws NetException {
    }

    void configureSocket(Socket socket, boolean shouldRequireAuth, boolean shouldForceResumeSession)
            throws NetException {
        // override
    }

    /**
     * sslSocket must already be set. The filtered suites are applied first, then the flag picks
     * client mode (true) or server mode.
     */
    protected void enableCipherSuites(boolean flag) {
        String[] cipherSuites = getEnabledCipherSuites();

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cipherSuites.length; i++) {
            sb.append(cipherSuites[i]);
            if (i < cipherSuites.length - 1) {
                sb.append("; ");
            }
        }

        log("Enabling requested cipher suites [" + sb + "]");
        sslSocket.setEnabledCipherSuites(cipherSuites);
        sslSocket.setUseClientMode(flag);
    }

    /**
     * lastError is cleared before the throw, so a recorded error is raised only once even when
     * checked repeatedly, as in the handshake wait loop.
     */
    void checkError() throws NetException {
        // rethrow exceptions from within the callback
        if (lastError != null) {
            log(lastError.getMessage());

            NetException e1 = lastError;
            lastError = null;
            throw e1;
        }
    }

    void setProtocol(String protocol) {
        // "*" is taken to mean the generic "TLS" protocol.
        this.protocol = TextUtil.normalize(protocol);
        if (this.protocol.equals("*")) {
            this.protocol = "TLS";
        }
    }

    String getProtocol() {
        return this.protocol;
    }

    void setProviderName(String providerName) throws NetException {
        // Changing the provider reruns prepare and initialize, so those hooks see the new name;
        // setTrustedCerts does the same for certificates.
        this.providerName = TextUtil.normalize(providerName);
        prepare();
        initialize();
    }

    String getProviderName() {
        return this.providerName;
    }

    void setTrustedCerts(CertificateStore trustedCerts) throws NetException {
        this.trustedCerts = trustedCerts;
        prepare();
        initialize();
    }

    public void setClientKey(CertificateStore certificate) throws NetException {
        this.clientKey = certificate;
    }

    CertificateStore getServerKey() {
        return this.serverKey;
    }

    void setMinimumStrength(int minStrength) {
        this.minimumStrength = minStrength;
    }

    int getMinimumStrength() {
        return this.minimumStrength;
    }

    /**
     * Estimates key strength in bits from the part after _WITH_. A known cipher name gives a fixed
     * value, and any numeric underscore-separated token after it overrides that value, the last
     * one winning. E.g. TLS_RSA_WITH_DES_CBC_SHA gives 56, SSL_RSA_WITH_RC4_128_MD5 gives 128, and
     * a name without _WITH_ gives 0.
     */
    private int getCipherStrength(String s) {
        String s1 = s.toUpperCase();
        int n = 0;
        int n2, n3 = -1;
        int i = s1.indexOf("_WITH_");
        if (i != -1) {
            n2 = i + "_WITH_".length();
            String s2 = s1.substring(n2);
            if (s2.startsWith("FORTEZZA_CBC")) {
                n = 96;
                n3 = n2 + "FORTEZZA_CBC".length();
            } else if (s2.startsWith("IDEA_CBC")) {
                n = 128;
                n3 = n2 + "IDEA_CBC".length();
            } else if (s2.startsWith("RC2_CBC")) {
                n3 = n2 + "RC2_CBC".length();
            } else if (s2.startsWith("RC4")) {
                n3 = n2 + "RC4".length();
            } else if (s2.startsWith("DES40_CBC")) {
                n = 40;
                n3 = n2 + "DES40_CBC".length();
            } else if (s2.startsWith("DES_CBC")) {
                n = 56;
                n3 = n2 + "DES_CBC".length();
            } else if (s2.startsWith("3DES_EDE_CBC")) {
                n = 168;
                n3 = n2 + "3DES_EDE_CBC".length();
            }
            // an unknown cipher leaves n3 at -1, so the whole name is scanned for numbers
            s2 = s1.substring(++n3);
            for (StringTokenizer st = new StringTokenizer(s2, "_"); st.hasMoreTokens(); ) {
                try {
                    // Tokens that fail to parse are ignored, so only all-digit tokens change n.
                    n = Integer.parseInt(st.nextToken());
                } catch (Exception e) {
                }
            }
        }
        return n;
    }

    /**
     * Entries are split on ';' and trimmed, the reverse of the "; " joining in getCipherSuites.
     */
    void setCipherSuites(String cipherSuites) {
        Vector vector = new Vector();
        String s = TextUtil.normalize(cipherSuites);
        StringTokenizer st = new StringTokenizer(s, ";");
        String s2;
        while (st.hasMoreTokens()) {
            s2 = st.nextToken().trim();
            vector.addElement(s2);
        }
        this.cipherSuites = new String[vector.size()];
        vector.toArray(this.cipherSuites);
    }

    String getCipherSuites() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cipherSuites.length; i++) {
            sb.append(cipherSuites[i]);
            if (i < cipherSuites.length - 1) {
                sb.append("; ");
            }
        }
        return sb.toString();
    }

    private String[] getEnabledCipherSuites() {
        String[] enabledCipherSuites = {};
        // any specified?
        if (cipherSuites.length != 0) {
            String first = cipherSuites[0];

            if (first.equals("*")) {
                // no, use the default enabled suites
                enabledCipherSuites = sslSocket.getEnabledCipherSuites();
            } else {
                // yes, get the array as specified
                enabledCipherSuites = cipherSuites;
            }

            int minStrength = getMinimumStrength();

            // E.g. with a minimum of 128, DES_CBC suites (56) are dropped and 3DES_EDE_CBC suites
            // (168) are kept.
            if (minStrength != 0) {
                Vector vector = new Vector();

                for (int i = 0; i < enabledCipherSuites.length; i++) {
                    final String s = enabledCipherSuites[i];
                    final int strength = getCipherStrength(s);
                    if (strength >= minStrength) {
                        vector.addElement(s);
                    }
                }

                enabledCipherSuites = new String[vector.size()];
                enabledCipherSuites = (String[]) vector.toArray(enabledCipherSuites);
            }
        }
        return enabledCipherSuites;
    }

    public void setEnabledProtocols(int enabledProtocols) {
        this.enabledProtocols = enabledProtocols;
    }

    public int getEnabledProtocols() {
        return this.enabledProtocols;
    }

    void loadClientCertificate(byte[] clientCertificate, String keyStoreName, String keyStorePassword, String keyName, boolean[] completed) {
        // override
    }

    void loadTrustedCertificate(byte[] trustedCert, String trustStoreName, String trustStorePassword, String keyName, boolean[] completed) {
        // override
    }

    /**
     * Order matters: configureSocket, then suite and mode setup, then the server-only client-auth
     * flag, then the handshake. The result is sslSocket rather than sock.
     */
    Socket connect(Socket sock, boolean useClientMode, boolean wait, boolean needClientAuth, boolean shouldRequireAuth,
                   boolean shouldForceResumeSession) throws NetException {
        this.socket = sock;

        configureSocket(sock, shouldRequireAuth, shouldForceResumeSession);

        // enable ciphers meant for this role
        enableCipherSuites(useClientMode);

        if (!useClientMode) {
            sslSocket.setNeedClientAuth(needClientAuth);
        }

        // run the handshake sequence
        handshake(wait);

        return sslSocket;
    }

    /**
     * completed[0] lets only the first of the listener event or a startHandshake failure be
     * processed. Every shown caller holds lock, which notifyAll needs.
     */
    private void onHandshakeDone(HandshakeCompletedEvent event, NetException k, boolean[] completed) {
        if (completed[0]) {
            return;
        }
        completed[0] = true;

        if (k == null) {
            log("Ending handshake sequence. Negotiated SSL parameters: " + event.getCipherSuite());
        } else {
            log("Handshake failed. " + k.getMessage());
            reportError(k);
            if (parent != null) {
                parent.reportError(k);
            }
        }

        handshakeFinished(k, socket, sslSocket);

        // wake up threads waiting for the handshake
        lock.notifyAll();
    }

    void handshake(final boolean wait) throws NetException {
        // A one-element array, so the listener and the handshake thread can set the flag that the
        // wait loop below reads.
        final boolean[] completed = {false};
        // monitor handshake event
        sslSocket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
            public void handshakeCompleted(HandshakeCompletedEvent event) {
                synchronized (lock) {
                    onHandshakeDone(event, null, completed);
                }
            }
        });

        log("Starting handshake sequence.");

        // start handshake
        if (parent != null) {
            // async call
            new Thread() {
                public void run() {
                    try {
                        sslSocket.startHandshake();
                    } catch (IOException e) {
                        synchronized (lock) {
                            String msg = "Cannot conclude ssl handshake. Cause: " + e.getMessage() + ".";
                            NetException k = new NetException(13003, msg);
                            onHandshakeDone(null, k, completed);
                        }
                    }
                }
            }.start();
        } else {
            // sync call
            try {
                sslSocket.startHandshake();
            } catch (IOException e) {
                synchronized (lock) {
                    String msg = "Cannot conclude ssl handshake. Cause: " + e.getMessage() + ".";
                    NetException k = new NetException(13003, msg);
                    onHandshakeDone(null, k, completed);
                }
            }
        }

        // check for error
        checkError();

        if (wait) {

            // wait until the handshake has completed
            synchronized (lock) {
                // The loop holds lock. With a parent it calls parent.doEvents on each pass;
                // otherwise lock.wait(100) releases lock so the callback can enter, and the 100 ms
                // timeout rechecks even without a notification. An interrupt just continues the
                // loop.
                while (true) {
                    checkError();
                    if (!completed[0]) {
                        if (parent != null) {
                            parent.doEvents();
                        } else {
                            try {
                                lock.wait(100L);
                            } catch (InterruptedException e) {
                            }
                        }
                    } else
                        break;
                }
            }
            log("Finishing handshake sequence.");
        }
    }

    /**
     * Returns the certificate's DER encoding passed through TextUtil.encodeBytes, or an empty
     * string if any step throws.
     */
    protected String encodeCertificate(X509Certificate certificate) {
        String sb = "";
        try {
            byte[] encoded = certificate.getEncoded();
            sb = TextUtil.asString(TextUtil.encodeBytes(encoded));
        } catch (Exception ex) {
        }
        return sb;
    }

    boolean isSsl(Socket socket) {
        return socket instanceof SSLSocket;
    }

    /**
     * logging method
     */
    void log(String string) {
        // override...
    }

    void handshakeFinished(NetException k, Object sock, Object ssl) {
        // override...
    }

    // The peer's certificate goes to the parent, which decides through accept[0].
    void fireServerAuthentication(byte[] cert, String subject, String issuer, String status, boolean[] accept) {
        // Only a parent that is a ResourceListener is asked; otherwise accept keeps whatever the
        // caller put in it.
        if (parent instanceof ResourceListener) {
            ((ResourceListener) parent).notifyData(cert, subject, issuer, status, accept);
        }
    }

    void fireClientAuthentication(byte[] cert, String subject, String issuer, String status, boolean[] accept) {
        // Client certificates go through the same parent callback as server ones.
        fireServerAuthentication(cert, subject, issuer, status, accept);
    }
}
