package AllaRa;

import java.util.Vector;

/**
 * An Atom entry of an OData feed: the entry with its place in the response (an XPath), its ETag,
 * its links and the properties of its content.
 */
public class AtomEntry3 extends AtomEntry2
{
	private String xpath = "";
	private String etag = "";
	private String name = "";

	public AtomEntry3()
	{
		super();
	}

	public AtomEntry3(XmlNode entry, XmlElement document, int position, String text, String xpath)
	{
		super((XmlElement)entry, document, position, text);
		this.xpath = xpath;
		etag = SchemaItem.attribute(entry, "etag");
	}

	public String getEtag()
	{
		return etag;
	}

	public void setEtag(String value)
	{
		etag = value;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String value)
	{
		name = value;
	}

	public String getCategory()
	{
		return getCategoryTerm();
	}

	public void setCategory(String value)
	{
		setCategoryTerm(value);
	}

	// Format 0: the author's name, 1: the e-mail address, 2: the URI.
	public String getAuthorField(int format)
	{
		return getValue(authorPath(format));
	}

	public void setAuthorField(int format, String value)
	{
		setValue(authorPath(format), value);
	}

	private static String authorPath(int format)
	{
		return (format == 1) ? "author/email" : (format == 2) ? "author/uri" : "author/name";
	}

	// The href of the link whose rel is "edit".
	public String getEditLink()
	{
		for (int i = 0; i < root.getChildCount(); i++)
		{
			XmlElement link = root.getChildAt(i);
			if (link.hasName("link") && link.hasAttribute("rel", "edit"))
				return SchemaItem.attribute(link, "href");
		}
		return "";
	}

	// The hrefs of the entry's links.
	public Vector getLinks()
	{
		Vector links = new Vector();
		for (int i = 0; i < root.getChildCount(); i++)
		{
			if (root.getChildAt(i).hasName("link"))
				links.addElement(SchemaItem.attribute(root.getChildAt(i), "href"));
		}
		return links;
	}

	// One PropertyEntry for each element of content/properties.
	public Vector getProperties()
	{
		Vector properties = new Vector();
		XmlElement content = root.getChild("content");
		XmlElement list = (content == null) ? null : content.getChild("properties");
		for (int i = 0; list != null && i < list.getChildCount(); i++)
			properties.addElement(new PropertyEntry(xpath + "/content/properties/" + list.getChildAt(i).localName));
		return properties;
	}

	/**
	 * The entry as Atom XML declaring the given namespaces (a default namespace has prefix "" or
	 * "xmlns"), with an XML declaration when one is asked for.
	 */
	public byte[] toAtomXml(Vector namespaces, boolean declaration)
	{
		Vector declared = new Vector();
		for (int i = 0; i < namespaces.size(); i++)
		{
			XmlNamespace namespace = (XmlNamespace)namespaces.elementAt(i);
			declared.addElement((namespace.getPrefix().length() > 0) ? namespace
					: new XmlNamespace(namespace.getUri(), "xmlns"));
		}
		setNamespaces(declared);
		dirty = true;
		String xml = toXml().trim();
		if (declaration && !xml.startsWith("<?xml"))
			xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" + xml;
		return StringUtil.getBytes(xml, "UTF-8");
	}
}
