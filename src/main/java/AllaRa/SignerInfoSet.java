/*
 * DER SET (tag 49) whose children decode as SignerInfo elements and are encoded in list order.
 */
package AllaRa;

class SignerInfoSet extends ElementSequence
{
    public SignerInfoSet()
    {
        tag = 49;
    }

    /**
     * Encodes each child into a scratch writer, failing with error 222 on any child that is not a
     * SignerInfo, then wraps the bytes in the set tag.
     */
    @Override
    public void writeTo(DerWriter derwriter)
        throws NetException
    {
        DerWriter derwriter1 = new DerWriter();
        for(int i = 0; i < children.size(); i++)
        {
            if(!(children.get(i) instanceof SignerInfo))
                throw new NetException(222, "Type validation error in SignerInfos.");
            ((SignerInfo)children.get(i)).writeTo(derwriter1);
        }

        derwriter1.wrap(tag);
        derwriter.append(derwriter1.toByteArray());
    }

    @Override
    protected Asn1Decoder newChild()
    {
        return new SignerInfo();
    }
}
