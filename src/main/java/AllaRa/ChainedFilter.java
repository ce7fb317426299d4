/*
 * Encodes and decodes a SEQUENCE (tag 48) of six parts: three required leading parts, two optional
 * parts carrying the context tags [0] (160) and [1] (161), and a required final set. While
 * parsing, whether each optional part is present is decided once, by peeking at the next tag byte.
 * writeTo emits an optional part only when it is marked present. Decoding goes part by part, and
 * each part starts only after the previous one is complete.
 */
package AllaRa;

class ChainedFilter extends Asn1Decoder
{
	PassthroughBase prefixFilter;
	DigestAlgorithmSet bodyFilter;
	SuffixFilter suffixFilter;
	PaddingFilter paddingFilter;
	ChecksumFilter checksumFilter;
	SignerInfoSet footerFilter;
	private boolean firstOptionSet;
	private boolean secondOptionSet;

	public ChainedFilter()
	{
		prefixFilter = new PassthroughBase();
		bodyFilter = new DigestAlgorithmSet();
		suffixFilter = new SuffixFilter();
		paddingFilter = new PaddingFilter();
		checksumFilter = new ChecksumFilter();
		footerFilter = new SignerInfoSet();
		firstOptionSet = false;
		secondOptionSet = false;
		tag = 48;
		paddingFilter.tag = 160;
		checksumFilter.setPresent(false);
	}

	/**
	 * This constructor matches the default one, except that the SuffixFilter is given the
	 * receiving writer.
	 */
	public ChainedFilter(ByteRangeWriter receivingWriter)
	{
		prefixFilter = new PassthroughBase();
		bodyFilter = new DigestAlgorithmSet();
		suffixFilter = new SuffixFilter(receivingWriter);
		paddingFilter = new PaddingFilter();
		checksumFilter = new ChecksumFilter();
		footerFilter = new SignerInfoSet();
		firstOptionSet = false;
		secondOptionSet = false;
		tag = 48;
		// Padding is tagged [0] from the start; the checksum part stays absent until parsing sees
		// its tag.
		paddingFilter.tag = 160;
		checksumFilter.setPresent(false);
	}

	@Override // Construct the SEQUENCE header and concatenate to contents.
	public void writeTo(DerWriter output) throws NetException
	{
		DerWriter tempBuf = new DerWriter();
		prefixFilter.writeTo(tempBuf);
		bodyFilter.writeTo(tempBuf);
		suffixFilter.writeTo(tempBuf);

		if(paddingFilter.isPresent())
		{
			// Tags are set again before writing, so each optional part is always emitted with its
			// context tag.
			paddingFilter.setTag(160);
			paddingFilter.writeTo(tempBuf);
		}

		if(checksumFilter.isPresent())
		{
			checksumFilter.setTag(161);
			checksumFilter.writeTo(tempBuf);
		}

		footerFilter.writeTo(tempBuf);
		tempBuf.wrap(tag);
		output.write(tempBuf.toByteArray());
	}

	@Override
	protected int parseValue(byte[] buffer, int segStart)
	{

		segStart = prefixFilter.decode(buffer, segStart);

		if(prefixFilter.complete)
		{
			segStart = bodyFilter.decode(buffer, segStart);

			if(bodyFilter.complete)
			{
				segStart = suffixFilter.decode(buffer, segStart);

				if(suffixFilter.complete)
				{
					if(!this.firstOptionSet)
					{
						// With no byte left to peek at, the method returns before presence is
						// decided, and the option flag stays unset.
						if(segStart >= buffer.length)
						{
							return segStart;
						}

						this.applyFirstOption(buffer, segStart);
					}

					if(paddingFilter.isPresent())
					{
						segStart = paddingFilter.decode(buffer, segStart);
					}

					if(!this.secondOptionSet)
					{
						if(segStart >= buffer.length)
						{
							return segStart;
						}

						this.applySecondOption(buffer, segStart);
					}

					if(checksumFilter.isPresent())
					{
						segStart = checksumFilter.decode(buffer, segStart);
					}

					segStart = footerFilter.decode(buffer, segStart);
					if(footerFilter.complete)
					{
						segStart = skipEndOfContents(buffer, segStart);
					}
				}
			}
		}
		
		return segStart;
	}

	private void applyFirstOption(byte[] buffer, int segStart)
	{
		int optCode = readUnsignedByte(buffer, segStart);
		// A tag byte of 160 marks the padding part present; any other byte means it is absent and
		// belongs to a later part.
		if(optCode == 160)
		{
			paddingFilter.setPresent(true);
		}
		else
		{
			paddingFilter.setPresent(false);
		}

		this.firstOptionSet = true;
	}

	private void applySecondOption(byte[] buffer, int segStart)
	{
		int optCode = readUnsignedByte(buffer, segStart);
		if(optCode == 161)
		{
			checksumFilter.setPresent(true);
		}
		else
		{
			checksumFilter.setPresent(false);
		}

		this.secondOptionSet = true;
	}
}
