package AllaRa;

/**
 * Root of the engines: holds the owning component, hands config strings to property() and
 * keeps the last error reported to it.
 */
public class AdapterBase
{
	public boolean initializing = false;
	protected Object owner;
	protected boolean hasLooper = false;
	protected NetException lastError = null;

	public AdapterBase(Object owner)
	{
		this.owner = owner;
	}

	public void setHasLooper(boolean value)
	{
		hasLooper = value;
	}

	protected void setCharset(String value)
	{
		ByteUtil.setCharset(value);
	}

	/**
	 * "Name" reads a setting, "Name=value" sets it and returns an empty string.
	 */
	public String config(String configurationString) throws NetException
	{
		return property(new NameValueParam(configurationString));
	}

	// Engines override this for their settings and pass the rest up; none is known here.
	protected String property(NameValueParam param) throws NetException
	{
		return "";
	}

	public void fireError(int errorCode, String description)
	{
	}

	// An error the component could not deliver (its handler threw) stays here; no event is fired.
	public void reportException(NetException ex)
	{
		lastError = ex;
	}
}
