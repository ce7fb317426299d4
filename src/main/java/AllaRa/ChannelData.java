package AllaRa;

import java.util.Vector;

/**
 * The channel of an RSS feed. The children of its image and textInput sections are kept as
 * children of the channel named after their section, such as "image/url", and are written back
 * inside their section.
 */
public class ChannelData extends XmlElement
{
	private static final String[] SECTIONS = {"image", "textInput"};
	// The parsed channel element.
	private XmlNode source = null;

	public ChannelData()
	{
		super("", "channel", "");
	}

	public void reset()
	{
		attributes = new Vector();
		children = new Vector();
		text.setLength(0);
		source = null;
	}

	public void load(IcsReader reader, XmlNode node, boolean deep)
	{
		reset();
		attributes = (Vector)node.attributes.clone();
		source = node;
		for (int i = 0; deep && i < node.getChildCount(); i++)
			add(new XmlElement(reader, node.getChildAt(i), true));
	}

	// A copy of an element of the image or textInput section takes the section's name in front.
	@Override
	public void add(XmlElement child)
	{
		for (int i = 0; source != null && i < SECTIONS.length; i++)
		{
			XmlNode section = source.getChild(SECTIONS[i]);
			for (int j = 0; section != null && j < section.getChildCount(); j++)
			{
				XmlNode node = section.getChildAt(j);
				if (node instanceof XmlElement && ((XmlElement)node).startOffset == child.startOffset
						&& child.startOffset >= 0)
					child.setQualifiedName("", SECTIONS[i] + "/" + child.localName, child.namespaceUri);
			}
		}
		super.add(child);
	}

	public String getGenerator()
	{
		XmlElement generator = findChild("generator");
		return (generator == null) ? "" : generator.getText();
	}

	public void setGenerator(String value)
	{
		XmlElement generator = findChild("generator");
		if (generator == null)
		{
			generator = new XmlElement("", "generator", "");
			addChild(generator);
		}
		generator.setText(value);
	}

	public void appendHeader(StringBuffer out)
	{
		out.append("<channel");
		for (int i = 0; i < attributes.size(); i++)
		{
			NameValueAttribute attribute = (NameValueAttribute)attributes.elementAt(i);
			out.append(' ').append(attribute.getName()).append("=\"").append(XmlWriter.escape(attribute.getValue()))
				.append('"');
		}
		out.append(">\r\n");
	}

	public void appendProperties(StringBuffer out)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			if (getChildAt(i).localName.indexOf('/') < 0)
			{
				getChildAt(i).appendTo(out);
				out.append("\r\n");
			}
		}
	}

	public void appendImage(StringBuffer out)
	{
		appendSection(out, "image");
	}

	public void appendTextInput(StringBuffer out)
	{
		appendSection(out, "textInput");
	}

	public void appendFooter(StringBuffer out)
	{
		out.append("</channel>\r\n");
	}

	private void appendSection(StringBuffer out, String section)
	{
		XmlElement element = new XmlElement("", section, "");
		for (int i = 0; i < getChildCount(); i++)
		{
			XmlElement child = getChildAt(i);
			if (child.localName.startsWith(section + "/"))
			{
				XmlElement copy = new XmlElement(null, child, true);
				copy.setQualifiedName("", child.localName.substring(section.length() + 1), child.namespaceUri);
				element.addChild(copy);
			}
		}
		if (element.getChildCount() > 0)
		{
			element.appendTo(out);
			out.append("\r\n");
		}
	}
}
