package AllaRa;

/**
 * Converts a value between its text form in one of ByteUtil's formats (8 is hex) and the bytes
 * it stands for: convert(1) turns the text into the bytes, convert(2) the bytes into text.
 */
class ValueCodec extends AdapterBase
{
	private int format = 0;
	private byte[] text = Platform.EMPTY_BYTES;
	private byte[] encoded = Platform.EMPTY_BYTES;

	ValueCodec(Object listener, Object owner)
	{
		super(owner);
	}

	void setFormat(int value)
	{
		format = value;
	}

	void setText(byte[] value)
	{
		text = value;
	}

	byte[] getText()
	{
		return text;
	}

	void setEncoded(byte[] value)
	{
		encoded = value;
	}

	byte[] getEncoded()
	{
		return encoded;
	}

	void convert(int direction) throws NetException
	{
		if (direction == 1)
			encoded = ByteUtil.decode(format, text);
		else
			text = ByteUtil.encode(format, encoded);
	}
}
