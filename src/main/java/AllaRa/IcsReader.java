package AllaRa;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The XML engine: parses text given in pieces or read from a file, reports what it reads to its
 * XmlListener and builds a tree of XmlElements. A cursor moves over the tree by paths such as
 * "/a/b", "b[2]", "[1]" and "..", and the tree can be saved to a file and loaded back.
 */
public class IcsReader extends AdapterBase
{
	private static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";
	private static final String[] ENTITIES = {"lt", "<", "gt", ">", "amp", "&", "quot", "\"", "apos", "'"};

	public XmlElement root = null;
	// The attributes of the element just started, or of the cursor's element once it is moved.
	protected Vector attributes = new Vector();
	private XmlListener listener = null;
	private boolean buildDOM = true;
	private boolean validate = true;
	private boolean flushOnEOL = true;
	private boolean loading = false;
	private String extraNameChars = "";
	private String extraSpaceChars = "";
	// Text given but not parsed yet, and the parsed text while a tree is built.
	private StringBuffer buffer = new StringBuffer();
	private StringBuffer source = new StringBuffer();
	private int offset = 0;
	private int line = 1;
	private int lineStart = 0;
	private int tokenLine = 1;
	private int tokenColumn = 1;
	private Vector openElements = new Vector();
	private XmlElement current = null;
	// The charset text is handed to the listener in.
	private String charset = "UTF-8";

	public IcsReader(Object listener, Object owner)
	{
		super(owner);
		if (listener instanceof XmlListener)
			this.listener = (XmlListener)listener;
	}

	public boolean isBuildDOM()
	{
		return buildDOM;
	}

	public void setBuildDOM(boolean value)
	{
		buildDOM = value;
	}

	public boolean isValidate()
	{
		return validate;
	}

	public void setValidate(boolean value)
	{
		validate = value;
	}

	public boolean isFlushOnEOL()
	{
		return flushOnEOL;
	}

	public void setFlushOnEOL(boolean value)
	{
		flushOnEOL = value;
	}

	public String getExtraNameChars()
	{
		return extraNameChars;
	}

	public void setExtraNameChars(String value)
	{
		extraNameChars = (value == null) ? "" : value;
	}

	public String getExtraSpaceChars()
	{
		return extraSpaceChars;
	}

	public void setExtraSpaceChars(String value)
	{
		extraSpaceChars = (value == null) ? "" : value;
	}

	// A loaded tree has no parsed text behind it.
	public void setLoading(boolean value)
	{
		loading = value;
	}

	public int getOffset()
	{
		return offset;
	}

	/**
	 * Forgets the text, the open elements and the tree; the options stay.
	 */
	public void reset()
	{
		buffer.setLength(0);
		source.setLength(0);
		offset = 0;
		line = 1;
		lineStart = 0;
		openElements.removeAllElements();
		attributes = new Vector();
		root = null;
		current = null;
		loading = false;
		namespaces.removeAllElements();
	}

	public XmlNameInfo createNameInfo(String qualifiedName, String prefix, String localName,
			String namespaceUri)
	{
		return new XmlNameInfo(prefix, localName, namespaceUri);
	}

	public void input(String text) throws NetException
	{
		for (int i = 0; i < text.length(); i++)
			appendChar(text.charAt(i));
		processInput();
	}

	public void parseFile(String path) throws NetException
	{
		reset();
		Reader reader = null;
		try
		{
			reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
			char[] chunk = new char[4096];
			int n;
			while ((n = reader.read(chunk)) > 0)
				input(new String(chunk, 0, n));
		}
		catch (IOException ex)
		{
			throw new NetException(ex);
		}
		finally
		{
			try
			{
				if (reader != null)
					reader.close();
			}
			catch (IOException ex)
			{
			}
		}
		flush();
	}

	/**
	 * Parses what is left. An unfinished document is an error when validating; otherwise the
	 * unfinished markup is dropped and the open elements are closed.
	 */
	public void flush() throws NetException
	{
		processInput();
		if (buffer.length() > 0 && buffer.charAt(0) != '<')
			text(buffer.length());
		if (buffer.length() == 0 && openElements.isEmpty())
			return;
		if (validate)
			throw error(105, "Unexpected end of data", line, offset - lineStart + 1);
		buffer.setLength(0);
		while (!openElements.isEmpty())
			close((XmlElement)openElements.lastElement(), false);
	}

