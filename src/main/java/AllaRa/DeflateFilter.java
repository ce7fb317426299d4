package AllaRa;

/**
 * A SEQUENCE (tag 0x30) holding a header, a body and an optional trailer.
 */
class DeflateFilter extends Asn1Decoder
{

	PassthroughBase headerWriter;
	SuffixFilter bodyWriter;
	SecureRecordCodec trailerFilter;
	private boolean headerDone = false;

	public DeflateFilter()
	{
		tag = 0x30;
		headerWriter = new PassthroughBase();
		bodyWriter = new SuffixFilter();
		trailerFilter = new SecureRecordCodec();
	}

	@Override
	public void writeTo(DerWriter writer) throws NetException
	{
		DerWriter valueWriter = new DerWriter();
		headerWriter.writeTo(valueWriter);
		bodyWriter.writeTo(valueWriter);
		if (trailerFilter.isEnabled())
		{
			trailerFilter.writeTo(valueWriter);
		}
		valueWriter.writeTag(tag);
		writer.write(valueWriter.toByteArray());
	}

	@Override
	protected int parseValue(byte[] buffer, int offset)
	{
		int pos = headerWriter.parse(buffer, offset);
		if (headerWriter.complete)
		{
			pos = bodyWriter.parse(buffer, pos);
			if (bodyWriter.complete)
			{
				if (!headerDone)
				{
					// If the buffer ends right after the body, the trailer check waits until more
					// input arrives.
					if (pos >= buffer.length)
					{
						return pos;
					}
					checkHeader(buffer, pos);
				}
				if (trailerFilter.isEnabled())
				{
					pos = trailerFilter.parse(buffer, pos);
					if (!trailerFilter.complete)
					{
						return pos;
					}
				}
				pos = skipEndOfContents(buffer, pos);
			}
		}
		return pos;
	}

	private void checkHeader(byte[] buffer, int offset)
	{
		// Whether the trailer is present is decided from the first byte after the body being
		// another SEQUENCE tag.
		if (readUnsignedByte(buffer, offset) == 0x30)
		{
			trailerFilter.setEnabled(true);
		}
		headerDone = true;
	}

}
