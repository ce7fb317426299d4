package AllaRa;

import java.util.StringTokenizer;

/**
 * Base of the HTTP clients that load the content they fetch. The response's header, cookie,
 * redirect and status notices come to the client as events it can override.
 */
public class HttpClientBase extends HttpConnection
{
	// The engine's owner, shared by the client's helpers.
	protected Object options;
	// Settings, one "Name=value" a line, that each reset applies again.
	protected String defaults = "";

	public HttpClientBase(Object listener, Object owner)
	{
		super(listener, owner);
		options = owner;
	}

	void applyDefaults(Object settings) throws NetException
	{
		StringTokenizer lines = new StringTokenizer(String.valueOf(settings), "\r\n");
		while (lines.hasMoreTokens())
			config(lines.nextToken());
	}

	// Fetches the URL; clients that load the content do so here.
	public void get2(String url) throws NetException
	{
		get(url);
	}

	public void fireHeader(String field, String value)
	{
	}

	public void fireRedirect(String location, boolean[] accept)
	{
	}

	public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure)
	{
	}

	public void fireStatus(String httpVersion, int statusCode, String description)
	{
	}

	@Override
	public void notifyHeader(String field, String value)
	{
		if (lastError == null)
			fireHeader(field, value);
	}

	@Override
	public void notifyRedirect(String location, boolean[] accept)
	{
		fireRedirect(location, accept);
	}

	@Override
	public void notifySetCookie(String name, String value, String expires, String domain, String path, boolean secure)
	{
		if (lastError == null)
			fireSetCookie(name, value, expires, domain, path, secure);
	}

	@Override
	public void notifyStatus(String httpVersion, int statusCode, String description)
	{
		fireStatus(httpVersion, statusCode, description);
	}
}
