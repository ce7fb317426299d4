/*
 * Base for a listening server socket. setListening(true) creates a ServerSocket and binds it to
 * the configured local host and port, or to the next usable port from a port range, then starts a
 * thread running acceptLoop and pumps processEvents until that thread sets listening. acceptLoop
 * passes each accepted socket to the subclass under the shared lock and closes it unless
 * acceptSocket keeps it. stopServer clears listening and closes the server socket so the blocked
 * accept fails and the loop ends, which clears serverSocket and then listenerThread. LocalHost and
 * LocalPort can't change while listening, and during that time their getters report the bound
 * socket instead of the settings.
 */
package AllaRa;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

abstract class TcpListener extends SocksControl 
{
	public Thread listenerThread;
	private ServerSocket serverSocket;
	/**
	 * false turns on SO_REUSEADDR for the server socket.
	 */
	protected boolean bindExclusively;
	/**
	 * Backlog passed to bind when positive; 0 binds without a backlog argument.
	 */
	protected int maxConnections;
	/**
	 * Set true by acceptLoop on the listener thread and false by stopServer; setListening waits
	 * for it to become true.
	 */
	protected boolean listening;
	protected boolean useDefaultHost;
	protected boolean allowUnbound;
	private String portRange;
	/**
	 * Last port used from portRange, or -1 to start from the range's first port.
	 */
	private int portCursor;

	TcpListener(Object lock)
	{
		this(null, lock);
	}

	TcpListener(Object controller, Object lock)
	{
		super(controller, lock);

		this.listenerThread = null;
		this.serverSocket = null;
		this.bindExclusively = true;
		this.maxConnections = 0;
		this.listening = false;
		this.useDefaultHost = false;
		this.allowUnbound = false;
		this.portRange = "";
		this.portCursor = -1;
	}

	@Override
	protected String property(NameValueParam prop)
	{
		String result = "";
		// With no value the current setting is returned as text; with a value it is stored and an
		// empty string is returned.
		if (prop.nameEquals("BindExclusively"))
		{
			if (prop.isNoValue())
				result = result + isBindExclusively();
			else
				setBindExclusively(prop.getBoolean());
		}
		else
			result = super.property(prop);
		return result;
	}

	@Override
	public void setLocalPort(int port)
			throws NetException
	{
		synchronized (this.lock)
		{
			if (this.listening)
				throw new NetException(106, "Cannot change LocalPort when Listening is true.");
			super.setLocalPort(port);
		}
	}

	@Override
	public int getLocalPort()
	{
		synchronized (this.lock)
		{
			if (this.listening)
				return NetUtil.serverSocketPort(this.serverSocket);
			return super.getLocalPort();
		}
	}

	@Override
	public void setLocalHost(String host)
			throws NetException
	{
		synchronized (this.lock)
		{
			if (this.listening)
				throw new NetException(107, "Cannot change LocalHost when Listening is true.");
			this.localHost = host;
			this.socket.setLocalHost(StringUtil.normalizeHost(host));
		}
	}

	@Override
	public String getLocalHost()
	{
		synchronized (this.lock)
		{
			String result;
			// Order of precedence: the bound address while listening, then the configured host,
			// then the default host if useDefaultHost is set, else empty.
			if (this.listening)
				result = NetUtil.serverSocketAddress(this.serverSocket);
			else if ((this.localHost != null) && (this.localHost.length() > 0))
				result = this.localHost;
			else if (this.useDefaultHost)
				result = getDefaultHost();
			else
				result = "";
			return result;
		}
	}

	protected String getDefaultHost()
	{
		return NetUtil.localHostName();
	}

	public void setConnectionBacklog(int max)
			throws NetException
	{
		this.maxConnections = (max <= 0 ? 0 : max);
	}

	public int getConnectionBacklog()
	{
		return this.maxConnections;
	}

	public void setBindExclusively(boolean bindExclusively)
			throws NetException
	{
		this.bindExclusively = bindExclusively;
	}

	public boolean isBindExclusively()
	{
		return this.bindExclusively;
	}

	public String getPortRange()
	{
		return this.portRange;
	}

