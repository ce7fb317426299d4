package AllaRa;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

class TcpConnection extends TcpConnectionBase
{
  // Local connection states.
  private static final int idle = 0;
  private static final int connecting = 1;
  private static final int connected = 2;
  private static final int disconnecting = 3;

  // Internal write states.
  private static final int complete = 0;
  private static final int writing = 1;
  private static final int writeBlocked = 2;
  private static final int blockingWrite = 3;
  private static final int blockRequested = 4;

  // Local connection state.
  private int connectionState = idle;
  private int writeState = complete;
  // Zero while setActive waits for the connection state to change.
  private int blocking = 0;

  // Primary socket objects.
  private Socket socket = null;
  private ReaderThread reader = null;
  private WriterThread writer = null;

  // Exposed socket properties.
  private String remoteHost = "";
  private int remotePort = 0;
  private String localHost = "";
  private int localPort = 0;
  private int sendBufferSize = 65536;
  private int receiveBufferSize = 65536;
  private boolean lineMode = false;
  private byte[] delimiter = EMPTY_BYTES;
  private int readBufferSize = 2048;
  private int readLimit = 0;
  private boolean readEnabled = true;
  private boolean lingerEnabled = true;
  private int lingerTime = 0;
  private boolean tcpNoDelay = false;
  private boolean keepAlive = false;
  private int timeout = 0;
  private int idleTimeout = 0;

  // Misc. fields.
  private boolean wouldBlock = false;
  private int bytesWritten = 0;
  private int waitTimeout = 1;
  private SocksControl control = null;
  private long bytesSent = 0L;
  private long maxRate = 0;
  private long rateWindowStart = 0;
  private long lastWriteTime = 0;
  private boolean scanLocalPorts = false;

  TcpConnection(SocksControl control, Socket socket, Object cookie)
  {
    super(cookie);
    this.control = control;
    this.socket = socket;
  }

  public void setSocketObject(Object value) throws NetException
  {
    setSocket((Socket)value);
  }

  public void setSocket(Socket value)
  {
    synchronized(lock)
    {
      socket = value;

      if(reader != null)
        reader.refreshSocket();

      if(writer != null)
        writer.refreshSocket();

      if(value == null || value.isClosed())
        // invalid socket...
        disconnect();
    }
  }

  public Object getSocketObject()
  {
    return getSocket();
  }

  public Socket getSocket()
  {
    return socket;
  }


  public long getMaxRate()
  {
    return maxRate;
  }

  public void setMaxRate(long bps)
  {
    maxRate = bps;
  }

  public void setScanLocalPorts(boolean value)
  {
    scanLocalPorts = value;
  }

  void setReadPaused(boolean value) throws NetException
  {
    reader.setPaused(value);
  }

  void setActive(boolean value, boolean async) throws NetException
  {
    // A write that is blocked or in progress is told to stop, and the setting waits for that
    // before touching the socket. The wait only loops when async is true.
    if(writeState == blockingWrite || writeState == writeBlocked)
    {
      // The Writer is blocked because the socket buffer is full, or in the process of writing.
      // Send a blockRequested flag to force it to exit before changing any socket settings.
      writeState = blockRequested;

      while(writeState == blockRequested && async)
      {
        try
        {
          lock.wait();
        }
        catch(InterruptedException ex) {}
      }
    }

    // blocking is 0 in async mode. Then this call spins on doEvents until connectionState differs
    // from its value on entry, and errors are stored as the last error instead of being fired.
    blocking = async ? 0 : 1;

    int oldState = connectionState;

    if(value)
    {
      startConnection();
    }
    else
    {
      if(connectionState == idle)
        return;

      disconnect();
    }

    if(blocking == 0)
    {
      // This depends on some other thread moving connectionState. If it never changes, the loop
      // never ends, so a doEvents error disconnects and rethrows.
      while(oldState == connectionState)
      {
        try
        {
          control.doEvents();
        }
        catch(NetException ex)
        {
          disconnect();
          throw ex;
        }
      }
    }
  }

  private void startConnection()
  {
    connectionState = connecting;
    writeState = complete;

    // A reader still connecting (active false) or shut down cannot be reused, so a fresh thread
    // replaces it.
    if(reader != null && !reader.isReusable())
    {
      reader.terminate();
      reader = null;
    }

    if(reader == null)
    {
      reader = new ReaderThread();
      reader.start();
    }

    // The old writer is closed with events off, so its close does not fire handleConnectFailure
    // for the new connection.
    if(writer != null)
    {
      writer.disableEvents();
      writer.close();
    }

    reader.connect(socket);
  }

  private void disconnect()
  {
    // The state is set before closing the threads so that handleConnectFailure sees disconnecting
    // and fires onDisconnect.
    connectionState = disconnecting;

    synchronized(lock)
    {
      if(reader != null)
        reader.close();

      if(writer != null)
        writer.close();
    }

    socket = null;
  }

  boolean isConnected()
  {
    return connectionState == connected;
  }

  void setReadEnabled(boolean value)
  {
    synchronized(lock)
    {
      readEnabled = value;
      if(connectionState == connected && value)
        // If a read is in progress, notify the Reader to wake up.
        NetUtil.signal(lock);
    }
  }

  void sendUrgent(byte[] data)
  {
    if(data == null || data.length <= 0 || !isConnected())
      return;

    try
    {
      for(int i = 0; i < data.length; i++)
        socket.sendUrgentData(data[i]);
    }
    catch(Exception ex)
    {
      String msg = "Error sending TCP urgent data: " + ex.getMessage();
      throw new NetException(0, msg);
    }
  }

  void send(byte[] data) throws NetException
  {
    if(data != null)
      write(data, 0, data.length);
  }

  void write(byte[] data, int offset, int length) throws NetException
  {
    synchronized(lock)
    {
      // While a blocking write is in flight, a second write is rejected with code 135 rather than
      // interleaved in the writer buffer.
      if(writeState == blockingWrite || writeState == writeBlocked || writeState == blockRequested)
      {
        wouldBlock = true;
        throw new NetException(135, "Operation would block.");
      }

      if(data != null)
      {
        // With a control timeout of 0 the write is one non-blocking attempt. Its code-135
        // exception reaches the caller after the state is set to writing, so getBytesWritten
        // reports the partial count.
        if(control.timeout == 0)
        {
          try
          {
            writeChunk(data, offset, length, 1);
          }
          finally
          {
            writeState = writing;
          }
        }
        else
          writeBlocking(data, offset, length, 1);
      }
    }
  }

