package AllaRa;

/**
 * Receives the events of an RssComponent: those of its HTTP transfers and the OPML it reads.
 */
public interface ComponentListener
{
	void fireConnected(int statusCode, String description);

	void fireConnectionStatus(String connectionEvent, int statusCode, String description);

	void fireDisconnected(int statusCode, String description);

	void fireEndTransfer(int direction);

	void fireError(int errorCode, String description);

	void fireHeader(String field, String value);

	void fireOPMLHeader(String field, String value);

	void fireOPMLOutline(int level, String text, String type, String title, String url, String xmlUrl,
			String htmlUrl, String created, String description, String otherAttrs);

	void fireRedirect(String location, boolean[] accept);

	void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

	void fireStartTransfer(int direction);

	void fireStatus(String httpVersion, int statusCode, String description);

	void fireTransfer(int direction, long bytesTransferred, long bytesRemaining, byte[] text);
}
