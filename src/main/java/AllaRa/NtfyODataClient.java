package AllaRa;

/**
 * Receives the events of an ODataClient.
 */
public interface NtfyODataClient
{
	void fireConnected(int statusCode, String description);

	void fireDisconnected(int statusCode, String description);

	void fireEndTransfer(int direction);

	void fireEntity(String name);

	void fireEntry(String id, String name, String title, String etag);

	void fireError(int errorCode, String description);

	void fireHeader(String field, String value);

	void fireProperty(String name, String type, boolean isComplex);

	void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

	void fireStartTransfer(int direction);

	void fireStatus(String httpVersion, int statusCode, String description);

	void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);
}
