package AllaRa;

/**
 * A primitive value under the tag set for it, such as an [0] IMPLICIT OCTET STRING. Given a
 * writer, the field hands the value to it once parsed.
 */
class TaggedField extends Asn1Decoder {

	private ByteRangeWriter valueWriter = null;

	public TaggedField() {
	}

	public TaggedField(ByteRangeWriter valueWriter) {
		this.valueWriter = valueWriter;
	}

	@Override
	protected void onComplete() {
		if (valueWriter != null)
			valueWriter.write(value, 0, value.length);
	}
}
