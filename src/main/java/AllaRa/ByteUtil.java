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

	// Mail and news engines: the encoding mode (1: Japanese, read as ISO-2022-JP), the charset the
	// last Content-Type named, and the header forms of RFC 2047 and RFC 5322.

	static int encodingType = 0;
	private static String detectedCharset = "";

	public static String getCharset()
	{
		return (charset == null) ? "" : charset;
	}

	public static int getEncodingType()
	{
		return encodingType;
	}

	public static void parseContentType(String value)
	{
		detectedCharset = "";
		java.util.Vector params = HeaderParam.parseParams(value);
		for (int i = 0; i < params.size(); i++)
		{
			if (((HeaderParam)params.elementAt(i)).matchesName("charset"))
				detectedCharset = ((HeaderParam)params.elementAt(i)).getValue();
		}
	}

	public static String getDetectedCharset()
	{
		return detectedCharset;
	}

	public static void reset()
	{
		detectedCharset = "";
	}

	/**
	 * Breaks the header line before blanks so that no line is longer than max (0: no limit); a
	 * part without blanks stays whole.
	 */
	public static String foldHeader(String line, int max)
	{
		StringBuffer out = new StringBuffer();
		while (max > 0 && line.length() > max)
		{
			int blank = line.lastIndexOf(' ', max);
			if (blank <= 0)
				blank = line.indexOf(' ', max);
			if (blank <= 0)
				break;
			out.append(line, 0, blank).append("\r\n");
			line = line.substring(blank);
		}
		return out.append(line).toString();
	}

	/**
	 * The header with its value in encoded words ("=?charset?B?...?=") when it holds other than
	 * printable ASCII, folded to max.
	 */
	public static String encodeHeader(String name, String value, int max)
	{
		boolean plain = true;
		for (int i = 0; i < value.length() && plain; i++)
			plain = value.charAt(i) >= 0x20 && value.charAt(i) < 0x7F;
		if (plain)
			return foldHeader(name + value, max);
		String cs = (getCharset().length() == 0) ? "UTF-8" : getCharset();
		StringBuffer out = new StringBuffer();
		for (int start = 0, end; start < value.length(); start = end)
		{
			// about 45 bytes a word, so that a word stays within 75 characters
			end = start + 1;
			while (end < value.length() && StringUtil.getBytes(value.substring(start, end + 1), cs).length <= 45)
				end++;
			if (end < value.length() && Character.isHighSurrogate(value.charAt(end - 1)))
				end++;
			out.append((start > 0) ? " " : "").append("=?").append(cs).append("?B?")
					.append(StringUtil.encodeBase64(StringUtil.getBytes(value.substring(start, end), cs))).append("?=");
		}
		return foldHeader(name + out, max);
	}

	// Decodes the encoded words (B or Q) of a header value; blanks between two of them go.
	public static String decodeHeader(String value)
	{
		StringBuffer out = new StringBuffer();
		int i = 0;
		int lastWordEnd = -1;
		for (int start; (start = value.indexOf("=?", i)) >= 0;)
		{
			int q1 = value.indexOf('?', start + 2);
			int q2 = (q1 < 0) ? -1 : value.indexOf('?', q1 + 1);
			int end = (q2 < 0) ? -1 : value.indexOf("?=", q2 + 1);
			if (end < 0 || q2 != q1 + 2)
				break;
			String between = value.substring(i, start);
			if (lastWordEnd != i || between.trim().length() > 0)
				out.append(between);
			String cs = value.substring(start + 2, q1);
			String text = value.substring(q2 + 1, end);
			try
			{
				byte[] bytes;
				if (Character.toUpperCase(value.charAt(q1 + 1)) == 'B')
					bytes = java.util.Base64.getDecoder().decode(text);
				else
				{
					HexUtil codec = new HexUtil(null, null);
					codec.setFormat(2);
					codec.setLenient(true);
					codec.update(StringUtil.toBytes(text.replace('_', ' ')));
					codec.decode();
					bytes = codec.getInnerHash();
				}
				out.append(StringUtil.decodeBytes(bytes, cs));
			}
			catch (RuntimeException ex)
			{
				out.append(value, start, end + 2);
			}
			i = lastWordEnd = end + 2;
		}
		return out.append(value.substring(i)).toString();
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
