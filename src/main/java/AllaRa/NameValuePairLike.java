package AllaRa;

/**
 * A mailbox of a listing: its name, the hierarchy delimiter and its flags.
 */
public class NameValuePairLike
{
	String name;
	String delimiter;
	String flags;

	public NameValuePairLike(String name, String delimiter, String flags)
	{
		this.name = name;
		this.delimiter = delimiter;
		this.flags = flags;
	}
}
