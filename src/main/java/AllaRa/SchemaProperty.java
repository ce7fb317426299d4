package AllaRa;

/**
 * A Property of an OData entity or complex type; a type outside the Edm namespace is complex.
 */
public class SchemaProperty extends SchemaItem
{
	private String type;

	public SchemaProperty(String namespace, XmlNode node)
	{
		super(namespace, node);
		type = attribute(node, "Type");
	}

	public String getType()
	{
		return type;
	}

	public boolean isComplex()
	{
		return type.length() > 0 && !type.startsWith("Edm.");
	}
}
