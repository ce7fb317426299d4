package AllaRa;

/**
 * Text to bytes in the engines' charset (ByteUtil's).
 */
class TextCodec
{
	String getCharset()
	{
		return ByteUtil.getEncoding();
	}

	byte[] encode(String text)
	{
		return ByteUtil.getBytes(text);
	}

	static String decode(byte[] b)
	{
		return ByteUtil.toText(b);
	}

	void setCharset(String value)
	{
		ByteUtil.setCharset(value);
	}
}
