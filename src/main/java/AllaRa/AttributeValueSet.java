/*
 * Encodes a constructed SET whose children must all be Asn1Decoder: each is written into a scratch
 * DerWriter, and the collected bytes, once tagged, are copied to dst; newChild makes Asn1Decoder
 * children.
 */
package AllaRa;

class AttributeValueSet extends ElementSequence
{
	public AttributeValueSet() {
		tag = 49; // 0x31, constructed SET
	}

    @Override
    public void writeTo(DerWriter dst) throws NetException {
    	DerWriter os = new DerWriter();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof Asn1Decoder) {
                ((Asn1Decoder) children.get(i)).writeTo(os);
			}
			else {
				throw new NetException(222, "Type validation error in SetOfAttributeValues.");
			}
        }
        os.wrapWithTag(tag);
        dst.write(os.toByteArray());
    }

    @Override
    protected Asn1Decoder newChild() {
		return new Asn1Decoder();
    }
}
