package AllaRa;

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
}
