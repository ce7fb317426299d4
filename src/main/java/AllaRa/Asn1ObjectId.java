package AllaRa;

/**
 * An OBJECT IDENTIFIER read through decode: valid once it is complete, with value its dotted
 * form.
 */
class Asn1ObjectId {

	boolean valid = false;
	String value = "";
	private ObjectIdentifier identifier = new ObjectIdentifier();

	public int decode(byte[] data, int offset) throws NetException {
		offset = identifier.parse(data, offset);
		valid = identifier.complete;
		if (valid)
			value = identifier.id;
		return offset;
	}

	public void writeTo(DerWriter writer) throws NetException {
		identifier.id = value;
		identifier.writeTo(writer);
	}
}
