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
}
