/*
 * DER SEQUENCE (tag 48) holding a TbsCertificate followed by an OctetStringDecoder, written and
 * parsed in that order.
 */
package AllaRa;

class SequenceType extends Asn1Decoder
{
    TbsCertificate tbsCert;
    OctetStringDecoder signatureValue;

    public SequenceType()
    {
        tbsCert = new TbsCertificate();
        signatureValue = new OctetStringDecoder();
        tag = 48;
    }

    @Override
    public void writeTo(DerWriter derwriter)
        throws NetException
    {
        DerWriter derwriter1 = new DerWriter();
        tbsCert.writeTo(derwriter1);
        signatureValue.writeTo(derwriter1);
        derwriter1.wrap(tag);
        derwriter.append(derwriter1.toByteArray());
    }

    @Override
    protected int parseValue(byte abyte0[], int i)
    {
        // Each part is parsed only after the one before reports complete, and end-of-contents is
        // skipped only after both. The returned offset marks how far parsing got.
        i = tbsCert.parse(abyte0, i);
        if(tbsCert.complete)
        {
            i = signatureValue.parse(abyte0, i);
            if(signatureValue.complete)
                i = skipEndOfContents(abyte0, i);
        }
        return i;
    }
}
