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
	private ByteBuilder stderrBuffer = new ByteBuilder();
	private ByteBuilder stdoutBuffer = new ByteBuilder();
	private DataConnection dataConnection = null;
	private Acceptor acceptor = null;
	private boolean stderrEnabled = true;
	protected String currentCommand = "";
	protected String user = "";
	protected String password = "";
	protected String errorMessage = "";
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
				return "" + isStderrEnabled();
			}
			setStderrEnabled(nv.getBoolean());
		}
		else if (nv.nameEquals("StderrPort"))
		{
			if (nv.isNoValue())
			{
				return "" + getLocalPort2();
			}
			setLocalPort2(nv.getInt());
		}
		else if (nv.nameEquals("MaxStdOut"))
		{
			if (nv.isNoValue())
			{
				return "" + getMaxStdOut();
			}
			setMaxStdOut(nv.getInt());
		}
		else if (nv.nameEquals("MaxStdErr"))
		{
			if (nv.isNoValue())
			{
				return "" + getMaxStdErr();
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

	public void setCommand(String command) throws NetException
	{
		run2(command);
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
	public int getMaxStdOut()
	{
		return maxStdOut;
	}

	public void setMaxStdOut(int v)
	{
		maxStdOut = v;
	}

	/**
	 * The maximum number of bytes to be stored in the stdErr output buffer. If more bytes are received, the output is truncated. The default (-1) places no limit on the output.
	 * The default is -1.
	 */
	public int getMaxStdErr()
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

	public boolean isStderrEnabled()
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

	public int getLocalPort2()
	{
		return localPort2;
	}

	public boolean isEof()
	{
		return !isConnected();
	}

	public byte[] getStdout()
	{
		return stdoutBuffer.toByteArray();
	}

	public byte[] getStderr()
	{
		return stderrBuffer.toByteArray();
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

	private ServerSocket openStderrServer() throws NetException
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
		currentCommand = "";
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

				currentCommand = command;
				stderrBuffer.reset();
				stdoutBuffer.reset();
				started = false;
				errorMessage = "";
				// The caller's port setting is restored after the run, because auto-selection
				// overwrites localPort2.
				int origLocalPort = localPort2;

				try
				{
					connect(true);
					if (stderrEnabled)
					{
						ServerSocket serverSocket = openStderrServer();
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
						currentCommand = "";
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

	String getUser()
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
	public String getCommand()
	{
		return currentCommand;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public byte[] getPayload2()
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
					errorMessage = StringUtil.decodeString(newBytes);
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
				length = Math.min(bytes.length, maxStdOut - stdoutBuffer.size());
			}
			stdoutBuffer.appendRange(bytes, 0, length);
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
					payLen = Math.min(payload.length, maxStdOut - stdoutBuffer.size());
				}
				stdoutBuffer.appendRange(payload, 0, payLen);
			}
		}
		onStdoutData(bytes, atEOL);
	}

	public void handleStderrData(byte[] bytes, boolean atEOL)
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
				len = Math.min(bytes.length, maxStdErr - stderrBuffer.size());
			}
			stderrBuffer.appendRange(bytes, 0, len);
			if (atEOL)
			{
				int payLen;
				if (maxStdErr == -1)
				{
					payLen = payload2.length;
				}
				else
				{
					payLen = Math.min(payload2.length, maxStdErr - stderrBuffer.size());
				}
				stderrBuffer.appendRange(payload2, 0, payLen);
			}
		}
	}
	
	public void onStdoutData(byte[] bytes, boolean atEOL)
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
				handleStderrData(bytes, atEol);
			}
		}
	}
}
