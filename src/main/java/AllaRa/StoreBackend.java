package AllaRa;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * Where a CertificateStore's certificates and keys come from, one kind per store type. The
 * certificate of the entry found last is the store's X.509 certificate.
 */
abstract class StoreBackend {

	protected X509Certificate certificate = null;

	public abstract void open(int storeType, byte[] store, String password);

	public abstract CertificateEntry findEntry(String subject, byte[] encoded);

	public abstract Certificate[] getCertificates(Object id);

	public abstract PrivateKey getPrivateKey(Object id, String password);

	public abstract String getPrivateKeyAlias(Object id);

	public abstract boolean hasPrivateKey(Object id);

	public abstract void setCertificate(X509Certificate certificate);

	public PublicKey getPublicKey(String subject, byte[] serialNumber) {
		return (certificate == null) ? null : certificate.getPublicKey();
	}

	public X509Certificate getX509Certificate() {
		return certificate;
	}
}
