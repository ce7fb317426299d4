package AllaRa;

/**
 * Text built up from numbers and characters, taken as ASCII bytes.
 */
class TextBuffer
{
	private StringBuffer text = new StringBuffer();

	// The number in decimal digits.
	void append(int value)
	{
		text.append(value);
	}

	void appendRepeated(int count, char c)
	{
		for (int i = 0; i < count; i++)
			text.append(c);
	}

	void clear()
	{
		text.setLength(0);
	}

	// Drops the first count characters.
	void deleteChars(int count)
	{
		text.delete(0, Math.min(count, text.length()));
	}

	int length()
	{
		return text.length();
	}

	byte[] toBytes()
	{
		return StringUtil.toAsciiBytes(text.toString());
	}
}