	public void saveDOM(String path) throws NetException
	{
		new BinaryWriter().save(this, path);
	}

	public void loadDOM(String path) throws NetException
	{
		new ProjectReader().load(this, path);
	}

	protected void appendChar(char ch) throws NetException
	{
		buffer.append(ch);
	}

	/**
	 * Parses the complete text and markup at the start of the buffer. Text waits for the next
	 * markup, or with FlushOnEOL is reported up to its last line end.
	 */
	protected void processInput() throws NetException
	{
		while (buffer.length() > 0)
		{
			if (buffer.charAt(0) != '<')
			{
				int end = buffer.indexOf("<");
				if (end < 0)
				{
					if (flushOnEOL && buffer.lastIndexOf("\n") >= 0)
						text(buffer.lastIndexOf("\n") + 1);
					return;
				}
				text(end);
			}
			else
			{
				int end = markupEnd();
				if (end < 0)
					return;
				markup(end);
			}
		}
	}

	// The length of the markup the buffer starts with, or -1 while it is incomplete.
	private int markupEnd()
	{
		String head = buffer.substring(0, Math.min(buffer.length(), 4));
		if (head.startsWith("<!--"))
			return find("-->", 4);
		if (head.startsWith("<!["))
			return find("]]>", 3);
		if (head.startsWith("<?"))
			return find("?>", 2);
		boolean declaration = head.startsWith("<!");
		char quote = 0;
		char last = 0;
		int nesting = 0;
		for (int i = 1; i < buffer.length(); i++)
		{
			char c = buffer.charAt(i);
			if (quote != 0)
			{
				if (c == quote)
					quote = 0;
				continue;
			}
			// In a tag only a quote after '=' opens a value.
			if ((c == '"' || c == '\'') && (declaration || last == '='))
				quote = c;
			else if (declaration && c == '[')
				nesting++;
			else if (declaration && c == ']')
				nesting--;
			else if (c == '>' && nesting <= 0)
				return i + 1;
			if (!isSpace(c))
				last = c;
		}
		return -1;
	}

	private int find(String end, int from)
	{
		int i = buffer.indexOf(end, from);
		return (i < 0) ? -1 : i + end.length();
	}

