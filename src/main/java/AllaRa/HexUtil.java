package AllaRa;

import java.io.IOException;
import java.util.Base64;

/**
 * Text codec of the mail engines (mode 1: base64, mode 2: quoted-printable) and of HTTP URLs
 * (mode 3: URL encoding, one way). Data fed in is decoded by decode() and encoded by
 * finish() or encode(), and the result read back; with append set a conversion adds to the last
 * result instead of replacing it. IMAP mailbox names go through modified UTF-7.
 */
class HexUtil
{
	int mode = 1;
	private boolean append = false;
	private boolean encodeMode = true;
	// Set: a malformed quoted-printable escape stays as written instead of failing.
	private boolean lenient = false;
	private ByteBuilder input = new ByteBuilder();
	private ByteBuilder output = new ByteBuilder();

	HexUtil(Object listener, Object lock)
	{
	}

	void setAppend(boolean value)
	{
		append = value;
	}

	void setLenient(boolean value)
	{
		lenient = value;
	}

	void setEncodeMode(boolean value)
	{
		encodeMode = value;
	}

	void setFormat(int value)
	{
		mode = value;
	}

	void absorb(byte[] data) throws NetException
	{
		update(data);
	}

	void update(byte[] data) throws NetException
	{
		input.appendBytes(data);
	}

	void feed(byte[] data)
	{
		update(data);
	}

	void setInput(byte[] data)
	{
		input.reset();
		update(data);
	}

	void decode() throws NetException
	{
		convert(false);
	}

	void finish()
	{
		convert(true);
	}

	// 2 encodes, anything else decodes.
	void process(int direction)
	{
		convert(direction == 2);
	}

	void convert()
	{
		convert(encodeMode);
	}

	private void convert(boolean encode)
	{
		byte[] data = input.toByteArray();
		input.reset();
		if (!append)
			output.reset();
		try
		{
			if (mode == 3)
				output.appendBytes(encodeUrl(data));
			else if (mode == 2)
				output.appendBytes(encode ? encodeQuoted(data) : decodeQuoted(data));
			else
				output.appendBytes(encode ? Base64.getEncoder().encode(data) : Base64.getMimeDecoder().decode(data));
		}
		catch (IllegalArgumentException ex)
		{
			throw new NetException(ex);
		}
	}

	byte[] getInnerHash()
	{
		return output.toByteArray();
	}

	byte[] getDigest()
	{
		return output.toByteArray();
	}

	byte[] getOutput()
	{
		return output.toByteArray();
	}

	/**
	 * Lines end in CRLF (a lone LF counts as one); a byte that is not printable ASCII, "=", or a
	 * blank that ends a line becomes =XX, and a line longer than 76 characters is broken with "=".
	 */
	private static byte[] encodeQuoted(byte[] data)
	{
		StringBuffer out = new StringBuffer();
		int lineLength = 0;
		for (int i = 0; i < data.length; i++)
		{
			int b = data[i] & 0xFF;
			if (b == '\n' || (b == '\r' && i + 1 < data.length && data[i + 1] == '\n'))
			{
				out.append("\r\n");
				i += (b == '\r') ? 1 : 0;
				lineLength = 0;
				continue;
			}
			boolean lineEnd = i + 1 == data.length || data[i + 1] == '\r' || data[i + 1] == '\n';
			String piece = ((b > 32 && b < 127 && b != '=') || ((b == ' ' || b == '\t') && !lineEnd))
					? String.valueOf((char)b) : "=" + ByteUtil.toHexString(new byte[] {(byte)b});
			if (lineLength + piece.length() > 75)
			{
				out.append("=\r\n");
				lineLength = 0;
			}
			out.append(piece);
			lineLength += piece.length();
		}
		return StringUtil.toBytes(out.toString());
	}

	// "=" and a line break join two lines; a "=" at the very end is such a break too.
	private byte[] decodeQuoted(byte[] data)
	{
		ByteBuilder out = new ByteBuilder();
		for (int i = 0; i < data.length; i++)
		{
			if (data[i] != '=')
			{
				out.appendByte(data[i]);
				continue;
			}
			if (i + 1 == data.length)
				break;
			if (data[i + 1] == '\n' || (data[i + 1] == '\r' && i + 2 < data.length && data[i + 2] == '\n'))
			{
				i += (data[i + 1] == '\r') ? 2 : 1;
				continue;
			}
			if (i + 2 < data.length && Character.digit(data[i + 1], 16) >= 0 && Character.digit(data[i + 2], 16) >= 0)
			{
				out.appendByte(decodeHexByte(data, i + 1));
				i += 2;
			}
			else if (lenient)
				out.appendByte(data[i]);
			else
				throw new NetException(317, "Invalid quoted-printable data.");
		}
		return out.toByteArray();
	}

	static byte decodeHexByte(byte[] data, int offset)
	{
		return (byte)Integer.parseInt(StringUtil.bytesToString(data, offset, 2), 16);
	}

	// Printable ASCII stays ("&" becomes "&-"); any other run becomes "&", its UTF-16 in base64
	// with "," for "/", and "-".
	String encodeUtf7(String text) throws IOException
	{
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < text.length();)
		{
			char c = text.charAt(i);
			if (c >= 0x20 && c <= 0x7E)
			{
				out.append((c == '&') ? "&-" : String.valueOf(c));
				i++;
				continue;
			}
			int end = i;
			while (end < text.length() && (text.charAt(end) < 0x20 || text.charAt(end) > 0x7E))
				end++;
			String run = Base64.getEncoder().withoutPadding().encodeToString(text.substring(i, end).getBytes("UTF-16BE"));
			out.append('&').append(run.replace('/', ',')).append('-');
			i = end;
		}
		return out.toString();
	}

	String decodeUtf7(String text) throws IOException
	{
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c != '&')
			{
				out.append(c);
				continue;
			}
			int end = text.indexOf('-', i + 1);
			if (end == -1)
				throw new IOException("Invalid modified UTF-7 name \"" + text + "\".");
			try
			{
				out.append((end == i + 1) ? "&"
						: new String(Base64.getDecoder().decode(text.substring(i + 1, end).replace(',', '/')), "UTF-16BE"));
			}
			catch (IllegalArgumentException ex)
			{
				throw new IOException("Invalid modified UTF-7 name \"" + text + "\".");
			}
			i = end;
		}
		return out.toString();
	}

	// Mode 3: URL encoding. Characters marked as encoded become %XX; so do controls, spaces and
	// bytes above 127.
	private boolean[] encoded = null;

	void setMode(int value)
	{
		mode = value;
	}

	void setCharEncoded(char c, boolean value)
	{
		if (encoded == null)
		{
			encoded = new boolean[128];
			for (int i = 0; i < 128; i++)
				encoded[i] = i <= ' ' || i == 127 || "\"%<>\\^`{|}".indexOf(i) >= 0;
		}
		if (c < 128)
			encoded[c] = value;
	}

	void encode()
	{
		convert(true);
	}

	private byte[] encodeUrl(byte[] data)
	{
		setCharEncoded(' ', true);
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < data.length; i++)
		{
			int b = data[i] & 0xFF;
			if (b >= 128 || encoded[b])
				out.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4, 16)))
					.append(Character.toUpperCase(Character.forDigit(b & 15, 16)));
			else
				out.append((char)b);
		}
		return StringUtil.toBytes(out.toString());
	}

	void dispose()
	{
		input.reset();
		output.reset();
	}
}
