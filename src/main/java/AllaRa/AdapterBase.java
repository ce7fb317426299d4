package AllaRa;

/**
 * Root of the engines: holds the owning component, hands config strings to property() and
 * keeps the last error reported to it. The object passed at construction is also the lock the
 * engine and its worker threads share (the engine itself when none is given).
 */
public class AdapterBase
{
	protected static final byte[] emptyBytes = new byte[0];
	protected static final byte[] defaultEol = emptyBytes;
	protected static final byte[] crlf = { 13, 10 };
	protected static final byte[] lineEnd = { 10 };

	public boolean initializing = false;
	protected Object owner;
	protected Object lock;
	protected boolean hasLooper = false;
	protected NetException lastError = null;

	// Seconds a timed call may take; timeoutStart is when the running one began, 0 when none runs.
	protected int timeout = 0;
	protected long timeoutStart = 0L;
	// Set: events raised on other threads are queued and fired on this one.
	protected Thread mainThread = null;
	protected boolean eventsPending = false;
	protected boolean closed = true;
	protected boolean disposed = false;
	protected boolean blocking = false;
	protected boolean standalone = true;
	protected boolean clientMode = true;
	protected boolean serverMode = false;
	protected boolean sslEnabled = false;
	protected boolean sslDisabled = false;
	protected boolean sslEventsEnabled = false;
	protected boolean skipInitialMarker = false;
	protected int sslSecurityFlags = 0;
	protected boolean sslAuthentication = false;
	protected String sslCertStore = "";
	protected String sslCertSubject = "";
	protected byte[] sslCertEncoded = emptyBytes;
	protected int readMode = 0;
	protected SocketUtil socketConfig = new SocketUtil();
	protected TextCodec textCodec = new TextCodec();

	public AdapterBase(Object owner)
	{
		this.owner = owner;
		this.lock = (owner != null) ? owner : this;
	}

	public void setHasLooper(boolean value)
	{
		hasLooper = value;
	}

	protected void setCharset(String value)
	{
		ByteUtil.setCharset(value);
	}

	/**
	 * "Name" reads a setting, "Name=value" sets it and returns an empty string.
	 */
	public String config(String configurationString) throws NetException
	{
		return property(new NameValueParam(configurationString));
	}

	// Engines override this for their settings and pass the rest up; none is known here.
	protected String property(NameValueParam param) throws NetException
	{
		return "";
	}

	public void fireError(int errorCode, String description)
	{
	}

	// An error the component could not deliver (its handler threw) stays here; no event is fired.
	// The next wait for events raises it.
	public void reportException(NetException ex)
	{
		lastError = ex;
	}

	public void reportError(NetException ex)
	{
		reportException(ex);
	}

	public void setError(Exception ex)
	{
		lastError = (ex == null || ex instanceof NetException) ? (NetException)ex : new NetException(ex);
	}

	public void setLastError(NetException ex)
	{
		lastError = ex;
	}

	public NetException getError()
	{
		return lastError;
	}

	public Object getLock()
	{
		return lock;
	}

