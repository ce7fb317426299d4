package AllaRa;

/*
  ExplicitTaggedObject
  Represents the ASN.1 ExplicitTag chunk of a DER encoded quantity.
*/

class ExplicitTaggedObject extends Asn1Decoder {

	/**
	 * Holds the single object wrapped by the explicit tag; it is created on first parse when none
	 * is set.
	 */
	Asn1Decoder next = null;

	public ExplicitTaggedObject() {
		this.tag = 0;
	}

	public ExplicitTaggedObject(int tag) {
		this.tag = tag;
	}

	// Override writeTo to wrap an explicit header around the tagged object

	@Override
	public void writeTo(DerWriter dw) throws NetException {
		// The inner object is encoded into its own writer first, because the outer tag needs the
		// finished content length.
		DerWriter writer = new DerWriter();
		next.writeTo(writer);
		// now encode global tag:
		writer.encodeTag(tag);
		// now write out the data
		dw.writeBytes(writer.toByteArray());
	}

	// extends Asn1Decoder.parse() for decoding explicit tags

	@Override
	public int parse(byte [] data, int index) throws NetException {

		// A completed object is not parsed again; the index comes back unchanged.
		if (!complete) {
			// first parse tag of outer object
			index = super.parse(data, index);
			// next attempt to parse the contained object
			if(next == null) next = new Asn1Decoder();
			index = next.parse(data, index);
			if(next.complete) {
				// skip to end of contents
				index = skipEndOfContents(data, index);
			}
		}
		return index;
	}

	// Parses the actual tagged object type rather than just an Asn1Decoder

	public int decodeTagged(byte [] data, int index, Asn1Decoder f)
		throws NetException {

		// Same as parse, but the caller supplies the concrete inner type, which is used only if
		// none is set yet.
		index = super.parse(data, index);
		if(next == null) next = f;
		index = next.parse(data, index);
		if(next.complete) {
			return skipEndOfContents(data, index);
		} else {
			return index;
		}
	}

	// Override parseValue to do nothing.

	@Override
	protected int parseValue(byte [] data, int index) {
        // Content is handed to the wrapped object, so the base class reads no value bytes.
        return index;
    }

}
