package AllaRa;

/**
 * Receives an NtpClient's errors.
 */
public interface TimeEventListener
{
	public void fireError(int errorCode, String description);
}
