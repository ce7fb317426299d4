/*
 * Encodes and decodes a DER SEQUENCE (tag 48) of version, serial number and a tagged extensions
 * field, in that order. writeTo encodes the three fields into a separate DerWriter, wraps that
 * content in the sequence tag and writes the result to out. The two constructors differ only in
 * the extensions tag, 128 or 160, and in whether that field is built over encodedBytesIn.
 */
package AllaRa;

class TbsCertificate extends Asn1Decoder {
	VersionField version = new VersionField();
	FilterAdapter serialNumber = new FilterAdapter();
	TaggedField extensions;

	public TbsCertificate() 
	{
	    tag = 48;
	    extensions = new TaggedField();
	    extensions.setTag(128);
	}
	
	public TbsCertificate(ByteRangeWriter encodedBytesIn) 
	{
	    tag = 48;
	    extensions = new TaggedField(encodedBytesIn);
	    extensions.setTag(160);
	}
	

    @Override
	public void writeTo(DerWriter out) throws NetException
	{
	    DerWriter builder = new DerWriter();
	    version.writeTo(builder);
	    serialNumber.writeTo(builder);
	    extensions.writeTo(builder);
	    builder.wrapWithTag(tag);
	    out.write(builder.toByteArray());
	}

    // ////////////////////////////////////////////////////////////////////// 
    // Internal Interface Methods
    // //////////////////////////////////////////////////////////////////////

	/*
	 * Parses the fields in order, stopping at the first one that is not complete.
	 */
	@Override
	protected int parseValue(byte[] validBytes, int offset)
	{
	    // Each parse returns the position after its field. A field is parsed only once the one
	    // before it is complete, and the end-of-contents skip runs only after all three are
	    // complete.
	    int endPos = version.parse(validBytes, offset);
	    if (version.complete)
	    {
	        endPos = serialNumber.parse(validBytes, endPos);
	        if (serialNumber.complete)
	        {
	            endPos = extensions.parse(validBytes, endPos);
	            if (extensions.complete)
	                endPos = skipEndOfContents(validBytes, endPos);
	        }
	    }    

	    return endPos;
	}


}
