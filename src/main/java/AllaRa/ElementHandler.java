package AllaRa;

/**
 * One element of any type, written back under the tag it was read with.
 */
class ElementHandler extends Asn1Decoder {

	public ElementHandler() {
		setCheckTagMatch(false);
	}

	@Override
	public int parse(byte[] data, int offset) throws NetException {
		offset = super.parse(data, offset);
		if (complete)
			adoptTag();
		return offset;
	}
}
