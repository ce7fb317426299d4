package AllaRa;

/**
 * The session of calendar operations, owned by the client that runs them.
 */
public class SessionHolder extends XmlBase
{
	private CalDavClient owner = null;

	public CalDavClient getOwner()
	{
		return owner;
	}

	public void setOwner(CalDavClient value)
	{
		owner = value;
	}
}
