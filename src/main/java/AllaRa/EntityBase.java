package AllaRa;

/**
 * An item of an OData entity container.
 */
public class EntityBase extends SchemaItem
{
	public EntityBase()
	{
	}

	public EntityBase(String namespace, IcsReader reader)
	{
		super(namespace, reader);
	}
}
