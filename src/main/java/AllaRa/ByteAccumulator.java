package AllaRa;

/**
 * Bytes read in pieces, decoded as text in the engines' charset.
 */
class ByteAccumulator extends ByteBuilder
{
	void append(byte[] data, int offset, int length)
	{
		appendRange(data, offset, offset + length);
	}

	String asString()
	{
		return ByteUtil.toText(toByteArray());
	}
}
