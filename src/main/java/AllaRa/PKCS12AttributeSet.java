/*
 * DER SET (tag 49) whose children decode as PKCS12Attribute elements and are encoded in list
 * order.
 */
package AllaRa;

class PKCS12AttributeSet extends ElementSequence
{
    public PKCS12AttributeSet()
    {
        tag = 49;
    }

    /**
     * Encodes each child into a scratch writer, failing with error 222 on any child that is not a
     * PKCS12Attribute, then wraps the bytes in the set tag.
     */
    @Override
    public void writeTo(DerWriter derwriter)
        throws NetException
    {
        DerWriter derwriter1 = new DerWriter();
        for(int i = 0; i < children.size(); i++)
        {
            if(!(children.get(i) instanceof PKCS12Attribute))
                throw new NetException(222, "Type validation error in PKCS12AttrSet.");
            ((PKCS12Attribute)children.get(i)).writeTo(derwriter1);
        }

        derwriter1.wrap(tag);
        derwriter.append(derwriter1.toByteArray());
    }

    @Override
    protected Asn1Decoder newChild()
    {
        return new PKCS12Attribute();
    }
}
