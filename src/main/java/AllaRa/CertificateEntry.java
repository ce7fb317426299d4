package AllaRa;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Base64;

/**
 * The certificate a store found for a CertificateStore, with the id its store knows it by and
 * where it was read from.
 */
class CertificateEntry {

	Object id = "";
	X509Certificate certificate = null;
	String location = "";

	public Object getId() {
		return id;
	}

	public String getLocation() {
		return location;
	}

	public byte[] getEncoded() {
		try {
			return (certificate == null) ? new byte[0] : certificate.getEncoded();
		}
		catch (CertificateEncodingException e) {
			throw new NetException(e, 446, "Error encoding certificate: " + e.getMessage());
		}
	}

	// The DER encoding as base64 text.
	public String getEncoding() {
		return Base64.getEncoder().encodeToString(getEncoded());
	}

	public String getIssuer() {
		return (certificate == null) ? "" : certificate.getIssuerDN().getName();
	}

	// The SHA-1 hash of the DER encoding, in hex.
	public String getFingerprint() {
		if (certificate == null)
			return "";
		byte[] encoded = getEncoded();
		DigestBase sha1 = new SHA1Digest();
		sha1.transformFinalBlock(encoded, 0, encoded.length);
		return toHex(sha1.getHashValue());
	}

	// The subjectKeyIdentifier extension (2.5.29.14) in hex; the extension value is an OCTET
	// STRING wrapping the identifier's own OCTET STRING.
	public String getSubjectKeyId() {
		byte[] extension = (certificate == null) ? null : certificate.getExtensionValue("2.5.29.14");
		if (extension == null)
			return "";
		OctetStringDecoder outer = new OctetStringDecoder();
		outer.decode(extension);
		OctetStringDecoder keyId = new OctetStringDecoder();
		keyId.decode(outer.value);
		return toHex(keyId.value);
	}

	private static String toHex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < bytes.length; i++)
			text.append(String.format("%02x", bytes[i] & 0xFF));
		return text.toString();
	}
}
