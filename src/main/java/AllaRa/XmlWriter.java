/*
 * Writes XML through a sequence of calls to a file, to a caller's stream, or to an in-memory
 * buffer when neither is set. Every public write first calls setState, which opens the output on
 * first use and rejects calls that may not follow the previous one. setState also closes a start
 * tag that is still open and writes line breaks and indentation. Open elements sit on elementStack
 * together with their namespace bindings, which closeStartTag writes out as xmlns attributes.
 * Text, comments and attribute values are escaped, while raw and CDATA output is not.
 */
package AllaRa;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class XmlWriter extends AdapterBase
{
	/**
	 * file and outputStream are only read by setState when stream is null, so changing them takes
	 * effect on the first write after closeOutput.
	 */
	private String file = "";
	private String indent = "\t";
	private String newLine = "\r\n";
	private OutputStream outputStream = null;
	private OutputStream stream = null;
	private boolean closeStream = true;
	/**
	 * Tells closeOutput whether it may close stream: true for a file opened here, and a copy of
	 * closeStream for a caller's stream.
	 */
	private boolean ownsStream = true;
	/**
	 * Collects output only while no file or stream is set.
	 */
	private ByteBuilder buffer = new ByteBuilder();
	private ObjectStack elementStack = new ObjectStack();
	/**
	 * Kind of the last write: 0 none, 1 start tag, 2 end tag, 3 attribute, 4 text, 5 comment, 6
	 * CDATA, 7 declaration, 8 raw. States 1 and 3 mean a start tag is still open.
	 */
	private int writeState = 0;
	private int depth = 0;
	private char quoteChar = '"';
	/**
	 * Stays false until the current output has received bytes, so writeIndent puts no line break
	 * before the first write.
	 */
	private boolean hasContent = false;
	private XmlEventListener listener;

	public XmlWriter(Object listener, Object owner)
	{
		super(owner);
		if (listener instanceof XmlEventListener)
			this.listener = (XmlEventListener)listener;
		setCharset("utf-8");
	}

	public String getFile()
	{
		return file;
	}

	public void setFile(String value)
	{
		// null is stored as "". A non-empty name drops outputStream, so the file is opened
		// instead.
		file = (value == null) ? "" : value;
		if (file.length() > 0)
			outputStream = null;
	}

	public String getIndent()
	{
		return indent;
	}

	public void setIndent(String value)
	{
		indent = (value == null) ? "" : value;
	}

	public String getNewLine()
	{
		return newLine;
	}

	public void setNewLine(String value)
	{
		newLine = (value == null) ? "" : value;
	}
	
	public boolean getCloseStream()
	{
		return closeStream;
	}
	
	public void setCloseStream(boolean value)
	{
		closeStream = value;
	}

	public char getQuoteChar()
	{
		return quoteChar;
	}

	public void setQuoteChar(char value)
	{
		quoteChar = value;
	}

	public byte[] getBytes()
	{
		// Holds only data written while no file or stream was set. reset clears it, but
		// endDocument does not.
		return buffer.toByteArray();
	}

	@Override
	protected String property(NameValueParam param) throws NetException
	{
		// For CloseStream and QuoteChar, a name with no value returns the current setting as text.
		// A name with a value sets it and returns "". Any other name goes to AdapterBase.
		if (param.nameEquals("CloseStream"))
		{
			if (param.isNoValue())
				return "" + getCloseStream();
			setCloseStream(param.getBoolean());
		}
		else if (param.nameEquals("QuoteChar"))
		{
			if (param.isNoValue())
				return "" + getQuoteChar();
			// Only the first character of the value is used.
			setQuoteChar(param.getValue().charAt(0));
		}
		else
			return super.property(param);
		return "";
	}

	/**
	 * Resets the writer to its initial, empty state. The current output is
	 * closed (a caller's stream only when CloseStream was set) and the
	 * buffered data is discarded.
	 */
	public void reset()
	{
		try
		{
			// Any error from closing is dropped, so the state below is always cleared.
			closeOutput();
		}
		catch (NetException x)
		{
		}
		buffer.reset();
		elementStack.clear();
		writeState = 0;
		depth = 0;
		hasContent = false;
	}

	public void endDocument()
	{
		NetException error = null;
		try
		{
			// Each writeEndElement pops one element, so open elements are closed innermost first.
			// Each one gets either " />" or an end tag.
			while (elementStack.size() > 0)
				writeEndElement();
		}
		catch (NetException x)
		{
			error = x;
		}
		// The output is closed even when closing elements failed; the first error is rethrown
		// afterwards.
		try
		{
			closeOutput();
		}
		catch (NetException x)
		{
			if (error == null)
				error = x;
		}
		// Cleared here as well, so a failed end tag does not leave elements open for the next
		// document.
		elementStack.clear();
		writeState = 0;
		depth = 0;
		if (error != null)
			throw error;
	}

	/**
	 * Sets the stream the XML data is written to. Setting a stream clears the
	 * output file name, and setting a file name clears the stream.
	 */
	public void setOutputStream(OutputStream value)
	{
		outputStream = value;
		if (outputStream != null)
			file = "";
	}

	public void writeStartElement(String qualifiedName, String namespaceUri)
	{
		String[] prefix = new String[1];
		String[] localName = new String[1];
		// parseQName throws error 402 for an invalid name before anything is written.
		parseQName(qualifiedName, prefix, localName);
		// Runs before the push, so the parent's pending start tag is closed and indentation is
		// based on the parent's depth.
		setState(1);
		XmlElement element = new XmlElement(prefix[0], localName[0], namespaceUri);
		if (elementStack.isEmpty())
			element.addNamespace("", "").setLocal(true);
		elementStack.push(element);
		// A new binding is recorded only when the lookup does not find this prefix already bound
		// to this URI. closeStartTag later writes that binding as an xmlns attribute.
		XmlNamespace namespace = findNamespace(prefix[0], namespaceUri, true);
		if (namespace == null)
			element.addNamespace(prefix[0], namespaceUri);
		// Only "<name" is written. The tag stays open for attributes until the next write closes
		// it.
		write("<" + qualifiedName);
	}

	public void writeEndElement()
	{
		// The element is popped after setState, because setState needs it on top to write
		// "</name>".
		setState(2);
		elementStack.pop();
	}

	public void writeElementString(String qualifiedName, String namespaceUri,
			String value)
	{
		writeStartElement(qualifiedName, namespaceUri);
		writeText(value);
		writeEndElement();
	}

	public void writeAttribute(String qualifiedName, String namespaceUri,
			String value)
	{
		String[] prefix = new String[1];
		String[] localName = new String[1];
		parseQName(qualifiedName, prefix, localName);
		// Throws error 401 unless the last write was a start tag or an attribute.
		setState(3);
		if (isXmlPrefix(prefix[0], localName[0]))
		{
			// Attributes with the xml prefix are written as given, with no namespace bookkeeping.
			write(" " + qualifiedName + "=");
			writeAttributeValue(value);
		}
		else if (checkNamespace(prefix, localName))
		{
			// xmlns and xmlns:p attributes are not written here. They become bindings on the
			// current element, written later by closeStartTag, and are skipped when the lookup
			// already finds that binding.
			XmlNamespace namespace = findNamespace(localName[0], value, true);
			if (namespace == null)
				((XmlElement)elementStack.peek()).addNamespace(localName[0], value);
		}
		else
		{
			write(" " + qualifiedName + "=");
			writeAttributeValue(value);
			// An attribute with a prefix or a namespace URI needs a binding. An unprefixed
			// attribute with a URI takes the element's prefix, and a conflicting binding at the
			// first stack position checked throws error 401.
			if (!isEmpty(prefix[0]) || !isEmpty(namespaceUri))
			{
				if (isEmpty(prefix[0]))
					prefix[0] = ((XmlElement)elementStack.peek()).prefix;
				XmlNamespace namespace = findNamespace(prefix[0],
						namespaceUri, false);
				if (namespace == null)
					((XmlElement)elementStack.peek()).addNamespace(prefix[0], namespaceUri);
			}
		}
	}

	public void writeText(String text)
	{
		if (text != null && text.length() > 0)
		{
			// Null or empty text writes nothing and leaves the state unchanged. Otherwise the text
			// is escaped, and the element is marked hasText, which stops indentation inside it.
			setState(4);
			emit(text, true);
		}
	}

	/**
	 * Writes literal string data to the output, without escaping and without
	 * indenting. The caller is responsible for keeping the XML well-formed;
	 * use writeText() for text content.
	 */
	public void writeRaw(String raw)
	{
		if (raw != null && raw.length() > 0)
		{
			// Unlike text, raw data is also allowed when no element is open.
			setState(8);
			emit(raw, false);
		}
	}

	public void writeComment(String value)
	{
		if (value != null && value.length() > 0)
		{
			setState(5);
			write("<!-- ");
			// The comment body is escaped, so "a<b" is written as "<!-- a&lt;b -->".
			emit(value, true);
			write(" -->");
		}
	}

	public void writeCData(String data)
	{
		if (data != null && data.length() > 0)
		{
			setState(6);
			// The data is not escaped, so markup characters inside it stay literal.
			emit("<![CDATA[" + data + "]]>", false);
		}
	}	

	public void writeStartDocument(String version, boolean writeEncoding,
			boolean standalone)
	{
		// Allowed only as the first write or right after an end tag. Otherwise error 401 is
		// thrown.
		setState(7);
		write("<?xml version=");
		writeAttributeValue(version);
		if (writeEncoding)
		{
			write(" encoding=");
			// The encoding name comes from ByteUtil.getEncoding().
			writeAttributeValue(ByteUtil.getEncoding());
		}
		if (standalone)
		{
			write(" standalone=");
			writeAttributeValue("yes");
		}
		write("?>");
	}

	private boolean isEmpty(String s)
	{
		return (s == null || s.length() == 0);
	}

	private void parseQName(String qName, String[] prefix, String[] localName)
	{
		boolean b = false;
		prefix[0] = "";
		localName[0] = qName;
		// With i == 0, for example ":x", b stays false and the name is rejected. "a:b" splits into
		// prefix a and local name b, and "a:b:c" fails because ':' is not valid in a local name.
		int i = qName.indexOf(':');
		if (i > 0)
		{
			prefix[0] = qName.substring(0, i);
			localName[0] = qName.substring(i + 1);
			// Both the prefix and the local name must be valid on their own.
			b = (isValidName(prefix[0]) && isValidName(localName[0]));
		}
		else if (i < 0)
			b = isValidName(localName[0]);
		if (!b)
			throw new NetException(402, "Invalid XML name: \"" + qName + "\".");
	}

	private boolean isValidName(String name)
	{
		if (name.length() == 0)
			return false;
		if (!isNameStartChar(name.charAt(0)))
			return false;
		// The first character must be an ASCII letter or '_'. Later characters may also be digits,
		// '-', '.', 0xb7, or any letter Character.isLetter accepts, so "x-1" passes and "1x"
		// fails.
		for (int i = 1; i < name.length(); i++)
		{
			char ch = name.charAt(i);
			if (!isNameStartChar(ch) &&	ch != '-' && ch != '.')
				if ((ch < '0' || ch > '9')
						&& ch != 0xb7  
						&& !Character.isLetter(ch))
					return false;
		}
		return true;
	}

	private boolean isNameStartChar(char ch)
	{
		return ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || ch == '_');
	}

	private boolean checkNamespace(String[] prefix, String[] localName)
	{
		boolean valid = true;
		// Returns true for xmlns:p, whose local name stays p. It also returns true for a bare
		// xmlns, whose local name is changed to "" to mean the default prefix.
		if (!prefix[0].equals("xmlns"))
		{
			if (prefix[0].length() == 0 && localName[0].equals("xmlns"))
				localName[0] = "";
			else
				valid = false;
		}
		return valid;
	}

	private boolean isXmlPrefix(String prefix, String localName)
	{
		return prefix.equals("xml");
	}

	// Opens the output if needed and checks that the given kind of write is
	// allowed after the previous one.
	private void setState(int newState)
	{
		if (stream == null)
		{
			// A file name takes priority over a caller's stream.
			if (file.length() > 0)
			{
				try
				{
					stream = new BufferedOutputStream(new FileOutputStream(file));
					// A file opened here is always closed by closeOutput.
					ownsStream = true;
					hasContent = false;
				}
				catch (IOException ex)
				{
					String message = "Cannot open file \"" + file + "\".";
					throw new NetException(306, message);
				}
			}
			else if (outputStream != null)
			{
				stream = outputStream;
				// A caller's stream is closed later only when closeStream was true.
				ownsStream = closeStream;
				hasContent = false;
			}
		}
		// element is null when nothing is open.
		XmlElement element = elementStack.isEmpty() ? null
					: (XmlElement)elementStack.peek();
		switch (newState)
		{
		case 1:
			if (writeState == 1 || writeState == 3)
				closeStartTag(false);
			// Indentation is written before depth is raised. For the calls start a, start b, end,
			// end with the default settings, the output is "<a>\r\n\t<b />\r\n</a>".
			writeIndent();
			depth++;
			break;
		case 2: 
			if (elementStack.isEmpty())
				throw new NetException(401, "No elements are currently open.");
			// An element with nothing after its start tag is closed as "<x />" rather than given
			// an end tag.
			if (writeState == 1 || writeState == 3)
			{
				closeStartTag(true);
				depth--;
			}
			else
			{
				// depth is lowered before indenting, so the end tag lines up with its start tag.
				depth--;
				writeIndent();
				write("</" + element.getQualifiedName() + ">");
			}
			break;
		case 3:
			if (writeState != 1 && writeState != 3)
				throw new NetException(401, "Attributes cannot be written at this time.");
			break;
		case 4: 
			if (elementStack.isEmpty())
				throw new NetException(401, "Can't write content text here.");
			if (writeState == 1 || writeState == 3)
				closeStartTag(false);
			// hasText suppresses line breaks for the rest of this element, so later tags follow
			// the text on the same line.
			element.hasText = true;
			break;
		case 5: 
			if (writeState == 1 || writeState == 3)
				closeStartTag(false);
			writeIndent();
			break;
		case 6: 
			if (writeState == 1 || writeState == 3)
				closeStartTag(false);
			element.hasText = true;
			break;
		case 7:
			if (writeState != 0 && writeState != 2)
				throw new NetException(401, "Cannot write an XML declaration at this time.");
			break;
		case 8: 
			if (writeState == 1 || writeState == 3)
				closeStartTag(false);
			if (element != null)
				element.hasText = true;
			break;
		}
		// The state is recorded only after the checks pass, so a rejected call leaves the previous
		// state in place.
		writeState = newState;
	}

	private void closeStartTag(boolean emptyElement)
	{
		XmlElement element = (XmlElement)elementStack.peek();
		// Each binding not yet marked local is written once and then marked, so it is never
		// declared again.
		for (int i = 0; i < element.namespaces.size(); i++)
		{
			XmlNamespace namespace = (XmlNamespace)element.namespaces.get(i);
			if (!namespace.isLocal())
			{
				namespace.setLocal(true);
				write(" xmlns");
				if (namespace.getPrefix().length() > 0)
					write(":" + namespace.getPrefix());
				write("=");
				writeAttributeValue(namespace.getUri());
			}
		}
		write(emptyElement ? " />" : ">");
	}

	// Finds the innermost binding of the prefix; returns null when it is
	// unbound or bound to a different URI.
	private XmlNamespace findNamespace(String prefix, String namespaceUri, boolean declaration)
	{
		XmlNamespace namespace = null;
		for (int i = 0; i < elementStack.size(); i++)
		{
			namespace = ((XmlElement)elementStack.get(i)).getNamespace(prefix);
			if (namespace == null)
				continue;
			if (!namespace.matchesUri(namespaceUri))
			{
				// Element and xmlns declarations pass declaration as true and never throw here.
				// Only writeAttribute can trigger error 401.
				if (i == 0 && !declaration)
				{
					String message = "The prefix \"" + prefix + "\" cannot be mapped to namespace \""
									+ namespaceUri + "\" because it has already been mapped to \""
									+ namespace.getUri() + "\".";
					throw new NetException(401, message);

				}
				namespace = null;
			}
			break;
		}
		return namespace;
	}

	private void writeIndent()
	{
		// No line break is written before the first output, or inside an element that already has
		// text.
		if (hasContent && (elementStack.isEmpty() || !((XmlElement)elementStack.peek()).hasText))
		{
			if (newLine.length() > 0)
				write(newLine);
			if (indent.length() > 0)
			{
				for (int i = 0; i < depth; i++)
					write(indent);
			}
		}
	}

	private void writeAttributeValue(String value)
	{
		// escape handles both quote kinds, so either quoteChar is valid. For example, a"b is
		// written as "a&quot;b".
		write(quoteChar + escape(value) + quoteChar);
	}

	private void write(String text)
	{
		emit(text, false);
	}

	private void emit(String text, boolean escape)
	{
		if (text != null && text.length() > 0)
		{
			String out = escape ? escape(text) : text;
			writeBytes(ByteUtil.getBytes(out));
		}
	}

	private void writeBytes(byte[] b)
	{
		// Set even when the bytes go to the buffer.
		hasContent = true;
		if (stream != null)
		{
			try
			{
				stream.write(b, 0, b.length);
			}
			catch (IOException ex)
			{
				throw new NetException(ex);
			}
		}
		else
			buffer.appendBytes(b);
	}

	private void closeOutput()
	{
		NetException error = null;
		// Only a stream this writer owns is closed.
		if (ownsStream && stream != null)
		{
			try
			{
				stream.close();
			}
			catch (IOException ex)
			{
				error = new NetException(ex);
			}
		}
		stream = null;
		// The references are cleared even when close failed. file is kept, so a later write opens
		// that file again and FileOutputStream overwrites it; with no file set, output goes to the
		// buffer.
		outputStream = null;
		hasContent = false;
		if (error != null)
			throw error;
	}

	static String escape(String text)
	{
		// "&" is replaced first so that the entities added by the later replacements are not
		// escaped again. For example, "a<&" becomes "a&lt;&amp;".
		text = text.replaceAll("&", "&amp;");
		text = text.replaceAll("<", "&lt;");
		text = text.replaceAll(">", "&gt;");
		text = text.replaceAll("\"", "&quot;");
		text = text.replaceAll("'", "&apos;");
		return text;
	}
	
	@Override
	public void fireError(int errorCode, String description)
	{
		// Errors are forwarded only when the listener passed to the constructor implements
		// XmlEventListener.
		if (listener != null)
			listener.fireError(errorCode, description);
	}	
}
