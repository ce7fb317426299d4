package AllaRa;

/**
 * A node of an XML tree, named by prefix, local name and namespace URI.
 */
public class XmlNode extends XmlBase
{
	public String prefix = "";
	public String localName = "";
	public String namespaceUri = "";

	public XmlNode()
	{
	}

	public XmlNode(String prefix, String localName, String namespaceUri)
	{
		this.prefix = prefix;
		this.localName = localName;
		this.namespaceUri = namespaceUri;
	}

	public String getQualifiedName()
	{
		return (prefix == null || prefix.length() == 0) ? localName : prefix + ":" + localName;
	}
}