  void writeBlocking(byte[] data, int offset, int length, int firingEvent) throws NetException
  {
    // The caller must hold lock.

    bytesWritten = 0;
    wouldBlock = false;
    writeState = blockingWrite;
    int totalBytesWritten = 0;

    try
    {
      while(true)
      {
        try
        {
          if(writeState == blockingWrite)
          {
            writeChunk(data, offset, length, firingEvent);
            totalBytesWritten += writer.getLastWriteCount();
            break;
          }
          else
          {
            if(writeState == blockRequested)
              break;
          }
        }
        catch(NetException ex)
        {
          // Only code 135 (buffer full) is retried. The bytes that were accepted are removed from
          // the range before waiting in doEvents.
          if(ex.getCode() != 135)
            throw ex;

          int bytesOut = writer.getLastWriteCount();
          offset += bytesOut;
          length -= bytesOut;
          totalBytesWritten += bytesOut;
          // writeBlocked lets onWriteReady switch back to blockingWrite once the writer drains.
          // Until then the loop only pumps events.
          writeState = writeBlocked;
        }

        control.doEvents();
      }
    }
    finally
    {
      writeState = complete;

      // wouldBlock is set only by a rejected concurrent write. In that case bytesWritten keeps its
      // earlier value.
      if(!wouldBlock)
        bytesWritten = totalBytesWritten;
    }
  }

  void writeChunk(byte[] data, int offset, int length, int firingEvent) throws NetException
  {
    if(connectionState != connected)
      throw new NetException(1117, "Action impossible while not connected.");

    control.logData(0, data, offset, length);

    try
    {
      writer.enqueue(data, offset, length);
    }
    finally
    {
      // This runs even when enqueue throws code 135, so the partial count is noted and reported
      // before the exception propagates.
      int lastWriteCount = writer.getLastWriteCount();
      control.noteActivity(lastWriteCount);

      // firingEvent 1 fires nothing, 2 fires onDataSent with a copy of the bytes sent, and any
      // other value fires it with empty data.
      if(firingEvent != 1)
      {
        byte[] eventData = TcpConnectionBase.EMPTY_BYTES;

        if(firingEvent == 2)
        {
          eventData = new byte[lastWriteCount];
          System.arraycopy(data, offset, eventData, 0, lastWriteCount);
        }

        onDataSent(lastWriteCount, eventData);
      }

      NetUtil.signal(lock);
    }
  }

  int getBytesWritten()
  {
    synchronized(lock)
    {
      if(connectionState != connected)
        return 0;

      if(writeState == writing)
        return writer.getLastWriteCount();

      return bytesWritten;
    }
  }

  // Socket properties.

  void setLineMode(boolean value)
  {
    synchronized(lock)
    {
      lineMode = value;
    }
  }

  void setDelimiter(byte[] value)
  {
    synchronized(lock)
    {
      delimiter = StringUtil.copyBytes(value);
      if(connectionState == connected)
      {
        reader.readDone = false;
        NetUtil.signal(lock);
      }
    }
  }

  void setMaxReadSize(int value)
  {
    synchronized(lock)
    {
      // The limit is capped at readBufferSize. For example, setting 4096 with a 2048 buffer stores
      // 2048.
      readLimit = value > readBufferSize ? readBufferSize : value;
      if(connectionState == connected)
      {
        reader.readDone = false;
        NetUtil.signal(lock);
      }
    }
  }

  int getMaxReadSize()
  {
    return readLimit;
  }

  void setReadBufferSize(int value)
  {
    synchronized(lock)
    {
      if(value > 0)
      {
        readBufferSize = value;
        if(connectionState == connected)
          NetUtil.signal(lock);
      }
    }
  }

  int getReadBufferSize()
  {
    return readBufferSize;
  }

  void setLinger(boolean value) throws NetException
  {
    synchronized(lock)
    {
      this.lingerEnabled = value;
      if(connectionState == connected)
      {
        try
        {
          if(value)
          {
            // When lingering is enabled, a time of 0 means the operating system default (SO_LINGER
            // off). When it is disabled, linger 0 aborts the connection on close.
            if(lingerTime == 0)
              socket.setSoLinger(false, 0);
            else
              socket.setSoLinger(true, lingerTime);
          }
          else
            socket.setSoLinger(true, 0);
        }
        catch(java.io.IOException ex)
        {
          throw new NetException(700, "System error: " + ex.getMessage());
        }
      }
    }
  }

  boolean isLingerEnabled()
  {
    return lingerEnabled;
  }

  void setLingerTime(int value) throws NetException
  {
    lingerTime = value;
    setLinger(lingerEnabled);
  }

  int getLingerTime()
  {
    return lingerTime;
  }

  void setOOBInline(boolean value) throws NetException
  {
    synchronized(lock)
    {
      if(connectionState == connected)
      {
        try
        {
          socket.setOOBInline(value);
        }
        catch(java.io.IOException ex)
        {
          throw new NetException(700, "Cannot set OOBInline: " + ex.getMessage());
        }
      }
    }
  }

  void setTcpNoDelay(boolean value) throws NetException
  {
    synchronized(lock)
    {
      tcpNoDelay = value;
      if(connectionState == connected)
        throw new NetException(212, "Cannot change TcpNoDelay when connected.");
    }
  }

  boolean isTcpNoDelay()
  {
    return tcpNoDelay;
  }

  void setKeepAlive(boolean value) throws NetException
  {
    synchronized(lock)
    {
      keepAlive = value;
      if(connectionState == connected)
      {
        try
        {
          socket.setKeepAlive(value);
        }
        catch(SocketException ex)
        {
          throw new NetException(ex);
        }
      }
    }
  }

  boolean isKeepAlive()
  {
    return keepAlive;
  }

  // Advanced properties.

