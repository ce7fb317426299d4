package AllaRa;

/**
 * Receives a DnsResolver's answers (request id, name asked, response code and status, whether
 * the answer is authoritative) and its errors.
 */
public interface ResponseListener
{
	public void fireResponse(int requestId, String domain, int responseCode, String responseStatus, boolean authoritative);

	public void fireError(int errorCode, String description);
}
