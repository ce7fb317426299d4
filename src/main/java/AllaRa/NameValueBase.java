package AllaRa;

/**
 * Base of the named values of the Atom and OData engines; a value has no namespace unless its
 * class gives one.
 */
public class NameValueBase extends XmlBase
{
	public String getNamespace()
	{
		return "";
	}
}
