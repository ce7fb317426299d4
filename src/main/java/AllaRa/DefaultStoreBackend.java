package AllaRa;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * A Java key store (JKS, or PKCS#12 as the platform reads it) from a file or from memory, its
 * aliases being the ids; also the store of a certificate set directly.
 */
class DefaultStoreBackend extends KeyStoreBase {

	private KeyStore keyStore = null;

	@Override
	public void load(int sourceType, byte[] sourceData, String password) {
		this.password = password;
		sourceText = ByteUtil.toText(sourceData);
		this.sourceType = sourceType;
		try {
			keyStore = KeyStore.getInstance("JKS");
			InputStream in = openSource(sourceType, sourceData);
			keyStore.load(in, password.toCharArray());
			in.close();
			for (Enumeration aliases = keyStore.aliases(); aliases.hasMoreElements();) {
				String alias = (String)aliases.nextElement();
				Certificate certificate = keyStore.getCertificate(alias);
				if (certificate instanceof X509Certificate)
					addCertificate(alias, (X509Certificate)certificate);
			}
		}
		catch (Exception e) {
			throw new NetException(e, 271, "Cannot open certificate store: " + NetException.messageOf(e));
		}
	}

	@Override
	public boolean containsAlias(String keyOrCertAlias) {
		try {
			return (keyStore != null) && keyStore.isKeyEntry(keyOrCertAlias);
		}
		catch (Exception e) {
			return false;
		}
	}

	@Override
	public String getFriendlyName(String keyOrCertAlias) {
		return containsAlias(keyOrCertAlias) ? keyOrCertAlias : "";
	}

	@Override
	public PrivateKey getPrivateKey(String keyAlias, String keyPassword) {
		try {
			return (PrivateKey)keyStore.getKey(keyAlias, keyPassword.toCharArray());
		}
		catch (Exception e) {
			throw new NetException(e, 289, "Unable to parse private key");
		}
	}
}
