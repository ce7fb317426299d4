/*
 * Parses a WebDAV multistatus XML body that arrives in pieces through parse, and reports each
 * response to the owning WebDavClient. A state field tracks the nesting of multistatus, response,
 * propstat and prop, while depth counts skipped elements or elements nested inside one property.
 * With owner.collectingList set, five DAV fields are gathered and passed to onDirList. Otherwise
 * each property's raw XML is stored as a DavResource in the owner, and the response text goes to
 * onResourceProperties. Prefix mappings are tracked so that element names compare as namespace URI
 * plus local name.
 */
package AllaRa;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

//-------------------------------------------------------------------------------
//
//  internal parser class for DAV multistatus responses
//
//-------------------------------------------------------------------------------
class MultiStatusParser extends IcsReader {
	private StringBuffer  hrefBuf = new StringBuffer();
	private StringBuffer  statusBuf = new StringBuffer();
	private StringBuffer  descriptionBuf = new StringBuffer();
	private StringBuffer  currentText;
	private StringBuffer  rawXml;
	private StringBuffer  displayNameBuf = new StringBuffer();
	private StringBuffer  contentLanguageBuf = new StringBuffer();
	private StringBuffer  contentLengthBuf = new StringBuffer();
	private StringBuffer  contentTypeBuf = new StringBuffer();
	private StringBuffer  lastModifiedBuf = new StringBuffer();
	private int state = 0;
	private int depth;
	private int propstatIndex = -1;
	private boolean propstatSeen = false;
	private WebDavClient owner;
	private Vector nsPrefixes = new Vector();
	private Vector nsUris = new Vector();
	private ByteBuilder xmlWriter;
	private Vector savedAttributes = new Vector();

	/**
	 * Namespace processing must stay on, because every element test compares namespaceURI +
	 * localName, such as "DAV:" + "href" giving "DAV:href".
	 */
	MultiStatusParser(WebDavClient o, Object urlConnection) {
		super(null, urlConnection);
		owner = o;
		setValidate(false);
		setProcessNamespaces(true);
	}

	// save the XML text in rawXml and the xmlWriter buffer
	@Override
	protected void appendChar(char ch) throws NetException {
		// Raw characters are copied here as they are read, which is how rawXml and xmlWriter come
		// to hold the literal markup of a property or a response.
		if (rawXml != null)   rawXml.append(ch);
		if (xmlWriter != null)   xmlWriter.appendChar(ch);
		super.appendChar(ch);
	}

	// The response comes a block at a time, each one more piece of the same document.
	@Override
	public void parse(String text) throws NetException {
		input(text);
	}