	private String consume(int length)
	{
		String text = buffer.substring(0, length);
		buffer.delete(0, length);
		tokenLine = line;
		tokenColumn = offset - lineStart + 1;
		for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1))
		{
			line++;
			lineStart = offset + i + 1;
		}
		offset += length;
		if (buildDOM)
			source.append(text);
		return text;
	}

	private void markup(int length) throws NetException
	{
		int start = offset;
		String markup = consume(length);
		if (markup.startsWith("<!--"))
		{
			if (listener != null && !ignoreComments)
				listener.fireComment(markup.substring(4, length - 3));
		}
		else if (markup.startsWith("<!["))
		{
			int open = markup.indexOf('[', 3);
			appendCdata((open < 0) ? "" : markup.substring(3, open),
					markup.substring((open < 0) ? 3 : open + 1, length - 3));
		}
		else if (markup.startsWith("<?"))
		{
			if (listener != null)
				listener.firePI(markup.substring(2, length - 2));
		}
		else if (markup.startsWith("<!"))
		{
			if (listener != null)
				listener.fireMeta(markup.substring(2, length - 1));
		}
		else if (markup.startsWith("</"))
			endTag(markup.substring(2, length - 1).trim());
		else
			startTag(markup, start);
	}

	private void text(int length) throws NetException
	{
		String text = consume(length);
		int i = 0;
		while (i < length && isSpace(text.charAt(i)))
			i++;
		if (i < length)
			appendText(decode(text));
		else if (listener != null)
			listener.fireIgnorableWhitespace(text);
	}

	protected void appendText(String text) throws NetException
	{
		if (buildDOM && !openElements.isEmpty())
			((XmlElement)openElements.lastElement()).text.append(text);
		if (listener != null)
			listener.fireCharacters(StringUtil.getBytes(text, charset));
	}

	// A CDATA section is text of its element; every special section is reported.
	protected void appendCdata(String sectionId, String text) throws NetException
	{
		if (buildDOM && !openElements.isEmpty() && sectionId.equals("CDATA"))
			((XmlElement)openElements.lastElement()).text.append(text);
		if (listener != null)
			listener.fireSpecialSection(sectionId, text);
	}

	private String decode(String text) throws NetException
	{
		StringBuffer out = new StringBuffer(text.length());
		int i = 0;
		for (int amp = text.indexOf('&'); amp >= 0; amp = text.indexOf('&', i))
		{
			int semicolon = text.indexOf(';', amp);
			if (semicolon < 0)
				break;
			out.append(text, i, amp);
			StringBuffer entity = new StringBuffer();
			decodeEntity(text.substring(amp + 1, semicolon), entity);
			out.append(entity);
			i = semicolon + 1;
		}
		return out.append(text, i, text.length()).toString();
	}

	/**
	 * Character references and the five predefined entities are decoded here; any other entity
	 * goes to the listener, and stays as written when the listener gives no other value.
	 */
	protected void decodeEntity(String name, StringBuffer out) throws NetException
	{
		if (name.startsWith("#"))
		{
			try
			{
				out.appendCodePoint(name.startsWith("#x") ? Integer.parseInt(name.substring(2), 16)
						: Integer.parseInt(name.substring(1)));
				return;
			}
			catch (IllegalArgumentException ex)
			{
			}
		}
		for (int i = 0; i < ENTITIES.length; i += 2)
		{
			if (ENTITIES[i].equals(name))
			{
				out.append(ENTITIES[i + 1]);
				return;
			}
		}
		String[] value = new String[] {"&" + name + ";"};
		if (listener != null)
			listener.fireEvalEntity(name, value);
		out.append(value[0] == null ? "" : value[0]);
	}

	private void startTag(String tag, int start) throws NetException
	{
		int end = tag.length() - 1;
		boolean isEmpty = tag.charAt(end - 1) == '/';
		if (isEmpty)
			end--;
		int i = nameEnd(tag, 1, end);
		String qName = tag.substring(1, i);
		if (qName.length() == 0)
			throw error(103, "Invalid element name", tokenLine, tokenColumn);
		Vector names = new Vector();
		Vector values = new Vector();
		while ((i = skipSpace(tag, i, end)) < end)
		{
			int j = nameEnd(tag, i, end);
			if (j == i)
				throw error(103, "Invalid character '" + tag.charAt(i) + "' in <" + qName + ">",
						tokenLine, tokenColumn);
			String name = tag.substring(i, j);
			String value = "";
			i = skipSpace(tag, j, end);
			if (i < end && tag.charAt(i) == '=')
			{
				i = skipSpace(tag, i + 1, end);
				char quote = (i < end) ? tag.charAt(i) : 0;
				if (quote == '"' || quote == '\'')
				{
					j = tag.indexOf(quote, i + 1);
					value = tag.substring(i + 1, j);
					i = j + 1;
				}
				else if (validate)
					throw error(104, "The value of \"" + name + "\" in <" + qName + "> is not quoted",
							tokenLine, tokenColumn);
				else
				{
					for (j = i; j < end && !isSpace(tag.charAt(j)); j++)
						;
					value = tag.substring(i, j);
					i = j;
				}
			}
			else if (validate)
				throw error(104, "The attribute \"" + name + "\" in <" + qName + "> has no value",
						tokenLine, tokenColumn);
			names.addElement(name);
			values.addElement(decode(value));
		}

		Vector declared = new Vector();
		for (int k = 0; k < names.size(); k++)
		{
			String name = (String)names.elementAt(k);
			if (name.equals("xmlns") || name.startsWith("xmlns:"))
				declared.addElement(new XmlNamespace((String)values.elementAt(k),
						name.length() > 6 ? name.substring(6) : ""));
		}
		XmlElement parent = openElements.isEmpty() ? null : (XmlElement)openElements.lastElement();
		Vector attributes = new Vector();
		int colon = qName.indexOf(':');
		XmlElement element = new XmlElement(parent, createNameInfo(qName,
				(colon > 0) ? qName.substring(0, colon) : "", qName.substring(colon + 1), ""),
				attributes, declared, start, -1);
		element.namespaceUri = processNamespaces ? namespaceOf(element, element.prefix) : "";
		if (element.namespaceUri.length() == 0 && element.prefix.length() == 0)
			element.namespaceUri = defaultNamespace;
		for (int k = 0; k < names.size(); k++)
		{
			String name = (String)names.elementAt(k);
			if (name.equals("xmlns") || name.startsWith("xmlns:"))
				continue;
			colon = name.indexOf(':');
			String prefix = (colon > 0) ? name.substring(0, colon) : "";
			attributes.addElement(new XmlAttribute(prefix, name.substring(colon + 1),
					(prefix.length() == 0 || !processNamespaces) ? "" : namespaceOf(element, prefix),
					(String)values.elementAt(k)));
		}
		this.attributes = attributes;
		if (buildDOM && parent == null)
		{
			root = element;
			current = null;
		}
		else if (buildDOM)
			parent.addChild(element);
		openElements.addElement(element);
		for (int k = 0; k < declared.size(); k++)
		{
			XmlNamespace namespace = (XmlNamespace)declared.elementAt(k);
			startPrefixMapping(namespace.getPrefix(), namespace.getUri());
		}
		startElement(element.namespaceUri, element.localName, qName, isEmpty);
		if (isEmpty)
			close(element, true);
	}

	// An unbound prefix stands for the empty URI.
	private static String namespaceOf(XmlElement element, String prefix)
	{
		if (prefix.equals("xml"))
			return XML_NAMESPACE;
		for (; element != null; element = element.getParent())
		{
			if (element.getNamespace(prefix) != null)
				return element.getNamespace(prefix).getUri();
		}
		return "";
	}

	private void endTag(String qName) throws NetException
	{
		int last = openElements.size() - 1;
		int i = last;
		while (i >= 0 && !((XmlElement)openElements.elementAt(i)).getQualifiedName().equals(qName))
			i--;
		if (validate && (i < 0 || i < last))
			throw error(102, (last < 0) ? "Unexpected end tag </" + qName + ">"
					: "Mismatched end tag: expected </"
					+ ((XmlElement)openElements.elementAt(last)).getQualifiedName() + "> but found </"
					+ qName + ">", tokenLine, tokenColumn);
		// Without validation an end tag closes the elements left open inside its element, and an
		// end tag that matches no open element is skipped.
		while (i >= 0 && openElements.size() > i)
			close((XmlElement)openElements.lastElement(), false);
	}

	private void close(XmlElement element, boolean isEmpty) throws NetException
	{
		openElements.removeElementAt(openElements.size() - 1);
		element.endOffset = offset;
		endElement(element.namespaceUri, element.localName, element.getQualifiedName(), isEmpty);
		for (int i = 0; i < element.namespaces.size(); i++)
			endPrefixMapping(((XmlNamespace)element.namespaces.elementAt(i)).getPrefix());
	}

	protected void startElement(String namespaceUri, String localName, String qName, boolean isEmpty)
			throws NetException
	{
		if (listener != null)
			listener.fireStartElement(namespaceUri, localName, qName, isEmpty);
	}

	protected void endElement(String namespaceUri, String localName, String qName, boolean isEmpty)
			throws NetException
	{
		if (listener != null)
			listener.fireEndElement(namespaceUri, localName, qName, isEmpty);
	}

	protected void startPrefixMapping(String prefix, String uri) throws NetException
	{
		recordNamespace(prefix, uri);
		if (listener != null)
			listener.fireStartPrefixMapping(prefix, uri);
	}

	protected void endPrefixMapping(String prefix) throws NetException
	{
		if (listener != null)
			listener.fireEndPrefixMapping(prefix);
	}

	private boolean isSpace(char c)
	{
		return c == ' ' || c == '\t' || c == '\r' || c == '\n' || extraSpaceChars.indexOf(c) >= 0;
	}

	private int skipSpace(String text, int i, int end)
	{
		while (i < end && isSpace(text.charAt(i)))
			i++;
		return i;
	}

	private int nameEnd(String text, int i, int end)
	{
		for (; i < end; i++)
		{
			char c = text.charAt(i);
			if (!Character.isLetterOrDigit(c) && "_:-.".indexOf(c) < 0 && c < 0x80
					&& extraNameChars.indexOf(c) < 0)
				break;
		}
		return i;
	}

	// The place given is where the markup or text in error starts, counted from 1.
	private NetException error(int code, String message, int line, int column)
	{
		return new NetException(code, message + " at line " + line + ", column " + column + ".");
	}

	// The cursor stands on the root until it is moved.
	XmlElement cursor()
	{
		return (current != null) ? current : root;
	}

	public void setXPath(String path) throws NetException
	{
		XmlElement element = find(path);
		if (element == null && path.length() > 0)
			throw new NetException(201, "XPath not found: \"" + path + "\".");
		current = element;
		attributes = (element == null) ? new Vector() : element.attributes;
	}

	public boolean hasXPath(String path)
	{
		return find(path) != null;
	}

	/**
	 * Follows the path from the cursor, or from above the root when it starts with "/". A step
	 * names a child by local or qualified name, optionally with a 1-based index among the children
	 * of that name; "[i]" alone is the i-th child. Null when a step leads nowhere.
	 */
	private XmlElement find(String path)
	{
		XmlElement element = (path.startsWith("/") || !relative) ? null : cursor();
		StringTokenizer steps = new StringTokenizer(path, "/");
		while (steps.hasMoreTokens())
		{
			String step = steps.nextToken().trim();
			if (step.equals("."))
				continue;
			if (step.equals(".."))
			{
				if (element == null)
					return null;
				element = element.getParent();
				continue;
			}
			int index = 1;
			int bracket = step.indexOf('[');
			if (bracket >= 0)
			{
				try
				{
					index = Integer.parseInt(step.substring(bracket + 1, step.indexOf(']', bracket)).trim());
				}
				catch (RuntimeException ex)
				{
					return null;
				}
				step = step.substring(0, bracket);
			}
			Vector children = new Vector();
			if (element != null)
				children = element.children;
			else if (root != null)
				children.addElement(root);
			element = null;
			for (int i = 0; i < children.size() && element == null; i++)
			{
				XmlElement child = (XmlElement)children.elementAt(i);
				String name = (step.indexOf(':') < 0) ? child.localName : child.getQualifiedName();
				if ((step.length() == 0 || step.equals(name)) && --index == 0)
					element = child;
			}
			if (element == null)
				return null;
		}
		return (element == null) ? root : element;
	}

	// Each step gets an index only where its parent has more than one child of that name.
	public String getXPath()
	{
		StringBuffer path = new StringBuffer();
		for (XmlElement element = cursor(); element != null; element = element.getParent())
		{
			String step = element.getQualifiedName();
			if (element.getParent() != null)
			{
				Vector siblings = element.getParent().children;
				int index = 0;
				int count = 0;
				for (int i = 0; i < siblings.size(); i++)
				{
					if (((XmlElement)siblings.elementAt(i)).getQualifiedName().equals(step))
						count++;
					if (siblings.elementAt(i) == element)
						index = count;
				}
				if (count > 1)
					step += "[" + index + "]";
			}
			path.insert(0, "/" + step);
		}
		return path.toString();
	}

	public String getXElement()
	{
		return (cursor() == null) ? "" : cursor().localName;
	}

	public String getXPrefix()
	{
		return (cursor() == null) ? "" : cursor().prefix;
	}

	public String getXNamespace()
	{
		return (cursor() == null) ? "" : cursor().namespaceUri;
	}

	public String getXParent()
	{
		return (cursor() == null || cursor().getParent() == null) ? "" : cursor().getParent().localName;
	}

	public String getXText()
	{
		return (cursor() == null) ? "" : cursor().getText();
	}

	public Vector getXAttributes()
	{
		return (cursor() == null) ? new Vector() : cursor().attributes;
	}

	public Vector getXChildren()
	{
		return (cursor() == null) ? new Vector() : cursor().children;
	}

	// The element's text as parsed, or written out from the tree when there is no parsed text.
	public String getXSubTree()
	{
		return (cursor() == null) ? "" : getSourceText(cursor());
	}

	// Matched by local name, or by qualified name when the name has a prefix; "" when absent.
	public String attr(String name)
	{
		Vector list = getXAttributes();
		for (int i = 0; i < list.size(); i++)
		{
			XmlAttribute attribute = (XmlAttribute)list.elementAt(i);
			if (name.equals((name.indexOf(':') < 0) ? attribute.getName() : attribute.getQualifiedName()))
				return attribute.getValue();
		}
		return "";
	}

	/**
	 * The namespaces in scope, the innermost declaration of each prefix only: while elements are
	 * open, those of the innermost open element, else those of the cursor's element.
	 */
	public Vector getNamespaceList()
	{
		Vector list = new Vector();
		XmlElement element = openElements.isEmpty() ? cursor() : (XmlElement)openElements.lastElement();
		for (; element != null; element = element.getParent())
		{
			for (int i = element.namespaces.size() - 1; i >= 0; i--)
			{
				XmlNamespace namespace = (XmlNamespace)element.namespaces.elementAt(i);
				boolean hidden = false;
				for (int j = 0; j < list.size(); j++)
					hidden |= ((XmlNamespace)list.elementAt(j)).getPrefix().equals(namespace.getPrefix());
				if (!hidden)
					list.addElement(namespace);
			}
		}
		return list;
	}

	// The namespaces declared in the parsed text, in order, and any added to them.
	private Vector namespaces = new Vector();
	private boolean processNamespaces = true;
	private boolean ignoreComments = false;
	// Paths without a leading "/" start at the cursor; when not relative, above the root.
	private boolean relative = true;
	// The namespace of unprefixed elements that no declaration binds.
	private String defaultNamespace = "";

	public void setSource(String value)
	{
		charset = (value == null || value.length() == 0) ? "UTF-8" : value;
	}

	public void setBuildDom(boolean value)
	{
		setBuildDOM(value);
	}

	// The parser has one speed.
	public void setFastMode(boolean value)
	{
	}

	// The reader keeps no trace of its input.
	public void setTraceEnabled(boolean value)
	{
	}

	public void setProcessNamespaces(boolean value)
	{
		processNamespaces = value;
	}

	public void setIgnoreNamespaces(boolean value)
	{
		processNamespaces = !value;
	}

	public void setIgnoreComments(boolean value)
	{
		ignoreComments = value;
	}

	public void setLenient(boolean value)
	{
		setValidate(!value);
	}

	public void setStrict(boolean value)
	{
		setValidate(value);
	}

	public void setRelative(boolean value)
	{
		relative = value;
	}

	public void setNamespace(String uri)
	{
		defaultNamespace = (uri == null) ? "" : uri;
	}

	public void clear()
	{
		reset();
	}

	public void dispose()
	{
		reset();
	}

	// A whole document: what is left open at its end is closed.
	public void parse(String text) throws NetException
	{
		parse(text, true);
	}

	public void parse(String text, boolean flush) throws NetException
	{
		input(text);
		if (flush)
			flush();
	}

	public void parse(String text, boolean flush, boolean validate) throws NetException
	{
		setValidate(validate);
		parse(text, flush);
	}

	// After a reset the cursor stands on the new document's root.
	public void load(String text, boolean reset) throws NetException
	{
		if (reset)
			reset();
		parse(text);
	}

	// A whole document.
	public void setInput(String text) throws NetException
	{
		parse(text, true);
	}

	public void setText(String text) throws NetException
	{
		parse(text, true);
	}

	public void setPath(String path) throws NetException
	{
		setXPath(path);
	}

	public void navigate(String path) throws NetException
	{
		setXPath(path);
	}

	public void selectPath(String path) throws NetException
	{
		setXPath(path);
	}

	public boolean trySetXPath(String path)
	{
		if (!hasXPath(path))
			return false;
		setXPath(path);
		return true;
	}

	public boolean hasNode(String path) throws NetException
	{
		return trySetXPath(path);
	}

	public boolean hasPath(String path) throws NetException
	{
		return hasNode(path);
	}

	public boolean exists(String path)
	{
		return hasXPath(path);
	}

	public boolean contains(String path)
	{
		return hasXPath(path);
	}

	public boolean hasChild(String name)
	{
		return hasXPath(name);
	}

	public String getCurrentPath()
	{
		return getXPath();
	}

	public String getElementName()
	{
		return getXElement();
	}

	public String getCurrentName()
	{
		return getXElement();
	}

	public String getLocalName()
	{
		return getXElement();
	}

	public String getNodeName()
	{
		return getXElement();
	}

	// The element's name as written, prefix included.
	public String getTagName()
	{
		return (cursor() == null) ? "" : cursor().getQualifiedName();
	}

	public String getParentName()
	{
		return (cursor() == null || cursor().getParent() == null) ? "" : cursor().getParent().getQualifiedName();
	}

	public String getPrefix()
	{
		return getXPrefix();
	}

	public String getNamespace()
	{
		return getXNamespace();
	}

	public String getNamespaceUri()
	{
		return getXNamespace();
	}

	public String getText()
	{
		return getXText();
	}

	public String getInnerText()
	{
		return getXText();
	}

	public String getNodeText()
	{
		return getXText();
	}

	public String getTextContent()
	{
		return getXText();
	}

	// The element's own text, then that of the elements inside it.
	public String getContentText()
	{
		StringBuffer out = new StringBuffer();
		if (cursor() != null)
			appendContentText(cursor(), out);
		return out.toString();
	}

	private static void appendContentText(XmlNode node, StringBuffer out)
	{
		out.append(node.text);
		for (int i = 0; i < node.children.size(); i++)
			appendContentText((XmlNode)node.children.elementAt(i), out);
	}

	public String getNodeValue()
	{
		return getXText();
	}

	// The text at the path, the cursor staying where it is; "" when the path leads nowhere.
	public String getNodeValue(String path)
	{
		XmlElement element = find(path);
		return (element == null) ? "" : element.getText();
	}

	// The cursor element's attribute of that name, or else the text of its child of that name.
	public String getChildValue(String name)
	{
		if (attr(name).length() > 0)
			return attr(name);
		XmlElement element = (cursor() == null) ? null : find(name);
		return (element == null) ? "" : element.getText();
	}

	public String getSubTree()
	{
		return getXSubTree();
	}

	public String getOuterXml()
	{
		return getXSubTree();
	}

	public String getXml()
	{
		return getXSubTree();
	}

	public Vector getChildren()
	{
		return getXChildren();
	}

	public int getChildCount()
	{
		return getXChildren().size();
	}

	public Vector getAttributes()
	{
		return getXAttributes();
	}

	public String getAttribute(String name)
	{
		return attr(name);
	}

	public String getParam(String name)
	{
		return attr(name);
	}

	public String getProperty(String name)
	{
		return attr(name);
	}

	// The cursor element's attributes as name="value" pairs joined by spaces.
	public String getAttributeText()
	{
		StringBuffer text = new StringBuffer();
		Vector list = getXAttributes();
		for (int i = 0; i < list.size(); i++)
		{
			XmlAttribute attribute = (XmlAttribute)list.elementAt(i);
			if (i > 0)
				text.append(' ');
			text.append(attribute.getQualifiedName()).append("=\"").append(attribute.getValue()).append('"');
		}
		return text.toString();
	}

	private void recordNamespace(String prefix, String uri)
	{
		for (int i = 0; i < namespaces.size(); i++)
		{
			XmlNamespace namespace = (XmlNamespace)namespaces.elementAt(i);
			if (namespace.getPrefix().equals(prefix) && namespace.getUri().equals(uri))
				return;
		}
		namespaces.addElement(new XmlNamespace(uri, prefix));
	}

	public Vector getNamespaces()
	{
		return namespaces;
	}

	public int getNamespaceCount()
	{
		return namespaces.size();
	}

	public XmlNamespace getNamespace(int index)
	{
		return (XmlNamespace)namespaces.elementAt(index);
	}

	// The element's text as parsed, or written out from the tree when there is no parsed text.
	String getSourceText(XmlElement element)
	{
		if (!loading && element.endOffset > element.startOffset && element.endOffset <= source.length())
			return source.substring(element.startOffset, element.endOffset);
		StringBuffer out = new StringBuffer();
		element.appendTo(out);
		return out.toString();
	}
}
