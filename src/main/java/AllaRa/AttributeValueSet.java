package AllaRa;

class AttributeValueSet extends ElementSequence
{
	public AttributeValueSet() {
		tag = 49; // 0x31, constructed SET
	}

    @Override
    public void writeTo(OutputBuffer dst) throws NetException {
    	OutputBuffer os = new OutputBuffer();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof ASN1Encodable) {
                ((ASN1Encodable) children.get(i)).writeTo(os);
			}
			else {
				throw new NetException(222, "Type validation error in SetOfAttributeValues.");
			}
        }
        os.wrapWithTag(tag);
        dst.write(os.toByteArray());
    }

    @Override
    protected FilterBase newChild() {
		return new ASN1Encodable();
    }
}
