package AllaRa;

import java.io.UnsupportedEncodingException;

/**
 * Text to bytes in the charset an engine chose last (UTF-8 until one is set).
 */
public class ByteUtil
{
	private static String charset = "UTF-8";

	public static void setCharset(String value)
	{
		charset = value;
	}

	public static String getEncoding()
	{
		return charset;
	}

	public static byte[] getBytes(String s)
	{
		try
		{
			return s.getBytes(charset);
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new NetException(ex);
		}
	}

	public static String toText(byte[] b)
	{
		return StringUtil.decodeBytes(b, 0, b.length, charset);
	}

	public static boolean bytesEqual(byte[] a, byte[] b)
	{
		return java.util.Arrays.equals(a, b);
	}

	public static byte[] toBytes(String s)
	{
		return getBytes(s);
	}

	public static byte[] stringToBytes(String s)
	{
		return getBytes(s);
	}

	public static String toTextRange(byte[] b, int start, int len)
	{
		return StringUtil.decodeBytes(b, start, len, charset);
	}

	public static String normalize(String s)
	{
		return StringUtil.trim(s);
	}

	public static byte[] copy(byte[] b)
	{
		return StringUtil.copy(b);
	}

	public static byte[] copyRange(byte[] b, int start, int len)
	{
		return StringUtil.copyRange(b, start, len);
	}

	public static byte[] toAsciiBytes(String s)
	{
		return StringUtil.toAsciiBytes(s);
	}

	public static String asciiText(byte[] b)
	{
		return StringUtil.decodeBytes(b, 0, b.length, "US-ASCII");
	}

	// Base64 in lines of 76 characters.
	public static byte[] base64Encode(byte[] b)
	{
		return java.util.Base64.getMimeEncoder().encode(b);
	}

	public static byte[] base64Decode(byte[] b)
	{
		return java.util.Base64.getMimeDecoder().decode(b);
	}

	public static String toHex(byte b)
	{
		return Integer.toHexString(b & 0xFF);
	}

	public static String toHexString(byte[] b)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++)
			sb.append(String.format("%02X", b[i] & 0xFF));
		return sb.toString();
	}

	public static boolean hashEquals(byte[] a, byte[] b)
	{
		return java.security.MessageDigest.isEqual(a, b);
	}
}
