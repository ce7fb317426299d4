package AllaRa;

import java.util.StringTokenizer;

/**
 * An HTTP cookie: sent back as "name=value", known by name, domain and path.
 */
public class Cookie extends XmlBase
{
	private String name = "";
	private String value = "";
	private String expires = "";
	private String domain = "";
	private String path = "";
	private boolean secure = false;
	// Set by the application rather than by a server.
	private boolean userDefined = false;

	public Cookie()
	{
	}

	public Cookie(String name, String value, String expires, String domain, String path, boolean secure,
			boolean userDefined)
	{
		this.name = name;
		this.value = value;
		this.expires = expires;
		this.domain = domain;
		this.path = path;
		this.secure = secure;
		this.userDefined = userDefined;
	}

	/**
	 * Reads a Set-Cookie value such as "id=1; Path=/; Domain=example.org; Secure"; null when it
	 * has no name.
	 */
	public static Cookie parse(String header)
	{
		StringTokenizer parts = new StringTokenizer(header, ";");
		if (!parts.hasMoreTokens())
			return null;
		String pair = parts.nextToken();
		int eq = pair.indexOf('=');
		String name = ((eq < 0) ? pair : pair.substring(0, eq)).trim();
		if (name.length() == 0)
			return null;
		Cookie cookie = new Cookie(name, (eq < 0) ? "" : pair.substring(eq + 1).trim(), "", "", "", false, false);
		while (parts.hasMoreTokens())
		{
			String attribute = parts.nextToken().trim();
			eq = attribute.indexOf('=');
			String key = (eq < 0) ? attribute : attribute.substring(0, eq).trim();
			String text = (eq < 0) ? "" : attribute.substring(eq + 1).trim();
			if (key.equalsIgnoreCase("expires"))
				cookie.expires = text;
			else if (key.equalsIgnoreCase("domain"))
				cookie.domain = text;
			else if (key.equalsIgnoreCase("path"))
				cookie.path = text;
			else if (key.equalsIgnoreCase("secure"))
				cookie.secure = true;
		}
		return cookie;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public String getExpires()
	{
		return expires;
	}

	public String getDomain()
	{
		return domain;
	}

	public String getPath()
	{
		return path;
	}

	public boolean isSecure()
	{
		return secure;
	}

	public boolean isUserDefined()
	{
		return userDefined;
	}

	// A cookie replaces another of the same name, domain and path.
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Cookie))
			return false;
		Cookie other = (Cookie)o;
		return name.equals(other.name) && domain.equalsIgnoreCase(other.domain) && path.equals(other.path);
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}

	@Override
	public String toString()
	{
		return name + "=" + value;
	}
}
