package AllaRa;

/**
 * A PKCS#7 ContentInfo: the content type and the [0] EXPLICIT content, which is decoded as an
 * OCTET STRING for data, as a MessageFilter for encryptedData, and left undecoded otherwise.
 */
class SuffixFilter extends Asn1Decoder {

	ObjectIdentifier contentType = new ObjectIdentifier();
	ExplicitTaggedObject content = new ExplicitTaggedObject(0xA0);

	public SuffixFilter() {
		tag = 0x30;
	}

	@Override
	protected int parseValue(byte[] data, int offset) {
		offset = contentType.parse(data, offset);
		if (contentType.complete) {
			offset = content.decodeTagged(data, offset, newContent());
			if (content.complete)
				offset = skipEndOfContents(data, offset);
		}
		return offset;
	}

	private Asn1Decoder newContent() {
		if (contentType.id.equals("1.2.840.113549.1.7.1"))
			return new OctetStringDecoder();
		if (contentType.id.equals("1.2.840.113549.1.7.6"))
			return new MessageFilter();
		Asn1Decoder other = new Asn1Decoder();
		other.setCheckTagMatch(false);
		return other;
	}
}
