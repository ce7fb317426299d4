package AllaRa;

/**
 * A FREEBUSY period of a calendar: its FBTYPE and its period text.
 */
public class FreeBusyPeriod extends XmlBase
{
	final String busyType;
	final String period;

	public FreeBusyPeriod(String busyType, String period)
	{
		this.busyType = busyType;
		this.period = period;
	}
}
