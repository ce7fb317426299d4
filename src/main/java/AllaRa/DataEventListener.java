package AllaRa;

/** Receives incoming data and error notifications. */
public interface DataEventListener {
	 
	/**
	 * Reports an error by code and text.
	 */
	public void fireError(int code, String text) ;
	 
	/**
	 * Delivers received data with the address and port of the sender.
	 */
	public void fireDataIn(byte[] datagramData, String RemoteHost, int RemotePort);
	
}
