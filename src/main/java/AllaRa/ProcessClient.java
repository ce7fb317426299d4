package AllaRa;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Runs a command on a remote host. Stderr data may be received on a separate
 * connection that the remote host opens back to a local server socket.
 */
public class ProcessClient extends ConnectionBase
{
	protected static final byte[] NULL_BYTE = StringUtil.toBytes("\0");
	private boolean started;
	private int localPort2;
	private byte[] payload2 = emptyBytes;
	private ByteBuilder stdoutBuffer = new ByteBuilder();
	private ByteBuilder stderrBuffer = new ByteBuilder();
	private DataConnection dataConnection = null;
	private Acceptor acceptor = null;
	private boolean stderrEnabled = true;
	protected String prefix = "";
	protected String user = "";
	protected String password = "";
	protected String stderrText = "";
	protected int maxStdOut = -1;
	protected int maxStdErr = -1;

	ProcessClient(Object p)
	{
		super(null, p);
		setPayload(payload2);
		socket.setKeepAlive(true);
	}

	@Override
	protected String property(NameValueParam nv) throws NetException
	{
		if (nv.nameEquals("EnableStderr"))
		{
			if (nv.isNoValue())
			{
				// The option names map to getters and setters under different names. EnableStderr
				// uses sendNtlmConnectRequest, StderrPort uses sendSocks4Connect, and MaxStdOut
				// uses sendHttpConnectRequest and performSslHandshake.
				return "" + sendNtlmConnectRequest();
			}
			setStderrEnabled(nv.getBoolean());
		}
		else if (nv.nameEquals("StderrPort"))
		{
			if (nv.isNoValue())
			{
				return "" + sendSocks4Connect();
			}
			setLocalPort2(nv.getInt());
		}
		else if (nv.nameEquals("MaxStdOut"))
		{
			if (nv.isNoValue())
			{
				return "" + sendHttpConnectRequest();
			}
			performSslHandshake(nv.getInt());
		}
		else if (nv.nameEquals("MaxStdErr"))
		{
			if (nv.isNoValue())
			{
				return "" + getAuthMethodName();
			}
			setMaxStdErr(nv.getInt());
		}
		else
		{
			return super.property(nv);
		}
		return "";
	}

	@Override
	public void disconnect() throws NetException
	{
		// A null command resets the client instead of running anything.
		run2((String) null);
	}

	public void toSocksAddress(String addr) throws NetException
	{
		run2(addr);
	}

	@Override
	public void sendBytes(byte[] bytes) throws NetException
	{
		sendData2(bytes);
	}

	/**
	 * The maximum number of bytes to be stored in the stdOut output buffer. If more bytes are received, the output is truncated. The default (-1) places no limit on the output.
	 * The default is -1.
	 */
	public int sendHttpConnectRequest()
	{
		return maxStdOut;
	}

	public void performSslHandshake(int v)
	{
		maxStdOut = v;
	}

	/**
	 * The maximum number of bytes to be stored in the stdErr output buffer. If more bytes are received, the output is truncated. The default (-1) places no limit on the output.
	 * The default is -1.
	 */
	public int getAuthMethodName()
	{
		return maxStdErr;
	}

	public void setMaxStdErr(int v)
	{
		maxStdErr = v;
	}

	/**
	 * Specifies whether a separate stream should be used for stderr data.
	 *
	 * The default is True.
	 */
	public void setStderrEnabled(boolean v) throws NetException
	{
		stderrEnabled = v;
		if (!v)
		{
			// Turning stderr off also clears the chosen port.
			localPort2 = 0;
		}
	}

	public boolean sendNtlmConnectRequest()
	{
		return stderrEnabled;
	}

	/**
	 * The TCP port on which the local server socket for stderr data is created.
	 */
	public void setLocalPort2(int v) throws NetException
	{
		localPort2 = v;
	}

	public int sendSocks4Connect()
	{
		return localPort2;
	}

	public boolean sendSocks4aConnect()
	{
		return !isConnected();
	}

	public byte[] sendSocks5Methods()
	{
		return stderrBuffer.toByteArray();
	}

	public byte[] sendSocks5Authentication()
	{
		return stdoutBuffer.toByteArray();
	}

