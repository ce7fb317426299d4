package AllaRa;

import java.util.Vector;

/**
 * A ComplexType of an OData schema with its properties.
 */
public class ComplexType extends SchemaItem
{
	private Vector properties = new Vector();

	public ComplexType(String namespace, IcsReader reader)
	{
		super(namespace, reader);
		XmlElement element = reader.cursor();
		for (int i = 0; i < element.getChildCount(); i++)
		{
			if (element.getChildAt(i).hasName("Property"))
				properties.addElement(new SchemaProperty(namespace, element.getChildAt(i)));
		}
	}

	public Vector getProperties()
	{
		return properties;
	}
}
