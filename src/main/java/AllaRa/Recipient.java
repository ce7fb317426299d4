package AllaRa;

/**
 * One recipient of a message: its address, the text it was given as, its type and a name that
 * follows the address in the RCPT command. Mail's types are 0 To, 1 Cc, 2 Bcc; an SMS center's
 * destination type tells numbers from distribution lists.
 */
public class Recipient
{
	private String name;
	private String address;
	private String text;
	private int type;

	public Recipient()
	{
		this("", "", "", 0);
	}

	public Recipient(String name, String address, String text, int type)
	{
		this.name = name;
		this.address = address;
		this.text = text;
		this.type = type;
	}

	public Recipient(String address, int type)
	{
		this("", (address == null) ? "" : address, "", type);
	}

	public String getName()
	{
		return name;
	}

	public String getAddress()
	{
		return address;
	}

	public int getType()
	{
		return type;
	}

	String getText()
	{
		return (text.length() > 0) ? text : address;
	}
}