  void setTimeout(int value) throws NetException
  {
    synchronized(lock)
    {
      timeout = value;
    }
  }

  int getTimeout()
  {
    return timeout;
  }

  void setIdleTimeout(int value) throws NetException
  {
    synchronized(lock)
    {
      idleTimeout = value;
    }
  }
  int getIdleTimeout()
  {
    return idleTimeout;
  }

  void setSendBufferSize(int value) throws NetException
  {
    synchronized(lock)
    {
      this.sendBufferSize = value;
      if(connectionState == connected)
      {
        try
        {
          control.socketConfig.setSendBufferSize(socket, value);
        }
        catch(SocketException ex)
        {
          throw new NetException(ex);
        }
      }
    }
  }

  int getSendBufferSize()
  {
    return sendBufferSize;
  }

  void setReceiveBufferSize(int value) throws NetException
  {
    synchronized(lock)
    {
      this.receiveBufferSize = value;
      if(connectionState == connected)
      {
        try
        {
          control.socketConfig.setReceiveBufferSize(socket, value);
          writer.requestFlush();
        }
        catch(SocketException ex)
        {
          throw new NetException(ex);
        }
      }
    }
  }

  int getReceiveBufferSize()
  {
    return receiveBufferSize;
  }

  void setLocalHost(String value) throws NetException
  {
    synchronized(lock)
    {
      if(connectionState != idle && connectionState != disconnecting)
        throw new NetException(107, 
          "Cannot change the LocalHost at this time. A connection is in progress.");

      localHost = (value == null) ? "" : value;
    }
  }

  String getLocalHost()
  {
    synchronized(lock)
    {
      if(connectionState == connected)
      {
        // Return the actual local address of the connected socket.
        return (socket.getLocalAddress().getHostAddress());
      }
      else
      {
        return localHost;
      }
    }
  }

  void setLocalPort(int value) throws NetException
  {
    synchronized(lock)
    {
      if(connectionState != idle && connectionState != disconnecting)
        throw new NetException(106,
          "Cannot change the LocalPort at this time. A connection is in progress.");

      localPort = value;
    }
  }

  int getLocalPort()
  {
    synchronized(lock)
    {
      if(connectionState == connected)
      {
        return socket.getLocalPort();
      }
      else
      {
        return localPort;
      }
    }
  }

  void setRemoteHost(String value) throws NetException
  {
    synchronized(lock)
    {
      if(connectionState != idle && connectionState != disconnecting)
        throw new NetException(101, 
          "Cannot change the RemoteHost at this time. A connection is in progress.");

      remoteHost = (value == null) ? "" : value;
    }
  }

  void setRemotePort(int value) throws NetException
  {
    synchronized(lock)
    {
      if(connectionState != idle && connectionState != disconnecting)
        throw new NetException(100, 
          "Cannot change the RemotePort at this time. A connection is in progress.");

      remotePort = value;
    }
  }

  void setVerbose(boolean value)
  {
  }

  boolean isEncrypted()
  {
    return false;
  }

  boolean hasPendingData()
  {
    synchronized(lock)
    {
      return connectionState == connected && reader.consumePos != reader.writePos;
    }
  }

  private void handleError(NetException ex)
  {
    connectionState = idle;

    if(blocking == 0)
    {
      control.setLastError(ex);
      NetUtil.signal(lock);
    }
    else
    {
      onException(ex);
    }
  }

  void configureSocket(Socket socket, boolean preAccepted)
  {
    if(preAccepted)
    {
      // A preaccepted socket is reset to fixed defaults and its timeout is infinite, not the
      // configured values.
      try { control.socketConfig.setReceiveBufferSize(socket, 65535); } catch(SocketException ex) {}
      try { control.socketConfig.setSendBufferSize(socket, 65535); } catch(SocketException ex) {}
      try { socket.setSoLinger(false, 0); } catch(SocketException ex) {}
      try { socket.setTcpNoDelay(false); } catch(SocketException ex) {}
      try { socket.setKeepAlive(false); } catch(SocketException ex) {}
      try { socket.setSoTimeout(0); } catch(SocketException ex) {}
    }
    else
    {
      // Set the send and receive buffer sizes.
      try { control.socketConfig.setReceiveBufferSize(socket, receiveBufferSize); } catch(SocketException ex) {}
      try { control.socketConfig.setSendBufferSize(socket, sendBufferSize); } catch(SocketException ex) {}

      // Apply the configurable properties.

      if(isLingerEnabled())
      {
        if(lingerTime == 0)
          try { socket.setSoLinger(false, 0); } catch(SocketException ex) {}
        else
          try { socket.setSoLinger(true, lingerTime); } catch(SocketException ex) {}
      }
      else
        try { socket.setSoLinger(true, 0); } catch(SocketException ex) {}

      if(isTcpNoDelay())
        try { socket.setTcpNoDelay(tcpNoDelay); } catch(SocketException ex) {}

      if(isKeepAlive())
        try { socket.setKeepAlive(true); } catch(SocketException ex) {}

      // The 100 ms read timeout lets the reader wake regularly, see InterruptedIOException, and
      // check state and pause flags.
      try { socket.setSoTimeout(100); } catch(SocketException ex) {}
    }
  }

  private void startWriter(Socket socket)
  {
    this.socket = socket;

    if(writer != null && !writer.isIdle())
    {
      writer.terminate();
      writer = null;
    }

    if(writer == null)
    {
      writer = new WriterThread();
      writer.start();
    }

    writer.connect(socket);
  }

  private void onConnected()
  {
    // Connected...
    connectionState = connected;
    // Wake up any thread waiting on the lock.
    NetUtil.signal(lock);

    // We are now connected and ready for action.
    control.noteActivity(0);
    onException(null);

    // Get the Writer started.
    onWriteReady();
  }

  /**
   * A write that was waiting is released so that writeBlocking's loop can observe the failure.
   */
  private void handleConnectFailure(NetException ex)
  {
    if(writeState == writeBlocked)
      writeState = blockingWrite;

    if(blocking == 0)
      control.setLastError(ex);

    // onDisconnect fires only when a disconnect had been requested. An unexpected failure just
    // returns the connection to idle.
    boolean disconnected = (connectionState == disconnecting);
    connectionState = idle;

    if(disconnected)
      onDisconnect(blocking == 0 ? control.lastError : ex);

    NetUtil.signal(lock);
  }

