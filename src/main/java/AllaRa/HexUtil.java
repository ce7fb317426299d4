package AllaRa;

import java.security.MessageDigest;

/**
 * Digest of the authentication helpers (mode 1: MD5). finishInner() ends a first pass and
 * finish() a second one; with append set the second pass also covers the first one's data.
 */
class HexUtil
{
	int mode = 1;
	private boolean append = true;
	private MessageDigest digest;
	private byte[] innerHash;
	private byte[] result;

	HexUtil(Object listener, Object lock)
	{
	}

	void setAppend(boolean value)
	{
		append = value;
	}

	void absorb(byte[] data) throws NetException
	{
		update(data);
	}

	void update(byte[] data) throws NetException
	{
		try
		{
			if (digest == null)
				digest = MessageDigest.getInstance("MD5");
			digest.update(data);
		}
		catch (Exception ex)
		{
			throw new NetException(ex);
		}
	}

	void finishInner() throws NetException
	{
		try
		{
			innerHash = append ? ((MessageDigest)digest.clone()).digest() : digest.digest();
		}
		catch (CloneNotSupportedException ex)
		{
			throw new NetException(ex);
		}
	}

	byte[] getInnerHash()
	{
		return innerHash;
	}

	void finish()
	{
		result = digest.digest();
	}

	byte[] getDigest()
	{
		return result;
	}

	// Mode 3: URL encoding. Characters marked as encoded become %XX; so do controls, spaces and
	// bytes above 127.
	private boolean[] encoded = null;
	private byte[] input = new byte[0];
	private byte[] output = new byte[0];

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

	void setInput(byte[] data)
	{
		input = data;
	}

	void encode()
	{
		setCharEncoded(' ', true);
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < input.length; i++)
		{
			int b = input[i] & 0xFF;
			if (b >= 128 || encoded[b])
				out.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4, 16)))
					.append(Character.toUpperCase(Character.forDigit(b & 15, 16)));
			else
				out.append((char)b);
		}
		output = StringUtil.toBytes(out.toString());
	}

	byte[] getOutput()
	{
		return output;
	}

	void dispose()
	{
		input = new byte[0];
		output = new byte[0];
		digest = null;
	}

	// The byte written as two hex digits at offset.
	static byte decodeHexByte(byte[] b, int offset)
	{
		return (byte)Integer.parseInt(StringUtil.bytesToString(b, offset, 2), 16);
	}
}
