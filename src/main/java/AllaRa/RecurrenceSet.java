package AllaRa;

/**
 * The recurrence of a calendar event: its RDATE, EXDATE, EXRULE, RECURRENCE-ID and RRULE values.
 */
public class RecurrenceSet extends XmlBase
{
	private String rDate = "";
	private String exDate = "";
	private String exRule = "";
	private String recurrenceId = "";
	private String rRule = "";

	public String getRDate()
	{
		return rDate;
	}

	public void setRDate(String value)
	{
		rDate = value;
	}

	public String getExDate()
	{
		return exDate;
	}

	public void setExDate(String value)
	{
		exDate = value;
	}

	public String getExRule()
	{
		return exRule;
	}

	public void setExRule(String value)
	{
		exRule = value;
	}

	public String getRecurrenceId()
	{
		return recurrenceId;
	}

	public void setRecurrenceId(String value)
	{
		recurrenceId = value;
	}

	public String getRRule()
	{
		return rRule;
	}

	public void setRRule(String value)
	{
		rRule = value;
	}
}
