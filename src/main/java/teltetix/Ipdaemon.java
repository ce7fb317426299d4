package teltetix;

import AllaRa.LicenseChecker;
import AllaRa.TcpServer;
import AllaRa.TcpServerListener;
import AllaRa.NetException;
import AllaRa.StringUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;
import java.util.TooManyListenersException;

/**
*  The Ipdaemon component implements a generic TCP server.
*  <br><br>
*  Once a connection has been established, all data sent in by the client is passed to the component via this class's dataIn event.
*  When the end of a line is reached it can be determined by examining the value of the EOL event parameter
*  and the line itself can be found in the Text event parameter.
*  <br><br>
*  Data can be sent back to the client using either the send or sendLine methods.
*  <br><br>
*  To listen on an address you can use setLocalHost.
*  To set the local port, use setLocalPort.
*  Once the addresses and ports are set, listening can be initiated with setListening.
*  As connections come in the Connected event will fire.
*  Each incoming connection is assigned a connection id, which is available in the incomming event parameters.
*  To disconnect the client simply pass in to the disconnect method the id that identifies the client.
*/
public class Ipdaemon implements TcpServerListener, Serializable {
  private transient String tag = null;
  private TcpServer engine = null;
  /**
   * The listener is transient, so a deserialized instance fires no events until one is registered
   * again.
   */
  private transient IpdaemonEventListener eventListener = null;
  private String runtimeLicense = null;
  private boolean evaluationNotified = false;
  private Context context = null;

  public String getAbout() { 
    return AboutPropertyEditor.getAboutText();  
  }
  public void setAbout(String value) { }

  /**
  *  Creates an instance of Ipdaemon.
  */
  public Ipdaemon() {
    this(null, null);
  }
  public Ipdaemon(Context c) {
    this(c, null);
  }
  public Ipdaemon(String key) {
    this(null, key);
  }
  /**
   * All constructors end here. The engine is configured with the documented defaults: empty EOL,
   * 2048-byte max line length, multi-line mode, timeout 0, no keep-alive, linger on, and any local
   * port. A NetException during setup is swallowed, so construction never fails. initializing is
   * cleared afterwards either way.
   */
  public Ipdaemon(Context c, String key) {
    runtimeLicense = key;
    context = c;
    try {
      engine = new TcpServer(this, this);
      engine.initializing = true;
      // Blocking mode is used only when the creating thread has a Looper; otherwise the engine
      // runs non-blocking.
      engine.setBlocking((Looper.myLooper() == null) ? false : true);
      engine.setDefaultEol(new byte[0]);
      engine.setMaxLineLength2(2048);
      engine.setLineMode(false);
      engine.setIdleTimeout(0);
      engine.setTCPKeepAlive(false);
      engine.setLinger(true);
      engine.setLocalPort(0);

    } catch (NetException ex) { }
    engine.initializing = false;
  }

  /**
  *  The connection backlog of the listening socket.
  */
  public int getConnectionBacklog() {
    return engine.getConnectionBacklog();
  }