	public void setPortRange(String portRange)
	{
		// Resetting the cursor makes the next listen start again from the first port of the new
		// range.
		this.portCursor = -1;
		this.portRange = (portRange == null ? "" : portRange);
	}

	public boolean isListening()
	{
		return this.listening;
	}

	public void setListening(boolean listening)
			throws NetException
	{
		if (listening)
		{
			// Listening again first shuts the current server down, so the new settings take
			// effect.
			if (this.listening)
				stopListening();
			applySslMode();
			if (this.sslEnabled)
			{
				// SSL mode 1 needs a server certificate before any socket is created.
				if ((getSslMode() == 1) && (getServerCertificate() == null))
					throw new NetException(282, "A valid certificate is required before the server can be activated.");
			}
			String localHost = getLocalHost();
			int localPort = getLocalPort();
			Exception originalException = null;
			try
			{
				this.serverSocket = new ServerSocket();
			}
			catch (Exception e)
			{
				this.serverSocket = null;
				originalException = e;
			}
			try
			{
				// A second attempt runs only when the first failed, no local host is set and
				// allowUnbound is true; if it fails too, its exception replaces the first one in
				// the message.
				if ((this.serverSocket == null) && ((localHost == null) || (localHost.length() == 0)) && (this.allowUnbound))
					this.serverSocket = new ServerSocket();
			}
			catch (Exception e)
			{
				this.serverSocket = null;
				originalException = e;
			}
			if (this.serverSocket == null)
			{
				String desc = originalException != null ? "Could not create server socket: " + NetException.messageOf(originalException) : new StringBuilder().append("Could not create server socket").append(".").toString();

				throw new NetException(0, desc);
			}
			try
			{
				// Exclusive binding turns address reuse off; timeout 0 makes accept block until a
				// connection arrives or the socket is closed.
				this.serverSocket.setReuseAddress(!this.bindExclusively);
				this.serverSocket.setSoTimeout(0);
			}
			catch (Exception ex)
			{
				this.serverSocket = null;
				String desc = "Could not configure server socket: " + NetException.messageOf(ex);
				throw new NetException(0, desc);
			}
			if ((this.portRange != null) && (this.portRange.length() > 0))
			{
				// A cursor of -1 starts at the range's first port; otherwise the port bound by the
				// previous listen is tried first.
				if (this.portCursor == -1)
					this.portCursor = findNextPort(this.portRange, this.portCursor);
				localPort = this.portCursor;
			}
			while (true)
			{
				try
				{
					InetSocketAddress socketAddr;
					if ((localHost == null) || (localHost.length() == 0))
						socketAddr = new InetSocketAddress(localPort);
					else
						socketAddr = new InetSocketAddress(localHost, localPort);

					if (this.maxConnections > 0)
						this.serverSocket.bind(socketAddr, this.maxConnections);
					else
						this.serverSocket.bind(socketAddr);
					// Remembering the bound port lets the next listen start from it.
					this.portCursor = localPort;
				}
				catch (Exception ex)
				{
					int resultCode = NetException.codeOf(ex);
					String desc = "Could not bind server socket: " + NetException.messageOf(ex);
					// with a port range, retry on the next port in the range
					if ((this.portRange != null) && (this.portRange.length() > 0))
					{
						// Each failed port is reported through fireError and the next port in the
						// range is tried. Once the range is used up the cursor is -1 and the last
						// bind error is thrown.
						localPort = findNextPort(this.portRange, this.portCursor);
						this.portCursor = localPort;
						if (localPort != -1)
						{
							fireError(resultCode, desc);
							continue;
						}
					}
					this.serverSocket = null;
					throw new NetException(resultCode, desc);
				}
				break;
			}
			try
			{
				this.listenerThread =
						new Thread()
						{
							@Override
							public void run()
							{
								TcpListener.this.acceptLoop();
							}
						};
				this.listenerThread.start();
				// The listener thread sets listening at the start of acceptLoop, and events are
				// pumped here until then. A NetException while waiting stops the server before it
				// is rethrown.
				while (!this.listening)
					processEvents();
			}
			catch (NetException ex)
			{
				stopListening();
				throw ex;
			}
		}
		else if (this.listening)
		{
			stopListening();
		}
	}

