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
			out.append('>').append((valueFormat == 1) ? text.toString() : XmlWriter.escape(text.toString()));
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

	// 0: text is written escaped; 1: text is markup already and written as it is.
	public int valueFormat = 0;

	public XmlElement()
	{
	}

	public XmlElement(XmlElement parent, String prefix, String localName, String namespaceUri, String qName,
			Vector attributes, Vector namespaces, int startOffset, int endOffset)
	{
		this(parent, new XmlNameInfo(prefix, localName, namespaceUri), attributes, namespaces, startOffset,
				endOffset);
	}

	// A copy of a parsed element, with a copy of its subtree when deep is set.
	public XmlElement(IcsReader reader, XmlNode node, boolean deep)
	{
		super(node.prefix, node.localName, node.namespaceUri);
		attributes = (Vector)node.attributes.clone();
		text.append(node.text);
		if (node instanceof XmlElement)
		{
			namespaces = (Vector)((XmlElement)node).namespaces.clone();
			startOffset = ((XmlElement)node).startOffset;
			endOffset = ((XmlElement)node).endOffset;
		}
		for (int i = 0; deep && i < node.getChildCount(); i++)
			addChild(new XmlElement(reader, node.getChildAt(i), true));
	}

	@Override
	public XmlElement getParent()
	{
		return (XmlElement)parent;
	}

	@Override
	public XmlElement getChildAt(int index)
	{
		return (XmlElement)super.getChildAt(index);
	}

	@Override
	public XmlElement getChild(String name)
	{
		return (XmlElement)super.getChild(name);
	}

	public void setName(String prefix, String localName, String namespaceUri)
	{
		setQualifiedName(prefix, localName, namespaceUri);
	}

	public void add(XmlElement child)
	{
		addChild(child);
	}

	public void setChildAt(XmlElement child, int index)
	{
		child.parent = this;
		children.setElementAt(child, index);
	}

	public void removeChildNamed(String name)
	{
		removeChildByName(name);
	}

	// The child of that name, else the element the steps of a path such as "image/url" lead to.
	public XmlElement findChild(String name)
	{
		for (int i = 0; i < children.size(); i++)
		{
			if (getChildAt(i).getName().equals(name))
				return getChildAt(i);
		}
		XmlNode node = resolvePath(new java.util.StringTokenizer(name, "/"), false);
		return (node == this) ? null : (XmlElement)node;
	}

	public String getPropertyCount(String name)
	{
		int count = 0;
		for (int i = 0; i < children.size(); i++)
		{
			if (getChildAt(i).getName().equals(name))
				count++;
		}
		return "" + count;
	}

	public void setValueFormat(int format)
	{
		valueFormat = format;
		for (int i = 0; i < children.size(); i++)
			getChildAt(i).setValueFormat(format);
	}
}
