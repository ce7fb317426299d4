package AllaRa;

/**
 * 
 * Utillty class to use to parse elements that have two member elements.
 */
class SequenceElement extends Asn1Decoder {
	OctetStringDecoder firstElement = new OctetStringDecoder();
	CodecStage secondElement = new CodecStage();

	public SequenceElement() {
		// 48 (0x30) is the DER tag for a constructed SEQUENCE.
		tag = 48; // SEQUENCE
	}

	/**
	 * Write the DER encoding of this element to the passed writer.
	 */
	@Override
	public void writeTo(DerWriter writer) throws NetException {
		DerWriter tmp = new DerWriter();

		firstElement.writeTo(tmp);
		secondElement.writeTo(tmp);

		// Now write the value and length etc.
		tmp.setTag(tag);
		writer.write(tmp.toByteArray());
	}

	@Override
	protected int parseValue(byte[] buf, int position) {
		position = firstElement.parse(buf, position);

		if (firstElement.complete) {
			position = secondElement.parse(buf, position);
			if (secondElement.complete)
				position = skipEndOfContents(buf, position);
		}

		return position;
	}

}
