package AllaRa;

/**
 * Text helpers of the TLS classes.
 */
class TextUtil
{
	// Null becomes empty; surrounding blanks go.
	static String normalize(String s)
	{
		return StringUtil.trim(s);
	}

	static byte[] encodeBytes(byte[] data)
	{
		return java.util.Base64.getEncoder().encode(data);
	}

	static String asString(byte[] b)
	{
		return StringUtil.toText(b);
	}
}
