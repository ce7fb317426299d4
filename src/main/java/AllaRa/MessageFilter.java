package AllaRa;

/**
 * Encodes and parses a DER SEQUENCE made of a PassthroughBase header followed by a TbsCertificate
 * body.
 */
class MessageFilter extends Asn1Decoder {

	PassthroughBase header = new PassthroughBase();
	TbsCertificate body = new TbsCertificate();

	public MessageFilter() {
		super();

		// 0x10 with the constructed bit 0x20 gives 0x30, the DER SEQUENCE tag.
		tag = 0x10 | 0x20;
	}

	@Override
	public void writeTo(DerWriter writer) throws NetException {

		DerWriter contents = new DerWriter();
		header.writeTo(contents);
		body.writeTo(contents);

		contents.prependHeader(tag);
		writer.append(contents.toByteArray());
	}

	@Override
	protected int parseValue(byte[] message, int offset) {

		offset = header.parse(message, offset);

		if (header.complete) {
			offset = body.parse(message, offset);

			if (body.complete) {
				offset = skipEndOfContents(message, offset);
			}
		}

		return offset;
	}
}
