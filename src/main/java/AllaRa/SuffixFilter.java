package AllaRa;

/**
 * A PKCS#7 ContentInfo: the content type and the [0] EXPLICIT content, which is decoded as an
 * OCTET STRING for data, as a MessageFilter for encryptedData, and left undecoded otherwise. Given
 * a writer, the data is handed to it once read.
 */
class SuffixFilter extends Asn1Decoder {

	ObjectIdentifier contentType = new ObjectIdentifier();
	ExplicitTaggedObject content = new ExplicitTaggedObject(0xA0);

	private ByteRangeWriter dataWriter = null;

	public SuffixFilter() {
		tag = 0x30;
	}

	public SuffixFilter(ByteRangeWriter dataWriter) {
		this();
		this.dataWriter = dataWriter;
	}

	@Override
	protected int parseValue(byte[] data, int offset) {
		offset = contentType.parse(data, offset);
		if (contentType.complete) {
			// The content may be left out, as a detached signature does.
			if (contentType.headerLength + contentType.contentLength < contentLength) {
				offset = content.decodeTagged(data, offset, newContent());
				if (!content.complete)
					return offset;
			}
			offset = skipEndOfContents(data, offset);
		}
		return offset;
	}

	@Override
	public void writeTo(DerWriter out) throws NetException {
		writeFields(out, contentType, content);
	}

	private Asn1Decoder newContent() {
		if (contentType.id.equals("1.2.840.113549.1.7.1")) {
			if (dataWriter == null)
				return new OctetStringDecoder();
			TaggedField data = new TaggedField(dataWriter);
			data.setTag(4);
			return data;
		}
		if (contentType.id.equals("1.2.840.113549.1.7.6"))
			return new MessageFilter();
		Asn1Decoder other = new Asn1Decoder();
		other.setCheckTagMatch(false);
		return other;
	}
}
