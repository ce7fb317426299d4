package AllaRa;

/**
 * 
 * Utillty class to use to parse elements that have any number of members that
 * are all the same type.
 * 
 * These are similar to sequences, but can only have elements that are
 * DerSequences.
 */

class SetOfElements extends ElementSequence {

	public SetOfElements() {
		// 0x31 is the DER tag for SET. Children are written in stored order, not sorted.
		tag = 0x31;

	}

	/**
	 * Write the DER encoding of this element to the passed writer. This method
	 * throws an exception if a member is not a DerSequence.
	 */
	@Override
	public void writeTo(DerWriter writer) throws NetException {
		DerWriter temp = new DerWriter();

		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) instanceof DerSequence)
				((DerSequence) children.get(i)).writeTo(temp);
			else {
				// This shouldn't happen, but just in case...
				throw new NetException(222, "Type validation error in RDNSequence.");
			}
		}

		// Now write the value and length etc.
		temp.setTag(tag);
		writer.write(temp.toByteArray());
	}

	@Override
	protected Asn1Decoder newChild() {
		// Each parsed member is decoded as a DerSequence, which is the only type writeTo accepts.
		return new DerSequence();
	}
}
