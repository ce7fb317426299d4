package AllaRa;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A node of an XML tree, named by prefix, local name and namespace URI, with its attributes, its
 * text and its children in document order.
 */
public class XmlNode extends XmlBase
{
	public String prefix = "";
	public String localName = "";
	public String namespaceUri = "";
	public Vector attributes = new Vector();
	public StringBuffer text = new StringBuffer();
	protected XmlNode parent = null;
	protected Vector children = new Vector();

	public XmlNode()
	{
	}

	public XmlNode(String prefix, String localName, String namespaceUri)
	{
		this.prefix = prefix;
		this.localName = localName;
		this.namespaceUri = namespaceUri;
	}

	public String getQualifiedName()
	{
		return (prefix == null || prefix.length() == 0) ? localName : prefix + ":" + localName;
	}

	public String getName()
	{
		return getQualifiedName();
	}

	public String getNamespace()
	{
		return namespaceUri;
	}

	public String getText()
	{
		return text.toString();
	}

	public XmlNode getParent()
	{
		return parent;
	}

	public int getChildCount()
	{
		return children.size();
	}

	public void addChild(XmlNode child)
	{
		child.parent = this;
		children.addElement(child);
	}

	public XmlNode getFirstChild()
	{
		return children.isEmpty() ? null : (XmlNode)children.firstElement();
	}

	public XmlNode getNextSibling()
	{
		if (parent == null)
			return null;
		int i = parent.children.indexOf(this) + 1;
		return (i < parent.children.size()) ? (XmlNode)parent.children.elementAt(i) : null;
	}

	public String getValue()
	{
		return getText();
	}

	public void setText(String value)
	{
		text.setLength(0);
		text.append(value);
	}

	public void setValue(String value)
	{
		setText(value);
	}

	public XmlNode firstChild()
	{
		return getFirstChild();
	}

	public XmlNode nextSibling()
	{
		return getNextSibling();
	}

	public void setName(String name)
	{
		setQualifiedName("", name, namespaceUri);
	}

	public void setQualifiedName(String prefix, String localName, String namespaceUri)
	{
		this.prefix = prefix;
		this.localName = localName;
		this.namespaceUri = namespaceUri;
	}

	// By local name, or by qualified name when the name has a prefix.
	public boolean hasName(String name)
	{
		return name.equals((name.indexOf(':') < 0) ? localName : getQualifiedName());
	}

	public XmlNode getChildAt(int index)
	{
		return (XmlNode)children.elementAt(index);
	}

	public XmlNode getChild(String name)
	{
		for (int i = 0; i < children.size(); i++)
		{
			if (getChildAt(i).hasName(name))
				return getChildAt(i);
		}
		return null;
	}

	public void removeChild(XmlNode child)
	{
		if (children.removeElement(child))
			child.parent = null;
	}

	public void removeChildByName(String name)
	{
		XmlNode child = getChild(name);
		if (child != null)
			removeChild(child);
	}

	/**
	 * Follows the steps below this node; a step "name[i]" picks the i-th child of that name. A
	 * missing child is added when create is set, else the result is null.
	 */
	public XmlNode resolvePath(StringTokenizer steps, boolean create)
	{
		XmlNode node = this;
		while (node != null && steps.hasMoreTokens())
		{
			String step = steps.nextToken();
			int index = 1;
			int bracket = step.indexOf('[');
			if (bracket > 0 && step.endsWith("]"))
			{
				index = Integer.parseInt(step.substring(bracket + 1, step.length() - 1).trim());
				step = step.substring(0, bracket);
			}
			XmlNode next = null;
			for (int i = 0; i < node.children.size() && next == null; i++)
			{
				if (node.getChildAt(i).hasName(step) && --index == 0)
					next = node.getChildAt(i);
			}
			if (next == null && create)
			{
				next = new XmlNode("", step, namespaceUri);
				node.addChild(next);
			}
			node = next;
		}
		return node;
	}

	// Null when the node has no attribute of that name.
	public String getAttribute(String name)
	{
		for (int i = 0; i < attributes.size(); i++)
		{
			NameValueAttribute attribute = (NameValueAttribute)attributes.elementAt(i);
			if (attribute.matchesName(name))
				return attribute.getValue();
		}
		return null;
	}

	public boolean hasAttribute(String name, String value)
	{
		return value.equals(getAttribute(name));
	}

	public void setAttribute(String name, String value)
	{
		for (int i = attributes.size() - 1; i >= 0; i--)
		{
			if (((NameValueAttribute)attributes.elementAt(i)).matchesName(name))
				attributes.removeElementAt(i);
		}
		attributes.addElement(new XmlAttribute("", name, "", value));
	}
}
