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

	static String bytesToString(byte[] b)
	{
		return StringUtil.toText(b);
	}

	static byte[] stringToBytes(String s)
	{
		return StringUtil.toBytes(s);
	}

	static byte[] toBytes(String s)
	{
		return StringUtil.getUtf8Bytes(s);
	}

	static byte[] encodeText(String s)
	{
		return StringUtil.toBytes(s);
	}

	static String decodeText(byte[] b, int start, int len)
	{
		return StringUtil.bytesToString(b, start, len);
	}

	// The text's UTF-8 bytes in one of ByteUtil's formats.
	static String encodeText(int format, String s)
	{
		return StringUtil.toText(ByteUtil.encode(format, toBytes(s)));
	}

	static String encodeValue(int format, String s)
	{
		return encodeText(format, s);
	}

	static String decodeText(int format, String s)
	{
		return StringUtil.getUtf8String(ByteUtil.decode(format, StringUtil.toBytes(s)));
	}

	static byte[] convert(int format, byte[] data)
	{
		return ByteUtil.encode(format, data);
	}

	static byte[] decodeBinary(int format, byte[] data)
	{
		return ByteUtil.decode(format, data);
	}

	// Base64, in lines of 76 characters when lineBreaks is set.
	static byte[] encodeBase64(byte[] b, int start, int len, boolean lineBreaks)
	{
		byte[] range = StringUtil.copyRange(b, start, len);
		return lineBreaks ? ByteUtil.base64Encode(range) : java.util.Base64.getEncoder().encode(range);
	}

	static byte[] decodeBase64(String s)
	{
		return ByteUtil.base64Decode(StringUtil.toBytes(s));
	}

	static byte[] intToBytes(int i)
	{
		return StringUtil.intToBytes(i);
	}

	static int readUnsigned(byte[] b, int start, int count)
	{
		return StringUtil.readInt(b, start, count);
	}

	static int parseInt(String s)
	{
		return Integer.parseInt(s.trim());
	}

	static long parseLong(String s)
	{
		return Long.parseLong(s.trim());
	}

	static boolean sameText(String a, String b)
	{
		return StringUtil.equalsIgnoreCase(a, b);
	}

	// The non-empty parts.
	static String[] split(String s, String separator)
	{
		return StringUtil.split(s, separator, false, false);
	}

	static String join(String[] parts, String separator)
	{
		return String.join(separator, parts);
	}
}
