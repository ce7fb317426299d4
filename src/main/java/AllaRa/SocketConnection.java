package AllaRa;

import java.io.InputStream;
import java.net.Socket;

/**
 * Connection class.
 *
 * <p>This class wraps a socket accepted by a server and forwards its events
 * to the owning server, passing its connection id as the first argument. </p>
 *
 */
public class SocketConnection extends SocksControl implements Cloneable {

  private TcpServer owner = null;

  private int skipCount = 0;
  protected boolean ready = false;
  protected String connectionId = null;

  SocketConnection(TcpServer owner, Socket sck, Object lock, String id) {
    super(null, sck, lock);
    this.owner = owner;
    // A connection built with skipInitialMarker set starts with a nonzero skip count, so only its
    // first data packet is checked against the marker.
    skipCount = skipInitialMarker ? 16:0;
    connectionId = id;
  }

  @Override
  public void handleIdle(boolean really_idle) {
    ready = really_idle;
  }

  @Override
  public boolean isBusy() {
    return ready;
  }

  public void sendInputStream(InputStream wrapper) {
    sendStream(wrapper);
  }

  public String getConnectionId() {
    return connectionId;
  }

  public String getLocalAddress() {
    return getLocalHost();
  }

  @Override
  public void fireConnected(int statusCode, String description) {
    // Every event is forwarded to the owning server with connectionId first, so one server can tell
    // its connections apart.
    owner.handleConnected(connectionId, statusCode, description);
  }

  @Override
  public void fireReadyToSend() {
    owner.handleReadyToSend(connectionId);
  }

  @Override
  public void fireDataIn(byte[] bytes, boolean eol) {
    // Drops the first packet if it is the 20 0 0 12 marker.
    if (skipCount > 0 && bytes[0] == 20 && bytes[1] == 0 && bytes[2] == 0 && bytes[3] == 12) {
      // The count is cleared on both branches, so the check runs once per connection, whether or
      // not the first packet matched.
      skipCount = 0;
    } else {
      skipCount = 0;
      owner.handleDataIn(connectionId, bytes, eol);
    }
  }

  @Override
  public void fireDisconnected(int statusCode, String description) {
    owner.handleDisconnected(connectionId, statusCode, description);
  }

  @Override
  public void fireError(int errorCode, String description) {
    owner.handleError(connectionId, errorCode, description);
  }

  @Override
  public void notifyData(byte[] bytes, String subjectDN, String subjectAlternativeName, String issuerDN, boolean[] trustedRoot) {
    owner.handleSecureData(connectionId, bytes, subjectDN, subjectAlternativeName, issuerDN, trustedRoot);
  }

  @Override
  public void notifyMessage(String message) {
    owner.handleMessage(connectionId, message);
  }

  @Override
  public Object clone() {
    // Cloning always fails with code 702, even though the class implements Cloneable.
    throw new NetException(702, "Clone is not supported by Connection.");
  }
}
