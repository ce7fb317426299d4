/*
 * Holds an ASN.1 time as text. Parsing accepts any tag because tag matching is off; onComplete
 * keeps the parsed text and tag, and writeTo encodes both again.
 */
package AllaRa;

class UtcTimeField extends Asn1Decoder {
	String value2 = "";

    public UtcTimeField() 
    {
	    tag = 23;
	    setCheckTagMatch(false);
	}

    /*
     * serializes the tag and value 
     */
    @Override
	public void writeTo(DerWriter out)  throws NetException
	{
	    out.writeElement(StringUtil.toBytes(value2), tag);
	}

    @Override
	protected void onComplete()
	{
	    value2 = StringUtil.toText(value);
	    tag = currentTag;
	}

}
