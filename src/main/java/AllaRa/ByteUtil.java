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
}
