package AllaRa;

/**
 * Text to bytes in the engines' charset (ByteUtil's), or in the encodings set for each direction.
 */
class TextCodec
{
	private String readEncoding = null;
	private String writeEncoding = null;

	String getCharset()
	{
		return ByteUtil.getEncoding();
	}

	byte[] encode(String text)
	{
		return (writeEncoding == null) ? ByteUtil.getBytes(text) : StringUtil.getBytes(text, writeEncoding);
	}

	String decode(byte[] data)
	{
		return StringUtil.decodeBytes(data, 0, data.length, (readEncoding == null) ? getCharset() : readEncoding);
	}

	void setReadEncoding(String value)
	{
		readEncoding = value;
	}

	void setWriteEncoding(String value)
	{
		writeEncoding = value;
	}

	void setCharset(String value)
	{
		ByteUtil.setCharset(value);
	}
}
