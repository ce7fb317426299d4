package AllaRa;

/**
 * The HTTP proxy a connection goes through: the firewall settings (host as the server) with the
 * proxy's auth scheme (as the connection's) and ssl: 0 automatic (a tunnel for https URLs, plain
 * otherwise), 1 SSL to the proxy, 2 plain, 3 a tunnel (CONNECT).
 */
public class ProxySettings extends FirewallSettings
{
	private int authScheme = 0;
	private int ssl = 0;
	// The connection sets it as it answers the proxy's challenges.
	public String authorization = "";

	public ProxySettings()
	{
		setPort(80);
	}

	public String getServer()
	{
		return getHost();
	}

	public void setServer(String value)
	{
		setHost((value == null) ? "" : value);
	}

	public int getAuthScheme()
	{
		return authScheme;
	}

	public void setAuthScheme(int value)
	{
		authScheme = value;
	}

	@Override
	public String getAuthorization()
	{
		return authorization;
	}

	@Override
	public void setAuthorization(String value)
	{
		authorization = (value == null) ? "" : value;
	}

	public int getSsl()
	{
		return ssl;
	}

	public void setSsl(int value)
	{
		ssl = value;
	}

	public int getConnectionType(boolean https)
	{
		if (ssl == 0)
			return https ? 3 : 2;
		return ssl;
	}
}
