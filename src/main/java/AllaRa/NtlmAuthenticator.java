package AllaRa;

import org.apache.http.auth.NTCredentials;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpRequest;

/**
 * NTLM messages for proxy authentication, made by httpclient's NTLM scheme: the negotiate message
 * first, then the answer to the server's challenge. Kerberos and message signing are not available
 * in the Java edition.
 */
class NtlmAuthenticator
{
	private NTLMScheme scheme = new NTLMScheme();

	NtlmAuthenticator(boolean server, boolean useSystemSspi)
	{
	}

	byte[] buildToken(String packageName, String user, String domain, String password, String host, byte[] challenge) throws NetException
	{
		if (packageName.equals("Kerberos"))
			throw new NetException(702, "This functionality is not available in the Java edition.");
		try
		{
			String token = (challenge == null || challenge.length == 0) ? "" : " " + ByteUtil.asciiText(ByteUtil.base64Encode(challenge)).replaceAll("\r\n", "");
			scheme.processChallenge(new BasicHeader("Proxy-Authenticate", "NTLM" + token));
			String value = scheme.authenticate(new NTCredentials(user, password, NetUtil.localHostName(), domain),
					new BasicHttpRequest("CONNECT", host)).getValue();
			return ByteUtil.base64Decode(ByteUtil.toAsciiBytes(value.substring(value.indexOf(' ') + 1)));
		}
		catch (NetException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new NetException(ex);
		}
	}

	byte[] processBytes(byte[] message, int query, boolean sign) throws NetException
	{
		throw new NetException(702, "This functionality is not available in the Java edition.");
	}

	byte[] processBytesFlagged(byte[] message, int query, boolean[] done) throws NetException
	{
		throw new NetException(702, "This functionality is not available in the Java edition.");
	}
}
