package AllaRa;

/*
 * The OtherPrimeInfos Class.
 */

class OtherPrimeInfos extends ElementSequence {

	public OtherPrimeInfos() {
		// 48 is the DER SEQUENCE tag with its constructed bit set.
		tag = 48;   // UNIVERSAL and CONSTRUCTED
	}

	@Override
	public void writeTo(DerWriter dw) throws NetException {

		DerWriter writer = new DerWriter();
		for (int i=0; i<children.size(); i++) {
			// Every child must be a ChainedCodec; any other type stops the encoding with error 222
			// before anything is written to dw.
			if(!(children.get(i) instanceof ChainedCodec)) {
				throw new NetException(222, "Type validation error in OtherPrimeInfos.");
			} else {
				((Asn1Decoder)children.get(i)).writeTo(writer);
			}
		}
		// now encode global tag:
		writer.encodeTag(tag);
		// now write out the data
		dw.writeBytes(writer.toByteArray());
	}

	@Override
	protected Asn1Decoder newChild() {
		return new ChainedCodec();
	}

}
