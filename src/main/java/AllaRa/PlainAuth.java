package AllaRa;

/**
 * The SASL PLAIN message (RFC 4616): authorization identity, user name and password, each ended
 * by a NUL but the last; as a response in base64 with output format 1.
 */
class PlainAuth
{
	private int outputFormat = 0;

	void setOutputFormat(int value)
	{
		outputFormat = value;
	}

	// As text; the caller encodes it.
	String createMessage(String user, String password, String authorizationId)
	{
		return authorizationId + "\0" + user + "\0" + password;
	}

	String createResponse(String user, String password, String authorizationId)
	{
		String message = createMessage(user, password, authorizationId);
		return (outputFormat == 1) ? StringUtil.encodeBase64(ByteUtil.toBytes(message)) : message;
	}
}