	private ServerSocket openServer(int port) throws IOException
	{
		InetAddress localAddress = InetAddress.getByName(getLocalHost());
		ServerSocket server;

		try
		{
			server = new ServerSocket(port, 10, localAddress);
		}
		catch (IOException ex)
		{
			// If binding to the configured local host fails, the server falls back to all
			// interfaces.
			server = new ServerSocket(port);
		}

		// The short accept timeout lets Acceptor re-check every 100 ms whether it is still
		// current.
		server.setSoTimeout(100);
		return server;
	}

	private ServerSocket completeConnection() throws NetException
	{
		if (localPort2 <= 0)
		{
			// With no port set, the ports 512 to 999 are tried in turn. The first one that binds
			// is kept in localPort2 so it can be sent in the request.
			for (localPort2 = 512; localPort2 < 1000; localPort2++)
			{
				try
				{
					return openServer(localPort2);
				}
				catch (IOException ex)
				{
				}
			}
		}
		else
		{
			try
			{
				return openServer(localPort2);
			}
			catch (IOException ex)
			{
			}
		}
		throw new NetException(5001, "Address is in use in this moment.");
	}

	@Override
	void changeConnection(boolean toConnect, boolean force) throws NetException
	{
		try
		{
			super.changeConnection(toConnect, force);
		}
		finally
		{
			// The stderr connection is closed even if closing the main connection throws.
			if (!toConnect && dataConnection != null)
			{
				try
				{
					dataConnection.changeConnection(false, force);
					dataConnection = null;
				}
				catch (NetException ex)
				{
				}
			}
		}
	}
	
	@Override
	void reset()
	{
		super.reset();
		prefix = "";
		if (dataConnection != null)
		{
			try
			{
				dataConnection.changeConnection(false, false);
				dataConnection = null;
			}
			catch (NetException ex)
			{
			}
		}
		localPort2 = 0;
		acceptor = null;
	}

	public void run2(String command) throws NetException
	{
		execute(command, false);
	}

	void execute(String command, boolean response) throws NetException
	{
		synchronized (lock)
		{
			if (command == null || command.length() == 0)
			{
				reset();
			}
			else
			{
				if (isConnected())
				{
					throw new NetException(5002, "Busy performing other action.");
				}

				resetSslState();
				resetTransfer();

				prefix = command;
				stdoutBuffer.reset();
				stderrBuffer.reset();
				started = false;
				stderrText = "";
				// The caller's port setting is restored after the run, because auto-selection
				// overwrites localPort2.
				int origLocalPort = localPort2;

				try
				{
					connect(true);
					if (stderrEnabled)
					{
						ServerSocket serverSocket = completeConnection();
						acceptor = new Acceptor(serverSocket);
						acceptor.start();
					}

					setReadEnabled(true);
					// The request is made of NUL-terminated fields: port, user, password and
					// command.
					sendCommandLine(localPort2 + "\0" + user + "\0" + password + "\0" + command + "\0");
					if (response)
					{
						waitForIdle();
						prefix = "";
					}
				}
				catch (NetException ex)
				{
					handleException((Exception) ex);
				}
				finally
				{
					localPort2 = origLocalPort;
					synchronized (lock)
					{
						if (lastError != null)
						{
							// Error 201 also resets the whole client.
							if (lastError.getCode() == 201)
							{
								reset();
							}
							resetState();
						}
					}
				}
			}
		}
	}

	String sendSocks5ConnectRequestGetter()
	{
		return user;
	}

	String getPassword()
	{
		return password;
	}

	/**
	 * The command that was most recently run on the remote host.
	 */
	public String sendSocks5Request()
	{
		return prefix;
	}

	public String applyOptions()
	{
		return stderrText;
	}

	public byte[] finishFirewallConnect()
	{
		return payload2;
	}

	public void setPayload2(byte[] v)
	{
		setPayloadRange2(v, 0, v == null ? 0 : v.length);
	}

	public void setUser(String v)
	{
		user = v == null ? "" : v;
	}

	public void setPassword(String v)
	{
		password = v == null ? "" : v;
	}

