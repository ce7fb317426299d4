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

	/**
	 * Encodes the bytes in a format: 1 base64, 3 URL encoding, 7 the SHA-1 hash, 8 hex (lower
	 * case). decode reverses 1, 3 and 8.
	 */
	public static byte[] encode(int format, byte[] data)
	{
		switch (format)
		{
			case 1:
				return java.util.Base64.getEncoder().encode(data);
			case 3:
				StringBuilder url = new StringBuilder();
				for (int i = 0; i < data.length; i++)
				{
					char c = (char)(data[i] & 0xFF);
					if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0)
						url.append(c);
					else
						url.append(String.format("%%%02X", (int)c));
				}
				return toAsciiBytes(url.toString());
			case 7:
				try
				{
					return java.security.MessageDigest.getInstance("SHA-1").digest(data);
				}
				catch (java.security.NoSuchAlgorithmException ex)
				{
					throw new NetException(ex);
				}
			case 8:
				return toAsciiBytes(toHexString(data).toLowerCase());
			default:
				throw new NetException(202, "Unsupported encoding format: " + format + ".");
		}
	}

	public static byte[] decode(int format, byte[] data)
	{
		try
		{
			switch (format)
			{
				case 1:
					return base64Decode(data);
				case 3:
					return java.net.URLDecoder.decode(asciiText(data), "ISO-8859-1").getBytes("ISO-8859-1");
				case 8:
					String hex = asciiText(data).trim();
					byte[] result = new byte[hex.length() / 2];
					for (int i = 0; i < result.length; i++)
						result[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
					return result;
				default:
					throw new NetException(202, "Unsupported encoding format: " + format + ".");
			}
		}
		catch (UnsupportedEncodingException | IllegalArgumentException ex)
		{
			throw new NetException(ex);
		}
	}

	public static String decodeString(int format, String s)
	{
		return toText(decode(format, toAsciiBytes(s)));
	}

	public static String decodeText(byte[] b, String encoding)
	{
		return StringUtil.decodeBytes(b, 0, b.length, encoding);
	}

	public static String bytesToString(byte[] b)
	{
		return toText(b);
	}

	public static byte[] fromString(String s)
	{
		return getBytes(s);
	}

	// count big-endian bytes.
	public static byte[] intToBytes(int i, int count)
	{
		return StringUtil.longToBytes(i, count);
	}

	public static int readNumber(byte[] b, int start, int count)
	{
		return StringUtil.readInt(b, start, count);
	}

	public static void writeNumber(long value, byte[] b, int start, int count)
	{
		StringUtil.writeLong(value, b, start, count);
	}
}
