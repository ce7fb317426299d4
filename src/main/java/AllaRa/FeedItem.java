package AllaRa;

/**
 * An item of an RSS feed. A parsed item keeps its source text, which is written back as long as
 * the item is not modified; handing out one of its elements counts as a modification.
 */
public class FeedItem extends XmlElement
{
	public boolean modified = false;
	private String sourceText = "";
	// Markup written at the end of the item.
	private String additionalData = "";

	public FeedItem(IcsReader reader, XmlNode node, boolean deep)
	{
		super(reader, node, deep);
		if (node instanceof XmlElement)
			sourceText = reader.getSourceText((XmlElement)node);
	}

	public FeedItem(String title, String link, String description)
	{
		super("", "item", "");
		String[] names = {"title", "link", "description"};
		String[] values = {title, link, description};
		for (int i = 0; i < names.length; i++)
		{
			if (values[i] != null && values[i].length() > 0)
			{
				XmlElement element = new XmlElement("", names[i], "");
				element.setText(values[i]);
				addChild(element);
			}
		}
		modified = true;
	}

	public String getSourceText()
	{
		return sourceText;
	}

	public void setAdditionalData(String value)
	{
		additionalData = (value == null) ? "" : value;
		modified = true;
	}

	@Override
	public XmlElement findChild(String name)
	{
		modified = true;
		return super.findChild(name);
	}

	@Override
	public void appendTo(StringBuffer out)
	{
		StringBuffer item = new StringBuffer();
		super.appendTo(item);
		String xml = item.toString();
		if (additionalData.length() > 0)
		{
			if (xml.endsWith("/>"))
				xml = xml.substring(0, xml.length() - 2) + ">" + additionalData + "</" + getQualifiedName() + ">";
			else
				xml = xml.substring(0, xml.lastIndexOf("</")) + additionalData + xml.substring(xml.lastIndexOf("</"));
		}
		out.append(xml);
	}
}
