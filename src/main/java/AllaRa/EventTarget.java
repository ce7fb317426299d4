package AllaRa;

/**
 * Receives the events of a CachedHttpClient: those of its HTTP transfers and the elements of the
 * content it loads.
 */
public interface EventTarget
{
	void fireConnected(int statusCode, String description);

	void fireConnectionStatus(String connectionEvent, int statusCode, String description);

	void fireDisconnected(int statusCode, String description);

	void fireError(int errorCode, String description);

	void fireHeader(String field, String value);

	void fireRedirect(String location, boolean[] accept);

	void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

	void fireStatus(String httpVersion, int statusCode, String description);

	void fireStartElement(String name);

	void fireEndElement(String name);

	void fireCharacters(byte[] text);

	void fireIgnorableWhitespace(String text);
}
