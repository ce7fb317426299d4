/*
 * Listens for TCP connections and keeps one connection object per accepted socket in the
 * connections table, keyed by the socket's hash code as a string. acceptSocket asks the listener
 * whether to take each socket, copies the server's settings onto the new connection, records it
 * and starts it on its own thread. Connection callbacks then return through the handle methods,
 * which keep the table and counter current and forward events to the TcpServerListener and, for
 * SSL events, to the SslEventListener. Send, disconnect and reset look the connection up by ID
 * first, and stopAndCloseAll depends on handleDisconnected emptying the table before it can
 * finish.
 */
package AllaRa;

import java.net.Socket;
import java.util.Hashtable;

public class TcpServer extends TcpListener  {
  /**
   * Limit checked against the table size in canAcceptConnection and before the listener is asked
   * in acceptSocket; its accessors read and write it under lock.
   */
  protected int maxConnections2 = 100000;
  /**
   * Counts connections that reported status 0 in handleConnected; lowered in handleDisconnected
   * and reset to zero at the end of stopAndCloseAll.
   */
  protected int activeConnections = 0;
  /**
   * Set while stopAndCloseAll is tearing everything down so a second call returns at once
   * instead of running the teardown twice.
   */
  private boolean closing = false;
  protected boolean blocking;
  protected SslEventListener handler;
  /**
   * Maps connection ID strings to connection objects. Entries are added in acceptSocket and
   * removed by handleConnected on a failed connect or by handleDisconnected.
   */
  public Hashtable connections;
  /**
   * These four settings are copied into each connection when it is accepted, so a change affects
   * only connections accepted afterwards.
   */
  private byte[] delimiter;
  private boolean lineMode;
  private int idleTimeout;
  private int maxLineLength2;
  private TcpServerListener listener;

public TcpServer(Object eventListener, Object lock)
{
  super(eventListener, lock);
  blocking = false;
  handler = null;
  connections = new Hashtable();
  delimiter = defaultEol;
  lineMode = false;
  idleTimeout = 0;
  maxLineLength2 = 2048;
  listener = null;

  // Listener and SSL handler both come from the same object, each only if it implements the
  // matching interface; otherwise events of that kind are dropped.
  if(eventListener instanceof TcpServerListener)
    listener = (TcpServerListener)eventListener;

  // Server-side defaults: no timeout, 16384-byte buffers, and server rather than client mode.
  setTimeout(0);
  setInBufferSize(16384);
  setOutBufferSize(16384);
  clientMode = false;
  serverMode = true;

  if(eventListener instanceof SslEventListener)
  {
    // An SSL event listener switches the server to server-side SSL and turns on SSL events.
    handler = (SslEventListener)eventListener;
    setSSLClientMode(false);
    sslEventsEnabled = true;
  }

}

////////////////////////////////////////////////////////////////////////////////
// Close All Connections Immediately
////////////////////////////////////////////////////////////////////////////////

@Override
public void closeConnection(boolean keepSocket) {
  // When the socket is kept and the server is not disposed, all connections are closed before the
  // base class handles the listener itself.
  if(keepSocket && disposed == false) {
    stopAndCloseAll();
  }
  super.closeConnection(keepSocket);
}

////////////////////////////////////////////////////////////////////////////////
// Send Data
////////////////////////////////////////////////////////////////////////////////

public void send(Object connectionID, String fileName) throws NetException {
  SocksControl conn;

  // getConnection throws NetException code 126 for an unknown ID, so the call fails before any
  // socket is touched.
  conn = (SocksControl)getConnection(connectionID);
  conn.sendFile(fileName);
}

public void sendBytes(Object connectionID, byte[] buffer) throws NetException {
  SocksControl conn;

  conn = (SocksControl)getConnection(connectionID);
  conn.sendData(buffer);
}

public void sendLine(Object connectionID, String line) throws NetException {
  SocksControl conn;

  conn = (SocksControl)getConnection(connectionID);
  // Appends CRLF to the line before converting it to bytes.
  conn.sendData(ByteUtil.toBytes(line + "\r\n"));
}

////////////////////////////////////////////////////////////////////////////////
// Disconnect
////////////////////////////////////////////////////////////////////////////////

public void disconnect(Object connectionID) throws NetException {
  SocksControl conn;

  conn = (SocksControl)getConnection(connectionID);
  // Ends the connection through connect(false); the entry leaves the table only when the
  // connection reports its disconnect.
  conn.connect(false);
}

////////////////////////////////////////////////////////////////////////////////
// Quiet Close/Reset
////////////////////////////////////////////////////////////////////////////////

public void reset(String connectionID) {
  SocksControl conn;

  conn = (SocksControl)getConnection(connectionID);
  // Closes through closeQuietly instead of the disconnect path.
  conn.closeQuietly();
}

////////////////////////////////////////////////////////////////////////////////
// Close All Connections
////////////////////////////////////////////////////////////////////////////////
public void shutdown() throws NetException {
 stopAndCloseAll();
}

////////////////////////////////////////////////////////////////////////////////
// Stop listening and close every connection
////////////////////////////////////////////////////////////////////////////////
public void stopAndCloseAll() {

  // closing is checked and set under lock so only one caller proceeds. Listening stops first so no
  // new sockets are added during teardown, and a failure to stop is ignored.
  synchronized (lock) {
    if(closing) {
      return;
    }
    closing = true;

    try {
      setListening(false);
    }
    catch(NetException e) {
    }
  }

  try {
    Object connectionID;

    // Iterates over a copy because disconnect callbacks remove entries while this runs, and
    // rechecks each ID since it may already be gone.
    Enumerator ids = NetUtil.keysEnumerator((Hashtable)connections.clone());
    while(ids.hasMore()) {
      connectionID = ids.next();
      if(connections.containsKey(connectionID)) {
        getConnection(connectionID).changeConnection(false, false);
      }
    }
    // Keeps processing events until every connection has been removed; only handleDisconnected
    // emptying the table ends this loop.
    while(NetUtil.mapSize(connections) > 0) {
      doEvents();
    }
    activeConnections = 0;
  }
  finally {
    // Cleared in finally so a later call can close again even if the teardown threw.
    closing = false;
  }
}

////////////////////////////////////////////////////////////////////////////////
// Set Blocking Mode
////////////////////////////////////////////////////////////////////////////////

@Override
public void setBlocking(boolean newBlocking)
{
  // Only stored here; acceptSocket copies it onto each new connection.
  blocking = newBlocking;
}


////////////////////////////////////////////////////////////////////////////////
// Is Blocking
////////////////////////////////////////////////////////////////////////////////

@Override
public boolean isBlocking() {
  return blocking;
}

////////////////////////////////////////////////////////////////////////////////
// Get or set a configuration setting
////////////////////////////////////////////////////////////////////////////////

@Override
protected String property(NameValueParam nvp) throws NetException {
  // A known name with no value reads the setting and returns it as text, e.g. MaxConnections
  // yields "100000" by default; with a value it sets the setting and returns "". MaxLineLength and
  // DefaultMaxLineLength are handled the same way, and unknown names go to the base class.
  if(nvp.nameEquals("MaxConnections")) {
    if(nvp.isNoValue()) {
      return getMaxConnections() + "";
    }
    else {
      setMaxConnections(nvp.getInt());
    }
  }
  else if(nvp.nameEquals("MaxLineLength") || nvp.nameEquals("DefaultMaxLineLength")) {
    if(nvp.isNoValue()) {
      return getMaxLineLength2()+ "";
    }
    else {
      setMaxLineLength2(nvp.getInt());
    }
  }
  else if(nvp.nameEquals("SSLProvider")) {
    if(nvp.isNoValue()) {
      return getSSLProvider() + "";
    }
    else {
      setSSLProvider(nvp.getValue());
    }
  }
  else if(nvp.nameEquals("SSLCipherStrength")) {
    if(nvp.isNoValue()) {
      return getSSLCipherStrength() + "";
    }
    else {
      setSSLCipherStrength(nvp.getInt());
    }
  }
  else if(nvp.nameEquals("SSLEnabledProtocols")) {
    if(nvp.isNoValue()) {
      return getSSLEnabledProtocols() + "";
    }
    else {
      setSSLEnabledProtocols(nvp.getInt());
    }
  }
  else if(nvp.nameEquals("SSLEnabledCipherSuites")) {
    if(nvp.isNoValue()) {
      return getSSLEnabledCipherSuites();
    }
    else {
      setSSLEnabledCipherSuites(nvp.getRawValue());
    }
  }
  else if(nvp.nameEquals("SSLSecurityFlags")) {
    if(nvp.isNoValue()) {
      return getSslSecurityFlags() + "";
    }
    else {
      setSslSecurityFlags(nvp.getInt());
    }
  }
  else if(nvp.nameEquals("SSLClientMode")) {
    if(nvp.isNoValue()) {
      return getSSLClientMode() + "";
    }
    else {
      setSSLClientMode(nvp.getBoolean());
    }
  }
  else if(nvp.nameEquals("KeepAlive")) {
    if(nvp.isNoValue()) {
      return getTCPKeepAlive() + "";
    }
    else {
      setTCPKeepAlive(nvp.getBoolean());
    }
  }
  else if(nvp.nameEquals("Linger")) {
    if(nvp.isNoValue()) {
      return isLinger() + "";
    }
    else {
      setLinger(nvp.getBoolean());
    }
  }
  else {
      return super.property(nvp);
  }

  return "";
}

public byte[] getDefaultEol() {
  return delimiter;
}
public void setDefaultEol(byte[] delim) {
  delimiter = delim;
}
public boolean getLineMode() {
  return lineMode;
}
public void setLineMode(boolean lm) {
  lineMode = lm;
}
public int getIdleTimeout() {
  return idleTimeout;
}
public void setIdleTimeout(int idleTimeout) {
  this.idleTimeout = idleTimeout;
}
public int getMaxLineLength2() {
  return maxLineLength2;
}
public void setMaxLineLength2(int maxLineLength) {
  maxLineLength2 = maxLineLength;
}

/////////////////////////////////////////////////////////////////////////////
// Utility Methods
/////////////////////////////////////////////////////////////////////////////

@Override
protected boolean canAcceptConnection()
{
  // Uses the table size rather than activeConnections, so entries that are still connecting count
  // toward the limit.
  return connections.size() < maxConnections2;
}


/////////////////////////////////////////////////////////////////////////////
// Network Event Methods
/////////////////////////////////////////////////////////////////////////////

@Override
public void setListening(boolean listening) throws NetException {
  // SSL is prepared only on the change from not listening to listening, and only for an SSL mode
  // other than 3.
  if(listening && !this.listening && getSslMode() != 3) {
    prepareSsl();
  }
  super.setListening(listening);
}

@Override
protected boolean acceptSocket(Socket socket) throws NetException {

  // The decision is passed in an array so the listener can change it in place; it starts false
  // when the table is already at maxConnections2.
  boolean[] accept = new boolean[1];
  accept[0] = true;

  accept[0] = accept[0] && connections.size() < maxConnections2;

  fireConnectionRequest(NetUtil.socketAddress(socket), NetUtil.socketPort(socket), accept);


  if(accept[0]) {
    String connectionID;
    SocksControl ctl;

    // The ID is the socket's hash code written in decimal.
    connectionID = socket.hashCode() + "";

    ctl = (SocksControl)createConnection(socket, connectionID);

    // copy the server's settings to the new connection
    ctl.setStandalone(false);
    // The server's idle timeout becomes the connection's timeout.
    ctl.setTimeout(getIdleTimeout());

    ctl.setPayload(getDefaultEol());
    ctl.setSingleLineMode(getLineMode());
    ctl.setMaxLineLength(getMaxLineLength2());
    ctl.setLinger(isLinger());
    ctl.setLingerTime(getLingerTime());
    ctl.setKeepAliveInterval(getKeepAliveInterval());
    ctl.setKeepAliveTime(getKeepAliveTime());
    ctl.setTCPKeepAlive(getTCPKeepAlive());
    ctl.setOutBufferSize(getOutBufferSize());
    ctl.setInBufferSize(getInBufferSize());
    ctl.setLocalHost(getLocalHost());
    ctl.setTcpNoDelay(getTcpNoDelay());
    ctl.setSSLEnabledCipherSuites(getSSLEnabledCipherSuites());
    ctl.setServerCertificate(getServerCertificate());
    ctl.setSSLProvider(getSSLProvider());
    ctl.setSSLCipherStrength(getSSLCipherStrength());
    ctl.setSSLEnabledCipherSuites(getSSLEnabledCipherSuites());
    ctl.setSSLEnabledProtocols(getSSLEnabledProtocols());
    ctl.setSslSecurityFlags(getSslSecurityFlags());
    ctl.setSslAuthentication(getSslAuthentication());
    ctl.setSslMode(getSslMode());
    ctl.setSSLProvider(getSSLProvider());

    // Accepted connections always act as the SSL server side.
    ctl.setSSLClientMode(false);
    ctl.setSslCertStore(getSslCertStore());
    ctl.setBlocking(isBlocking());
    ctl.setSslCertSubject(getSslCertSubject());
    ctl.setSslCertEncoded(getSslCertEncoded());

    // Recorded before the thread starts, so handleConnected finds the ID when the connection
    // reports in.
    NetUtil.mapPut(connections, connectionID, ctl);

    (new ConnectionThread(ctl)).start();
  }

  return accept[0];
}

////////////////////////////////////////////////////////////////////////////////
// Socket Thread
////////////////////////////////////////////////////////////////////////////////

class ConnectionThread extends Thread {
 private  SocksControl connection = null;

