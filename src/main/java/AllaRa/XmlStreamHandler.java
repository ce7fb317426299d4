/*
 * Every incoming character is copied into textBuffer before the base reader consumes it and the
 * parser is advanced, so element callbacks fire while the raw text that produced them is still
 * buffered. depth counts open elements: the first start tag must be stream in the streams
 * namespace, and the text buffered up to it goes to openStreamRoot; each close that drops depth to
 * 1 hands one complete top-level element to handleXmlRoot, and the close reaching 0 must again be
 * stream. Without a client no buffer exists and the callbacks change nothing.
 */
package AllaRa;

/**
 * Reads an XMPP stream and hands its opening tag, each top-level element and its closing tag to the client.
 */
class XmlStreamHandler extends IcsReader
{
	private XmppClient listener = null; // xmpp client
	private int depth = 0;
	private boolean streamMode = false;
	private StringBuffer textBuffer = null;

	public XmlStreamHandler(XmppClient listener, Object creator) {
		super(null, creator);
		setTraceEnabled(false);
		this.listener = listener;
		if (listener != null) {
			textBuffer = new StringBuffer();
		}
	}

	@Override
	protected void appendChar(char ch) throws NetException
	{
		if (textBuffer != null) {
			textBuffer.append(ch);
		}
		// Appending before processInput matters: the tag that triggers a callback must already sit
		// in textBuffer when takeText empties it.
		super.appendChar(ch);
        processInput();
	}

	@Override
	public void reset()
	{
		depth = 0;
		if (textBuffer != null) {
			textBuffer.setLength(0);
		}

        super.reset();
	}

	private String takeText()
	{
		String txt = textBuffer.toString();
		textBuffer.setLength(0);
		return txt;
	}

	@Override
	public void startElement(String elementName, String localName, String qualifiedName, boolean isClosed)
	{
		if (listener != null) { // nothing to track without a client
			if (depth == 0) {
				if (! localName.equalsIgnoreCase("stream") || ! elementName.equalsIgnoreCase("http://etherx.jabber.org/streams")) {
					String err = "XML data is invalid: expected \"stream\" open tag but found \"" + localName + "\".";
					throw new NetException(603, err);
				}

				String text = takeText();
				listener.openStreamRoot(text);
			}
			depth++;
		}
	}

	@Override
	public void endElement(String elementName, String localName, String qualifiedName, boolean isClosed)
	{
		if (listener != null) {
			// Decrementing first leaves depth at the level outside the closed element, so 1 means
			// a direct child of stream just closed.
			depth--;
			if (depth == 0) {
				if (! localName.equalsIgnoreCase("stream") || ! elementName.equalsIgnoreCase("http://etherx.jabber.org/streams")) {
					String err = "XML data is invalid: expected \"stream\" close tag but found \"" + localName + "\".";
					throw new NetException(603, err);
				}
				String text = takeText();
				listener.handleStreamEnd(text);
			}
			else if (depth == 1) {
				String xml = takeText();
				listener.handleXmlRoot(xml);
			}
		}
	}

	// In stream mode the text is one piece of a stream that stays open.
	public void setStreamMode(boolean value)
	{
		streamMode = value;
	}

	@Override
	public void parse(String text) throws NetException
	{
		if (streamMode)
			input(text);
		else
			super.parse(text);
	}

	// An attribute of the element started last.
	@Override
	public String getAttribute(String name)
	{
		for (int i = 0; i < attributes.size(); i++)
		{
			XmlAttribute attribute = (XmlAttribute)attributes.elementAt(i);
			if (name.equals(attribute.getName()))
				return attribute.getValue();
		}
		return "";
	}
}
