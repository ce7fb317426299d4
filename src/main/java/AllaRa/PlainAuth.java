package AllaRa;

/**
 * SASL PLAIN (RFC 4616).
 */
class PlainAuth
{
	PlainAuth()
	{
	}

	// authzid NUL authcid NUL password, as text; the caller encodes it.
	String createMessage(String user, String password, String authorizationId)
	{
		return authorizationId + "\0" + user + "\0" + password;
	}
}