  private void onWriteReady()
  {
    if(writeState == writeBlocked)
      writeState = blockingWrite;
    else
      onClosed();

    NetUtil.signal(lock);
  }

  public void onDataSent(int bytesSent, byte[] data)
  {
  }

  public void onException(NetException ex)
  {
  }

  public void onDisconnect(NetException ex)
  {
  }

  public void onDataReceived(byte[] receivedData, boolean eol)
  {
  }

  public void onClosed()
  {
  }

  @Override
  public void fireError(int code, String description)
  {
  }

  /**
   * Reader thread that asynchronously reads data from the
   * connection and calls onDataReceived() when the data has been processed.
   */
  class ReaderThread extends Thread
  {
    // Reader thread states.
    private static final int connecting = 1;
    private static final int processing = 2;
    private static final int idle = 4;
    private static final int shutDown = 5;

    // Data members.

    // connection objects.
    private volatile Socket socket;  // the connected or connecting socket. may be in invalid state.
    private volatile InputStream inputStream;  // stream connected to the socket's input stream.

    // Internal state.

    private int state = idle;  // see state constants above.
    private boolean mustWait = false;  // set when unconsumed data is left in the buffer.
    private boolean readDone = true;  // flag indicating whether data stream has been sent to event.
    private boolean active = true;  // set when not active in connection establishment.
    private boolean eofFlag = false;  // set to true when EOS has been reached, to be reported later.

    private int pendingCR = -1;  // stores last CR or LF to know what to do next.

    // Primary buffer where read data is stored.
    private byte[] buffer;

    // Buffer indices, used to index the primary buffer.
    private int writePos;  // where to place new data read from the stream
    private int consumePos;  // where to copy the data out of the buffer to send to event
    private int scanPos;  // where we are scanning new data for line eols/delimiters

    // hasNewData indicates whether there is any new data to scan (by lineMode or delimiter).
    private boolean hasNewData;
    // readAck indicates whether the last read has been acknowledged.
    // This is used when a pause/resume occurs while blocked on a read.
    boolean readAck;
    boolean paused = false;
    // inRead indicates whether we are currently blocked on a read.
    boolean inRead = false;

    private boolean isReusable()
    {
       return active && state != shutDown;
    }

    private void refreshSocket()
    {
      socket = TcpConnection.this.socket;

      try
      {
        inputStream = (socket == null) ? null : socket.getInputStream();
      }
      catch(Exception ex)
      {
        inputStream = null;
      }

      eofFlag = false;
    }

    void setPaused(boolean flag) throws NetException
    {
      synchronized(lock)
      {
        paused = flag;
        if(inRead)
        {
          readAck = false;
          while(!readAck)
          {
            control.doEvents();
          }
        }
      }
    }

    private void close()
    {
      if(state == shutDown)
        return;
      state = idle;

      // Signal the reader it needs to close.
      NetUtil.signal(lock);
    }

    private void connect(Socket socket)
    {
      this.socket = socket;
      state = connecting;

      // Signal the reader to connect.
      NetUtil.signal(lock);
    }

    private void beginProcessing()
    {
      state = processing;

      pendingCR = -1;

      // Default to read buffer size.
      readLimit = getMaxReadSize();

      mustWait = false;
      eofFlag = false;

      // The +1 is needed because we cannot fill the buffer completely.
      // If we wind up filling the buffer, writePos == consumePos and unread data is lost.
      buffer = new byte[java.lang.Math.max(readBufferSize, 65536)+1];

      // Let the reader know it needs to process.
      hasNewData = false;
      readDone = true;

      // Reset the buffer indices.
      writePos = 0;
      scanPos = 0;
      consumePos = 0;
    }

    private void terminate()
    {
      state = shutDown;
    }

