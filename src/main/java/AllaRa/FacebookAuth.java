package AllaRa;

/**
 * Text built up piece by piece, such as a request body or an iCalendar object.
 */
public class FacebookAuth
{
	private StringBuffer text = new StringBuffer();

	public void append(String value)
	{
		text.append(value);
	}

	public void append(char value)
	{
		text.append(value);
	}

	@Override
	public String toString()
	{
		return text.toString();
	}
}
