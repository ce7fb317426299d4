package AllaRa;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * The client side of SASL DIGEST-MD5 (RFC 2831). Challenges come base64-encoded; responses are
 * base64-encoded when the output format (or mode) is 1, plain otherwise.
 */
class DigestMd5Auth
{
	private int outputFormat = 0;
	private String digestUri = "";
	private String challenge = "";
	private String responseAuth = "";

	DigestMd5Auth()
	{
	}

	void setMode(int value)
	{
		outputFormat = value;
	}

	void setOutputFormat(int value)
	{
		outputFormat = value;
	}

	void setDigestUri(String value)
	{
		digestUri = (value == null) ? "" : value;
	}

	// The second challenge carries the server's proof, rspauth.
	void setChallenge(String value) throws NetException
	{
		challenge = StringUtil.toText(StringUtil.decodeToken(StringUtil.getBytes(value)));
		if (challenge.startsWith("rspauth="))
			responseAuth = directive("rspauth");
	}

	String getResponseAuth()
	{
		return responseAuth;
	}

	String createResponse(String user, String password, String authorizationId) throws NetException
	{
		String realm = directive("realm");
		String nonce = directive("nonce");
		byte[] random = new byte[16];
		new SecureRandom().nextBytes(random);
		String cnonce = ByteUtil.toHexString(random).toLowerCase();
		String nc = "00000001";

		ByteBuilder a1 = new ByteBuilder();
		a1.appendBytes(md5(ByteUtil.getBytes(user + ":" + realm + ":" + password)));
		a1.appendBytes(ByteUtil.getBytes(":" + nonce + ":" + cnonce
				+ (authorizationId.length() > 0 ? ":" + authorizationId : "")));
		String ha1 = hex(md5(a1.toByteArray()));
		String tail = ":" + nonce + ":" + nc + ":" + cnonce + ":auth:";
		String response = hex(md5(ByteUtil.getBytes(ha1 + tail + hex(md5(ByteUtil.getBytes("AUTHENTICATE:" + digestUri))))));

		String message = "username=\"" + user + "\",realm=\"" + realm + "\",nonce=\"" + nonce
				+ "\",cnonce=\"" + cnonce + "\",nc=" + nc + ",qop=auth,digest-uri=\"" + digestUri
				+ "\",response=" + response + ",charset=utf-8"
				+ (authorizationId.length() > 0 ? ",authzid=\"" + authorizationId + "\"" : "");
		return format(message);
	}

	// The answer to the server's proof is empty.
	String createNextResponse()
	{
		return format("");
	}

	private String format(String message)
	{
		return (outputFormat == 1) ? StringUtil.encodeToken(ByteUtil.getBytes(message)) : message;
	}

	// The value of name="value" or name=value in the challenge; empty when absent.
	private String directive(String name)
	{
		int i = (", " + challenge).indexOf(", " + name + "=");
		if (i < 0)
			i = ("," + challenge).indexOf("," + name + "=");
		if (i < 0)
			return "";
		int start = challenge.indexOf('=', i) + 1;
		if (start < challenge.length() && challenge.charAt(start) == '"')
			return challenge.substring(start + 1, Math.max(start + 1, challenge.indexOf('"', start + 1)));
		int end = challenge.indexOf(',', start);
		return challenge.substring(start, (end < 0) ? challenge.length() : end);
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
