package AllaRa;

/**
 * An End of an OData association: its role, entity type and multiplicity.
 */
public class AssociationEnd extends XmlBase
{
	private String name;
	private String type;
	private String multiplicity;
	private String entitySetName;

	public AssociationEnd(XmlNode node)
	{
		name = SchemaItem.attribute(node, "Role");
		type = SchemaItem.attribute(node, "Type");
		multiplicity = SchemaItem.attribute(node, "Multiplicity");
		entitySetName = SchemaItem.attribute(node, "EntitySet");
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public String getMultiplicity()
	{
		return multiplicity;
	}

	public String getEntitySetName()
	{
		return entitySetName;
	}

	// The multiplicity as a number: 0 for "0..1", 1 for "1", 2 for "*".
	public int getCount()
	{
		if (multiplicity.equals("*"))
			return 2;
		return multiplicity.equals("1") ? 1 : 0;
	}
}
