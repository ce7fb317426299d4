package AllaRa;

/**
 * A WebDAV property of a client's list: what a PROPPATCH does with it (0 nothing, 1 set,
 * 2 remove) and the status the server gave it.
 */
public class DavProperty extends DavResource
{
	private int operation = 0;
	private String status = "";

	public DavProperty()
	{
	}

	public DavProperty(String namespaceUri, String name, int operation, String namespaces, String value,
			String status)
	{
		super(namespaceUri, name, namespaces, value);
		this.operation = operation;
		this.status = status;
	}

	public int getOperation()
	{
		return operation;
	}

	public void setStatus(String value)
	{
		status = value;
	}
}
