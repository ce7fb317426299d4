package AllaRa;

/**
 * An entry of an XMPP roster. groups is a comma separated list; subscription indexes
 * XmppClient's subscription types (none, to, from, both, remove). A buddy equals its address.
 */
public class Buddy
{
	ParsedAddress jid = new ParsedAddress("");
	String name = "";
	String nickname = "";
	String ask = "";
	String groups = "";
	int subscription = 0;

	public Buddy(XmppClient owner)
	{
	}

	public String getGroups()
	{
		return groups;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof Buddy)
			return jid.equals(((Buddy)obj).jid);
		return jid.equals(obj);
	}

	@Override
	public int hashCode()
	{
		return jid.key.toLowerCase().hashCode();
	}
}
