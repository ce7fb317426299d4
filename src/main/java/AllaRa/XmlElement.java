package AllaRa;

import java.util.Vector;

/**
 * An element with the namespace bindings it declares, in declaration order.
 */
public class XmlElement extends XmlNode
{
	public Vector namespaces = new Vector();
	public boolean hasText = false;

	public XmlElement(String prefix, String localName, String namespaceUri)
	{
		super(prefix, localName, namespaceUri);
	}

	public XmlNamespace addNamespace(String prefix, String uri)
	{
		XmlNamespace namespace = new XmlNamespace(uri, prefix);
		namespaces.addElement(namespace);
		return namespace;
	}

	// The latest binding of the prefix wins, so a later declaration hides an earlier one.
	public XmlNamespace getNamespace(String prefix)
	{
		for (int i = namespaces.size() - 1; i >= 0; i--)
		{
			XmlNamespace namespace = (XmlNamespace)namespaces.elementAt(i);
			if (namespace.getPrefix().equals(prefix))
				return namespace;
		}
		return null;
	}
}
