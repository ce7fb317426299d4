package AllaRa;

/**
 * An image or other file an HTML message embeds: its path, the content ID it is referred to by,
 * and its content type.
 */
public class Image extends ValuePairBase
{
	public Image()
	{
		this("", null, "");
	}

	public Image(String path, String id, String contentType)
	{
		super(path, id, contentType);
	}

	public String getId()
	{
		return second;
	}

	public void setId(String value)
	{
		second = value;
	}
}
