package AllaRa;

/**
 * Builds the iCalendar text of one component.
 */
public class ContentBuilder extends FacebookAuth
{
	public String build()
	{
		return toString();
	}
}
