package AllaRa;

/**
 * A WebDAV property as a multistatus response gives it: name, namespace URI, the namespace
 * declarations in scope and the value (the property's inner XML).
 */
public class DavResource extends XmlBase
{
	private String name = "";
	private String namespaceUri = "";
	private String namespaces = "";
	private String value = "";

	public DavResource()
	{
	}

	public DavResource(String namespaceUri, String name, String namespaces, String value)
	{
		this.namespaceUri = namespaceUri;
		this.name = name;
		this.namespaces = namespaces;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String value)
	{
		name = value;
	}

	public String getNamespace()
	{
		return namespaceUri;
	}

	public void setNamespaceUri(String value)
	{
		namespaceUri = value;
	}

	public void setNamespaces(String value)
	{
		namespaces = value;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
