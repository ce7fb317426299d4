package AllaRa;

/**
 * Base of the TCP connection workers.
 */
class TcpConnectionBase {

	// When set, every certificate store is opened as a Java key store.
	static boolean defaultStoreOnly = false;
	static final byte[] DEFAULT_BYTES = new byte[0];
}
