package AllaRa;

/**
 * A NavigationProperty of an OData entity type: the association it follows and the roles at its
 * two ends, completed from the association once the whole schema is read.
 */
public class NavigationProperty extends XmlBase
{
	private String name;
	private String associationName;
	private String fromName;
	private String toName;
	private String fromType = "";
	private String fromMultiplicity = "";
	private String fromSet = "";
	private String toType = "";
	private String toMultiplicity = "";
	private String toSet = "";
	private int multiplicity = 0;

	public NavigationProperty(XmlNode node)
	{
		name = SchemaItem.attribute(node, "Name");
		associationName = SchemaItem.attribute(node, "Relationship");
		fromName = SchemaItem.attribute(node, "FromRole");
		toName = SchemaItem.attribute(node, "ToRole");
	}

	public String getAssociationName()
	{
		return associationName;
	}

	public void setAssociationName(String value)
	{
		associationName = value;
	}

	public String getFromName()
	{
		return fromName;
	}

	public void setFromName(String value)
	{
		fromName = value;
	}

	public String getToName()
	{
		return toName;
	}

	public void setToName(String value)
	{
		toName = value;
	}

	public void setFromType(String value)
	{
		fromType = value;
	}

	public void setFromMultiplicity(String value)
	{
		fromMultiplicity = value;
	}

	public void setFromSet(String value)
	{
		fromSet = value;
	}

	public void setToType(String value)
	{
		toType = value;
	}

	public void setToMultiplicity(String value)
	{
		toMultiplicity = value;
	}

	public void setToSet(String value)
	{
		toSet = value;
	}

	public void setMultiplicity(int value)
	{
		multiplicity = value;
	}
}
