package AllaRa;

/**
 * An item of an OData schema, known by its Name attribute within the schema's namespace.
 */
public class SchemaItem extends XmlBase
{
	private String namespace = "";
	private String name = "";

	public SchemaItem()
	{
	}

	// The element of the schema at the reader's cursor.
	public SchemaItem(String namespace, IcsReader reader)
	{
		this(namespace, reader.cursor());
	}

	public SchemaItem(String namespace, XmlNode node)
	{
		this.namespace = namespace;
		this.name = attribute(node, "Name");
	}

	public String getName()
	{
		return name;
	}

	public String getNamespace()
	{
		return namespace;
	}

	// "" when the node lacks the attribute.
	static String attribute(XmlNode node, String name)
	{
		String value = (node == null) ? null : node.getAttribute(name);
		return (value == null) ? "" : value;
	}
}
