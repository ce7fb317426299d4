package AllaRa;

/**
 * A PKCS#12 CertBag: the certificate type and the [0] EXPLICIT OCTET STRING holding the
 * certificate.
 */
class CertBag extends Asn1Decoder {

	ObjectIdentifier certType = new ObjectIdentifier();
	ExplicitTaggedObject certValue = new ExplicitTaggedObject(0xA0);

	public CertBag() {
		tag = 0x30;
	}

	@Override
	protected int parseValue(byte[] data, int offset) {
		offset = certType.parse(data, offset);
		if (certType.complete) {
			offset = certValue.decodeTagged(data, offset, new OctetStringDecoder());
			if (certValue.complete)
				offset = skipEndOfContents(data, offset);
		}
		return offset;
	}
}