	/**
	 * Builds xmlns declarations for every prefix in the local table (an empty prefix gives a plain
	 * xmlns), followed by the current element's attributes. It also snapshots those attributes
	 * into savedAttributes, which endElement uses when a property closes.
	 */
	private String namespaceAttributes()  {
		StringBuffer namespaceBuf = new StringBuffer();
		for(int i=0; i<nsPrefixes.size(); i++) {
			try {
				namespaceBuf.append(((String)nsPrefixes.elementAt(i)).length() > 0 ? " xmlns:" : " xmlns")
				  .append((String)nsPrefixes.elementAt(i))
				  .append("=\"")
				  .append((String)nsUris.elementAt(i))
				  .append("\"");
			} catch(Exception ex) {}
		}
		for (int i = 0; i < attributes.size(); i++) {
			XmlAttribute attr = (XmlAttribute)attributes.elementAt(i);
			try {
				namespaceBuf.append(" ").append(attr.getName())
					.append("=\"")
					.append(attr.getValue())
					.append("\"");
			} catch (NetException ex) {
				reportError(ex);
			}
		}
		savedAttributes = (Vector)attributes.clone();
		return namespaceBuf.toString();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
	  String qName, boolean special) {

		// Text goes only to the buffer chosen for the element just opened, so each new start tag
		// stops the previous collection.
		currentText = null;

		// ignore nested tags for all but the final 'state'
		if (depth > 0 && state != 4) {
			depth++;
			return;
		}

		String nsName = namespaceURI + localName;

		// States are 0 before multistatus, 1 inside it, 2 in a response, 3 in a propstat and 4 in
		// prop. A tag that changes state returns before depth++, so its end tag arrives at depth 0
		// and pops the state. Any other tag bumps depth, and its end tag only undoes that.
		switch (state) {
		case 0:
			if (nsName.equals("DAV:multistatus")) {
				state = 1;
				return;
			}
			break;
		case 1:
			if (nsName.equals("DAV:response")) {
				state = 2;
				owner.clearProperties();
				// Each response gets a new UTF-8 buffer that starts with its rebuilt opening tag
				// and namespace declarations; appendChar then feeds it the text read afterwards.
				xmlWriter = new ByteBuilder().setEncoding("utf-8");
				hrefBuf = new StringBuffer();
				propstatSeen = false;
				xmlWriter.appendString("<").appendString(qName)
				  .appendString(namespaceAttributes()).appendString(">");
				return;
			}
			break;
		case 2:
			if (nsName.equals("DAV:href")) {
				currentText = hrefBuf;
			} else if (nsName.equals("DAV:propstat")) {
				state = 3;
				propstatSeen = true;
				// Properties the owner holds from this index on belong to this propstat, so its
				// status can be applied to them when it closes.
				propstatIndex = owner.getPropertyCount();
				statusBuf = new StringBuffer();
				return;
			}
			break;
		case 3:
			if (nsName.equals("DAV:status")) {
				currentText = statusBuf;
			} else if (nsName.equals("DAV:prop")) {
				state = 4;
				return;
			} else if (nsName.equals("DAV:responsedescription")) {
				currentText = descriptionBuf;
			}
			break;
		case 4:
			// Note: only outer-most depth values are handled here
			if (depth == 0) {
				// In list mode each of the five fields gets a new buffer for its text. Any other
				// property opens no buffer, and its text is dropped.
				if (owner.collectingList) {
					if (nsName.equals("DAV:displayname"))
						currentText = new StringBuffer();
					else if (nsName.equals("DAV:getcontentlanguage"))
						currentText = new StringBuffer();
					else if (nsName.equals("DAV:getcontentlength"))
						currentText = new StringBuffer();
					else if (nsName.equals("DAV:getcontenttype"))
						currentText = new StringBuffer();
					else if (nsName.equals("DAV:getlastmodified"))
						currentText = new StringBuffer();
				} else {
					// rawXml starts with the rebuilt opening tag of the property; special marks a
					// self-closing tag.
					rawXml = new StringBuffer();
					rawXml.append("<").append(qName)
					  .append(namespaceAttributes())
					  .append(special ? "/>" : ">");
				}
			}
			break;
		}

		// for all other cases, simply increase nesting depth
		depth++;
	}

