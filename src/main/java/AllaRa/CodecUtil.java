package AllaRa;

import java.security.MessageDigest;

/**
 * Byte and text helpers of the HTTP engine. transform() applies a coding by number: 1 Base64,
 * 6 MD5 digest, 8 lowercase hex; any other number leaves the bytes as they are.
 */
class CodecUtil
{
	static String bytesToString(byte[] b)
	{
		return (b == null) ? "" : StringUtil.toText(b);
	}

	static byte[] toBytes(String s)
	{
		return StringUtil.toBytes(s);
	}

	static String lineToString(byte[] line)
	{
		return bytesToString(line);
	}

	static byte[] copyOf(byte[] b)
	{
		return (b == null) ? new byte[0] : StringUtil.copy(b);
	}

	static byte[] copyRange(byte[] b, int start, int len)
	{
		return StringUtil.copyRange(b, start, len);
	}

	static String nonNull(String s)
	{
		return (s == null) ? "" : s;
	}

	static boolean equalsNoCase(String a, String b)
	{
		return StringUtil.equalsIgnoreCase(a, b);
	}

	static String[] split(String s, String separator, boolean trimParts)
	{
		return StringUtil.split(s, separator, trimParts);
	}

	static String toHex(int i)
	{
		return StringUtil.toHex(i);
	}

	// Big-endian, count bytes.
	static byte[] intToBytes(int value, int count)
	{
		return StringUtil.longToBytes(value, count);
	}

	static String encode(int mode, String text)
	{
		return bytesToString(transform(mode, toBytes(text)));
	}

	static byte[] transform(int mode, byte[] data) throws NetException
	{
		switch (mode)
		{
			case 1:
				return java.util.Base64.getEncoder().encode(data);
			case 6:
				try
				{
					return MessageDigest.getInstance("MD5").digest(data);
				}
				catch (Exception ex)
				{
					throw new NetException(ex);
				}
			case 8:
				return toBytes(ByteUtil.toHexString(data).toLowerCase());
			default:
				return data;
		}
	}
}