  public void setConnectionBacklog(int connectionBacklog) throws TelteTixException {
    try {
      engine.setConnectionBacklog(connectionBacklog);
    } catch (NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
  *  The list of currently connected clients.
  */
  public ConnectionMap getConnections() {
    // Each call builds a new ConnectionMap over the engine's current connection list.
    return new ConnectionMap((engine.getConnections()), true);
  }

  /**
  *  The EOL sequence used to split incoming data into lines for the dataIn event.
  *  It is empty by default.
  */
  public byte[] getDefaultEOL() {
    return engine.getDefaultEol();
  }

  public void setDefaultEOL(byte[] defaultEOL) throws TelteTixException {
    try {
      // The array is cloned so later changes to the caller's array do not alter the engine's EOL.
      // A null argument is passed through as null.
      engine.setDefaultEol((defaultEOL != null) ? defaultEOL.clone() : null); 
    } catch (NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
  *  The maximum length of a line to be received. If Text receives more than the specified
  *  number of bytes and an EOL sequence hasn't been fired yet, the current buffer data will be fired
  *  even if an EOL sequence was not encountered.
  *  <br><br>
  *  The default is 2048 bytes.
  */
  public int getDefaultMaxLineLength() {
    return engine.getMaxLineLength2();
  }

  public void setDefaultMaxLineLength(int defaultMaxLineLength) throws TelteTixException {
    try {
      engine.setMaxLineLength2(defaultMaxLineLength);
    } catch (NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
  *  If false (the default) the dataIn event will fire as many times as needed for all received data. If true only
  *  one dataIn event can fire. All remaining received data will be returned in the Text parameter. EOL will be returned empty.
  */
  public boolean isDefaultSingleLineMode() {
    return engine.getLineMode();
  }

  public void setDefaultSingleLineMode(boolean defaultSingleLineMode) throws TelteTixException {
    try {
      engine.setLineMode(defaultSingleLineMode);
    } catch (NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
  *  This specifies the maximum amount of time in seconds the Ipdaemon
  *  component will wait while executing any of its methods before giving up and generating a timeout.
  *  The default value for this property is 0.
  */
  public int getDefaultTimeout() {
    return engine.getIdleTimeout();
  }

  public void setDefaultTimeout(int defaultTimeout) throws TelteTixException {
    try {
      engine.setIdleTimeout(defaultTimeout);
    } catch (NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
  *  This controls whether or not the connections should use a keep-alive.
  */
  public boolean isKeepAlive() {
    return engine.getTCPKeepAlive();
  }

  public void setKeepAlive(boolean keepAlive) throws TelteTixException {
    try {
      engine.setTCPKeepAlive(keepAlive);
    } catch (NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
  *  Whether or not to leave a connection's behavior after being closed to the operating system.
  */
  public boolean isLinger() {
    return engine.isLinger();
  }

  public void setLinger(boolean linger) throws TelteTixException {
    try {
      engine.setLinger(linger);
    } catch (NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
  *  Whether the component is listening for new connections.
  */
  public boolean isListening() {
    return engine.isListening();
  }

  public void setListening(boolean listening) throws TelteTixException {
    try {
      engine.setListening(listening);
    } catch (NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
  *  The Local Host name, or IP address, of the network interface that is used
  *  to listen for incoming connections on the specified localPort.
  */
  public String getLocalHost() {
    return engine.getLocalHost();
  }

  public void setLocalHost(String localHost) throws TelteTixException {
    try {
      engine.setLocalHost(localHost);
    } catch (NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
  *  The Local Port to be listened on for new connections.
  *  To listen on any port, set this property to 0.
  */
  public int getLocalPort() {
    return engine.getLocalPort();
  }

  public void setLocalPort(int localPort) throws TelteTixException {
    try {
      engine.setLocalPort(localPort);
    } catch (NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
  *  Sets the EOL sequence of the component to a certain value using its individual bytes.
  *  <br><br>
  *  In most cases EOL is a single byte value and can by set by using one of the other setDefaultEOL methods,
  *  in cases where it is multi byte use this method.
  */
  public void setDefaultEOL(byte[] eol, int bytesLength, int offset) throws TelteTixException {
    try {
      // Only bytesLength bytes starting at offset are taken from eol.
      engine.setDefaultEol(StringUtil.copyBytes(eol, bytesLength, offset)); 
    } catch (NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
  *  Sets the EOL sequence of the component to the bytes of the given string.
  */
  public void setDefaultEOL(String eol) throws TelteTixException {
    try {
      // The string is converted with the platform default charset. A null string throws
      // NullPointerException here rather than an TelteTixException.
      engine.setDefaultEol(eol.getBytes()); 
    } catch (NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getRuntimeLicense() {
    // The license is looked up lazily, only while none has been set. A failed lookup is ignored
    // and the result stays empty.
    if (runtimeLicense == null || runtimeLicense.length() <= 0) {
      try {
        runtimeLicense = LicenseChecker.checkMachineKey(12, Ipdaemon.class, new int[1]);
      } catch (Exception ex) { }
    }
    // Never returns null; with no license available the result is "".
    return runtimeLicense == null ? "" : runtimeLicense;
  }

  public void setRuntimeLicense(String key) {
    // A null or empty key leaves the current license unchanged. Only the value "-" clears it back
    // to null.
    if (key != null && key.length() > 0) runtimeLicense = key;
    if ("-".equals(key)) runtimeLicense = null;
  }

  /**
   * Without a Context the license failure propagates to the caller of the public method. With a
   * Context an evaluation dialog is shown instead and the call continues.
   */
  private void verifyRuntimeLicense() {
    try {
      LicenseChecker.checkRuntimeKey(12, Ipdaemon.class, runtimeLicense);
    } catch (RuntimeException ex) {
      Log.e("IP*Works! V9", ex.getMessage());
      if (context == null) {
        throw ex;
      }
      String msg = "IP*Works! V9 (Ipdaemon component).\r\n";
      msg += "This application uses an evaluation version of the component. ";
      msg += "You may test it for a period of 30 days as specified in the Licensing ";
      msg += "Agreement.  Further use requires a license.  For more information, ";
      msg += "please visit www.vendor.example.";
      showEvaluationDialog(msg);
      evaluationNotified = true;
    } finally {
      // The Context is dropped after the first check, whatever the outcome. A later check would
      // therefore rethrow instead of showing the dialog again.
      context = null;
    }  
  }

  private void showEvaluationDialog(String msg) {
    // If this thread has no Looper, a temporary one is prepared and run so the dialog can be
    // shown. It blocks until OK is pressed.
    boolean loop = (Looper.myLooper() == null) ? true : false;
    if (loop) Looper.prepare();
    final Handler handler = new Handler();
    final DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        // Quitting is posted through the handler so the loop started below ends only after the
        // dialog has been dismissed.
        if (loop) handler.post(new Runnable() {
          public void run() {
            Looper.myLooper().quit();
          }
        });
      }
    };
    AlertDialog.Builder b = new AlertDialog.Builder(context);
    b.setMessage(msg).setCancelable(false).setPositiveButton("OK", listen);
    if (loop) {
      // Without a looper on this thread, run one until the dialog is dismissed.
      handler.post(new Runnable() {
        public void run() {
          AlertDialog a = b.create();
          a.show();
        }
      });
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else {
      AlertDialog a = b.create();
      a.show();
    }
  }

  /**
  *  Passes a configuration string to the component and returns the result.
  */
  public String config(String configurationString) throws TelteTixException {
    try {
      // The license is checked once, on the first method call. If the check throws,
      // evaluationNotified stays false and the next call checks again. The same guard precedes
      // every public method below.
      if (!evaluationNotified) { verifyRuntimeLicense();  evaluationNotified = true; };
      return engine.config(configurationString);
    } catch (NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
  *  Disconnects the specified client.
  */
  public void disconnect(String connectionId) throws TelteTixException {
    try {
      if (!evaluationNotified) { verifyRuntimeLicense();  evaluationNotified = true; };
      engine.disconnect((Object) connectionId);
    } catch (NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
  *  This method processes events from the internal message queue. Before exiting, it fires
  *  all events that are in the queue. Call this method if your component is not
  *  running within an event loop.
  */
  public void doEvents() throws TelteTixException {
    try {
      if (!evaluationNotified) { verifyRuntimeLicense();  evaluationNotified = true; };
      engine.doEvents();
    } catch (NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
  *  Interrupt any pending method.
  */
  public void interrupt(String connectionId) throws TelteTixException {
    try {
      if (!evaluationNotified) { verifyRuntimeLicense();  evaluationNotified = true; };
      engine.reset(connectionId);
    } catch (NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
  *  This method sends the value contained in Text to the remote client specified by ConnectionId.
  */
  public void send(String connectionId, byte[] text) throws TelteTixException {
    try {
      if (!evaluationNotified) { verifyRuntimeLicense();  evaluationNotified = true; };
      engine.sendBytes(connectionId, text);
    } catch (NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
  *  This method reads the file specified in TextFile and sends its contents to the remote client.
  */
  public void sendFile(String connectionId, String textFile) throws TelteTixException {
    try {
      if (!evaluationNotified) { verifyRuntimeLicense();  evaluationNotified = true; };
      engine.send(connectionId, textFile);
    } catch (NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
  *  This method sends the value contained in Line to the remote client specified by ConnectionId.
  */
  public void sendLine(String connectionId, String line) throws TelteTixException {
    try {
      if (!evaluationNotified) { verifyRuntimeLicense();  evaluationNotified = true; };
      engine.sendLine(connectionId, line);
    } catch (NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
  *  This method is used to shut down the IP Daemon.
  */
  public void shutdown() throws TelteTixException {
    try {
      if (!evaluationNotified) { verifyRuntimeLicense();  evaluationNotified = true; };
      engine.shutdown();
    } catch (NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  // Engine callbacks which fire their
  // respective high-level events.

  @Override
  public void fireConnected(String connectionId, int statusCode, String description) {
    if (eventListener != null) {
      IpdaemonConnectedEvent e = new IpdaemonConnectedEvent(this);
      e.connectionId = connectionId;
      e.statusCode = statusCode;
      e.description = description;
      try {
        eventListener.connected(e);
      }
      catch (Throwable t) {
        // An exception from the application's handler does not escape into the engine. It is
        // wrapped with code -1 and delivered to the listener's error handler, then reported to the
        // engine.
        NetException ex = new NetException(
          t, -1, "External application error: " + t.getMessage()
        );
        IpdaemonErrorEvent err = new IpdaemonErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
    }
  }
  @Override
  public void fireConnectionRequest(String address, int port, boolean[] accept) {
    if (eventListener != null) {
      IpdaemonConnectionRequestEvent e = new IpdaemonConnectionRequestEvent(this);
      e.address = address;
      e.port = port;
      e.accept = accept[0];
      try {
        eventListener.connectionRequest(e);
      }
      catch (Throwable t) {
        NetException ex = new NetException(
          t, -1, "External application error: " + t.getMessage()
        );
        IpdaemonErrorEvent err = new IpdaemonErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
      // The listener's accept decision is copied back into the engine's array even when the
      // handler threw. The value is whatever the handler had set before failing.
      accept[0] = e.accept;
    }
  }
  @Override
  public void fireDataIn(String connectionId, byte[] text, boolean EOL) {
    if (eventListener != null) {
      IpdaemonDataInEvent e = new IpdaemonDataInEvent(this);
      e.connectionId = connectionId;
      e.text = text;
      e.EOL = EOL;
      try {
        eventListener.dataIn(e);
      }
      catch (Throwable t) {
        NetException ex = new NetException(
          t, -1, "External application error: " + t.getMessage()
        );
        IpdaemonErrorEvent err = new IpdaemonErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
    }
  }
  @Override
  public void fireDisconnected(String connectionId, int statusCode, String description) {
    if (eventListener != null) {
      IpdaemonDisconnectedEvent e = new IpdaemonDisconnectedEvent(this);
      e.connectionId = connectionId;
      e.statusCode = statusCode;
      e.description = description;
      try {
        eventListener.disconnected(e);
      }
      catch (Throwable t) {
        NetException ex = new NetException(
          t, -1, "External application error: " + t.getMessage()
        );
        IpdaemonErrorEvent err = new IpdaemonErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
    }
  }
  @Override
  public void fireError(String connectionId, int errorCode, String description) {
    if (eventListener != null) {
      IpdaemonErrorEvent e = new IpdaemonErrorEvent(this);
      e.connectionId = connectionId;
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
      }
      catch (Throwable t) {
        // The failing handler here is error itself, so no further error event is raised. The
        // exception is only reported to the engine.
        NetException ex = new NetException(
          t, -1, "External application error: " + t.getMessage()
        );
        engine.reportError(ex);
      }
    }
  }
  @Override
  public void fireReadyToSend(String connectionId) {
    if (eventListener != null) {
      IpdaemonReadyToSendEvent e = new IpdaemonReadyToSendEvent(this);
      e.connectionId = connectionId;
      try {
        eventListener.readyToSend(e);
      }
      catch (Throwable t) {
        NetException ex = new NetException(
          t, -1, "External application error: " + t.getMessage()
        );
        IpdaemonErrorEvent err = new IpdaemonErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
    }
  }

  /**
  *  Registers an event listener.
  */
  public synchronized void addIpdaemonEventListener(IpdaemonEventListener l) throws TooManyListenersException {
    // Only one listener is kept; registering another replaces the previous one without throwing.
    eventListener = l;
  }

  /**
  *  Unregisters an event listener.
  */
  public synchronized void removeIpdaemonEventListener(IpdaemonEventListener l) {
    // The argument is ignored; any registered listener is removed.
    eventListener = null;
  }

}
