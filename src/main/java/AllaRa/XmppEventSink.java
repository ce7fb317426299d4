package AllaRa;

/**
 * Receives an XmppClient's events. Buddies and senders come split into user, domain and
 * resource; the boolean arrays let the handler answer (handled, accept, cancel).
 */
public interface XmppEventSink
{
	public void fireBuddyUpdate(int buddyIndex);

	public void fireConnected(int statusCode, String description);

	public void fireConnectionStatus(String connectionEvent, int statusCode, String description);

	public void fireDisconnected(int statusCode, String description);

	public void fireEndTransfer(int direction, String fileId, String fileName, boolean success);

	public void fireError(int errorCode, String description);

	public void fireIQ(String iq, String id, String from, String iqType, boolean[] ignore);

	public void fireMessageIn(String messageId, String from, String domain, String resource, int messageType,
			String subject, String messageThread, String messageText, String messageHTML, String other);

	public void firePITrail(int direction, String pi);

	public void firePresence(String user, String domain, String resource, int availability, String status);

	public void fireReadyToSend();

	public void fireStartTransfer(int direction, String fileId, String user, String domain, String resource,
			String[] fileName, String datetime, long size, boolean[] accept);

	public void fireSubscriptionRequest(String from, String domain, boolean[] accept);

	public void fireSync();

	public void fireTransfer(int direction, String fileId, String fileName, long bytesTransferred, int percentDone,
			byte[] text, boolean[] cancel);
}
