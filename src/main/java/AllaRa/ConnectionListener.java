package AllaRa;

 /**
* This interface declares the methods a class needs in order to receive connection
* events
*/
public interface ConnectionListener {

/**
 * Listener for connect, disconnect, status and error events with their codes.
 */
public void fireConnected(int statusCode, String description);

public void fireConnectionStatus(String connectionEvent, int statusCode, String description);

public void fireDisconnected(int statusCode, String description);

public void fireError(int errorCode, String description);

}
