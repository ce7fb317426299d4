/*
 * DER SET (tag 49) whose children decode as AbstractFilter elements and are encoded in list order.
 */
package AllaRa;

class DigestAlgorithmSet extends ElementSequence
{
    public DigestAlgorithmSet()
    {
        tag = 49;
    }

    /**
     * Encodes each child into a scratch writer, failing with error 222 on any child that is not an
     * AbstractFilter, then wraps the bytes in the set tag.
     */
    @Override
    public void writeTo(DerWriter derwriter)
        throws NetException
    {
        DerWriter derwriter1 = new DerWriter();
        for(int i = 0; i < children.size(); i++)
        {
            if(!(children.get(i) instanceof AbstractFilter))
                throw new NetException(222, "Type validation error in DigestAlgorithmIdentifiers.");
            ((AbstractFilter)children.get(i)).writeTo(derwriter1);
        }

        derwriter1.wrap(tag);
        derwriter.append(derwriter1.toByteArray());
    }

    @Override
    protected Asn1Decoder newChild()
    {
        return new AbstractFilter();
    }
}
