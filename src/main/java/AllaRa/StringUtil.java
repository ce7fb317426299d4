package AllaRa;

import java.io.UnsupportedEncodingException;

/**
 * String and byte helpers. Without an encoding, a char is one byte (ISO-8859-1) both ways.
 */
public class StringUtil
{
	public static boolean equalsIgnoreCase(String a, String b)
	{
		return (a == null) ? b == null : a.equalsIgnoreCase(b);
	}

	// A null URI counts as the empty one.
	public static boolean matches(String a, String b)
	{
		return (a == null ? "" : a).equals(b == null ? "" : b);
	}

	public static long parseHex(String s)
	{
		return Long.parseLong(s, 16);
	}

	public static byte[] toBytes(String s)
	{
		return getBytes(s, null);
	}

	public static byte[] getBytes(String s, String encoding)
	{
		try
		{
			return s.getBytes(encoding == null ? "ISO-8859-1" : encoding);
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new NetException(ex);
		}
	}

	public static String bytesToString(byte[] b, int start, int len)
	{
		return decodeBytes(b, start, len, null);
	}

	public static String decodeBytes(byte[] b, int start, int len, String encoding)
	{
		try
		{
			return new String(b, start, len, encoding == null ? "ISO-8859-1" : encoding);
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new NetException(ex);
		}
	}

	public static byte[] copyRange(byte[] b, int start, int len)
	{
		byte[] result = new byte[len];
		System.arraycopy(b, start, result, 0, len);
		return result;
	}

	public static byte[] intToBytes(int i)
	{
		return longToBytes(i, 4);
	}

	// Big-endian: the last of the count bytes holds the lowest byte of the value.
	public static byte[] longToBytes(long l, int count)
	{
		byte[] result = new byte[count];
		for (int i = count - 1; i >= 0; i--)
		{
			result[i] = (byte)l;
			l >>= 8;
		}
		return result;
	}

	// Big-endian, the inverse of longToBytes: count bytes from start make the value.
	public static int readInt(byte[] b, int start, int count)
	{
		int value = 0;
		for (int i = start; i < start + count; i++)
			value = (value << 8) | (b[i] & 0xFF);
		return value;
	}
}