	@Override
	public void endElement(String namespaceURI, String localName,
	  String qName, boolean special) {

		// ignore nested tags for all but the final 'state'
		if (depth > 0 && state != 4) {
			depth--;
			return;
		}

		switch (state) {
		case 1:
			state = 0;
			break;
		case 2:
			state = 1;
			// A listed entry is reported once per response, with the fields of all its propstats.
			if (!owner.collectingList)
				owner.onResourceProperties(hrefBuf.toString(), xmlWriter.toStringWithEncoding());
			else if (propstatSeen)
				owner.onDirList(hrefBuf.toString(),
								displayNameBuf.toString(),
								contentLanguageBuf.toString(),
								contentLengthBuf.toString(),
								contentTypeBuf.toString(),
								lastModifiedBuf.toString());
			// Field buffers are replaced rather than cleared, because the field values handed to
			// the owner may still point at the old ones.
			displayNameBuf = new StringBuffer();
			contentLanguageBuf = new StringBuffer();
			contentLengthBuf = new StringBuffer();
			contentTypeBuf = new StringBuffer();
			lastModifiedBuf = new StringBuffer();

			// Clearing hrefBuf and xmlWriter stops appendChar copying text between responses; the
			// next response start creates new ones.
			hrefBuf = null;
			xmlWriter = null;
			break;
		case 3:
			state = 2;
			if (!owner.collectingList) {
				try {
					// For "HTTP/1.1 403 Forbidden" with the description "no access", the
					// properties get "Forbidden: no access". A 200 status keeps just the reason
					// phrase.
					String statusCode = parseStatusCode(statusBuf.toString());
					String statusText = parseReasonPhrase(statusBuf.toString());
					String description = statusText;
					if (!statusCode.equals("200") && descriptionBuf.length() > 0)
						description = statusText +": "+descriptionBuf.toString();
					// save description for all props returned in previous propstat
					if (propstatIndex > -1 && statusBuf.length() > 0) {
						// Only properties added since this propstat began are updated, and none
						// are updated if no status text was read.
						for (int ii = propstatIndex; ii < owner.getPropertyCount(); ii++) {
							owner.getProperty(ii).setStatus(description);
						}
					}
				} catch(NetException ex) {}
			}
			propstatIndex = -1;
			statusBuf = new StringBuffer();
			break;
		case 4:
			// At depth 0 the closing tag is the prop element itself, so the parser returns to the
			// propstat state.
			if (depth == 0) {
				state = 3;
				return;
			}
			depth--;
			if (depth == 0) {
				String nsName = namespaceURI+localName;
				try {
					if (owner.collectingList) {
						if (nsName.equals("DAV:displayname"))
							displayNameBuf = currentText;
						else if (nsName.equals("DAV:getcontentlanguage"))
							contentLanguageBuf = currentText;
						else if (nsName.equals("DAV:getcontentlength"))
							contentLengthBuf = currentText;
						else if (nsName.equals("DAV:getcontenttype"))
							contentTypeBuf = currentText;
						else if (nsName.equals("DAV:getlastmodified"))
							lastModifiedBuf = currentText;
					} else {
						// The owner's list grows by one. The new slot receives this property's
						// local name, its URI, the attribute string saved at its start tag, and
						// its inner text.
						int index = owner.getPropertyCount();
						owner.resizeProperties(index+1);
						DavResource xmlProp = owner.getProperty(index);
						// init namespace string
						String namespaceString = "";
						for(int ii=0; ii<savedAttributes.size(); ii++) {
							if (ii > 0)   namespaceString += " ";
							XmlAttribute attr = (XmlAttribute)savedAttributes.get(ii);
							// add prefix, if any
							if (attr.getPrefix().length() > 0)
								namespaceString += attr.getPrefix()+":";
							namespaceString += attr.getName()+"=\"";
							namespaceString += attr.getValue()+"\"";
						}
						savedAttributes.clear();
						// check for prefix
						String prefix = qName.indexOf(":") >= 0 ? qName.substring(0, qName.indexOf(":")) : "";
						xmlProp.setNamespaces(namespaceString);
						xmlProp.setName(localName);
						xmlProp.setNamespaceUri(namespaceURI);
						String value = rawXml.toString();
						// The value is the text between the end of the first tag and the start of
						// the last. For "<a>5</a>" that is "5", while a self-closing "<a/>" sets
						// no value.
						int first = value.indexOf(">") + 1;
						int last = value.lastIndexOf("<");
						if ((first > 0) && (last > first))
							xmlProp.setValue(value.substring(first, last));
						rawXml = null;
					}
				} catch (NetException ex) { }
			}
			break;
		}
	}

