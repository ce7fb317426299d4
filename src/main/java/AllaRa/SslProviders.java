package AllaRa;

/**
 * The TLS providers a control can use: JSSE's.
 */
class SslProviders
{
	// Null when no provider can be made.
	static SslConnection create(SocksControl control, Object lock)
	{
		try
		{
			return new SslSocketLayer(control, lock);
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