	public void setTimeout(int value)
	{
		timeout = value;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public void setIdleTimeout(int value)
	{
		timeout = value;
	}

	public void setBlocking(boolean value)
	{
		blocking = value;
	}

	public boolean isBlocking()
	{
		return blocking;
	}

	public void setStandalone(boolean value)
	{
		standalone = value;
	}

	public void setReadMode(int value)
	{
		readMode = value;
	}

	public int getSslSecurityFlags()
	{
		return sslSecurityFlags;
	}

	public void setSslSecurityFlags(int value)
	{
		sslSecurityFlags = value;
	}

	public boolean getSslAuthentication()
	{
		return sslAuthentication;
	}

	public void setSslAuthentication(boolean value)
	{
		sslAuthentication = value;
	}

	public String getSslCertStore()
	{
		return sslCertStore;
	}

	public void setSslCertStore(String value)
	{
		sslCertStore = value;
	}

	public String getSslCertSubject()
	{
		return sslCertSubject;
	}

	public void setSslCertSubject(String value)
	{
		sslCertSubject = value;
	}

	public byte[] getSslCertEncoded()
	{
		return sslCertEncoded;
	}

	public void setSslCertEncoded(byte[] value)
	{
		sslCertEncoded = value;
	}

	// A server that starts listening with TLS in use; it then needs a certificate.
	void prepareSsl()
	{
		sslEnabled = true;
	}

	public boolean getFireFromMasterThread()
	{
		return mainThread != null;
	}

	public void setFireFromMasterThread(boolean value)
	{
		mainThread = value ? NetUtil.currentThread() : null;
	}

	// Starts the timer of a timed call.
	void resetSslState()
	{
		timeoutStart = System.currentTimeMillis();
	}

	// A reply or data on the wire restarts a running timer, so the timeout bounds each wait.
	void resetState()
	{
		if (timeoutStart != 0L)
			timeoutStart = System.currentTimeMillis();
	}

	public void noteActivity(int count)
	{
		resetState();
	}

	// Subclasses trace the bytes sent (direction 0) and received (1) here.
	public void logData(int direction, byte[] data, int offset, int length)
	{
	}

	public void doEvents() throws NetException
	{
		pumpEvents(10);
	}

	void pump() throws NetException
	{
		doEvents();
	}

	void processEvents() throws NetException
	{
		doEvents();
	}

	/**
	 * Lets the worker threads run for up to the given milliseconds (they wake this thread when
	 * something changes), then raises an error recorded meanwhile or the expiry of a running timer.
	 */
	void pumpEvents(int to) throws NetException
	{
		synchronized (lock)
		{
			if (to > 0)
				NetUtil.waitFor(lock, to);
			if (lastError != null)
			{
				NetException ex = lastError;
				lastError = null;
				throw ex;
			}
			if (timeoutStart != 0L && timeout > 0 && System.currentTimeMillis() - timeoutStart >= timeout * 1000L)
			{
				timeoutStart = 0L;
				throw new NetException(201, "Timeout.");
			}
		}
	}

	void ensureEvents()
	{
		dispatchPending();
	}

	void dispatchPending()
	{
		eventsPending = false;
	}

	void waitAfterEof()
	{
		synchronized (lock)
		{
			NetUtil.waitFor(lock, 100);
		}
	}

	boolean skipCloseError()
	{
		return false;
	}

	void markConnected()
	{
		closed = false;
	}

	void markDisconnected()
	{
		closed = true;
	}

	public void closeConnection(boolean quiet)
	{
		closed = true;
	}

	public void close() throws NetException
	{
		release();
	}

	void release()
	{
		disposed = true;
	}

	void handleException(Exception ex)
	{
		setError(ex);
	}

	protected static final byte[] EMPTY_BYTES = emptyBytes;

	// The timeout a call waits for its response with; 0 when calls return once sent.
	protected int blockingTimeout = 0;

	void updateBlockingMode()
	{
		blockingTimeout = timeout;
	}

	// Engines return to their first state here and pass the call up.
	void reset()
	{
	}

	// Ends the call the engine is busy with; the base has none.
	public void interrupt() throws NetException
	{
	}

	// Engines apply the numbered setting here and pass the call up; the base has none.
	void applySetting(int setting) throws NetException
	{
	}

	// Engines drop the input they hold back; the base holds none.
	void resetBuffers()
	{
	}

	// Raises the error recorded meanwhile, once.
	void throwLastError() throws NetException
	{
		NetException ex = lastError;
		lastError = null;
		if (ex != null)
			throw ex;
	}

	// The major version of the Java platform: 4 for 1.4, 17 for 17.
	int getJavaVersion()
	{
		String[] parts = System.getProperty("java.specification.version", "1.4").split("\\.");
		return Integer.parseInt(parts[parts[0].equals("1") && parts.length > 1 ? 1 : 0]);
	}
}
