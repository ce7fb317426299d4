package AllaRa;

/**
 * An address of a message's envelope: display name, mailbox, source route and type (0 To,
 * 1 Cc, 2 Bcc).
 */
public class MailAddress
{
	String name;
	String address;
	String route;
	int addressType;

	public MailAddress(String name, String address, String route, int addressType)
	{
		this.name = name;
		this.address = address;
		this.route = route;
		this.addressType = addressType;
	}

	public void setAddressType(int value)
	{
		addressType = value;
	}

	// "Name <mailbox>", or the mailbox alone when there is no name.
	public String format()
	{
		return (name.length() == 0) ? address : name + " <" + address + ">";
	}
}
