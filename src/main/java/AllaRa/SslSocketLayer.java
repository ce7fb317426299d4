package AllaRa;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * 
 * The SslSocketLayer class implements SSL using the JSSE.
 * 
 */
class SslSocketLayer extends SslConnection {

	private SSLContext sslContext;
	private KeyManager[] keyManagers;
	private X509TrustManager[] trustManagers;

	SslSocketLayer(AdapterBase control, Object parent)
			throws Exception {
		super(control, parent);

		// Determine what the default trust manager algorithm is
		try {
			keyManagerAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			trustManagerAlgorithm = keyManagerAlgorithm;
		} catch (Exception e) {
		}

		try {
			// Initialize a context for the protocol up front
			SSLContext.getInstance(protocol).init(null, null, null);
		} catch (Exception e) {
		}

	}

	@Override
	protected void prepare() {
		// Create a key manager
		if (trustedCerts != null) {
			// Do not pass a key manager if there are no private keys to use
			keyManagers = new X509KeyManager[] { new ClientKeyManager() };
		} else
			keyManagers = null;
	}

	@Override
	protected void initialize() throws NetException {
		// Create the trust manager here, we'll use it to connect to
		// the server
		try {
			trustManagers = null;

			// Create the trust manager
			TrustManagerFactory tmFactory;
			if (keyStoreName.length() == 0)
				tmFactory = TrustManagerFactory.getInstance(trustManagerAlgorithm);
			else
				tmFactory = TrustManagerFactory.getInstance(trustManagerAlgorithm, keyStoreName);

			// A null KeyStore makes the factory use the platform default trust store.
			tmFactory.init((KeyStore) null);
			TrustManager[] tm = tmFactory.getTrustManagers();

			// Wrap each system trust manager
			trustManagers = new X509TrustManager[tm.length];

			for (int i = 0; i < tm.length; i++)
				trustManagers[i] = new ValidatingTrustManager((X509TrustManager) tm[i]);
		} catch (Exception e) {
			throw new NetException(e);
		}
	}