	// returns the first port in the comma separated list of ports and ranges that lies above lastPort, or -1
	private static int findNextPort(String portRange, int lastPort)
	{
		// Example with "8000-8002,9000": lastPort -1 gives 8000, 8000 gives 8001, 8002 gives 9000,
		// and 9000 gives -1. Entries are checked in written order, so once a higher entry's port
		// has been returned, a lower entry written after it is never reached; entries that fail to
		// parse are skipped.
		int result = -1;

		String[] ranges = StringUtil.split( portRange, ",", true);
		for (int i = 0; i < ranges.length; i++)
		{
			if (ranges[i].length() == 0)
				continue;
			String[] minMax = StringUtil.split(ranges[i], "-", true);
			try
			{
				int minPort = 0;

				if (minMax.length > 0)
				{
					minPort = Integer.parseInt(minMax[0]);
					if (minPort > lastPort)
					{
						result = minPort;
						break;
					}
				}
				if ((minMax.length > 1) && (lastPort < Integer.parseInt(minMax[1])))
				{
					result = lastPort + 1;
					break;
				}
			}
			catch (Exception e)
			{
				continue;
			}
		}
		return result;
	}

	protected void stopListening()
	{
		stopServer(true);
	}

	/**
	 * With blocking set, events are pumped until acceptLoop has finished and cleared
	 * listenerThread.
	 */
	protected void stopServer(boolean blocking)
	{
		synchronized (this.lock)
		{
			if (this.listening)
			{
				this.listening = false;
				if (this.serverSocket != null)
				{
					try
					{
						// Closing the socket is what wakes the accept call blocked in acceptLoop.
						this.serverSocket.close();
					}
					catch (IOException e)
					{
					}
				}
				NetUtil.notifyWaiters(this.lock);
				if (blocking)
					while (this.listenerThread != null)
						processEvents();
			}
		}
	}

	protected void acceptLoop()
	{
		// Setting this releases the wait in setListening.
		this.listening = true;
		while (this.listening)
		{
			synchronized(this.lock) {
				// Checked again under the lock because stopServer may clear the flag from another
				// thread.
				if (!this.listening)
					break;
			}
			try
			{
				// Blocks until a connection arrives; when stopServer closes the socket this throws
				// an IOException, which is ignored so that the loop condition can end the loop.
				Socket socket = this.serverSocket.accept();
				synchronized(this.lock) {
					// When the subclass reports no free slot, an error event is raised and the
					// connection is closed at once.
					boolean bindAllowed = canAcceptConnection();
					if (!bindAllowed)
					{
						fireError(0, "Out of connection slots.");
						try {
							socket.close();
						}
						catch (Exception e) {
						}
					}
					else
					{
						try
						{
							// true means the subclass now owns the socket, so it is not closed
							// here; false falls through to closing it.
							if (acceptSocket(socket))
								continue;
						}
						catch (Exception ex)
						{
							// A failed handoff closes the socket, reports the error and passes the
							// exception to handleException, then goes on accepting.
							try {
								socket.close();
							}
							catch (Exception e)
							{
							}
							fireError(0, "Listening error: " + NetException.messageOf(ex));
							handleException(ex);
							continue;
						}
						try
						{
							socket.close();
						}
						catch (Exception e) {
						}
					}
				}
			}
			catch (SocketTimeoutException e)
			{
			}
			catch (IOException e)
			{
			}
			catch (Exception ex)
			{
				fireError(0, NetException.messageOf(ex));
			}
		}
		synchronized (this.lock)
		{
			this.serverSocket = null;
			NetUtil.notifyWaiters(this.lock);
		}
		// Cleared last, after the socket is dropped and waiters are notified, because a blocking
		// stopServer waits for this to become null.
		this.listenerThread = null;
	}

	/**
	 * Returns true to take ownership of the accepted socket; false lets acceptLoop close it.
	 */
	protected abstract boolean acceptSocket(Socket paramSocket);

	/**
	 * Called under the lock for each accepted socket; false rejects that socket with an error
	 * event.
	 */
	protected abstract boolean canAcceptConnection();
}
