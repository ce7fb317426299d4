package AllaRa;

/**
 * Message-Id values: an ID without "@" gets the domain of the sender.
 */
class IdGenerator
{
	private static int counter = 0;

	static String generate(String id, String from)
	{
		if (id.indexOf('@') >= 0)
			return id;
		int at = from.lastIndexOf('@');
		String domain = (at == -1) ? "localhost" : from.substring(at + 1);
		int end = domain.indexOf('>');
		return id + "@" + ((end == -1) ? domain : domain.substring(0, end)).trim();
	}

	// Unique per message: the time, a counter and the engine.
	static synchronized String hostIdentifier(SmtpClient client)
	{
		return Long.toString(System.currentTimeMillis(), 36) + "." + Integer.toString(++counter, 36) + "."
				+ Integer.toHexString(System.identityHashCode(client));
	}
}
