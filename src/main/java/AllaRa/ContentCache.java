package AllaRa;

/**
 * The content a CachedHttpClient loaded, parsed as JSON: a cursor moves over it by path, and what
 * the parser reads goes to the client's element events.
 */
class ContentCache extends JsonParser
{
	private HttpEventHandler handler;

	ContentCache(HttpEventHandler handler, Object owner)
	{
		super(null, owner);
		this.handler = handler;
	}

	void load(String content) throws NetException
	{
		parse(content);
	}

	void reset() throws NetException
	{
		finish();
	}

	boolean contains(String path)
	{
		return exists(path);
	}

	void select(String path) throws NetException
	{
		validatePath(path);
	}

	String getName()
	{
		return getCurrentName();
	}

	// JSON has no namespaces.
	String getNamespace()
	{
		return "";
	}

	String getPrefix()
	{
		return "";
	}

	String getText()
	{
		return getContent();
	}

	String getXml()
	{
		return getValue();
	}

	boolean isCacheContent()
	{
		return isRawBuffering();
	}

	void setCacheContent(boolean value)
	{
		setRawBuffering(value);
	}

	boolean isProcessContent()
	{
		return isDecodeEscapes();
	}

	void setProcessContent(boolean value)
	{
		setDecodeEscapes(value);
	}

	boolean isCacheUsed()
	{
		return isBuildTree();
	}

	void setCacheUsed(boolean value)
	{
		setBuildTree(value);
	}

	@Override
	public void emitStartElement(String name)
	{
		handler.fireStartElement(name);
	}

	@Override
	public void emitEndElement(String name)
	{
		handler.fireEndElement(name);
	}

	@Override
	public void emitCharacters(String s)
	{
		handler.fireCharacters(StringUtil.normalizeText(s));
	}

	@Override
	public void emitIgnorableWhitespace(String whitespace)
	{
		handler.fireIgnorableWhitespace(whitespace);
	}

	@Override
	public void fireError(int code, String description)
	{
		handler.fireError(code, description);
	}
}
