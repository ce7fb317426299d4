package AllaRa;

/**
 * Receives the events of a TcpServer; connectionId names the connection.
 */
public interface TcpServerListener
{
	public void fireConnected(String connectionId, int statusCode, String description);

	/**
	 * accept[0] arrives true (false when the server is full); the listener may change it.
	 */
	public void fireConnectionRequest(String address, int port, boolean[] accept);

	public void fireDataIn(String connectionId, byte[] text, boolean EOL);

	public void fireDisconnected(String connectionId, int statusCode, String description);

	public void fireError(String connectionId, int errorCode, String description);

	public void fireReadyToSend(String connectionId);
}
