package AllaRa;

/**
 * Receives an SmppClient's events. PITrail carries each PDU sent (direction 0) or received (1)
 * with its command and status; MessageIn lets the handler set processed[0] to the error code
 * sent back.
 */
public interface MessageListener
{
	public void fireConnected(int statusCode, String description);

	public void fireConnectionStatus(String connectionEvent, int statusCode, String description);

	public void fireDisconnected(int statusCode, String description);

	public void fireError(int errorCode, String description);

	public void fireMessageIn(String from, String date, String validity, String text, int messagePart,
			int totalParts, int messageRef, String to, int[] processed);

	public void fireMessageStatus(String messageId, int status, int errorCode, String doneDate);

	public void firePITrail(int direction, byte[] pdu, int length, int commandId, String commandDescription,
			String status, int sequence);

	public void fireReadyToSend();
}
