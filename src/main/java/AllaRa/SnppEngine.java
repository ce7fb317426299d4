package AllaRa;

/**
 * SNPP client (RFC 1861) on a line connection: PAGE, MESS and CALL compose a page and SEND
 * delivers it; RESE starts the page over and QUIT ends the session. Every command and reply goes
 * to the component's PITrail event (0 sent, 1 received, 2 info).
 */
public class SnppEngine extends ConnectionBase
{
	// Set while the component applies its defaults.
	public boolean relaxedMode = false;

	private ComponentEventSink listener = null;
	private String callerId = "";
	private String message = "";
	private String pagerId = "";
	private String serverName = "";
	private int serverPort = 444;
	private String command = "";
	private String lastReply = "";
	// 0 idle, 1 connect, 2 disconnect, 3 send, 4 reset, 5 command
	private int currentAction = 0;

	public SnppEngine(Object listener, Object lock)
	{
		super(listener, lock);
		if (listener instanceof ComponentEventSink)
			this.listener = (ComponentEventSink)listener;
		setPayload(crlf);
		// replies are read only while one is awaited
		setReadEnabled(false);
	}

	public String getCallerId()
	{
		return callerId;
	}

	public void setCallerId(String value)
	{
		callerId = value;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String value)
	{
		message = value;
	}

	public String getPagerId()
	{
		return pagerId;
	}

	public void setPagerId(String value)
	{
		pagerId = value;
	}

	public String getServerName()
	{
		return serverName;
	}

	public void setServerName(String value)
	{
		serverName = value;
	}

	public int getServerPort()
	{
		return serverPort;
	}

	public void setServerPort(int value)
	{
		serverPort = value;
	}

	// Seconds a call may wait for the server.
	@Override
	public void setTimeout(int value)
	{
		super.setTimeout(value);
		setIdleTimeout(value);
	}

	public void setBlockingMode(boolean value)
	{
		setBlocking(value);
	}

	public String getLastReply()
	{
		return lastReply;
	}

	public boolean isIdle()
	{
		return currentAction == 0;
	}

	public void setConnected(boolean value) throws NetException
	{
		if (value)
			connect();
		else
			disconnect();
	}

	public void connect() throws NetException
	{
		performAction(1);
	}

	@Override
	public void disconnect() throws NetException
	{
		performAction(2);
	}

	public void send() throws NetException
	{
		performAction(3);
	}

	public void reset() throws NetException
	{
		performAction(4);
	}

	public void setCommand(String value) throws NetException
	{
		command = value;
		performAction(5);
	}

	// A pending call ends with the connection closed under it.
	public void interrupt() throws NetException
	{
		if (currentAction != 0)
			closeQuietly();
	}

	/**
	 * One action at a time; a second call while busy throws code 166. A connection opened just for
	 * the action is closed afterwards, and one whose server did not answer in time (201) at once.
	 * The timeout bounds each wait for the server.
	 */
	private void performAction(int action) throws NetException
	{
		synchronized (lock)
		{
			if (currentAction != 0)
				throw new NetException(166, "Busy performing current action.");
			currentAction = action;
			resetSslState();
		}
		boolean wasConnected = isConnected() || action == 1;
		try
		{
			switch (action)
			{
				case 1:
					openSession();
					break;
				case 2:
					closeSession();
					break;
				case 3:
					openSession();
					sendCommand("PAGE " + pagerId);
					if (message.length() > 0)
						sendCommand("MESS " + message);
					if (callerId.length() > 0)
						sendCommand("CALL " + callerId);
					sendCommand("SEND");
					break;
				case 4:
					if (isConnected())
						sendCommand("RESE");
					break;
				case 5:
					openSession();
					sendCommand(command);
					break;
			}
		}
		catch (NetException ex)
		{
			// a reply that did not come leaves the session out of step with the server
			if (ex.getCode() == 201)
				closeQuietly();
			throw ex;
		}
		finally
		{
			try
			{
				if (!wasConnected)
					closeSession();
			}
			finally
			{
				synchronized (lock)
				{
					currentAction = 0;
					timeoutStart = 0L;
				}
			}
		}
	}

	private void openSession() throws NetException
	{
		if (isConnected())
			return;
		onStatus(2, "Connecting to " + serverName + ":" + serverPort + ".");
		setRemoteHost(serverName);
		setRemotePort(serverPort);
		setReadEnabled(false);
		connect(true);
		if (!isConnected())
			throw (lastError != null) ? lastError : new NetException(32000, "Could not establish connection.");
		try
		{
			// the greeting
			sendCommand(null);
		}
		catch (NetException ex)
		{
			closeQuietly();
			throw ex;
		}
	}

	// QUIT when connected; the connection is closed whatever the server answers.
	private void closeSession() throws NetException
	{
		if (isConnected())
		{
			try
			{
				sendCommand("QUIT");
			}
			catch (NetException ignored)
			{
			}
			connect(false);
		}
	}

	/**
	 * Sends the command (none: reads the greeting) and reads the reply. 214 lines (help text) are
	 * followed by more; 2xx and 3xx end it, anything else throws with the reply's code.
	 */
	void sendCommand(String cmd) throws NetException
	{
		if (cmd != null)
			onStatus(0, cmd);
		sendCommand(cmd, "\r\n");
		while (response.startsWith("214"))
		{
			onStatus(1, response);
			waitForResponse();
		}
		lastReply = response;
		onStatus(1, response);
		if (response.length() == 0 || (response.charAt(0) != '2' && response.charAt(0) != '3'))
		{
			int code = 0;
			try
			{
				code = Integer.parseInt(response.substring(0, 3));
			}
			catch (Exception ex)
			{
			}
			throw new NetException(code, "SNPP protocol error. " + response + ".");
		}
	}

	@Override
	public void onStatus(int direction, String text)
	{
		if (listener != null)
			listener.firePITrail(direction, text);
	}

	@Override
	public void fireConnectionStatus(String connectionEvent, int statusCode, String description, String parameters)
	{
		if (listener != null)
			listener.fireConnectionStatus(connectionEvent, statusCode, description);
	}

	@Override
	public void fireError(int errorCode, String description)
	{
		if (listener != null)
			listener.fireError(errorCode, description);
	}
}