    private void connectSocket()
    {
      synchronized(lock)
      {
        if(state != processing)
          return;
      }

      boolean isAccepted = socket != null;

      try
      {
        if(!isAccepted)
        {
          // An empty RemoteHost is rejected before any lookup is attempted.
          if(remoteHost.length() == 0)
            throw new NetException(102, "The RemoteHost address is invalid.");

          synchronized(lock)
          {
            if(state != processing)
              return;

            // Prevent connection threads from overlapping since a connection may be reinstantiated.
            active = false;
          }

          // Connect socket before notifying the writer (it expects a connected socket)

          InetAddress targetAddr = InetAddress.getByName(remoteHost);

          if(localHost.length() > 0 || localPort != 0 || scanLocalPorts)
          {
            String localHost = TcpConnection.this.localHost;
            if(localHost == null || localHost.length() == 0)
              localHost = "localhost";

            InetAddress[] addrs = java.net.InetAddress.getAllByName(localHost);

            // Select the same address type as that of the targetAddr
            // it is not possible to bind an ipv4 address on an ipv6 socket and vice versa.

            InetAddress sourceAddr = null;

            for(int i = 0; i < addrs.length; i++)
            {
              // The address family is matched by Inet4Address or Inet6Address class, because the
              // source and the target must be the same family to bind.
              if(addrs[i].getClass() == targetAddr.getClass())
              {
                sourceAddr = addrs[i];
                localHost = sourceAddr.getHostAddress();
                break;
              }
            }

            if(sourceAddr == null)
              throw new NetException(1118, "The LocalHost address is invalid.");

            java.lang.SecurityManager security = System.getSecurityManager();

            if(localPort != 0)
            {
              // If a local port is specified, always bind to it...
              if(security != null)
                security.checkConnect(localHost, localPort);

              socket = new java.net.Socket(targetAddr, remotePort, sourceAddr, localPort);
            }
            else if(scanLocalPorts)
            {
              // Retry using a different local port.
              boolean connected = false;

              // The scan starts somewhere in ports 512 to 811, based on the clock, and stops at
              // 999. A refused connection aborts the scan at once, while a bind failure tries the
              // next port.
              int startPort = 512 + (int)(System.currentTimeMillis() % 300);
              for(int i = startPort;i < 1000 && !connected;i++)
              {
                try
                {
                  if(security != null)
                    security.checkConnect(localHost, i);

                  socket = new java.net.Socket(targetAddr, remotePort, sourceAddr, i);
                  connected = true;
                }
                catch(ConnectException ex)
                {
                  throw new NetException
                    (ex, 10061, "System error: " + 
                     "No connection could be made because the target machine actively refused it.");
                }
                catch(java.net.SocketException ex)
                {
                  // Continue searching for possible port using a different port number.
                  control.noteActivity(0);
                }
              }

              if(!connected)
              {
                disconnect();
                NetException error = new NetException(5001, "All addresses are in use at this moment.");
                handleError(error);
                return;
              }
            }
            else
            {
              socket = new Socket(targetAddr, remotePort, sourceAddr, 0);
            }
          }
          else
          {
            socket = new Socket(targetAddr, remotePort);
          }

          synchronized(lock)
          {
            // If close was requested while connecting, the thread closes the new socket and gives up
            // before configuring it.
            if(state != processing)
            {
              try
              {
                control.closeConnectionSockets(false, socket);
              }
              catch(IOException ex) {}
              socket = null;
              return;
            }
          }
        }

        if(isAccepted)
          // Disable linger on an accepted socket before configuring it.
          socket.setSoLinger(false, 0);

        // Configure socket.
        configureSocket(socket, false);

        synchronized(lock)
        {
          if(state == processing)
          {
            // The reader's stream is set before the writer starts so that no data is written on a
            // connection whose reader is not ready.
            inputStream = socket.getInputStream();
            // Writer must be connected after the reader to work.
            startWriter(socket);
          }

          if(state == processing)
            onConnected();
          else
          {
            // The connection was closed meanwhile; close the socket silently.
            if(!isAccepted)
            {
              try
              {
                control.closeConnectionSockets(false, socket);
              }
              catch(IOException ex) {}
            }
          }

          active = true;
        }
      }
      catch(Exception ex)
      {
        // Only sockets this thread opened are closed here. An accepted socket passed in by the
        // owner is left alone.
        if(!isAccepted && socket != null)
        {
          try
          {
            control.closeConnectionSockets(false, socket);
          }
          catch(IOException ex1) {}
        }

        // Handle the socket exception.
        synchronized(lock)
        {
          if(state == processing)
          {
            handleError(new NetException(ex));
            state = idle;
          }
          active = true;
        }
      }

      socket = null;
    }

    private boolean updateMustWait()
    {
      // The buffer is circular, so the unconsumed count is (writePos - consumePos) wrapped by the
      // capacity. For example, with a capacity of 10, writePos 2 and consumePos 8 give 4 bytes
      // left.
      mustWait = (advance(writePos, -consumePos) != 0);
      return mustWait;
    }

    private void resetScan()
    {
      scanPos = consumePos;

      // Force read again from the beginning of any new data.
      hasNewData = true;
      readDone = true;
      mustWait = false;
    }

    /**
     * Returns -1 unless at least limit bytes lie between the new position and writePos. The
     * scanners use this so they never compare bytes that have not arrived yet.
     */
    private int advanceBounded(int position, int offset, int limit)
    {
      int newPosition = advance(position, offset);
      int available = advance(writePos, -newPosition);
      return (available < limit) ? -1 : newPosition;
    }

    /**
     * Increments a buffer position by the specified offset, adjusting the new position as needed
     * according to the configured buffer capacity.
     * @param position position to adjust
     * @param offset positive or negative increment value
     * @return the adjusted value of position
     */
    private int advance(int position, int offset)
    {
      position += offset;
      if(position < 0)
        position += buffer.length;
      else if(position >= buffer.length)
        position -= buffer.length;
      return position;
    }

    /**
     * Copies amount bytes starting at consumePos, wrapping around the end of the buffer.
     */
    private void copyFromBuffer(byte[] newBuffer, int amount)
    {
      // When writePos is past consumePos the data is contiguous. Otherwise it may wrap, and the
      // copy splits at the end of the buffer.
      if(writePos > consumePos)
      {
        System.arraycopy(buffer, consumePos, newBuffer, 0, amount);
      }
      else
      {
        if(consumePos + amount <= buffer.length)
        {
          System.arraycopy(buffer, consumePos, newBuffer, 0, amount);
        }
        else
        {
          // Here amount1 is the tail from consumePos to the end, and amount2 continues from index
          // 0. For example, with a capacity of 10, consumePos 8 and amount 5, that is 2 bytes then
          // 3 bytes.
          int amount1 = buffer.length - consumePos;
          System.arraycopy(buffer, consumePos, newBuffer, 0, amount1);
          int amount2 = amount - amount1;
          System.arraycopy(buffer, 0, newBuffer, amount1, amount2);
        }
      }
    }

    /**
     * Scans the new data for the delimiter.
     */
    private byte[] readDelimited(byte[] delimiter, boolean[] delimeterFound)
    {
      int oldScanPos = scanPos;
      int step = 0;

      // We will only need to compare the bytes we have received (up to the delimiter length).
      int compareLength = delimiter.length;
      int maxReadAmount = readBufferSize;
      int readAmount;

      if(TcpConnection.this.readLimit > 0)
      {
        maxReadAmount = Math.min(readLimit, maxReadAmount);
      }

      int scanPos1;
      while(true)
      {
        // Only go on if enough data follows to hold the delimiter.
        int newScanPos = advanceBounded(scanPos, step, compareLength);
        if(newScanPos == -1)
          return null;
        scanPos = newScanPos;

        // Ok. If the maxReadAmount is set, we will break out of the scan as soon
        // as we have that many bytes in the buffer, whether the delimiter is fulfilled or not!.
        if(maxReadAmount > 0)
        {
          // The distance from consumePos counts the bytes scanned so far. Once it equals the
          // limit, that many bytes are returned even though no delimiter was found, and
          // delimeterFound stays false.
          if(advance(scanPos, -consumePos) == maxReadAmount)
          {
            // We have maxAmount bytes.
            byte[] readData = new byte[maxReadAmount];
            copyFromBuffer(readData, maxReadAmount);
            return readData;
          }
        }

        // Compare the delimiter against the data at the scan position.
        scanPos1 = scanPos;
        int i = 0;
        // scanPos1 wraps through advance, so a delimiter that straddles the end of the buffer
        // still matches.
        for(; i < compareLength && buffer[scanPos1] == delimiter[i]; scanPos1 = advance(scanPos1, 1), i++)
        {
        }

        if(i == compareLength)
          break;

        // No match; try the next position.
        step = 1;
      }

      // At this point we found the delimiter!
      // Everything before the delimiter is the new data set.
      readAmount = advance(scanPos1, -consumePos) - compareLength;
      byte[] readData = new byte[readAmount];
      copyFromBuffer(readData, readAmount);
      // scanPos moves past the delimiter so that deliver sets consumePos beyond it and the
      // delimiter is dropped.
      scanPos = scanPos1;
      delimeterFound[0] = true;
      return readData;
    }

