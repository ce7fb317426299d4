package AllaRa;

/**
 * Receives the events of a client engine; PITrail direction 0 is sent, 1 received, 2 info.
 */
public interface ComponentEventSink
{
	public void fireConnectionStatus(String connectionEvent, int statusCode, String description);

	public void fireError(int errorCode, String description);

	public void firePITrail(int direction, String message);
}
