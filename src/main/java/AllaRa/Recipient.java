package AllaRa;

/**
 * A message recipient: its address and its type (the destination type an SMS center uses to
 * tell numbers from distribution lists).
 */
public class Recipient
{
	private String address = "";
	private int type = 0;

	public Recipient()
	{
	}

	public Recipient(String address, int type)
	{
		this.address = (address == null) ? "" : address;
		this.type = type;
	}

	public String getAddress()
	{
		return address;
	}

	public int getType()
	{
		return type;
	}
}
