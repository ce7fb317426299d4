package AllaRa;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * An X.509 certificate, read from its DER encoding.
 */
class AddressInfo {

	X509Certificate certificate = null;

	public void decode(byte[] encoded) throws NetException {
		try {
			certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(encoded));
		}
		catch (CertificateException e) {
			throw new NetException(e, 446, "Error decoding certificate: " + e.getMessage());
		}
	}
}
