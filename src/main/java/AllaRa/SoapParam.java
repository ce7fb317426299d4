package AllaRa;

/**
 * A parameter of a SOAP call: its element name, its value and the attribute text of its element.
 */
public class SoapParam extends XmlBase
{
	private String name;
	private String value;
	private String info;

	public SoapParam(String name, String value)
	{
		this(name, value, "");
	}

	public SoapParam(String name, String value, String info)
	{
		this.name = name;
		this.value = value;
		this.info = info;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public String getInfo()
	{
		return info;
	}
}