    /**
     * @return If a line was found, {@code byte[]}, otherwise {@code null}
     */
    private byte[] readLine()
    {
      int step = 0;
      int scanByte;

      while(true)
      {
        // Only go on if there is data at the next position.
        int newScanPos = advanceBounded(scanPos, step, 1);
        if(newScanPos == -1)
          return null;
        scanPos = newScanPos;

        scanByte = buffer[scanPos];
        // Either CR or LF ends a line. The terminator is recorded in pendingCR, so a CR followed
        // by LF on the next pass is not reported as an empty line.
        if(scanByte == 13 || scanByte == 10)
          break;

        // No match was found.
        step = 1;
      }

      // Ok. At this point we found the line ending!
      // Everything before it is the new data set.
      //
      // Now advance the positions to prepare for a new read.
      scanPos = advance(scanPos, 1);
      // The -1 excludes the terminator itself. For example, with consumePos 0 and "hi\n", scanPos
      // becomes 3 and 2 bytes are read.
      int readAmount = advance(scanPos, -consumePos) - 1;
      byte[] readData = new byte[readAmount];
      copyFromBuffer(readData, readAmount);

      // We could have a leftover carriage return that we need to check for.
      // So, update the pendingCR field and use it with the next read.
      pendingCR = scanByte;
      return readData;
    }

    /**
     * ReadAvailable returns all available data in the buffer.
     * It is only called if no other methods returned any data.
     * @return If data is available, {@code byte[]}, otherwise {@code null}
     */
    private byte[] readAvailable()
    {
      int maxAmount = getReadBufferSize();
      if(TcpConnection.this.readLimit != 0)
      {
        maxAmount = Math.min(readLimit, maxAmount);
      }

      // A full chunk of maxAmount is delivered first, whatever the delimiter setting, so a single
      // delivery never exceeds the read buffer size or the read limit.
      if(advance(writePos, -consumePos) >= maxAmount)
      {
        byte[] copyBuffer = new byte[maxAmount];
        copyFromBuffer(copyBuffer, maxAmount);
        scanPos = advance(consumePos, maxAmount);
        return copyBuffer;
      }

      // Without a delimiter, return whatever data is buffered.
      if(TcpConnection.this.delimiter.length == 0)
      {
        int readAmount = advance(writePos, -consumePos);
        byte[] copyBuffer = new byte[readAmount];
        copyFromBuffer(copyBuffer, readAmount);
        scanPos = writePos;
        return copyBuffer;
      }

      // Not enough data, or nothing to return.
      return null;
    }

    /**
     * Reads more data from the stream into the buffer.
     * @return {@code false} when the end of the stream was reached, otherwise {@code true}
     */
    private boolean fillBuffer() throws IOException
    {
      int bufCount;
      // First read from writePos to the end of the buffer, leaving the last byte free
      // if consumePos is at the start, because the buffer must never fill completely.
      if(writePos >= consumePos)
      {
        // If consumePos is 0, writing into the last slot would wrap writePos to 0, which equals
        // consumePos and makes the buffer look empty. So one byte is kept free.
        int lastPos = buffer.length;
        // If we can't fill the last position then decrement the length.
        if(consumePos == 0) --lastPos;
        try
        {
          // With a 100 ms socket timeout set in configureSocket, an idle read ends in
          // InterruptedIOException. That is treated as "no data", so the loop can recheck state
          // and pause.
          bufCount = inputStream.read(buffer, writePos, lastPos - writePos);
          // bufCount may be -1 here, and it is logged before the end-of-stream check.
          control.logData(1, buffer, writePos, bufCount);
          if(bufCount == -1)
            return false;
        }
        catch(InterruptedIOException ex)
        {
          return true;
        }
        writePos = advance(writePos, bufCount);
        hasNewData = true;
      }

      // Now read from writePos to consumePos-1, because the buffer must never fill completely.
      if(writePos < consumePos)
      {
        // The -1 keeps writePos from reaching consumePos, which would be read as an empty buffer.
        int amount = consumePos - writePos - 1;
        // Read at most 2048 bytes.
        amount = amount > 2048 ? 2048 : amount;
        try
        {
          bufCount = inputStream.read(buffer, writePos, amount);
          control.logData(1, buffer, writePos, bufCount);
          if(bufCount == -1)
            return false;
        }
        catch(InterruptedIOException ex)
        {
          return true;
        }
        writePos = advance(writePos, bufCount);
        hasNewData = true;
      }
      return true;
    }