	@Override
	public void decodeEntity(String name, StringBuffer chars) {
		// Decodes the predefined entities and decimal references such as "#65", which gives 'A'. A
		// name that yields nothing, including one that fails to parse as a number, is put back as
		// "&name;".
		chars.setLength(0);
		if (name.equals("lt"))
			chars.append("<");
		else if (name.equals("gt"))
			chars.append(">");
		else if (name.equals("amp"))
			chars.append("&");
		else if (name.equals("apos"))
			chars.append("'");
		else if (name.equals("quot"))
			chars.append("\"");
		else if (name.startsWith("#") ) {
		  try {
			chars.append((char)Integer.parseInt(name.substring(1)));
		  } catch (Exception ex) {}
		}
		// unknown entities are kept as written
		if (chars.length() == 0)
			chars.append("&"+name+";");
	}

	// return the namespace uri that matches the given prefix
	private String namespaceUri(String prefix) {
		// Looks the prefix up in the owner's namespace list and returns an empty string when no
		// entry matches.
		for(int ii=0; ii<owner.getNamespaces().size(); ii++) {
			XmlNamespace ns = (XmlNamespace)owner.getNamespaces().get(ii);
			if (ns.getPrefix().equals(prefix))
				return ns.getUri();
		}
		return "";
	}

	// parse the given statusCode and return the status code - this is the second token
	protected String parseStatusCode(String statusCode) {
		// For "HTTP/1.1 404 Not Found" this yields "404". With fewer than two tokens it falls back
		// to "200".
		StringTokenizer st = new StringTokenizer(statusCode);
		String res = "200";
		try {
			st.nextToken();   // eat http ver token
			res = st.nextToken();
		} catch(NoSuchElementException ex) {}
		return res;
	}

	// parse the given string - this is the full reasonPhrase starting at the third token
	protected String parseReasonPhrase(String status) {
		StringTokenizer st = new StringTokenizer(status);
		String res = "OK";
		try {
			st.nextToken();   // eat http ver token
			String tok2 = st.nextToken();
			// The phrase starts one character past the first occurrence of the code. "HTTP/1.1 404
			// Not Found" gives "Not Found", "HTTP/1.1 404" gives an empty string, and a single
			// token gives "OK".
			int index = status.indexOf(tok2);
			index += tok2.length()+1;
			res = status.substring(Math.min(index, status.length()));
		} catch(NoSuchElementException ex) {}
		return res;
	}

	// append character data to the current text buffer
	@Override
	public void appendText(String cdata) {
		if (currentText != null) {
			currentText.append(cdata);
		}
	}

	// append CDATA sections to the current text buffer
	@Override
	public void appendCdata(String cdata, String cdata2) {
		// Only sections whose kind is "CDATA" add their content, and only while a text buffer is
		// active.
		if (currentText != null) {
			if (cdata.equals("CDATA")) {
				currentText.append(cdata2);
			}
		}
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) {
		Vector namespaces = owner.getNamespaces();
		boolean found = false;
		// A URI is added to the owner's list once, under the first prefix seen for it. The local
		// prefix table instead rebinds an existing prefix to the newest URI.
		for (int i = 0; i < namespaces.size(); i++) {
			XmlNamespace ns = (XmlNamespace)namespaces.get(i);
			if (ns.getUri().equals(uri)) found = true;
		}
		if (!found) {
			owner.getNamespaces().add(new XmlNamespace(uri, prefix));
		}
		// add to nsArray
		int index = nsPrefixes.indexOf(prefix);
		if (index < 0) {
			nsPrefixes.addElement(prefix);
			nsUris.addElement(uri);
		} else {
			nsUris.setElementAt(uri, index);
		}
	}

	@Override
	public void endPrefixMapping(String prefix) {
		// remove given prefix
		int index = nsPrefixes.indexOf(prefix);
		// Closing a mapping removes the prefix from the local table, so namespaceAttributes no
		// longer declares it.
		if (index > -1) {
			nsPrefixes.removeElementAt(index);
			nsUris.removeElementAt(index);
		}
	}
}
