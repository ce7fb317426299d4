package AllaRa;

/**
 * Receives the errors of an XML engine; XmlWriter keeps its listener only when it implements this.
 */
public interface XmlEventListener
{
	public void fireError(int errorCode, String description);
}
