package AllaRa;

/**
 * An attribute of an LDAP entry: its name, one value and, in a modify request, the operation
 * (0 add, 1 delete, 2 replace).
 */
public class LdapAttribute
{
	private String name;
	private byte[] value;
	private int operation;

	public LdapAttribute(String name, byte[] value, int operation)
	{
		this.name = (name == null) ? "" : name;
		this.value = (value == null) ? Platform.EMPTY_BYTES : value;
		this.operation = operation;
	}

	public String getName()
	{
		return name;
	}

	public byte[] getValue()
	{
		return value;
	}

	public int getOperation()
	{
		return operation;
	}
}
