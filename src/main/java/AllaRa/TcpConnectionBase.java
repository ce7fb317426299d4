package AllaRa;

/**
 * Base of the TCP connection workers: the lock they share with their control, and the hooks
 * their errors reach it through.
 */
class TcpConnectionBase {

	// When set, every certificate store is opened as a Java key store.
	static boolean defaultStoreOnly = false;
	static final byte[] DEFAULT_BYTES = new byte[0];
	static final byte[] EMPTY_BYTES = DEFAULT_BYTES;

	protected Object lock;

	TcpConnectionBase(Object lock)
	{
		this.lock = (lock != null) ? lock : this;
	}

	public void fireError(int code, String description)
	{
	}

	public void onError(NetException ex)
	{
	}

	// An error on the reader or writer thread goes to onError.
	void reportException(NetException ex)
	{
		onError(ex);
	}

	// The reader and writer threads end by themselves once the connection is idle.
	void shutdown()
	{
	}
}
