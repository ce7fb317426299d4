/*
 * Declares the callbacks a protocol component raises: connection status, connects and disconnects,
 * errors, headers, redirects and cookies, plus parser events for elements, prefix mappings,
 * comments, processing instructions, whitespace and entities.
 */
package AllaRa;

public interface ProtocolEventListener {
	void fireCharacters(byte[] characters);
	void fireComment(String comment);
	void fireConnected(int statusCode, String description);
	void fireConnectionStatus(String host, int port, String description);
	void fireDisconnected(int statusCode, String description);
	void fireEndElement(String elementName, String namespace, String localName, boolean hasAttributes);
	void fireEndPrefixMapping(String prefix);
	void fireError(int errorCode, String description);
	void fireEvalEntity(String entityName, String[] args);
	void fireHeader(String field, String value);
	void fireIgnorableWhitespace(String whitespace);
	void fireMeta(String meta);
	void firePI(String pi);
	/**
	 * The accept array lets the listener hand a decision back by setting its elements.
	 */
	void fireRedirect(String location, boolean[] accept);
	void fireSetCookie(String name, String value, String expire, String path, String domain, boolean secure);
	void fireSpecialSection(String type, String data);
	void fireStartElement(String elementName, String namespace, String localName, boolean hasAttributes);
	void fireStartPrefixMapping(String prefix, String namespaceURI);
	void fireStatus(String status, int cType, String description);
}
