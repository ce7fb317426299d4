package AllaRa;

/**
 * Receives the elements of the content an HTTP client loads.
 */
public interface HttpEventHandler
{
	void fireStartElement(String name);

	void fireEndElement(String name);

	void fireCharacters(byte[] text);

	void fireIgnorableWhitespace(String text);

	void fireError(int errorCode, String description);
}
