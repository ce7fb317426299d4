package AllaRa;

/**
 * Receives the events of a CalDavClient: those of an HTTP client and the calendar's events and
 * free/busy periods.
 */
public interface EventListener extends ClientEventListener2
{
	void fireEventDetails(String resourceUri, String responseStatus, String eTag, String calendarData);

	void fireFreeBusy(String busyType, String busyRange);
}