  /**
   * Runs startConnection on a separate thread so acceptSocket returns without waiting for the
   * connection to start.
   */
  public ConnectionThread(SocksControl conn) {
    connection = conn;
  }

  @Override
  public void run() {
    startConnection(connection);
  }
}

protected void startConnection(Object connection) {
  SocketConnection ctl = ((SocketConnection)connection);
  Object monitor = (ctl.getLock());
  // The connection's own lock is held during changeConnection(true, false), so the start does not
  // overlap other work synchronized on that lock.
  synchronized (monitor) {
    ctl.changeConnection(true,false);
  }
}

/**
 * Factory for accepted sockets; each connection gets the server, the server's shared lock and its
 * ID.
 */
protected SocksControl createConnection(Socket socket, String id) {
  return new SocketConnection(this, socket, lock, id);
}

/////////////////////////////////////////////////////////////////////////////
// Accessor Methods
/////////////////////////////////////////////////////////////////////////////

public void setMaxConnections(int newMax) throws NetException
{
Object monitor = (lock);
  synchronized (monitor) {
    maxConnections2 = newMax;
  }
}
public int getMaxConnections()
{
Object monitor = (lock);
  synchronized (monitor) {
    return maxConnections2;
  }
}

public Hashtable getConnections() {
  return connections;
}

/**
 * The lookup runs under lock; a missing ID throws NetException 126 with "Invalid connectionID.".
 */
protected SocksControl getConnection(Object connectionID) throws NetException {
  Object value;

Object monitor = (lock);
  synchronized (monitor) {
    value = NetUtil.mapGet(connections, connectionID);
  }

  if(value == null) {
    throw new NetException(126, "Invalid connectionID.");
  }
  else {
    return (SocksControl)value;
  }
}

/////////////////////////////////////////////////////////////////////////////
// Event Methods
/////////////////////////////////////////////////////////////////////////////

protected void fireConnectionRequest(String remoteHost, int remotePort, boolean[] accept)
{
  // Called from acceptSocket; with no listener the decision stays as the limit check left it.
  if (listener != null){
    listener.fireConnectionRequest(remoteHost, remotePort, accept);
  }
}

public void handleConnected(Object connectionID, int StatusCode, String Description){
  // IDs no longer in the table are ignored. Status 0 counts as a live connection; any other status
  // is still reported to the listener, and then the entry is dropped.
  if(connections.containsKey(connectionID)) {
    if(StatusCode == 0) {
      activeConnections++;
    }
    fireConnected((String)connectionID, StatusCode, Description);
    if(StatusCode != 0 && connections.containsKey(connectionID)) {
      connections.remove(connectionID);
    }
  }
}

protected void fireConnected(String connectionID, int StatusCode, String Description){
  if(listener != null) {
    listener.fireConnected(connectionID, StatusCode, Description);
  }
}

public void handleDataIn(Object connectionID, byte[] Text, boolean EOL) {
  // Data is passed straight through along with its end-of-line flag.
  fireDataIn((String)connectionID, Text, EOL);
}

protected void fireDataIn(String connectionID, byte[] Text, boolean EOL) {
  if(listener != null) {
    listener.fireDataIn(connectionID, Text, EOL);
  }
}

/**
 * The listener is notified before the entry is removed, which is also what ends the wait loop in
 * stopAndCloseAll.
 */
public void handleDisconnected(Object connectionID, int StatusCode, String Description) {
  if(connections.containsKey(connectionID)) {
    fireDisconnected((String)connectionID, StatusCode, Description);
    activeConnections--;
    connections.remove(connectionID);
  }
}

protected void fireDisconnected(String connectionID, int StatusCode, String Description){
  if(listener != null) {
    listener.fireDisconnected(connectionID, StatusCode, Description);
  }
}

public void handleReadyToSend(Object connectionID){
  fireReadyToSend((String)connectionID);
}

public void fireReadyToSend(String connectionID){
  if(listener != null) {
    listener.fireReadyToSend(connectionID);
  }
}

public void handleError(Object connectionID, int StatusCode, String Description){
  fireConnectionError((String)connectionID, StatusCode, Description);
}

protected void fireConnectionError(String connectionID, int errorCode, String description){
  // Prefixes the description with the ID and a colon, e.g. ID 42 and "timeout" become "42:
  // timeout".
  if (listener != null)
   listener.fireError(connectionID,errorCode,connectionID+": "+description);
}

@Override
public void fireError(int errorCode, String description){
  // Server-level errors use "0" as the connection ID, giving "0: description".
  fireConnectionError("0", errorCode, description);
}


public void handleMessage(Object connectionID, String message) {
  // SSL status text goes to the SSL handler, not to the TcpServerListener.
  if(handler != null) {
    handler.fireSslStatus((String)connectionID, message);
  }
}

public void handleSecureData(Object connectionID, byte[] text , String subject, String issuer, String fingerPrint, boolean[] reject){
  // The reject array lets the SSL handler turn the peer away by setting its first element in
  // place.
  if(handler != null) {
    handler.fireSslAuthentication((String)connectionID, text, subject,
     issuer, fingerPrint, reject);
  }
}

}
