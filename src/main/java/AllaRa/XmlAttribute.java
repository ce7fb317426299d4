package AllaRa;

/**
 * An attribute of an element: its name split into prefix and local name, its namespace URI and
 * its value. As a NameValueAttribute its type is the namespace URI.
 */
public class XmlAttribute extends NameValueAttribute
{
	public XmlAttribute(String prefix, String name, String namespaceUri, String value)
	{
		super(name, namespaceUri, prefix, value);
	}

	public String getQualifiedName()
	{
		return (prefix.length() == 0) ? name : prefix + ":" + name;
	}

	@Override
	public String getNamespace()
	{
		return type;
	}
}
