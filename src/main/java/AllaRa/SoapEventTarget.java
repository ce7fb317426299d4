package AllaRa;

/**
 * Receives the events of a SoapClient.
 */
public interface SoapEventTarget
{
	void fireConnected(int statusCode, String description);

	void fireConnectionStatus(String connectionEvent, int statusCode, String description);

	void fireDisconnected(int statusCode, String description);

	void fireEndTransfer(int direction);

	void fireError(int errorCode, String description);

	void fireHeader(String field, String value);

	void fireRedirect(String location, boolean[] accept);

	void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

	void fireStartTransfer(int direction);

	void fireTransfer(int direction, long bytesTransferred, int percentDone);
}
