package AllaRa;

/**
 * Receives what a JsonParser reads, as elements: each member or array element starts and ends
 * one, and values come as characters.
 */
public interface HttpEventSink
{
	void startElement(String name);

	void endElement(String name);

	void fireCharacters(byte[] text);

	void fireIgnorableWhitespace(String text);

	void fireError(int errorCode, String description);
}
