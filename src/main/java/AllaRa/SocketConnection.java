package AllaRa;

import java.io.InputStream;
import java.net.Socket;

/**
 * Connection class.
 *
 * <p>This class wraps a socket accepted by a server and forwards its events
 * to the owning server, passing its name as the first argument. </p>
 *
 */
public class SocketConnection extends SocksControl implements Cloneable {

  private TcpServer owner = null;

  private int skipCount = 0;
  protected boolean ready = false;
  protected String serverName = null;

  SocketConnection(TcpServer owner, Socket sck, Object currentEvent, String aServerName) {
    super(null, sck, currentEvent);
    this.owner = owner;
    // A connection built with skipInitialMarker set starts with a nonzero skip count, so only its
    // first data packet is checked against the marker.
    skipCount = skipInitialMarker ? 16:0;
    serverName = aServerName;
  }

  @Override
  public void handleIdle(boolean really_idle) {
    ready = really_idle;
  }

  @Override
  public boolean isBusy() {
    return ready;
  }

  public void receive(InputStream wrapper) {
    sendStream(wrapper);
  }

  public String sendHttpConnectRequest() {
    return serverName;
  }

  public String getAuthMethodName() {
    return getLocalHost();
  }

  @Override
  public void fireConnected(int statusCode, String description) {
    // Every event is forwarded to the owning server with serverName first, so one server can tell
    // its connections apart.
    owner.handleConnected(serverName, statusCode, description);
  }

  @Override
  public void fireReadyToSend() {
    owner.handleReadyToSend(serverName);
  }

  @Override
  public void fireDataIn(byte[] bytes, boolean text) {
    // Drops the first packet if it is the 20 0 0 12 marker.
    if (skipCount > 0 && bytes[0] == 20 && bytes[1] == 0 && bytes[2] == 0 && bytes[3] == 12) {
      // The count is cleared on both branches, so the check runs once per connection, whether or
      // not the first packet matched.
      skipCount = 0;
    } else {
      skipCount = 0;
      owner.handleDataIn(serverName, bytes, text);
    }
  }

  @Override
  public void fireDisconnected(int statusCode, String description) {
    owner.handleDisconnected(serverName, statusCode, description);
  }

  @Override
  public void fireError(int errorCode, String description) {
    owner.handleError(serverName, errorCode, description);
  }

  @Override
  public void notifyData(byte[] bytes, String subjectDN, String subjectAlternativeName, String issuerDN, boolean[] trustedRoot) {
    owner.handleSecureData(serverName, bytes, subjectDN, subjectAlternativeName, issuerDN, trustedRoot);
  }

  @Override
  public void notifyMessage(String message) {
    owner.handleMessage(serverName, message);
  }

  @Override
  public Object clone() {
    // Cloning always fails with code 702, even though the class implements Cloneable.
    throw new NetException(702, "Clone is not supported by Connection.");
  }
}