    private void processLoop()
    {
      byte[] readData;
      boolean canRead = true;
      NetException error = null;

      while(true)
      {
        synchronized(lock)
        {
          if(state != processing)
            break;

          // A cleared readDone (set by delimiter or size changes) or leftover data forces a rescan
          // from consumePos under the new rules.
          if(!readDone || mustWait)
            resetScan();
        }

        // Now search for lines/delimiter to process...
        if(hasNewData && scanPos != writePos)
        {
          // We received a new block since the last scan...

          // Handle a carriage return.
          if(pendingCR != -1)
          {
            byte nextChar = buffer[scanPos];

            // Only CR followed by LF collapses into one line ending. A lone LF after an LF, or any
            // other byte, is left for the next read.
            if(pendingCR == 13 && nextChar == 10)
            {
              // Skip the LF that follows the CR.
              scanPos = advanceBounded(scanPos, 1, 0);
              consumePos = scanPos;
            }
            // Else don't advance scanPos, we can use the char for next read.

            // And be sure to clear pendingCR so we don't mistakenly check it again...
            pendingCR = -1;
            // continue restarts the loop so the scan resumes after the possible LF skip.
            continue;
          }

          // Check for lines first.
          if(TcpConnection.this.lineMode)
          {
            if((readData = readLine()) != null)
            {
              deliver(readData, true);
              continue;
            }
          }

          // Check for delimiter.
          byte[] delimiterBuffer = TcpConnection.this.delimiter;
          if(delimiterBuffer.length != 0)
          {
            boolean delimiterFound[] = new boolean[]{false};
            if((readData = readDelimited(delimiterBuffer, delimiterFound)) != null)
            {
              deliver(readData, delimiterFound[0]);
              continue;
            }
          }

          // Check for anything.
          if((readData = readAvailable()) != null)
          {
            deliver(readData, false);
            continue;
          }

          // Nothing to scan for, just read more...
          hasNewData = false;
        }

        synchronized(lock)
        {
          // While paused, the loop polls every 100 ms without reading. readAck is still not set,
          // so setPaused keeps waiting until the read that was in progress finishes.
          if(paused)
          {
            try
            {
              lock.wait(100);
            }
            catch(InterruptedException e)
            {
              // Quiet handler
            }
            continue;
          }
          else
           inRead = true;    // We are about to block on a read.
        }
          
        if(canRead && !this.eofFlag)
        {
          // Fill the buffer to see if anything else comes in.
          try
          {
            canRead = fillBuffer();

            // At the end of the stream, the control may keep the connection open.
            if(!canRead && control.isKeepOpen())
            {
              eofFlag = true;
              canRead = true;
            }    
          }
          catch(IOException ex)
          {
            canRead = false;
            error = new NetException(ex);
          }
        }

        synchronized(lock)
        {
          // This acknowledges a pending setPaused, which spins in doEvents until readAck becomes
          // true.
          if(!readAck)
          {
            readAck = true;
            NetUtil.signal(lock);
          }
          inRead = false;
        }
        
        if(eofFlag && connectionState == connected)
        {
          control.waitAfterEof();
          continue;
        }

        if(!canRead)
        {
          // End of stream reached!
          synchronized(lock)
          {
            // We must leave any and all pending data in the buffer until onDataReceived has
            // been entirely processed.
            if(!readDone)
            {
              continue;
            }

            // If unconsumed data is still in the buffer, go back around to deliver it.
            if(updateMustWait())
            {
              continue;
            }
          }

          if(error != null)
            reportError(error);

          synchronized(lock)
          {
            if(state == processing)
            {
              // Try and close socket.
              try
              {
                if(connectionState == connected && !control.skipCloseError())
                {
                  control.setLastError(error);
                }

                // Passing false for async makes blocking 1, so setActive does not wait for the
                // state change. That wait would deadlock here because the reader thread itself
                // drives it.
                setActive(false, false);
              }
              catch(NetException ex)
              {
              }
            }
          }
        }
      }
    }

    private void waitInterval()
    {
      synchronized(lock)
      {
        long time = System.currentTimeMillis();
        // Wait for a connect request until the wait interval has passed.
        while(true)
        {
          // This is the time remaining in the waitTimeout window measured from entry. Once it runs
          // out with no connect request, the reader shuts down and a new thread is made next time.
          long endTime = time + waitTimeout - System.currentTimeMillis();

          if(state == connecting)
          {
            beginProcessing();
            return;
          }

          if(endTime <= 0)
            break;

          state = idle;

          try
          {
            lock.wait(endTime);
          }
          catch(InterruptedException ex) {}
        }

        // No connect request arrived in time; the thread ends.
        state = shutDown;
      }
    }

    @Override
    public void run()
    {
      setName(control.getClass() + " reader");

      while(state != shutDown)
      {
        // Connect the socket.
        connectSocket();

        // Read and process data.
        processLoop();

        // Wait for the next connect request.
        waitInterval();
      }
    }

    private void deliver(byte[] newReadData, boolean eol)
    {
      synchronized(lock)
      {
        // Data is only delivered while processing and readDone is set.
        while(state == processing && readDone)
        {
          if(!readEnabled)
          {
            // Enter a paused state...
            try
            {
              lock.wait();
            }
            catch(InterruptedException e)
            {
              // Quiet handler
            }
            continue;
          }

          // consumePos advances only after onDataReceived returns. Until then the bytes stay in
          // the buffer and count as unconsumed.
          control.noteActivity(newReadData.length);
          onDataReceived(newReadData, eol);

          // Increment the consumePos.
          consumePos = scanPos;
          return;
        }

        // The data was not delivered, so scan it again later.
        scanPos = consumePos;
        pendingCR = -1;
      }
    }

    private void reportError(NetException ex)
    {
      synchronized(lock)
      {
        // Report the exception.
        if(state == processing)
          reportException(ex);
      }
    }
  }

  class WriterThread extends java.lang.Thread
  {
    // Writer thread states.
    private static final int connecting = 1;
    private static final int processing = 2;
    private static final int shuttingDown = 3;
    private static final int idle = 4;
    private static final int shutDown = 5;

    private volatile Socket socket;
    private volatile OutputStream outputStream;
    private int lastWriteCount;
    private byte[][] buffers;
    private byte[] currentBuffer;
    private int bufferUsed;
    private byte bufferIndex;
    private boolean bufferSwapped;
    private boolean blocked;
    
    private int state = idle;
    private boolean running = true;

    private boolean isIdle()
    {
      return state == idle;
    }

    private void disableEvents()
    {
      running = false;
    }

    private void close()
    {
      if(state == shutDown)
        return;
      state = shuttingDown;

      // When linger is disabled the socket is closed immediately. Otherwise writeLoop drains
      // queued data before run closes it.
      if(!lingerEnabled && socket != null)
        // Close immediately.
        closeAndReport();

      NetUtil.signal(lock);
    }

