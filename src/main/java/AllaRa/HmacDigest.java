package AllaRa;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-MD5 (RFC 2104) under a key.
 */
class HmacDigest
{
	private byte[] key;

	HmacDigest(byte[] key)
	{
		this.key = key;
	}

	byte[] compute(byte[] data) throws NetException
	{
		try
		{
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(key, "HmacMD5"));
			return mac.doFinal(data);
		}
		catch (Exception ex)
		{
			throw new NetException(ex);
		}
	}
}
