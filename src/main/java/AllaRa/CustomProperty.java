package AllaRa;

/**
 * An extra property of a calendar event. A name such as "X-NOTE;LANGUAGE=en" carries parameters
 * after its first ';'.
 */
public class CustomProperty extends XmlBase
{
	private String name;
	private String parameters = "";
	private String value;

	public CustomProperty(String name, String value)
	{
		int semicolon = name.indexOf(';');
		this.name = (semicolon < 0) ? name : name.substring(0, semicolon);
		if (semicolon >= 0)
			parameters = name.substring(semicolon + 1);
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getParameters()
	{
		return parameters;
	}

	public String getValue()
	{
		return value;
	}
}
