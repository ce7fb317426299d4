package AllaRa;

/**
 * The firewall or proxy a control connects through. Types: 0 none, 1 HTTP CONNECT, 2 SOCKS4,
 * 3 SOCKS5, 4 NTLM, 5 Negotiate, 6 SOCKS4A.
 */
public class FirewallSettings implements Cloneable
{
	private boolean autoDetect = false;
	private int type = 0;
	private String host = "";
	private int port = 0;
	private String user = "";
	private String password = "";
	private String authorization = "";
	private boolean connected = false;

	public boolean getAutoDetect()
	{
		return autoDetect;
	}

	public void setAutoDetect(boolean value)
	{
		autoDetect = value;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int value)
	{
		type = value;
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String value)
	{
		host = value;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int value)
	{
		port = value;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String value)
	{
		user = value;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String value)
	{
		password = value;
	}

	public String getAuthorization()
	{
		return authorization;
	}

	public void setAuthorization(String value)
	{
		authorization = value;
	}

	// Whether the connection through the firewall stands.
	public void setConnected(boolean value)
	{
		connected = value;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	// Whether the connection through the firewall still stands.
	public boolean isConnected()
	{
		return connected;
	}
}
