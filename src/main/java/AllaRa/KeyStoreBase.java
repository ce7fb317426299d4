package AllaRa;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Vector;

/**
 * A store whose certificates are kept as AddressEntry objects, read from a file or from memory:
 * the base of the PKCS#12 and key-store readers. Read here, a store is X.509 certificates (DER,
 * PEM or a PKCS#7 bundle) and holds no keys.
 */
class KeyStoreBase extends StoreBackend {

	protected Vector certificateEntries = new Vector();
	protected String password = "";
	protected String sourceText = "";
	protected int sourceType = 0;

	@Override
	public void open(int storeType, byte[] store, String password) {
		load(storeType, store, password);
	}

	public void load(int sourceType, byte[] sourceData, String password) {
		this.password = password;
		sourceText = ByteUtil.toText(sourceData);
		this.sourceType = sourceType;
		try {
			InputStream in = openSource(sourceType, sourceData);
			Iterator certificates = CertificateFactory.getInstance("X.509").generateCertificates(in).iterator();
			in.close();
			while (certificates.hasNext())
				addCertificate("", (X509Certificate) certificates.next());
		}
		catch (Exception e) {
			throw new NetException(e, 271, "Cannot open certificate store: " + NetException.messageOf(e));
		}
	}

	// The file store types (key store, PEM, public key and PKCS#7 files) name a path; the others
	// are the store's data.
	protected InputStream openSource(int sourceType, byte[] sourceData) throws IOException {
		if ((sourceType == 4) || (sourceType == 6) || (sourceType == 8) || (sourceType == 11))
			return new FileInputStream(sourceText);
		return new ByteArrayInputStream(sourceData);
	}

	protected void addCertificate(String id, X509Certificate certificate) {
		AddressEntry entry = new AddressEntry();
		entry.hostName = id;
		entry.info = new AddressInfo();
		entry.info.certificate = certificate;
		certificateEntries.add(entry);
	}

	public boolean containsAlias(String keyOrCertAlias) {
		return false;
	}

	public String getFriendlyName(String keyOrCertAlias) {
		return "";
	}

	public PrivateKey getPrivateKey(String keyAlias, String keyPassword) {
		return null;
	}

	public String getSubject(AddressInfo info) {
		return info.certificate.getSubjectDN().getName();
	}

	public byte[] getSerialNumber(AddressInfo info) {
		return info.certificate.getSerialNumber().toByteArray();
	}

	public PublicKey extractPublicKey(AddressInfo info) {
		return info.certificate.getPublicKey();
	}

	// "*" takes the first certificate; any other subject must be part of the certificate's.
	@Override
	public CertificateEntry findEntry(String subject, byte[] encoded) {
		CertificateEntry entry = new CertificateEntry();
		for (int i = 0; i < certificateEntries.size(); i++) {
			AddressEntry ae = (AddressEntry)certificateEntries.get(i);
			if (subject.equals("*") || (getSubject(ae.info).indexOf(subject) > -1)) {
				certificate = ae.info.certificate;
				entry.id = ae.hostName;
				entry.certificate = certificate;
				entry.location = sourceText;
				break;
			}
		}
		return entry;
	}

	// The certificate found first, then the others of the store.
	@Override
	public Certificate[] getCertificates(Object id) {
		Vector chain = new Vector();
		if (certificate != null)
			chain.add(certificate);
		for (int i = 0; i < certificateEntries.size(); i++) {
			X509Certificate other = ((AddressEntry)certificateEntries.get(i)).info.certificate;
			if (other != certificate)
				chain.add(other);
		}
		return (Certificate[])chain.toArray(new Certificate[chain.size()]);
	}

	@Override
	public PrivateKey getPrivateKey(Object id, String password) {
		return getPrivateKey((String)id, password);
	}

	@Override
	public boolean hasPrivateKey(Object id) {
		return containsAlias((String)id);
	}

	@Override
	public String getPrivateKeyAlias(Object id) {
		return hasPrivateKey(id) ? getFriendlyName((String)id) : "";
	}

	@Override
	public void setCertificate(X509Certificate certificate) {
		addCertificate("", certificate);
	}
}
