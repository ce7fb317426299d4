package AllaRa;

/**
 * A qualified name split into prefix and local name, with the namespace URI the prefix stands for.
 */
public class XmlNameInfo
{
	public String prefix;
	public String localName;
	public String namespaceUri;

	public XmlNameInfo(String prefix, String localName, String namespaceUri)
	{
		this.prefix = prefix;
		this.localName = localName;
		this.namespaceUri = namespaceUri;
	}
}