    private void refreshSocket()
    {
      this.socket = TcpConnection.this.socket;

      try
      {
        outputStream = socket != null ? socket.getOutputStream() : null;
      }
      catch(Exception ex)
      {
        outputStream = null;
      }
    }

    private void closeAndReport()
    {
      // Send the close event.
      NetException ex = null;

      try
      {
        control.closeConnectionSockets(false, socket);
      }
      catch(IOException exs)
      {
        ex = new NetException(exs);
      }

      socket = null;
      outputStream = null;

      synchronized(lock)
      {
        // Do not try to fire events if this object is getting closed (i.e. this.running == false).
        if(running)
          handleConnectFailure(ex);
      }
    }

    private void connect(Socket value)
    {
      // Acquire a target socket to send data to.
      this.socket = value;
      state = connecting;

      lastWriteCount = 0;
      buffers = new byte[2][receiveBufferSize];
      bufferIndex = 0;
      currentBuffer = buffers[bufferIndex];
      bufferUsed = 0;
      bufferSwapped = false;
      blocked = false;
      running = true;

      try
      {
        outputStream = value.getOutputStream();
      }
      catch(java.io.IOException ex)
      {
        outputStream = null;
        reportException(new NetException(ex));
      }
    }

    private void terminate()
    {
      state = shutDown;
      running = false;
    }

    private void requestFlush()
    {
      bufferSwapped = true;
    }

    /**
     * Queues data to be sent to the output stream.
     */
    private void enqueue(byte[] value, int offset, int length) throws NetException
    {
      // Only what fits in the current half of the double buffer is taken. For example, with 65536
      // bytes and 65000 used, a 1000-byte write stores 536 bytes and then throws code 135.
      lastWriteCount = Math.min((currentBuffer.length - bufferUsed), length);

      System.arraycopy(value, offset, currentBuffer, bufferUsed, lastWriteCount);
      bufferUsed = bufferUsed + lastWriteCount;

      if(lastWriteCount < length)
      {
        blocked = true;
        throw new NetException(135, "Operation would block.");
      }
    }

    private int getLastWriteCount()
    {
      return lastWriteCount;
    }

    private void notifyWriteReady()
    {
      synchronized(lock)
      {
        // Only fire OnWriteReady if we actually would have blocked previously.
        if(running && blocked)
        {
          blocked = false;
          onWriteReady();
        }
      }
    }

    private void writeLoop()
    {
      byte[] writeBuffer;

      for(;;)
      {
        synchronized(lock)
        {
          // The writer waits only when nothing is queued. Queued data is still flushed after
          // shuttingDown, and the loop exits on the next empty pass.
          if(bufferUsed == 0)
          {
            if(state != processing)
              return;

            try
            {
              lock.wait();
            }
            catch(InterruptedException ex) {}
          }

          if(bufferSwapped)
          {
            bufferSwapped = false;
            // A flush request replaces both halves with buffers of the new receiveBufferSize. The
            // currentBuffer reference keeps its old array until the next swap.
            buffers = new byte[2][receiveBufferSize];
          }
        }

        if(bufferUsed > 0)
        {
          try
          {
            int lastCount;
            // We don't want to inhibit adding data this loop so swap buffers.
            synchronized(lock)
            {
              // The halves are swapped under the lock so that writers can fill the other half
              // while this one goes to the socket outside the lock.
              writeBuffer = currentBuffer;
              lastCount = bufferUsed;
              bufferIndex = (byte)(1 - bufferIndex);
              currentBuffer = buffers[bufferIndex];
              bufferUsed = 0;
              // throttle holds the lock while it pumps doEvents, so enqueueing is stalled until
              // the rate drops below maxRate.
              throttle();
            }

            if(outputStream != null)
            {
              outputStream.write(writeBuffer, 0, lastCount);

              synchronized(lock)
              {
                // Record the write for the rate calculation.
                lastWriteTime = System.currentTimeMillis();
                bytesSent = bytesSent + (long)lastCount;
              }

              notifyWriteReady();
            }
          }
          catch(IOException ex)
          {
            synchronized(lock)
            {
              if(running)
              {
                reportException(new NetException(ex));
              }
            }
          }
        }
      }
    }

    private void waitForConnect()
    {
      synchronized(lock)
      {
        long endTime;
        long time = System.currentTimeMillis();

        for(;;)
        {
          endTime = time + waitTimeout - System.currentTimeMillis();

          if(state == connecting)
          {
            // The writer processes only when connect obtained an output stream. Otherwise it shuts
            // down.
            state = outputStream != null ? processing : shutDown;
            break;
          }
          else if(endTime <= 0)
          {
            state = shutDown;
            break;
          }

          state = idle;

          try
          {
            lock.wait(endTime);
          }
          catch(InterruptedException ex) {}
        }
      }
    }

    private long currentRate()
    {
      long now;
      synchronized(lock)
      {
        now = System.currentTimeMillis();
        // If nothing has been written for more than a minute, restart the rate window.
        if(now - lastWriteTime > 60000)
        {
          lastWriteTime = now;
          rateWindowStart = now;

          // Reset the bytes counter.
          bytesSent = 0;
        }

        // -1 means no limit, and throttle skips waiting.
        if(maxRate <= 0)
        {
          return -1;
        }
        else
        {
          if(now - rateWindowStart > 0)
          {
            // Don't allow underflows.
            if(bytesSent < 0)
              bytesSent = 0;

            // We've sent bytesSent in timeslice now-rateWindowStart.
            long bytesPerSecond = (long)((double)bytesSent / ((double)(now - rateWindowStart) / 1000.0));
            return bytesPerSecond;
          }
          else
          {
            return 0;
          }
        }
      }
    }

    private void throttle()
    {
      long rate = currentRate();

      // Sleep down to the bps specified.
      if(rate >= 0)
      {
        while(rate > maxRate)
        {
          control.doEvents();
          rate = currentRate();
        }
      }
    }

    @Override
    public void run()
    {
      Thread.currentThread().setName(control.getClass() + " writer");

      while(state != shutDown)
      {
        waitForConnect();
        writeLoop();

        synchronized(lock)
        {
          // Close the outgoing socket so a new one can be bound again.
          if(socket != null)
            closeAndReport();
        }
      }
    }
  }
}
