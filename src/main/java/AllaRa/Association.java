package AllaRa;

import java.util.Vector;

/**
 * An Association of an OData schema with its two ends.
 */
public class Association extends SchemaItem
{
	private Vector ends = new Vector();

	public Association(String namespace, IcsReader reader)
	{
		super(namespace, reader);
		XmlElement element = reader.cursor();
		for (int i = 0; i < element.getChildCount(); i++)
		{
			if (element.getChildAt(i).hasName("End"))
				ends.addElement(new AssociationEnd(element.getChildAt(i)));
		}
	}

	// The name with its namespace, as navigation properties refer to it.
	public String getAssociationName()
	{
		return getNamespace() + "." + getName();
	}

	// The role of the first end.
	public String getFromName()
	{
		return ends.isEmpty() ? "" : ((AssociationEnd)ends.elementAt(0)).getName();
	}

	public AssociationEnd findEnd(String role)
	{
		for (int i = 0; i < ends.size(); i++)
		{
			AssociationEnd end = (AssociationEnd)ends.elementAt(i);
			if (end.getName().equalsIgnoreCase(role))
				return end;
		}
		return null;
	}
}
