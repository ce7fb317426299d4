package AllaRa;

/**
 * Message text as it goes over a mail or news connection: a line that starts with "." gets a
 * second one (FilteredInputStream does the same for a stream).
 */
class EncoderUtil
{
	static ByteBuilder encode(ByteBuilder text)
	{
		ByteBuilder out = new ByteBuilder();
		boolean lineStart = true;
		for (int i = 0; i < text.size(); i++)
		{
			byte b = text.byteAt(i);
			if (b == '.' && lineStart)
				out.appendByte(b);
			out.appendByte(b);
			lineStart = (b == '\n');
		}
		return out;
	}
}
