package AllaRa;

/**
 * What a fetch reports of a message: ID, subject, date, sender, flags and size.
 */
public class MessageInfo
{
	String messageId;
	String subject;
	String date;
	String from;
	String flags;
	long size;

	public MessageInfo(String messageId, String subject, String date, String from, String flags, long size)
	{
		this.messageId = messageId;
		this.subject = subject;
		this.date = date;
		this.from = from;
		this.flags = flags;
		this.size = size;
	}
}
