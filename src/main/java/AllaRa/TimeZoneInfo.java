package AllaRa;

/**
 * The VTIMEZONE component of a calendar, kept as iCalendar text.
 */
public class TimeZoneInfo extends XmlBase
{
	private String text = "";

	public boolean isSet()
	{
		return text.length() > 0;
	}

	// Reads the VTIMEZONE of a calendar parsed into elements (one element per line or component).
	public void load(IcsReader ics) throws NetException
	{
		text = "";
		if (ics.hasXPath("/VCALENDAR/VTIMEZONE"))
		{
			ics.setXPath("/VCALENDAR/VTIMEZONE");
			StringBuffer out = new StringBuffer();
			append(ics.cursor(), out);
			text = out.toString();
		}
	}

	public String toICalendar()
	{
		return text;
	}

	private static void append(XmlElement element, StringBuffer out)
	{
		String name = element.getName();
		if (element.getChildCount() > 0)
		{
			out.append("BEGIN:").append(name).append("\r\n");
			for (int i = 0; i < element.getChildCount(); i++)
				append(element.getChildAt(i), out);
			out.append("END:").append(name).append("\r\n");
			return;
		}
		out.append(name);
		for (int i = 0; i < element.attributes.size(); i++)
		{
			NameValueAttribute attribute = (NameValueAttribute)element.attributes.elementAt(i);
			out.append(';').append(attribute.getName()).append('=').append(attribute.getValue());
		}
		out.append(':').append(element.getText()).append("\r\n");
	}
}
