package AllaRa;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Vector;

/**
 * The client's answer to a SASL DIGEST-MD5 challenge (RFC 2831, qop "auth"). With output
 * format 1 the challenge is taken and the answer given in base64.
 */
class DigestMd5Auth
{
	private int outputFormat = 0;
	private String digestUri = "";
	private Vector challenge = new Vector();

	void setOutputFormat(int value)
	{
		outputFormat = value;
	}

	void setMode(int value)
	{
		outputFormat = value;
	}

	void setDigestUri(String value)
	{
		digestUri = value;
	}

	void setChallenge(String value) throws NetException
	{
		String text = (outputFormat == 1) ? StringUtil.toText(StringUtil.decodeBase64Bytes(value)) : value;
		challenge = HeaderParam.parseParamList(text, ',');
	}

	// The second challenge carries the server's proof, rspauth.
	String getResponseAuth()
	{
		return HeaderParam.getParamValue(challenge, "rspauth");
	}

	String createResponse(String user, String password, String authorizationId) throws NetException
	{
		String realm = HeaderParam.getParamValue(challenge, "realm");
		String nonce = HeaderParam.getParamValue(challenge, "nonce");
		String cnonce = ByteUtil.toHexString(new SecureRandom().generateSeed(16)).toLowerCase();
		String a1 = ":" + nonce + ":" + cnonce + (authorizationId.length() > 0 ? ":" + authorizationId : "");
		byte[] a1Bytes = new ByteBuilder().appendBytes(md5(ByteUtil.toBytes(user + ":" + realm + ":" + password)))
				.appendBytes(ByteUtil.toBytes(a1)).toByteArray();
		String response = hex(md5(ByteUtil.toBytes(hex(md5(a1Bytes)) + ":" + nonce + ":00000001:" + cnonce + ":auth:"
				+ hex(md5(ByteUtil.toBytes("AUTHENTICATE:" + digestUri))))));
		String answer = "username=\"" + user + "\",realm=\"" + realm + "\",nonce=\"" + nonce + "\",cnonce=\"" + cnonce
				+ "\",nc=00000001,qop=auth,digest-uri=\"" + digestUri + "\",response=" + response + ",charset=utf-8"
				+ (authorizationId.length() > 0 ? ",authzid=\"" + authorizationId + "\"" : "");
		return (outputFormat == 1) ? StringUtil.encodeBase64(ByteUtil.toBytes(answer)) : answer;
	}

	// The answer to the server's proof is empty, in either format.
	String createNextResponse()
	{
		return "";
	}

	private static byte[] md5(byte[] data) throws NetException
	{
		try
		{
			return MessageDigest.getInstance("MD5").digest(data);
		}
		catch (Exception ex)
		{
			throw new NetException(ex);
		}
	}

	private static String hex(byte[] data)
	{
		return ByteUtil.toHexString(data).toLowerCase();
	}
}
