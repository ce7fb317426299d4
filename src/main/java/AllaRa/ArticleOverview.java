package AllaRa;

/**
 * One line of a news group's overview: article number, subject, author, date, message ID,
 * references, size in bytes and lines, and the fields that follow.
 */
public class ArticleOverview
{
	int articleNumber;
	String subject;
	String author;
	String date;
	String messageId;
	String references;
	int size;
	int lines;
	String otherHeaders;

	public ArticleOverview(int articleNumber, String subject, String author, String date, String messageId,
			String references, int size, int lines, String otherHeaders)
	{
		this.articleNumber = articleNumber;
		this.subject = subject;
		this.author = author;
		this.date = date;
		this.messageId = messageId;
		this.references = references;
		this.size = size;
		this.lines = lines;
		this.otherHeaders = otherHeaders;
	}
}
