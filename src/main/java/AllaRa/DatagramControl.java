/*
 * Wraps a DatagramSocket as a control that is either inactive (state 1) or active (state 2). Host,
 * port, buffer and connect settings are stored while inactive. setActive(true) builds a socket
 * from them, prepares a reusable outgoing packet and starts a ReceiveThread that hands each
 * incoming datagram to the listener. Sends go out through that packet on the caller's thread.
 * Mutable state is guarded by the inherited lock, which the receive thread also waits on while
 * incoming data is disabled.
 */
package AllaRa;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class DatagramControl extends AdapterBase
{
/**
 * 1 means inactive and 2 means active; isActive and the setters that refuse changes while active
 * test for 2.
 */
private int state = 1;
private DatagramSocket socket = null;
private String remoteHost = "";
private int remotePort = 0;
private String localHost = "";
private int localPort = 0;
private int inBufferSize = 2048;
private int outBufferSize = 2048;
private ReceiveThread receiver;
private boolean dataInEnabled = true;
private boolean useConnected = false;
private boolean sendAllowed = false;
/**
 * Only stored and reported through the MaxPacketSize property, and it can be changed only while
 * inactive.
 */
private int maxPacketSize = 2048;
private boolean shareLocalPort = false;
/**
 * Outgoing datagram template that configureSocket addresses to the remote host and port; each send
 * swaps in the caller's bytes. It is null while inactive.
 */
private DatagramPacket packet;
private boolean keepSocketActive = false;
private DataEventListener listener;
/**
 * A listener that is not a DataEventListener is ignored, leaving listener null so incoming data
 * and errors are dropped.
 */
public  DatagramControl(Object listener, Object owner)
{
  super(owner);
  if (listener instanceof DataEventListener) this.listener = (DataEventListener) listener;
  
}
/**
 * Dispatches a named property. With no value it reads the current setting and returns it as text;
 * otherwise it applies the value and returns an empty string. AbsoluteTimeout always yields an
 * empty string, KeepSocketActive reads back as True or False, and unknown names go to the base
 * class.
 */
@Override
protected String property(NameValueParam property)
       throws NetException
{
  String out = "";
  if (property.nameEquals("QOSFlags"))
  {
    if (property.isNoValue())
    {
      out = getQOSFlags() + "";
    }
    else
    {
      setQOSFlags(property.getInt());
    }
  }
  else if (property.nameEquals("ShareLocalPort"))
  {
    if (property.isNoValue())
    {
      out = getShareLocalPort() + "";
    }
    else
    {
      setShareLocalPort(property.getBoolean());
    }
  }
  else if (property.nameEquals("UseConnected"))
  {
    if (property.isNoValue())
    {
      out = getUseConnected() + "";
    }
    else
    {
      setUseConnected(property.getBoolean());
    }
  }
  else if (property.nameEquals("MaxPacketSize"))
  {
    if (property.isNoValue())
    {
      out = getMaxPacketSize() + "";
    }
    else
    {
      setMaxPacketSize(property.getInt());
    }
  }
  else if (property.nameEquals("InBufferSize"))
  {
    if (property.isNoValue())
    {
      out = getInBufferSize() + "";
    }
    else
    {
      setInBufferSize(property.getInt());
    }
  }
  else if (property.nameEquals("OutBufferSize"))
  {
    if (property.isNoValue())
    {
      out = getOutBufferSize() + "";
    }
    else
    {
      setOutBufferSize(property.getInt());
    }
  }
  else if (property.nameEquals("AbsoluteTimeout"))
  {
    out = "";
  }
  else if (property.nameEquals("SocketHandle"))
  {
    if (property.isNoValue())
    {
      out = getSocket() + "";
    }
    else
    {
      setSocket(property.getValue());
    }
  }
  else if (property.nameEquals("TimeToLive"))
  {
    if (property.isNoValue())
    {
      out = getTimeToLive() + "";
    }
    else
    {
      setTimeToLive(property.getInt());
    }
  }
  else if (property.nameEquals("KeepSocketActive"))
  {
    if (property.isNoValue())
    {
      out = keepSocketActive ? "True" : "False";
    }
    else
    {
      keepSocketActive = property.getBoolean();
    }
  }
  else if (property.nameEquals("LocalHost"))
  {
    if (property.isNoValue())
    {
      out = getLocalHost();
    }
    else
    {
      setLocalHost(property.getValue());
    }
  }
  else if (property.nameEquals("LocalPort"))
  {
    if (property.isNoValue())
    {
      out = getLocalPort() + "";
    }
    else
    {
      setLocalPort(property.getInt());
    }
  }
  else
  {
    out = super.property(property);
  }
  return out;
}
/**
 * The cast throws ClassCastException for anything that is not a DatagramSocket. A socket set here
 * is closed and replaced by configureSocket on activation.
 */
public void setSocket(Object socket)
       throws NetException
{
  this.socket = (DatagramSocket) socket;
  
}
public Object getSocket()
{
  return socket;
}
public void sendPayload(byte[] packet)
       throws NetException
{
  sendData(packet);
}
/**
 * TimeToLive and QOSFlags read as 0, and their setters always throw error 702.
 */
public int getTimeToLive()
{
  return 0;
}
public void setTimeToLive(int n)
       throws NetException
{
  throw new NetException(702, "SetTimeToLive not yet implemented.");
  
}
public int getQOSFlags()
{
  return 0;
}
public void setQOSFlags(int n)
       throws NetException
{
  throw new NetException(702, "SetQOSFlags not yet implemented.");
  
}
/**
 * Activating an active control throws 104, while deactivating an inactive one does nothing.
 */
public void setActive(boolean value)
       throws NetException
{
  synchronized (lock)
  {
    if (value)
    {
      if (state == 2)
      {
        throw new NetException(104, "Control is already Active.");
      }
      open();
    }
    else if (state == 2)
    {
      close();
    }
  }
}
public boolean isActive()
{
  return (state == 2);
}
/**
 * If socket setup fails, close discards any partly built socket before the error is rethrown as a
 * NetException, so the control stays inactive.
 */
private void open()
        throws NetException
{
  try
  {
    configureSocket();
    receiver = new ReceiveThread();
    receiver.start();
    // The state becomes 2 only after the thread starts. Because setActive holds the lock during
    // open and run begins by taking it, the thread cannot read fields until activation finishes.
    state = 2;
  }
  catch (IOException ioe)
  {
    close();
    throw new NetException(ioe);
  }
}
private void configureSocket()
        throws IOException
{
  // Any previous socket is closed first, whether it came from setSocket or from an earlier
  // activation.
  if (socket != null)
  {
    socket.close();
    socket = null;
  }
  InetAddress intLocalAddr = null;
  // An empty LocalHost passes a null address to SocketUtil.createSocket.
  if (localHost.length() != 0)
  {
    intLocalAddr = InetAddress.getByName(localHost);
  }
  // The remote host is resolved even without UseConnected, because the outgoing packet needs an
  // address.
  InetAddress intRemoteAddr = InetAddress.getByName(remoteHost);
  socket = SocketUtil.createSocket(intLocalAddr, localPort, shareLocalPort);
  // shareLocalPort is overwritten with the reuse flag the new socket reports, so ShareLocalPort
  // afterwards shows what took effect.
  shareLocalPort = SocketUtil.getReuseAddress(socket);
  // The 100 ms timeout makes receive return regularly. ReceiveThread swallows the timeout and
  // loops, picking up InBufferSize changes in between.
  socket.setSoTimeout(100);
  if (useConnected)
  {
    if (remotePort == 0)
    {
      throw new NetException(116, "RemotePort can't be zero. Please specify a valid service port number.");
    }
    SocketUtil.connect(socket, intRemoteAddr, remotePort);
  }
  SocketUtil.setSendBufferSize(socket, outBufferSize);
  SocketUtil.setReceiveBufferSize(socket, inBufferSize);
  // The packet starts with zero bytes; sendBytes fills in the data before each send.
  packet = new DatagramPacket(emptyBytes, 0, intRemoteAddr, remotePort);
}
/**
 * Marks the control inactive first and asks the receive thread to stop, then closes the socket.
 * Closing unblocks a pending receive, so the thread sees it was stopped and exits.
 */
public void close()
{
  state = 1;
  if (receiver != null)
  {
    receiver.requestStop();
    receiver = null;
  }
  if (socket != null)
  {
    socket.close();
  }
  socket = null;
  packet = null;
}
public void setUseConnected(boolean value)
       throws NetException
{
  synchronized (lock)
  {
    if (state == 2)
    {
      throw new NetException(117, "Cannot change UseConnection while control is Active.");
    }
    useConnected = value;
  }
}
public boolean getUseConnected()
{
  return useConnected;
}
/**
 * Notifying waiters wakes a receive thread that is holding a datagram while data-in is disabled,
 * instead of letting it sleep out its 100 ms poll.
 */
public void setDataInEnabled(boolean value)
{
  synchronized (lock)
  {
    dataInEnabled = value;
    NetUtil.notifyWaiters(lock);
  }
}
public boolean getDataInEnabled()
{
  return dataInEnabled;
}
public void setMaxPacketSize(int value)
       throws NetException
{
  synchronized (lock)
  {
    if (state == 2)
    {
      throw new NetException(112, "Cannot change the MaxPacketSize while control is Active.");
    }
    maxPacketSize = value;
  }
}
public int getMaxPacketSize()
{
  return maxPacketSize;
}
/**
 * Null data or a zero length returns silently, even when inactive; otherwise the control must be
 * active (109). The send holds the lock, as setActive does while closing, so deactivation through
 * setActive waits for it. I/O failures are rethrown as NetException.
 */
public void sendBytes(byte[] data, int offset, int length)
       throws NetException
{
  if ((data == null) || (length == 0))
  {
    return;
  }
  synchronized (lock)
  {
    if (state != 2)
    {
      throw new NetException(109, "Control must be Active for this operation.");
    }
    try
    {
      SocketUtil.setPacketData(packet, data, offset, length);
      socket.send(packet);
      noteActivity(length);
    }
    catch (IOException ioe)
    {
      throw new NetException(ioe);
    }
  }
}
public void sendData(byte[] data)
       throws NetException
{
  if (data == null || data.length == 0)
  {
    return;
  }
  sendBytes(data, 0, data.length);
}
public void setSendAllowed(boolean value)
{
  synchronized (lock)
  {
    sendAllowed = value;
  }
}
public boolean getSendAllowed()
{
  return sendAllowed;
}
public boolean getShareLocalPort()
{
  return shareLocalPort;
}
public void setShareLocalPort(boolean value)
       throws NetException
{
  synchronized (lock)
  {
    if (state == 2)
    {
      throw new NetException(113, "Cannot change ShareLocalPort option while the control is Active.");
    }
    shareLocalPort = value;
  }
}
/**
 * While active, the new size is applied to the live socket first, so a rejected size throws and
 * leaves inBufferSize unchanged. ReceiveThread resizes its buffer to the stored value before its
 * next receive.
 */
public void setInBufferSize(int value)
       throws NetException
{
  synchronized (lock)
  {
    if (state == 2)
    {
      try
      {
        SocketUtil.setReceiveBufferSize(socket, value);
      }
      catch (SocketException se)
      {
        throw new NetException(se);
      }
    }
    inBufferSize = value;
  }
}
public int getInBufferSize()
{
  return inBufferSize;
}
/**
 * Same rule as setInBufferSize: while active the send buffer of the live socket is changed first.
 */
public void setOutBufferSize(int value)
       throws NetException
{
  synchronized (lock)
  {
    if (state == 2)
    {
      try
      {
        SocketUtil.setSendBufferSize(socket, value);
      }
      catch (SocketException se)
      {
        throw new NetException(se);
      }
    }
    outBufferSize = value;
  }
}
public int getOutBufferSize()
{
  return outBufferSize;
}
public void setLocalHost(String value)
       throws NetException
{
  synchronized (lock)
  {
    if (state == 2)
    {
      throw new NetException(107, "Cannot change the LocalHost while control is Active.");
    }
    localHost = (value == null) ? "" : value;
  }
}
/**
 * While active this reports the socket's bound address rather than the stored LocalHost setting.
 */
public String getLocalHost()
{
  synchronized (lock)
  {
    String out;
    if (state == 2)
    {
      out = socket.getLocalAddress().getHostAddress();
    }
    else
    {
      out = localHost;
    }
    return out;
  }
}
public void setLocalPort(int value)
       throws NetException
{
  synchronized (lock)
  {
    if (state == 2)
    {
      throw new NetException(106, "Cannot change the LocalPort while control is Active.");
    }
    localPort = value;
  }
}
/**
 * While active this reports the socket's bound port rather than the stored LocalPort setting.
 */
public int getLocalPort()
{
  synchronized (lock)
  {
    int out;
    if (state == 2)
    {
      out = socket.getLocalPort();
    }
    else
    {
      out = localPort;
    }
    return out;
  }
}
/**
 * With UseConnected the socket is tied to its peer, so a change while active throws 114. Otherwise
 * the packet is re-addressed at once and later sends go to the new host. A name that fails to
 * resolve throws and keeps the old host.
 */
public void setRemoteHost(String value)
       throws NetException
{
  synchronized (lock)
  {
    String newHost = (value == null) ? "" : value;
    if (state == 2)
    {
      if (useConnected)
      {
        throw new NetException(114, "Cannot change the RemoteHost when control is Active.");
      }
      try
      {
        packet.setAddress(InetAddress.getByName(newHost));
      }
      catch (UnknownHostException uhe)
      {
        throw new NetException(uhe);
      }
    }
    remoteHost = newHost;
  }
}
public String getRemoteHost()
{
  return remoteHost;
}
/**
 * Follows the setRemoteHost rule: refused while active and connected (115), otherwise applied to
 * the packet immediately.
 */
public void setRemotePort(int value)
       throws NetException
{
  synchronized (lock)
  {
    if (state == 2)
    {
      if (useConnected)
      {
        throw new NetException(115, "You cannot change the RemotePort when control is Active.");
      }
      packet.setPort(value);
    }
    remotePort = value;
  }
}
public int getRemotePort()
{
  return remotePort;
}
/**
 * Called from ReceiveThread with the lock held, so other threads using the control wait until the
 * listener returns.
 */
public void deliverData(byte[] data, String host, int port)
{
  if (listener != null) listener.fireDataIn(data, host, port);
  
}
@Override
public void fireError(int errorCode, String errorDesc)
{
  if (listener != null) listener.fireError(errorCode, errorDesc);
}
/**
 * Reads datagrams until requestStop, copying each into its own array and delivering it with the
 * sender's address and port.
 */
class ReceiveThread extends Thread
{
  
  private boolean running = true;
  /**
   * Clears the flag and wakes the thread if it is waiting for data-in to be re-enabled. A blocked
   * receive is ended by close closing the socket.
   */
  void requestStop()
  {
    running = false;
    NetUtil.notifyWaiters(lock);
  }
  @Override
  public void run()
  {
    int bufsz;
    DatagramPacket recvPkt;
    DatagramSocket sock;
    // The buffer size and socket are captured under the lock, and run exits at once if it was
    // stopped before it began.
    synchronized (lock)
    {
      if (!running)
      {
        return;
      }
      bufsz = inBufferSize;
      recvPkt = new DatagramPacket(new byte[inBufferSize], inBufferSize);
      sock = socket;
    }
    while (true)
    {
      try
      {
        synchronized (lock)
        {
          // A smaller InBufferSize only shortens the usable length of the current array, while a
          // larger one allocates a new array and becomes bufsz. For example, with bufsz 2048 and
          // InBufferSize 512 the array is kept but datagrams are capped at 512 bytes.
          if (inBufferSize < bufsz)
          {
            recvPkt.setLength(inBufferSize);
          }
          else if (inBufferSize > bufsz)
          {
            recvPkt.setData(new byte[inBufferSize]);
            bufsz = inBufferSize;
          }
        }
        sock.receive(recvPkt);
        // receive sets the packet length to the datagram's size, so exactly that many bytes are
        // copied out and the shared array can be reused.
        byte[] recvData = new byte[recvPkt.getLength()];
        System.arraycopy(recvPkt.getData(), 0, recvData, 0, recvData.length);
        noteActivity(recvData.length);
        // Restores the full length, which receive shrank to the last datagram's size.
        recvPkt.setLength(bufsz);
        synchronized (lock)
        {
          // While data-in is disabled, the thread holds the datagram and polls every 100 ms. If it
          // is stopped meanwhile, the held datagram is still delivered before the thread returns.
          while (running)
          {
            if (!dataInEnabled)
            {
              try
              {
                lock.wait(100);
              }
              catch (InterruptedException ie) {}
            }
            else
              break;
          }
          deliverData(recvData, recvPkt.getAddress().getHostAddress(), recvPkt.getPort());
          if (!running) 
            return;
        }
      }
      catch (InterruptedIOException iioe) { }
      catch (IOException ioe)
      {
        synchronized (lock)
        {
          // An I/O error after requestStop is the normal way out, typically the socket closed by
          // close, so it is not reported.
          if (!running) 
            return;
          NetException nioe = new NetException(ioe);
          // Other failures are reported to the listener and the loop keeps reading.
          fireError(nioe.getCode(), nioe.getMessage());
          // With KeepSocketActive, a socket-closed error rebuilds the socket from the current
          // settings and the loop continues on the new one. If rebuilding fails, that error is
          // dropped and the loop goes on with the socket it had.
          if (isSocketClosedError(nioe))
          {
            try
            {
              configureSocket();
              sock = socket;
            }
            catch (IOException ie) {}
          }
        }
      }
    }
  }
  /**
   * Matches only error code 700 with the exact socket-closed message, ignoring case, and only when
   * KeepSocketActive is set.
   */
  private boolean isSocketClosedError(NetException nioe)
  {
    return keepSocketActive && nioe.getCode() == 700 && nioe.getMessage().equalsIgnoreCase("System error: socket closed");
    
  }
  
}
/**
 * Runs the base reset and then deactivates, discarding any NetException from deactivation.
 */
@Override
void reset()
{
  synchronized (lock)
  {
    super.reset();
    try
    {
      setActive(false);
    }
    catch (NetException nioe) {}
  }
}
// Subclasses clear the results of their last action here.
void resetResults()
{
}
/**
 * Blocks the caller on the shared lock for up to millis through NetUtil.waitFor.
 */
void waitMillis(int millis)
{
  synchronized (lock)
  {
    NetUtil.waitFor(lock, millis);
  }
}
}