	@Override
	protected void configureSocket(Socket socket, boolean didStartTls, boolean closeSocket) throws NetException {
		try {
			// On a STARTTLS upgrade an existing context is reused; otherwise a new one is built.
			if (!didStartTls || sslContext == null) {
				// Get the ssl context
				if (providerName.length() == 0 || providerName.equals("*"))
					sslContext = SSLContext.getInstance(protocol);
				else
					sslContext = SSLContext.getInstance(protocol, providerName);

				sslContext.init(keyManagers, trustManagers, null);
			}

			String host = socket.getInetAddress().getHostName();
			int port = socket.getPort();
			log("Creating SSL socket.");
			sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, closeSocket);
		} catch (Exception e) {
			// Errors are stored, and checkError raises them after the catch.
			reportError(new NetException(e));
		}
		checkError();
	}

	@Override
	protected void enableCipherSuites(boolean forceDisable) {
		super.enableCipherSuites(forceDisable);

		String[] allowedProtocols = sslSocket.getSupportedProtocols();

		Vector<String> combinedList = new Vector<String>();

		for (int i = 0; i < PROTOCOL_FLAGS.length; i++) {
			// The bits of PROTOCOL_FLAGS[i] in enabledProtocols select PROTOCOLS[i]. A protocol is
			// kept only if the socket supports it, and an empty result is passed through as is.
			if ((enabledProtocols & PROTOCOL_FLAGS[i]) != 0) {
				// The bit is set, validate that the protocols are allowed and
				// against the protocol allowed list
				for (int j = 0; j < allowedProtocols.length; j++) {
					if (PROTOCOLS[i].equals(allowedProtocols[j])) {
						combinedList.addElement(PROTOCOLS[i]);
						break;
					}
				}
			}
		}

		log("Enabling requested protocols.");
		sslSocket.setEnabledProtocols(combinedList.toArray(new String[combinedList.size()]));
	}

	class ClientKeyManager implements X509KeyManager {
		@Override
		public String[] getClientAliases(String keyType, Principal[] issuers) {
			return null;
		}

		@Override
		public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
			// Return alias to use
			synchronized (lock) {
				if (trustedCerts != null) {
					String fp = trustedCerts.getFingerprint();
					for (int i = 0; i < keyType.length; i++) {
						// Matches when the certificate fingerprint ends with one of the requested
						// key types.
						if (fp.endsWith(keyType[i])) {
							// This is the alias for the certificate to use
							return trustedCerts.getPrivateKeyAlias();
						}

					}
				}
			}
			return null;
		}

		@Override
		public PrivateKey getPrivateKey(String alias) {
			try {
				if (trustedCerts != null) {
					return trustedCerts.getPrivateKey();
				}
			} catch (Exception e) {
				reportError(new NetException(e));
			}

			return null;
		}

		@Override
		public String[] getServerAliases(String keyType, Principal[] issuers) {
			return null;
		}

		@Override
		public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
			synchronized (lock) {
				if (trustedCerts != null && trustedCerts.getSubjectKeyId().endsWith(keyType)) {
					return trustedCerts.getPrivateKeyAlias();
				}
			}
			return null;
		}

		@Override
		public X509Certificate[] getCertificateChain(String alias) {
			X509Certificate[] resultArray = null;
			try {
				Certificate[] certs = null;
				if (trustedCerts != null)
					certs = trustedCerts.getCertificates();
				// No certs gives an empty chain; a failure gives null.
				resultArray = new X509Certificate[certs != null ? certs.length : 0];
				for (int i = 0; i < resultArray.length; i++) {
					resultArray[i] = (X509Certificate) certs[i];
				}
			} catch (Exception e) {
				reportError(new NetException(e));
				resultArray = null;
			}
			return resultArray;
		}
	}

	class ValidatingTrustManager implements X509TrustManager {
		private X509TrustManager delegate;

		public ValidatingTrustManager(X509TrustManager tm) {
			delegate = tm;
		}

		/**
		 * The system check runs first. A server certificate equal to clientKey overrides a system
		 * rejection, and then the event handler has the final say through certOk.
		 */
		private void checkCertificate(X509Certificate[] chain, String authType, boolean isServer)
				throws CertificateException {
			// Try and validate the certificate here
			// Start by validating with the system certificate chain
			CertificateException failure = null;

			String statusMessage;
			try {
				statusMessage = "";
				if (isServer)
					delegate.checkServerTrusted(chain, authType);
				else
					delegate.checkClientTrusted(chain, authType);
				failure = null;
				statusMessage = "Certificate is trusted by the system";
			} catch (CertificateException e) {
				failure = e;
				statusMessage = "Certificate is not trusted by the system because \"" + e.getMessage() + "\"";
			}

			// Get the encoded value of the server certificate
			String b64cert = "";
			String subject = "";
			String issuer = "";
			if (chain != null && chain.length > 0) {
				X509Certificate cert = chain[0];
				b64cert = encodeCertificate(cert);
				subject = cert.getSubjectDN().toString();
				issuer = cert.getIssuerDN().toString();

				// A server certificate equal to the one set by the user is
				// trusted even if the system rejects it
				if (isServer && failure != null && cert.equals(clientKey)) {
					failure = null;
					statusMessage = "Certificate is trusted by the user";
				}

				// Check to see if we're going to show the other certificates in
				// the chain
				if (parent instanceof SocksControl) {
					if (((SocksControl) parent).getSSLIncludeCertChain()) {
						for (int i = 1; i < chain.length; ++i) {
							// With the chain option set, each further certificate is appended as a
							// CRLF-separated entry.
							b64cert += "\r\n" + encodeCertificate(chain[i]);
						}
					}
				}
			}

			// Fire the authentication event which can 'veto' this error
			boolean[] certOk = new boolean[] { failure == null };
			if (isServer) {
				// Only the first certificate in the chain is decoded from the joined text into
				// serverKey.
				byte[] serverCert = StringUtil.decodeBase64(b64cert);
				serverKey = new CertificateStore(serverCert);
				fireServerAuthentication(serverCert, subject, issuer, statusMessage, certOk);
			} else {
				fireClientAuthentication(StringUtil.decodeBase64(b64cert), subject, issuer, statusMessage, certOk);

			}
			// If the messages are still not OK, then we will throw the
			// exception
			if (!certOk[0])
				throw failure != null ? failure : new CertificateException("Server not trusted by the user");
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			checkCertificate(chain, authType, true);
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			checkCertificate(chain, authType, false);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return delegate.getAcceptedIssuers();
		}
	}
}
