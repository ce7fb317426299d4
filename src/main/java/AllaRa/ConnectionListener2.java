package AllaRa;

/**
 * Callbacks a connection reports through: connect and disconnect with status, status events,
 * incoming data with an end-of-line flag, errors, and readiness to send.
 */
public interface ConnectionListener2 {
	public void fireConnected(int statusCode, String description);

	public void fireConnectionStatus(String connectionEvent,
			int statusCode, String description);

	public void fireDataIn(byte[] text, boolean isEol);

	public void fireDisconnected(int statusCode, String description);

	public void fireError(int errorCode, String description);

	public void fireReadyToSend();
}
