package AllaRa;

import java.util.Vector;

/**
 * An EntityType of an OData schema: its key, properties and navigation properties.
 */
public class EntityType extends SchemaItem
{
	private Vector keyNames = new Vector();
	private Vector properties = new Vector();
	private Vector navigationProperties = new Vector();

	public EntityType(String namespace, IcsReader reader)
	{
		super(namespace, reader);
		XmlElement element = reader.cursor();
		for (int i = 0; i < element.getChildCount(); i++)
		{
			XmlElement child = element.getChildAt(i);
			if (child.hasName("Key"))
			{
				for (int j = 0; j < child.getChildCount(); j++)
				{
					if (child.getChildAt(j).hasName("PropertyRef"))
						keyNames.addElement(attribute(child.getChildAt(j), "Name"));
				}
			}
			else if (child.hasName("Property"))
				properties.addElement(new SchemaProperty(namespace, child));
			else if (child.hasName("NavigationProperty"))
				navigationProperties.addElement(new NavigationProperty(child));
		}
	}

	public String[] getKeyNames()
	{
		String[] names = new String[keyNames.size()];
		keyNames.copyInto(names);
		return names;
	}

	public Vector getProperties()
	{
		return properties;
	}

	public Vector getNavigationProperties()
	{
		return navigationProperties;
	}
}
