/*
 * Encodes and decodes a SEQUENCE (tag 48) made of three CodecStage parts in a fixed order. writeTo
 * encodes the parts into a scratch writer and wraps them under the tag; parseValue decodes each
 * part only after the previous one reports complete, then skips the end-of-contents marker.
 */
package AllaRa;

class ChainedCodec extends Asn1Decoder
{
	CodecStage headerCodec;
	CodecStage bodyCodec;
	CodecStage trailerCodec;

	public ChainedCodec()
	{
		headerCodec = new CodecStage();
		bodyCodec = new CodecStage();
		trailerCodec = new CodecStage();
		tag = 48;
	}

	@Override // Construct the SEQUENCE header and concatenate to contents.
	public void writeTo(DerWriter output) throws NetException
	{
		DerWriter tempBuf = new DerWriter();
		headerCodec.writeTo(tempBuf);
		bodyCodec.writeTo(tempBuf);
		trailerCodec.writeTo(tempBuf);
		tempBuf.wrap(tag);
		output.write(tempBuf.toByteArray());
	}

	@Override
	protected int parseValue(byte[] buffer, int segStart)
	{

		segStart = headerCodec.decode(buffer, segStart);

		if(headerCodec.complete)
		{
			segStart = bodyCodec.decode(buffer, segStart);

			if(bodyCodec.complete)
			{
				segStart = trailerCodec.decode(buffer, segStart);

				if(trailerCodec.complete)
				{
					segStart = skipEndOfContents(buffer, segStart);
				}
			}
		}
		
		return segStart;
	}
}
