package AllaRa;

/**
 * An AlgorithmIdentifier: a SEQUENCE of the algorithm's OBJECT IDENTIFIER and its parameters,
 * which may be of any type or absent.
 */
class AbstractFilter extends Asn1Decoder {

	ObjectIdentifier oid = new ObjectIdentifier();
	Asn1Decoder parameters = new Asn1Decoder();

	public AbstractFilter() {
		tag = 48;
		parameters.setCheckTagMatch(false);
	}

	@Override
	protected int parseValue(byte[] data, int offset) {
		offset = oid.parse(data, offset);
		if (oid.complete) {
			// Whatever follows the identifier inside the sequence is the parameters.
			if (oid.headerLength + oid.contentLength < contentLength) {
				offset = parameters.parse(data, offset);
				if (!parameters.complete)
					return offset;
				parameters.adoptTag();
			}
			offset = skipEndOfContents(data, offset);
		}
		return offset;
	}

	@Override
	public void writeTo(DerWriter out) throws NetException {
		writeFields(out, oid, parameters);
	}
}
