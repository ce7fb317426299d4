package AllaRa;

import java.util.Vector;

/**
 * An element with the namespace bindings it declares, in declaration order.
 */
public class XmlElement extends XmlNode
{
	public Vector namespaces = new Vector();
	public boolean hasText = false;
	public int startOffset = -1;
	public int endOffset = -1;

	public XmlElement(String prefix, String localName, String namespaceUri)
	{
		super(prefix, localName, namespaceUri);
	}

	// The offsets locate the element in the parsed text; the element is not yet a child of parent.
	public XmlElement(XmlElement parent, XmlNameInfo info, Vector attributes, Vector namespaces,
			int startOffset, int endOffset)
	{
		super(info.prefix, info.localName, info.namespaceUri);
		this.parent = parent;
		this.attributes = attributes;
		this.namespaces = namespaces;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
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

	/**
	 * Appends the element and its subtree as XML. Namespace declarations are written where a
	 * prefix is first used with its URI, so the text stands on its own.
	 */
	public void appendTo(StringBuffer out)
	{
		appendTo(out, new Vector());
	}

	private void appendTo(StringBuffer out, Vector scope)
	{
		int depth = scope.size();
		out.append('<').append(getQualifiedName());
		declare(out, scope, prefix, namespaceUri);
		for (int i = 0; i < attributes.size(); i++)
		{
			XmlAttribute attribute = (XmlAttribute)attributes.elementAt(i);
			if (attribute.getPrefix().length() > 0)
				declare(out, scope, attribute.getPrefix(), attribute.getNamespace());
			out.append(' ').append(attribute.getQualifiedName()).append("=\"")
				.append(XmlWriter.escape(attribute.getValue())).append('"');
		}
		if (text.length() == 0 && children.isEmpty())
			out.append("/>");
		else
		{
			out.append('>').append(XmlWriter.escape(text.toString()));
			for (int i = 0; i < children.size(); i++)
				((XmlElement)children.elementAt(i)).appendTo(out, scope);
			out.append("</").append(getQualifiedName()).append('>');
		}
		scope.setSize(depth);
	}

	private static void declare(StringBuffer out, Vector scope, String prefix, String uri)
	{
		String bound = "";
		for (int i = scope.size() - 1; i >= 0; i--)
		{
			XmlNamespace namespace = (XmlNamespace)scope.elementAt(i);
			if (namespace.getPrefix().equals(prefix))
			{
				bound = namespace.getUri();
				break;
			}
		}
		if (bound.equals(uri))
			return;
		scope.addElement(new XmlNamespace(uri, prefix));
		out.append(" xmlns").append(prefix.length() > 0 ? ":" + prefix : "").append("=\"")
			.append(XmlWriter.escape(uri)).append('"');
	}
}
