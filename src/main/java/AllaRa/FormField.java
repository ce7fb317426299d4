package AllaRa;

/**
 * A field of an XMPP registration form: its name and value.
 */
public class FormField
{
	String name;
	String value;

	public FormField(String name, String value)
	{
		this.name = name;
		this.value = (value == null) ? "" : value;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = (value == null) ? "" : value;
	}
}
