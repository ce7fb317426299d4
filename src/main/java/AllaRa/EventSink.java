package AllaRa;

/**
 * Receives what an OpmlReader reads: each field of the head and each outline with its level.
 */
public interface EventSink
{
	void onOPMLHeader(String name, String value);

	void onOPMLOutline(int level, String text, String type, String title, String url, String xmlUrl,
			String htmlUrl, String created, String description, String otherAttrs);
}
