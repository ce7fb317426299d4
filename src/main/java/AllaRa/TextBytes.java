package AllaRa;

/**
 * UTF-8 text and bytes, the encoding SOAP packets declare.
 */
class TextBytes
{
	static byte[] toBytes(String text)
	{
		return StringUtil.getBytes(text, "UTF-8");
	}

	static String toText(byte[] b)
	{
		return StringUtil.decodeBytes(b, 0, b.length, "UTF-8");
	}
}
