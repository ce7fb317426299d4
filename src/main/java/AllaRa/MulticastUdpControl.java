package AllaRa;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class MulticastUdpControl extends AdapterBase
{
	/**
	 * State 1 means idle and 2 means active; every getter and setter branches on this value under
	 * the lock.
	 */
	private int state = 1;  // idle
	private MulticastSocket socket = null;
	private DatagramPacket packet = null;
	private ReceiveThread receiver = null;

	// initial property values:
	private String multicastGroup = "";
	private String remoteHost = "";
	private int remotePort = 0;
	private String localHostName = "";
	private String interfaceAddress = "";
	private int localPort = 0;
	private int inBufferSize = 2048;
	private int outBufferSize = 2048;
	private boolean receiveEnabled = true;
	private int timeToLive = 7;
	private int packetSize = 2048;
	private boolean shareLocalPort = false;

	private DataEventListener listener = null;

	private boolean loopbackEnabled = true;

	public MulticastUdpControl(Object listener, Object creator) {
		super(creator);
		if (listener instanceof DataEventListener) {
			this.listener = (DataEventListener) listener;
		}
	}

	@Override
	protected String property(NameValueParam nvp) throws NetException
	{
		String result = "";

		if (nvp.nameEquals("QOSFlags")) {
			if (!nvp.isNoValue()) {
				setQosFlags(nvp.getInt());
			}
			else {
				result = "" + getQosFlags();
			}
		}
		else if (nvp.nameEquals("ShareLocalPort")) {
			if (!nvp.isNoValue()) {
				setShareLocalPort(nvp.getBoolean());
			}
			else {
				result = "" + isShareLocalPort();
			}
		}
		else if (nvp.nameEquals("InBufferSize")) {
			if (!nvp.isNoValue()) {
				setInBufferSize(nvp.getInt());
			}
			else {
				result = "" + getInBufferSize();
			}
		}
		else if (nvp.nameEquals("OutBufferSize")) {
			if (!nvp.isNoValue()) {
				setOutBufferSize(nvp.getInt());
			}
			else {
				result = "" + getOutBufferSize();
			}
		}
		else if (nvp.nameEquals("SocketHandle")) {
			if (!nvp.isNoValue()) {
				setSocket((Object) nvp.getValue());
			}
			else {
				result = "" + getSocket();
			}
		}
		else {
			result = super.property(nvp);
		}
		return result;
	}

	public void setSocket(Object o) throws NetException
	{
		// Throws ClassCastException rather than NetException if the object is not a
		// MulticastSocket.
		socket = (MulticastSocket) o;
	}

	public Object getSocket() { return (Object) socket; }

	public void sendBytes(byte[] b) throws NetException
	{
		sendData(b);
	}

	public int getQosFlags() { return 0; }

	public void setQosFlags(int n) throws NetException
	{
		throw new NetException(702, "SetQOSFlags not yet implemented.");
	}

	/**
	 * Sets the 'active' state, which turns the control on or off.
	 */
	public void setActive(boolean active) throws NetException
	{
		synchronized(lock)
		{
			if (active)
			{
				if (state == 2)
				{
					throw new NetException(104, "Control is already Active.");
				}
				startControl();
			}
			else
			{
    			if (state == 2)
				{
					// Ends the receive loop before the socket is closed, so the thread sees the
					// finished flag rather than reporting the close as an error.
					receiver.finish();
					stopControl();
				}
			}
		}
	}

	public boolean isActive() { synchronized(lock) { return state == 2; } }
	
	void startControl() throws NetException
	{
		try
		{
			InetAddress iaddr = null;
			if (interfaceAddress.length() == 0)
			{
				iaddr = null;
			}
			else
			{
				iaddr = InetAddress.getByName(interfaceAddress);
			}
			InetAddress remoteAddr = InetAddress.getByName(remoteHost);

			socket = SocketUtil.createMulticastSocket(iaddr, localPort, shareLocalPort);
			// Reads back the reuse option actually applied, so the property reflects what the
			// platform accepted.
			shareLocalPort = SocketUtil.getReuseAddress((DatagramSocket) socket);

			// Without an explicit interface, the local host's address is used for outgoing
			// multicast.
			socket.setInterface(iaddr == null ? InetAddress.getLocalHost() : iaddr);
			// Receive blocks at most 100 ms, so the reader thread regularly rechecks whether it
			// has been finished.
			socket.setSoTimeout(100); // 100 millisecond timeout so that we can cancel the reader.
			SocketUtil.setTimeToLive(socket, timeToLive);
			SocketUtil.setSendBufferSize(socket, outBufferSize);
			SocketUtil.setReceiveBufferSize((DatagramSocket) socket, inBufferSize);
			if (getJavaVersion() >= 4)
			{
				// The socket flag means "loopback disabled", so it is inverted on the way in and
				// read back on the way out.
				socket.setLoopbackMode(!loopbackEnabled);
				loopbackEnabled = socket.getLoopbackMode() == false;
			}

			// The one-byte buffer is a placeholder; each send replaces the data, and address and
			// port come from the properties.
			packet = new DatagramPacket(new byte[1], 1, remoteAddr, remotePort);
			receiver = new ReceiveThread();
			// Pausing before start means no datagram is delivered while receiving is disabled.
			if (!receiveEnabled)
			{
				receiver.pause();
			}
			receiver.start();
			// Set last, so a failure partway through leaves the control idle after the catch
			// closes the socket.
			state = 2;
		}
		catch (IOException iox)
		{
			// Closes a socket that was already created so a failed start leaks nothing.
			stopControl();
			throw new NetException(iox);
		}
	}

	void stopControl()
	{
		state = 1;
		if (socket != null)
		{
			socket.close();
		}
		socket = null;
		packet = null;
	}

	/**
	 * Set to true to begin receiving data from the broadcaster, or false to stop receiving data.
	 */
	public void setReceiveEnabled(boolean b)
	{
		synchronized(lock)
		{
			if (state == 2)
			{
				// Only a real change in the flag touches the thread, so repeated calls do not
				// pause or notify twice.
				if (b && !receiveEnabled)
				{
					receiver.unpause();
				}
				else if (!b && receiveEnabled)
				{
					receiver.pause();
				}
			}
			receiveEnabled = b;
		}
	}

	/**
	 * Indicates whether the object is receiving data from the broadcaster.
	 */
	public boolean isReceiveEnabled() { return receiveEnabled; }

	/**
	 * <p>Gets the maximum allowed packet size when reading.</p>
	 */
	public int getPacketSize()
	{
		synchronized(lock)
		{
			return packetSize;
		}
	}

	/**
	 * <p>Sends len bytes of b, starting at off, to the host and port specified in RemoteHost and RemotePort. The data
	 * will be transmitted in one block.</p>
	 */
	public void sendRange(byte[] b, int off, int len) throws NetException
	{
		// Null or zero-length data is silently ignored, even when the control is not active.
		if (b == null || len == 0)
		{
			return;
		}

		synchronized(lock)
		{
			if (state != 2)
			{
				throw new NetException(109, "Control must be Active for this operation.");
			}
			// The shared packet is reused for every send, so filling and sending must stay inside
			// the lock.
			SocketUtil.setPacketData(packet, b, off, len);
			noteActivity(len);
			try
			{
				socket.send(packet);
			}
			catch (IOException iox)
			{
				throw new NetException(iox);
			}
		}
	}

	public void sendData(byte[] b) throws NetException
	{
		if (b == null || b.length == 0)
		{
			return;
		}
		sendRange(b, 0, b.length);
	}

	/**
	 * Sets the number of times a multicast packet can be re-transmitted before it is 'dropped' or destroyed.
	 */
	public void setTimeToLive(int n) throws NetException
	{
		synchronized(lock)
		{
			if (state == 2)
			{
				try
				{
					SocketUtil.setTimeToLive(socket, n);
				}
				catch (IOException iox)
				{
					throw new NetException(iox);
				}
			}
			timeToLive = n;
		}
	}

	/**
	 * Gets the number of times a multicast packet can be re-transmitted before it is 'dropped' or destroyed.
	 */
	public int getTimeToLive()
	{
		synchronized(lock)
		{
			if (state == 2)
			{
				try
				{
					// While active the socket's own value is returned; on failure it falls back to
					// the stored value.
					return SocketUtil.getTimeToLive(socket);
				}
				catch (IOException iox)
				{
				}
			}
			return timeToLive;
		}
	}

	public void setInBufferSize(int n) throws NetException
	{
		synchronized(lock)
		{
			if (state == 2)
			{
				try
				{
					SocketUtil.setReceiveBufferSize((DatagramSocket) socket, n);
				}
				catch (SocketException x)
				{
					throw new NetException(x);
				}
			}
			inBufferSize = n;
		}
	}

	public int getInBufferSize()
	{
		synchronized(lock)
		{
			return inBufferSize;
		}
	}

	public void setOutBufferSize(int n) throws NetException
	{
		synchronized(lock)
		{
			if (state == 2)
			{
				try
				{
					SocketUtil.setSendBufferSize(socket, n);
				}
				catch (SocketException x)
				{
					throw new NetException(x);
				}
			}
			outBufferSize = n;
		}
	}

	public int getOutBufferSize()
	{
		synchronized(lock)
		{
			return outBufferSize;
		}
	}

	/**
	 * Joins or leaves a multicast group.
	 *
	 * <p>The value is a group address or host name, optionally prefixed with "+" to join. To leave a multicast group
	 * to which you have been connected, prepend the multicast address with "-". For example:
	 * <nobr><i>-227.0.0.1</i></nobr>.</p>
	 */
	public void setMulticastGroup(String s) throws NetException
	{
		synchronized(lock)
		{
			if (state != 2)
			{
				throw new NetException(109, "Control must be Active for this operation.");
			}

			if (s == null || s.length() == 0)
			{
				return;
			}

			int op = 1; // add
			int offset = 0;
			if (s.charAt(0) == '-')
			{
				op = 2; // drop
				offset = 1;
			}
			else if (s.charAt(0) == '+')
			{
				offset = 1;
			}

			String mcast = s.substring(offset);
			try
			{
				if (op == 1)
				{
					socket.joinGroup(InetAddress.getByName(mcast));
				}
				else
				{
					socket.leaveGroup(InetAddress.getByName(mcast));
				}
			}
			catch (IOException iox)
			{
				throw new NetException(iox);
			}
			// Recorded only after the join or leave succeeded.
			multicastGroup = mcast;
		}
	}

	/**
	 * Returns the group most recently joined or left through setMulticastGroup(), without its prefix.
	 */
	public String getMulticastGroup() { return multicastGroup; }

	/**
	 * Provides explicit control over the local interface used for communication.
	 */
	public void setInterfaceAddress(String s) throws NetException
	{
		synchronized(lock)
		{
			if (s == null)
			{
				s = "";
			}

			if (state == 2)
			{
				// While active an empty value changes nothing on the socket, yet is still stored
				// for the next start.
				if (s.length() > 0)
				{
					try
					{
						socket.setInterface(InetAddress.getByName(s));
					}
					catch (IOException iox)
					{
						throw new NetException(iox);
					}
				}
			}

			interfaceAddress = s;
		}
	}

	/**
	 * Returns the socket's interface address while active, otherwise the value assigned to setInterfaceAddress().
	 */
	public String getInterfaceAddress()
	{
		synchronized(lock)
		{
			String s = "";
			if (state == 2)
			{
				try
				{
					s = socket.getInterface().getHostAddress();
				}
				catch (IOException iox)
				{
					s = "";
				}
			}
			else
			{
				s = interfaceAddress;
			}
			return s;
		}
	}

	public void setLocalHostName(String aLocalHostName)
	{
		synchronized(lock)
		{
			localHostName = aLocalHostName;
		}
	}

	public String getLocalHostName()
	{
		return localHostName;
	}

	/**
	 * Returns the socket's local address while active, otherwise the address of the local host.
	 */
	public String getLocalAddress()
	{
		synchronized(lock)
		{
			String s = "";
			if (state == 2)
			{
				s = socket.getLocalAddress().getHostAddress();
			}
			else
			{
				try
				{
					s = InetAddress.getLocalHost().getHostAddress();
				}
				catch (UnknownHostException x)
				{
					s = "";
				}
			}
			return s;
		}
	}

	/**
	 * Not supported; always throws.
	 */
	public void setLocalHost(String s) throws NetException
	{
		throw new NetException(702, "SetLocalHost not yet implemented.");
	}

	/**
	 * The loopback mode for multicast sockets.
	 */
	public boolean isLoopbackEnabled()
	{
		// Loopback control needs Java version 4 or later; below that it always reports false.
		if (getJavaVersion() < 4)
		{
			return false;
		}
		return loopbackEnabled;
	}

	public void setLoopbackEnabled(boolean b) throws NetException
	{
		if (getJavaVersion() < 4)
		{
			throw new NetException(702, "SetLoopback not yet implemented.");
		}
		try
		{
			// When inactive the value is only stored and applied on the next start.
			if (state == 2)
			{
				socket.setLoopbackMode(!b);
				loopbackEnabled = socket.getLoopbackMode() == false;
			}
			else
			{
				loopbackEnabled = b;
			}
		}
		catch (SocketException x)
		{
			throw new NetException(x);
		}
	}

	public boolean isShareLocalPort() { return shareLocalPort; }

	/**
	 * <p>Enables or disables port sharing on the local endpoint. Cannot be changed while the control is active.</p>
	 */
	public void setShareLocalPort(boolean b) throws NetException
	{
		synchronized(lock)
		{
			if (state == 2)
			{
				throw new NetException(113, "Cannot change ShareLocalPort option while the control is Active.");
			}
			shareLocalPort = b;
		}
	}

	/**
	 * Sets the local port that binds to the control. Cannot be changed while the control is active.
	 */
	public void setLocalPort(int n) throws NetException
	{
		synchronized(lock)
		{
			if (state == 2)
			{
				throw new NetException(106, "Cannot change the LocalPort while control is Active.");
			}
			localPort = n;
		}
	}

	public int getLocalPort()
	{
		synchronized(lock)
		{
			if (state == 2)
			{
				return socket.getLocalPort();
			}
			else
			{
				return localPort;
			}
		}
	}

	/**
	 * Specifies the remote host to send and receive data to and from.
	 */
	public void setRemoteHost(String s) throws NetException
	{
		synchronized(lock)
		{
			if (s == null)
			{
				s = "";
			}

			try
			{
				if (state == 2)
				{
					// Resolution failure leaves both the packet and the stored host unchanged.
					packet.setAddress(InetAddress.getByName(s));
				}
			}
			catch (UnknownHostException x)
			{
				throw new NetException(x);
			}
			remoteHost = s;
		}
	}

	/**
	 * Returns the most recent value assigned to setRemoteHost().
	 */
	public String getRemoteHost() { return remoteHost; }

	/**
	 * Specifies the remote port to send and receive data to and from.
	 */
	public void setRemotePort(int n) throws NetException
	{
		synchronized(lock)
		{
			if (state == 2)
			{
				packet.setPort(n);
			}
			remotePort = n;
		}
	}

	/**
	 * Returns the most recent value assigned to setRemotePort().
	 */
	public int getRemotePort() { return remotePort; }

	public void fireDataIn(byte[] data, String senderIP, int senderPort)
	{
		if (listener != null)
		{
			listener.fireDataIn(data, senderIP, senderPort);
		}
	}

	@Override
	public void fireError(int code, String descr)
	{
		if (listener != null)
		{
			listener.fireError(code, descr);
		}
	}

	@Override
	void reset()
	{
		synchronized(lock)
		{
			super.reset();
			try
			{
				// Runs under the same lock as the base reset so no setter interleaves.
				setActive(false);
			}
			catch (NetException x)
			{
			}
		}
	}

	class ReceiveThread extends Thread
	{
		/**
		 * Separate from the control's state: 1 running, 2 finished, 3 paused.
		 */
		private int state = 1; // running
		private MulticastSocket socket = null;
		private int maxPacketSize = 0;
		private DatagramPacket packet = null;

		public ReceiveThread()
		{
			// Captures the socket at construction, so the thread must be created after the socket.
			socket = MulticastUdpControl.this.socket;
			maxPacketSize = getPacketSize();
			packet = new DatagramPacket(new byte[maxPacketSize], maxPacketSize);
		}

		void finish()
		{
			state = 2; // finished
			// notify needs the caller to hold the lock; setActive and setReceiveEnabled call this
			// inside it.
			lock.notify();
		}

		void pause()
		{
			state = 3; // paused
		}

		void unpause()
		{
			state = 1; // running
			lock.notify();
		}

		private void deliverPacket()
		{
			int len = packet.getLength();
			byte[] data = new byte[len];
			System.arraycopy(packet.getData(), 0, data, 0, len);
			// Received bytes are counted even when the packet is later dropped because of a
			// finish.
			noteActivity(len);

			synchronized(lock)
			{
				// Blocks delivery while paused; a finish during the wait drops the packet.
				while (state == 3)
				{
					try { lock.wait(); } catch (InterruptedException x) { }
				}
				if (state == 1)
				{
					fireDataIn(data, packet.getAddress().getHostAddress(), packet.getPort());
				}
			}
		}

		public void run()
		{
			boolean delivered = false;
			while (state != 2)
			{
				if (delivered)
				{
					deliverPacket();
					// The length must be reset to full capacity, or the next receive would be cut
					// to the last packet's size.
					packet.setLength(maxPacketSize);
					delivered = false;
				}
				try
				{
					socket.receive(packet);
					delivered = true;
					continue;
				}
				catch (InterruptedIOException time)
				{
					// just fall through and check the flag again
					continue;
				}
				catch (IOException iox)
				{
					synchronized(lock)
					{
						// An error after finish is the expected result of closing the socket, so
						// the loop just exits.
						if (state != 2)
						{
							NetException nx = new NetException(iox);
							MulticastUdpControl.this.reportError(nx);
							continue;
						}
					}
				}
				break;
			}
		}
	}
}