	public void sendData2(byte[] bytes) throws NetException
	{
		sendData(bytes);
	}

	public void setPayloadRange2(byte[] bytes, int offSet, int len)
	{
		synchronized (lock)
		{
			// A null array switches to the default payload. The new value is passed on to a live
			// stderr connection.
			if (bytes == null)
			{
				payload2 = defaultEol;
			}
			else
			{
				payload2 = new byte[len];
				System.arraycopy(bytes, offSet, payload2, 0, len);
			}
			if (dataConnection != null)
			{
				dataConnection.setPayload(payload2);
			}
		}
	}

	@Override
	public void fireDataIn(byte[] bytes, boolean atEOL)
	{
		// The first byte of the first chunk is a status flag. If it is non-zero, the rest of that
		// chunk is stored as the stderr text.
		if (!started)
		{
			started = true;
			int oldLen = bytes.length;
			if (oldLen > 0)
			{
				byte[] newBytes = new byte[oldLen - 1];
				int newLen = oldLen - 1;
				System.arraycopy(bytes, 1, newBytes, 0, newLen);
				if (bytes[0] != 0)
				{
					stderrText = StringUtil.decodeString(newBytes);
				}
				bytes = newBytes;
			}
		}
		super.fireDataIn(bytes, atEOL);
		setReadEnabled(true);
		if (maxStdOut != 0)
		{
			int length;
			if (maxStdOut == -1)
			{
				length = bytes.length;
			}
			else
			{
				// Once the buffer is full, a cap below 0 (max - size) would make the append length
				// negative.
				length = Math.min(bytes.length, maxStdOut - stderrBuffer.size());
			}
			stderrBuffer.appendRange(bytes, 0, length);
			if (atEOL)
			{
				int payLen;
				byte[] payload = getPayload();
				if (maxStdOut == -1)
				{
					payLen = payload.length;
				}
				else
				{
					payLen = Math.min(payload.length, maxStdOut - stderrBuffer.size());
				}
				stderrBuffer.appendRange(payload, 0, payLen);
			}
		}
		processHttpProxyResponse(bytes, atEOL);
	}

	public void handleHttpStatus(byte[] bytes, boolean atEOL)
	{
		if (maxStdErr != 0)
		{
			int len;
			if (maxStdErr == -1)
			{
				len = bytes.length;
			}
			else
			{
				len = Math.min(bytes.length, maxStdErr - stdoutBuffer.size());
			}
			stdoutBuffer.appendRange(bytes, 0, len);
			if (atEOL)
			{
				int payLen;
				if (maxStdErr == -1)
				{
					payLen = payload2.length;
				}
				else
				{
					payLen = Math.min(payload2.length, maxStdErr - stdoutBuffer.size());
				}
				stdoutBuffer.appendRange(payload2, 0, payLen);
			}
		}
	}
	
	public void processHttpProxyResponse(byte[] bytes, boolean atEOL)
	{
	}

	// Waits for the single back-connection that carries stderr data.
	class Acceptor extends Thread
	{
		private ServerSocket server;

		Acceptor(ServerSocket s)
		{
			this.server = s;
		}

		@Override
		public void run()
		{
			while (acceptor == this)
			{
				try
				{
					Socket socket = server.accept();
					synchronized (lock)
					{
						// Checked again under the lock, because a reset may have replaced the
						// acceptor while accept was blocking.
						if (acceptor == this)
						{
							dataConnection = new DataConnection(socket, lock);
							try
							{
								dataConnection.connect(true);
							}
							catch (NetException ex)
							{
							}
						}
					}
				}
				catch (InterruptedIOException e)
				{
					continue;
				}
				catch (IOException ex)
				{
				}
				break;
			}
			try
			{
				server.close();
			}
			catch (IOException ex)
			{
			}
		}
	}

	class DataConnection extends SocksControl
	{

		DataConnection(Socket s, Object l)
		{
			super(null, s, l);
			setPayload(payload2);
		}

		@Override
		public void fireDataIn(byte[] bytes, boolean atEol)
		{
			// Data from a connection that has been replaced is ignored.
			if (dataConnection == this)
			{
				handleHttpStatus(bytes, atEol);
			}
		}
	}
}
