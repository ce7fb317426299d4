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

	public static String toText(byte[] b)
	{
		return bytesToString(b, 0, b.length);
	}

	public static byte[] copy(byte[] b)
	{
		return b.clone();
	}

	// Base64 lines of 64 characters between BEGIN and END lines naming the label.
	public static byte[] pemEncode(byte[] der, String label)
	{
		String text = "-----BEGIN " + label + "-----\r\n"
				+ java.util.Base64.getMimeEncoder(64, new byte[] { '\r', '\n' }).encodeToString(der)
				+ "\r\n-----END " + label + "-----\r\n";
		return toBytes(text);
	}

	public static byte[] copyBytes(byte[] b)
	{
		return copy(b);
	}

	// length bytes from offset.
	public static byte[] copyBytes(byte[] b, int length, int offset)
	{
		return copyRange(b, offset, length);
	}

	// Null becomes empty; surrounding blanks go.
	public static String trim(String s)
	{
		return (s == null) ? "" : s.trim();
	}

	public static String normalizeHost(String host)
	{
		return trim(host);
	}

	// The parts between separators, empty ones included; trimmed when trimParts is set.
	public static String[] split(String s, String separator, boolean trimParts)
	{
		java.util.List<String> parts = new java.util.ArrayList<String>();
		int start = 0;
		for (int end; (end = s.indexOf(separator, start)) != -1; start = end + separator.length())
			parts.add(s.substring(start, end));
		parts.add(s.substring(start));
		for (int i = 0; trimParts && i < parts.size(); i++)
			parts.set(i, parts.get(i).trim());
		return parts.toArray(new String[parts.size()]);
	}

	public static byte[] toAsciiBytes(String s)
	{
		return getBytes(s, "US-ASCII");
	}

	public static String toHex(int i)
	{
		return Integer.toHexString(i);
	}

	public static String fromBytes(byte[] b, int start, int len)
	{
		return bytesToString(b, start, len);
	}

	public static String bytesToText(byte[] b)
	{
		return toText(b);
	}

	// Decodes up to the first line break, so of a chain of certificates only the first.
	public static byte[] decodeBase64(String s)
	{
		int end = s.indexOf('\r');
		if (end == -1 || (s.indexOf('\n') != -1 && s.indexOf('\n') < end))
			end = s.indexOf('\n');
		return java.util.Base64.getDecoder().decode((end == -1) ? s : s.substring(0, end));
	}

	// Mail and news engines.

	// An empty encoding means the default one.
	public static String decodeBytes(byte[] b, String encoding)
	{
		return decodeBytes(b, 0, b.length, (encoding == null || encoding.length() == 0) ? null : encoding);
	}

	public static String substringFrom(String s, int start)
	{
		return s.substring(start);
	}

	public static char charAt(StringBuffer sb, int index)
	{
		return sb.charAt(index);
	}

	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	public static String intToString(int i)
	{
		return Integer.toString(i);
	}

	// Null becomes empty; line breaks go, so the value cannot start another header.
	public static String sanitize(String s)
	{
		return (s == null) ? "" : s.replace("\r", "").replace("\n", "");
	}

	// Null becomes empty; either slash becomes the platform's separator.
	public static String normalizePath(String path)
	{
		return (path == null) ? "" : path.replace('/', java.io.File.separatorChar).replace('\\', java.io.File.separatorChar);
	}

	// Blanks go from the start (ends 1), the end (2) or both (3).
	public static String truncate(int ends, String s)
	{
		int start = 0;
		int end = s.length();
		while ((ends & 1) != 0 && start < end && Character.isWhitespace(s.charAt(start)))
			start++;
		while ((ends & 2) != 0 && end > start && Character.isWhitespace(s.charAt(end - 1)))
			end--;
		return s.substring(start, end);
	}

	// CR, LF and CRLF all become CRLF.
	public static String normalizeLineBreaks(String s)
	{
		return s.replace("\r\n", "\n").replace('\r', '\n').replace("\n", "\r\n");
	}

	public static String encodeBase64(byte[] b)
	{
		return java.util.Base64.getEncoder().encodeToString(b);
	}

	public static byte[] getBytes(String s)
	{
		return toBytes(s);
	}

	public static String getString(byte[] b)
	{
		return toText(b);
	}

	public static byte[] getUtf8Bytes(String s)
	{
		return getBytes(s, "UTF-8");
	}

	public static String getUtf8String(byte[] b)
	{
		return decodeBytes(b, 0, b.length, "UTF-8");
	}

	public static String normalize(String s)
	{
		return trim(s);
	}

	public static String toDisplayString(byte[] b)
	{
		return toText(b);
	}

	public static String decodeString(byte[] b)
	{
		return toText(b);
	}

	// Null becomes empty.
	public static String safeString(byte[] b)
	{
		return (b == null) ? "" : toText(b);
	}

	// Base64 on one line.
	public static String encodeToken(byte[] b)
	{
		return encodeBase64(b);
	}

	// Line breaks and other characters outside base64 are skipped.
	public static byte[] decodeBase64Bytes(String s)
	{
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	public static byte[] decodeToken(byte[] b)
	{
		return java.util.Base64.getMimeDecoder().decode(b);
	}

	// Leading zeros go: "010" gives "10". Throws for anything but a decimal number.
	public static String normalizeNumber(String s)
	{
		return Integer.toString(Integer.parseInt(s.trim()));
	}

	// Empty parts are dropped unless keepEmpty is set.
	public static String[] split(String s, String separator, boolean trimParts, boolean keepEmpty)
	{
		String[] parts = split(s, separator, trimParts);
		if (keepEmpty)
			return parts;
		java.util.List<String> kept = new java.util.ArrayList<String>();
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i].length() > 0)
				kept.add(parts[i]);
		}
		return kept.toArray(new String[kept.size()]);
	}

	public static byte[] encode(int format, byte[] data)
	{
		return ByteUtil.encode(format, data);
	}

	// Two hex digits a byte.
	public static String formatBytes(byte[] b, int start, int len)
	{
		return ByteUtil.toText(ByteUtil.encode(8, copyRange(b, start, len)));
	}

	// Big-endian, as longToBytes.
	public static void writeLong(long value, byte[] b, int start, int len)
	{
		System.arraycopy(longToBytes(value, len), 0, b, start, len);
	}

	public static long readLong(byte[] b, int start, int len)
	{
		long value = 0;
		for (int i = start; i < start + len; i++)
			value = (value << 8) | (b[i] & 0xFF);
		return value;
	}

	public static String fromBytes(byte[] b)
	{
		return toText(b);
	}

	public static String substring(String s, int start, int end)
	{
		return s.substring(start, end);
	}

	public static String substring(StringBuffer s, int start, int end)
	{
		return s.substring(start, end);
	}

	public static String[] split(String s, String separator)
	{
		return split(s, separator, false);
	}

	public static byte[] copyOf(byte[] b)
	{
		return (b == null) ? new byte[0] : copy(b);
	}

	// Text handed to an event as bytes is UTF-8.
	public static byte[] normalizeText(String s)
	{
		return getBytes(s, "UTF-8");
	}

	public static String encode(byte[] b)
	{
		return decodeBytes(b, 0, b.length, "UTF-8");
	}

	public static int parseInt(String s)
	{
		return Integer.parseInt(s.trim());
	}
}
