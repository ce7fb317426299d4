package AllaRa;

/**
 * Events of a mail-sending engine (SmtpClient and the MIME senders built on it).
 */
public interface SmtpListener
{
	void fireConnectionStatus(String connectionEvent, int statusCode, String description);

	void fireStartTransfer(int direction);

	void fireTransfer(int direction, long bytesTransferred, int percentDone);

	void fireEndTransfer(int direction);

	void fireError(int errorCode, String description);

	void firePITrail(int direction, String message);

	void fireExpand(String address);
}
