package AllaRa;

/**
 * Receives a TftpClient's transfer events: direction 1 is a download, 0 an upload; Transfer
 * carries the bytes so far, the percentage done and the block just moved.
 */
public interface TransferEventListener
{
	public void fireStartTransfer(int direction);

	public void fireTransfer(int direction, int bytesTransferred, int percentDone, byte[] text);

	public void fireEndTransfer(int direction);

	public void fireError(int errorCode, String description);
}
