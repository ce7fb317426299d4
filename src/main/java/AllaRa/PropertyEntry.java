package AllaRa;

/**
 * A property of an Atom entry's content, known by its path in the document.
 */
public class PropertyEntry extends XmlBase
{
	private String url;

	public PropertyEntry(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}
}
