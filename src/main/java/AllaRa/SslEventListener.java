package AllaRa;

/**
 * Receives a TcpServer's TLS events; setting reject[0] refuses the peer's certificate.
 */
public interface SslEventListener
{
	public void fireSslAuthentication(String connectionId, byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] reject);

	public void fireSslStatus(String connectionId, String message);
}
