package AllaRa;

/**
 * An attribute of an element: its name split into prefix and local name, its namespace URI and
 * its value.
 */
public class XmlAttribute extends XmlBase
{
	private String prefix;
	private String name;
	private String namespaceUri;
	public String value;

	public XmlAttribute(String prefix, String name, String namespaceUri, String value)
	{
		this.prefix = prefix;
		this.name = name;
		this.namespaceUri = namespaceUri;
		this.value = value;
	}

	public String getPrefix()
	{
		return prefix;
	}

	// The local name; the prefix is not part of it.
	public String getName()
	{
		return name;
	}

	public String getQualifiedName()
	{
		return (prefix.length() == 0) ? name : prefix + ":" + name;
	}

	public String getNamespace()
	{
		return namespaceUri;
	}

	public String getValue()
	{
		return value;
	}
}
