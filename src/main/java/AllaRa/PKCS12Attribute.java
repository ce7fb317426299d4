package AllaRa;

/**
 * A PKCS#12 bag attribute: its type and the SET of its values.
 */
class PKCS12Attribute extends Asn1Decoder {

	ObjectIdentifier type = new ObjectIdentifier();
	AttributeValueSet values = new AttributeValueSet();

	public PKCS12Attribute() {
		tag = 0x30;
	}

	@Override
	protected int parseValue(byte[] data, int offset) {
		offset = type.parse(data, offset);
		if (type.complete) {
			offset = values.parse(data, offset);
			if (values.complete)
				offset = skipEndOfContents(data, offset);
		}
		return offset;
	}
}
