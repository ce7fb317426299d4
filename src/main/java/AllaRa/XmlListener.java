package AllaRa;

/**
 * Implemented by classes wishing to receive low-level streaming XML events.
 */
public interface XmlListener {
	
	/**
	 * Fired when a new XML tag starts.
	 * 
	 * @param name
	 *          the tag name
	 * @param prefix
	 *          the namespace prefix
	 * @param uri
	 *          the namespace Uri
	 * @param selfclosing
	 *          if the tag is self-closing
	 */
	void fireStartElement(String name, String prefix, String uri, boolean selfclosing);

	/**
	 * Fired when an XML tag ends.
	 * 
	 * @param name
	 *          the tag name
	 * @param prefix
	 *          the namespace prefix
	 * @param uri
	 *          the namespace Uri
	 * @param selfclosing
	 *          if the tag is self-closing
	 */
	void fireEndElement(String name, String prefix, String uri, boolean selfclosing);

	/**
	 * Fired to report character data.
	 * 
	 * @param bytes
	 *          the character data
	 */
	void fireCharacters(byte[] bytes);

	/**
	 * Fired to report ignorable whitespace.
	 * 
	 * @param data
	 *          the whitespace characters
	 */
	void fireIgnorableWhitespace(String data);
	
	/**
	 * Fired when an XML PI is encountered.
	 * 
	 * @param data
	 *          the PI text
	 */
	void firePI(String data);
	
	/**
	 * Fired when an XML <META> tag is encountered.
	 * 
	 * @param data
	 *          the META tag text
	 */
	void fireMeta(String data);

	/**
	 * Reports a parse error with a numeric code and a description.
	 */
	void fireError(int code, String description);

	/**
	 * Called when a namespace prefix comes into scope, and paired with fireEndPrefixMapping.
	 */
	void fireStartPrefixMapping(String prefix, String uri);

	void fireEndPrefixMapping(String prefix);
	
	/**
	 * Used to resolve a named entity, with the result passed back through the value array.
	 */
	void fireEvalEntity(String name, String[] value);
	
	/**
	 * Reports a special section as its type and raw content.
	 */
	void fireSpecialSection(String type, String content);
	
	/**
	 * Reports the text of a comment.
	 */
	void fireComment(String value);
}
