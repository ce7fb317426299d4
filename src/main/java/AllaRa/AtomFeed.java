/*
 * Models an Atom feed as an XmlNode tree rooted at a "feed" element, with getters and setters that
 * address values by short path strings: "/" separates child elements and "@" names an attribute on
 * the last element. getValue walks the tree and yields "" for any missing step, while setValue
 * creates missing elements on the way. Setting an empty string instead removes the value and
 * prunes the elements it leaves empty. Title, subtitle and rights also carry a type attribute (0
 * text, 1 html, 2 xhtml); its default is kept in a field and written again each time that text is
 * set. write serializes the feed's children, non-entry elements first and entry elements after,
 * escaping content by its type.
 */
package AllaRa;

import java.util.StringTokenizer;
import java.util.Vector;

public class AtomFeed extends NameValueBase {
	/**
	 * Root of every path used by the getters and setters; setFeed replaces it.
	 */
	private XmlNode feed;
	/**
	 * Type codes returned by the type getters when the element has no type attribute;
	 * setRightsType, setSubtitleType and setTitleType change them.
	 */
	private int rightsTypeDefault = 0;
	private int subtitleTypeDefault = 0;
	private int titleTypeDefault = 0;
	public boolean enabled = false;

	/**
	 * Linear search by exact, case-sensitive name that returns the first match, or null when no
	 * attribute has that name; every element of the Vector must be a NameValueAttribute or the
	 * cast throws.
	 */
	protected NameValueAttribute findAttribute(Vector collection, String colName) {
		for (int i = 0; i < collection.size(); i++) {
			if (((NameValueAttribute) collection.elementAt(i)).getName()
					.equals(colName)) {
				return (NameValueAttribute) collection.elementAt(i);
			}
		}

		return null;
	}

	/**
	 * Path has the form "name@attr" and looks only at a direct child of the feed; the path must
	 * contain "@". It returns -1 when the child or attribute is missing so callers fall back to
	 * their default; e.g. "title@type" on a title with type="html" gives 1.
	 */
	private int getTypeAttribute(String path) {
		XmlNode node = feed;
		String attName = path.substring(path.indexOf("@") + 1);
		node = node.getChild(path.substring(0, path.indexOf("@")));
		if (node != null && findAttribute(node.attributes, attName) != null)
			return parseType(findAttribute(node.attributes, attName).getValue());
		else
			return -1;
	}

	/**
	 * Splits the path on "/" and steps one child per segment; "author/email" reads the text of
	 * email under author, "link@href" reads the href attribute of link.
	 */
	protected String getValue(String absPath) {
		String[] nodes = StringUtil.split(absPath, "/"); // element tree of interest

		XmlNode node = feed;
		String storage = "";

		for (int j = 0; j < nodes.length; j++) {
			String pathElement = nodes[j]; // portion of path
			int atPos = pathElement.indexOf("@");
			// Only an "@" after the first character marks an attribute; a segment that starts with
			// "@" is looked up as an element name.
			if (atPos > 0) {
				// named attribute

				// NOTE: if checking for an attribute value,
				// the attribute can also be given within brackets
				// to select from multiple parents of the same name

				if (StringUtil.substring(pathElement, atPos - 1, atPos) == "[") { // was previous
																// character
																// an "[" ?
					if (pathElement.indexOf("@", atPos + 1) > atPos) // is there
																		// a
																		// "@"
																		// after
																		// the
																		// first
																		// one?
					{
						// Skips the first "@", takes the text after the second "@" as the
						// attribute name and resolves everything before it as a slash path from
						// the current node.
						atPos++;
						int nextAtPos = pathElement.indexOf("@", atPos);
						storage = StringUtil.substringFrom(pathElement, nextAtPos + 1);
						String tmpParentPath = StringUtil.substring(pathElement, 0,
								nextAtPos);
						StringTokenizer strTokens = new StringTokenizer(
								tmpParentPath, "/");

						if (strTokens.hasMoreTokens() && node != null) {
							node = node.resolvePath(strTokens, false);
						}
					}
				} else {
					storage = StringUtil.substringFrom(pathElement, atPos + 1);
					node = node.getChild(StringUtil.substring(pathElement, 0, atPos));
				}
			} else {
				node = node.getChild(pathElement);
			}

			// Any missing step ends the lookup with "", so a missing value and an empty one look
			// the same to callers.
			if (node == null) {
				return "";
			}

		}

		// Either get value of an attribute or if there was no attribute
		// specified, return the value of the element
		if (storage.length() > 0) {
			return (findAttribute(node.attributes, storage) == null) ? "" : findAttribute(
					node.attributes, storage).getValue();
		} else {
			return node.getText();
		}

	}

	/**
	 * Starts with a root named "feed", so paths resolve against a root even before setFeed is
	 * called.
	 */
	public AtomFeed() {
		super();

		feed = new XmlNode();

		feed.setName("feed");
	}

	/**
	 * The node itself is stored, so later changes to it show through the getters; the type
	 * defaults are kept.
	 */
	public void setFeed(XmlNode value) {
		feed = value;
	}

	public XmlNode getFeed() {
		return feed;
	}

	public String getAuthorEmail() {
		return getValue("author/email");
	}

	public String getAuthorName() {
		return getValue("author/name");
	}

	public String getAuthorUri() {
		return getValue("author/uri");
	}

	/**
	 * Category and link getters read attributes of the feed-level element that getChild returns
	 * for that name.
	 */
	public String getCategoryLabel() {
		return getValue("category@label");
	}

	public String getCategoryScheme() {
		return getValue("category@scheme");
	}

	public String getCategoryTerm() {
		return getValue("category@term");
	}

	public String getContributorEmail() {
		return getValue("contributor/email");
	}

	public String getContributorName() {
		return getValue("contributor/name");
	}

	public String getContributorUri() {
		return getValue("contributor/uri");
	}

	public String getGenerator() {
		return getValue("generator");
	}

	public String getIcon() {
		return getValue("icon");
	}

	public String getId() {
		return getValue("id");
	}

	public String getLinkHref() {
		return getValue("link@href");
	}

	public String getLinkHreflang() {
		return getValue("link@hreflang");
	}

	public String getLinkLength() {
		return getValue("link@length");
	}

	public String getLinkRel() {
		return getValue("link@rel");
	}

	public String getLinkTitle() {
		return getValue("link@title");
	}

	public String getLinkType() {
		return getValue("link@type");
	}

	public String getLogo() {
		return getValue("logo");
	}

	public String getRights() {
		return getValue("rights");
	}

	/**
	 * With no rights element or no type attribute, returns rightsTypeDefault, which is 0 (text)
	 * until setRightsType changes it.
	 */
	public int getRightsType() {
		int T = getTypeAttribute("rights@type");
		return (T == -1) ? rightsTypeDefault : T;
	}

	public String getSubtitle() {
		return getValue("subtitle");
	}

	public int getSubtitleType() {
		int T = getTypeAttribute("subtitle@type");
		return (T == -1) ? subtitleTypeDefault : T;
	}

	public String getTitle() {
		return getValue("title");
	}

	public int getTitleType() {
		int T = getTypeAttribute("title@type");
		return (T == -1) ? titleTypeDefault : T;
	}

	public String getUpdated() {
		return getValue("updated");
	}

	public void setAuthorEmail(String email) {
		setValue("author/email", email);
	}

	public void setAuthorName(String name) {
		setValue("author/name", name);
	}

	public void setAuthorUri(String uri) {
		setValue("author/uri", uri);
	}

	public void setCategoryLabel(String label) {
		setValue("category@label", label);
	}

	public void setCategoryScheme(String scheme) {
		setValue("category@scheme", scheme);
	}

	public void setCategoryTerm(String term) {
		setValue("category@term", term);
	}

	public void setContributorEmail(String email) {
		setValue("contributor/email", email);
	}

	public void setContributorName(String name) {
		setValue("contributor/name", name);
	}

	public void setContributorUri(String uri) {
		setValue("contributor/uri", uri);
	}

	public void setGenerator(String generator) {
		setValue("generator", generator);
	}

	public void setIcon(String icon) {
		setValue("icon", icon);
	}

	public void setId(String id) {
		setValue("id", id);
	}

	public void setLinkHref(String href) {
		setValue("link@href", href);
	}

	public void setLinkHreflang(String hreflang) {
		setValue("link@hreflang", hreflang);
	}

	public void setLinkLength(String length) {
		setValue("link@length", length);
	}

	public void setLinkRel(String rel) {
		setValue("link@rel", rel);
	}

	public void setLinkTitle(String title) {
		setValue("link@title", title);
	}

	public void setLinkType(String type) {
		setValue("link@type", type);
	}

	public void setLogo(String logo) {
		setValue("logo", logo);
	}

	/**
	 * setValue runs first so the element exists before its type attribute is written; an empty
	 * string removes the rights element, type attribute included.
	 */
	public void setRights(String rights) {
		setValue("rights", rights);
		setTypeAttribute("rights@type", getRightsType(), rights.length() == 0);
	}

	/**
	 * If no rights element exists yet only the default is stored, and setRights applies it later.
	 */
	public void setRightsType(int type) {
		rightsTypeDefault = type;
		// Applies the type to the element if it exists.
		setTypeAttribute("rights@type", type, false);
	}

	public void setSubtitle(String subtitle) {
		setValue("subtitle", subtitle);
		setTypeAttribute("subtitle@type", getSubtitleType(),
				subtitle.length() == 0);
	}

	public void setSubtitleType(int type) {
		subtitleTypeDefault = type;
		// Applies the type to the element if it exists.
		setTypeAttribute("subtitle@type", type, false);
	}

	public void setTitle(String title) {
		setValue("title", title);
		setTypeAttribute("title@type", getTitleType(), title.length() == 0);
	}

	public void setTitleType(int type) {
		titleTypeDefault = type;
		// Applies the type to the element if it exists.
		setTypeAttribute("title@type", type, false);
	}

	public void setUpdated(String updated) {
		setValue("updated", updated);
	}

	/**
	 * Path is "name@attr" on a direct child of the feed. With deleteIt the child is removed first,
	 * so the attribute step runs only if getChild still finds one. Type codes outside 0 to 2 are
	 * written as "".
	 */
	private void setTypeAttribute(String path, int type, boolean deleteIt) {
		XmlNode fee = feed;
		String attName = path.substring(path.indexOf("@") + 1);
		String refNodeName = path.substring(0, path.indexOf("@")); // e.g., title

		if (deleteIt && feed.getChild(refNodeName) != null) {
			feed.removeChildByName(refNodeName);
		}

		if (fee.getChild(refNodeName) != null) {
			XmlNode refNode = fee.getChild(refNodeName);
			NameValueAttribute attr = findAttribute(refNode.attributes, attName);

			if (attr == null) {
				attr = new NameValueAttribute(attName, "", "", typeName(type));
				refNode.attributes.add(attr);
			} else {
				attr.value = typeName(type);
			}
		}
	}

	/**
	 * Walks the path, creating each missing element, then sets either the attribute named after
	 * the last "@" or the element text. E.g. on an empty feed, "author/email" with "a@b" adds
	 * author, then email under it, and sets its text. A segment like "link[2]" selects the second
	 * link through findElement.
	 */
	public void setValue(String absPath, String value) {
		if (value.length() == 0) {
			removeValue(absPath);
		} else {
			String[] elems = StringUtil.split(absPath, "/"); // element tree
			XmlNode node = feed;
			String attName = ""; // not specified

			for (int j = 0; j < elems.length; j++) {
				String pathBit = elems[j];

				if (pathBit.indexOf("@") > 0) {
					// named attribute
					attName = pathBit.substring(pathBit.indexOf("@") + 1);
					pathBit = pathBit.substring(0, pathBit.indexOf("@"));
				}

				if (findElement(pathBit, node) != null) {
					node = findElement(pathBit, node);
				}

				else {
					// New elements get the Atom namespace and are fetched back through getChild so
					// that node points into the tree.
					XmlNode peelNode = new XmlNode(); // create it
					peelNode.setQualifiedName("", pathBit, "http://www.w3.org/2005/Atom/");
					node.addChild(peelNode);

					node = node.getChild(pathBit);
				}

			}

			if (attName.length() > 0) {
				NameValueAttribute attr = findAttribute(node.attributes, attName);

				if (attr == null) {
					attr = new NameValueAttribute(attName, "", "", value);
					node.attributes.add(attr);
				} else {
					attr.value = value;
				}

			} else {
				node.setText(value); // set the element value
			}
		}

	}

	/**
	 * Walks the path without creating anything and returns quietly at the first missing step or a
	 * missing attribute.
	 */
	private void removeValue(String path) {
		String[] elems = StringUtil.split(path, "/"); // element tree
		XmlNode node = feed;
		String attName = ""; // not specified

		for (int j = 0; j < elems.length; j++) {
			String pathBit = elems[j];

			if (pathBit.indexOf("@") > 0) {

				// named attribute
				attName = pathBit.substring(pathBit.indexOf("@") + 1);
				pathBit = pathBit.substring(0, pathBit.indexOf("@"));
			}

			if (node.getChild(pathBit) == null) {
				return; // already removed
			}
			node = node.getChild(pathBit);

		}

		if (attName.length() > 0) {
			NameValueAttribute attr = findAttribute(node.attributes, attName);

			if (attr == null) {
				return; // already removed
			}
			node.attributes.remove(attr);
		}

		// remove elements left empty along the path
		for (int j = elems.length - 1; j >= 0; j--) {
			if (node.getChildCount() == 0 && node.attributes.size() == 0) {
				XmlNode parent = node.getParent();
				parent.removeChild(node);
				node = parent;
			} else {
				break;
			}
		}

	}

	/**
	 * A "name[n]" segment picks the n-th child of that name, counting from 1. E.g. "link[3]" with
	 * one existing link counts one, then appends links 2 and 3 and returns the last. Padding nodes
	 * get an empty namespace, unlike those setValue makes. A non-numeric index throws
	 * NumberFormatException, and an index of 0 or less returns null.
	 */
	private XmlNode findElement(String path, XmlNode inNode) {
		if (path.indexOf("[") > -1) { // see if there's a node index
			String NodeName = path.substring(0, path.indexOf("["));
			String lstIdx = path.substring(path.indexOf("[") + 1,
					path.length() - 1);
			int intidx = (Integer.parseInt(lstIdx));
			boolean found = false;
			int NodeIdx = 1;
			int i = 0;
			while (!found && i < inNode.getChildCount()) {
				XmlNode capNode = inNode.getChildAt(i);
				if (capNode.hasName(NodeName)) {
					if (NodeIdx == intidx) {
						found = true;
						break;
					} else {
						NodeIdx++;
					}
				}
				i++;
			}

			if (!found) // we need to add empty nodes to the specified index
			{

				XmlNode loopNode = null;
				while (NodeIdx <= intidx) {
					loopNode = new XmlNode();
					loopNode.setQualifiedName("", NodeName, "");
					inNode.addChild(loopNode);
					NodeIdx++;
				}
				return loopNode;
			} else {
				return inNode.getChildAt(i);
			}

		} else {
			// return this node
			return inNode.getChild(path);
		}

	}

	/**
	 * Two passes over the same tree: the first writes every feed child except entries and the
	 * second writes only entries, so entries always follow the feed metadata.
	 */
	public void write(ByteBuilder stream) {
		writeElements(feed, stream, "\t", false); // non-entry elements
		writeElements(feed, stream, "\t", true); // entry elements
	}

	// topLevel specifies that we just want to write 'entry' elements

	private void writeElements(XmlNode curNode, ByteBuilder stream,
			String indent, boolean topLevel) {
		for (int i = 0; i < curNode.getChildCount(); i++) {
			XmlNode elem = curNode.getChildAt(i);

			// The filter only applies at feed level; nested calls pass topLevel along, but since
			// curNode is no longer feed, every descendant is written in both cases.
			if (!(curNode == feed && !topLevel && "entry"
					.equalsIgnoreCase(elem.getName()))
					&& !(curNode == feed && topLevel && !"entry"
							.equalsIgnoreCase(elem.getName()))) {
				stream.appendString("\r\n" + indent + '<' + elem.getName());

				for (int k = 0; k < elem.attributes.size(); k++) {
					NameValueAttribute attr = (NameValueAttribute) elem.attributes
							.elementAt(k);
					// Attribute values are escaped, including quotes.
					stream.appendString(" "
							+ ((attr.getPrefix().length() > 0) ? attr
									.getPrefix() + ':' + attr.getName() : attr
									.getName()) + "=\"" + escapeXml(attr.getValue(), true)
							+ '\"');
				}

				// An element with neither children nor text is self-closed; one with children
				// writes only its children, and its text is not written.
				if (elem.getChildCount() == 0 && elem.getText().length() == 0) {
					stream.appendString("/>");
				} else {
					stream.appendString(">");
					if (elem.getChildCount() > 0) {
						writeElements(elem, stream, indent + '\t', topLevel);
						stream.appendString("\r\n" + indent + '<' + '/'
								+ elem.getName() + '>');
					} else if (elem.getText().length() > 0) {
						writeContent(elem, stream);
						// write the XML close
						stream.appendString("</" + elem.getName() + '>');
					}
				}
			}
		}
	}

	/**
	 * Content with type xhtml is written as-is. Content with no type attribute and types "text" and
	 * "html" are escaped. Only quotes are left alone, since this is element content.
	 */
	private void writeContent(XmlNode txtNode, ByteBuilder stream) {
		String txt;

		if (findAttribute(txtNode.attributes, "type") == null) {
			// default type
			stream.appendString(escapeXml(txtNode.getText(), false));
		} else {
			// parseType maps the value case-insensitively, so "HTML" is escaped like "text".
			switch (parseType(findAttribute(txtNode.attributes, "type").getValue())) {
			case 1:
			case 0: {
				// text and html
				stream.appendString(escapeXml((txtNode.getText()), false));
				break;
			}

			case 2: {
				// xhtml
				txt = txtNode.getText();
				// Wraps unless a "div" appears before the first ">". E.g. "<p>x</p>" has no div
				// and is wrapped, and "<div>x</div>" has ">" at 4 after "div" at 1 and is left as
				// is.
				if (txt.indexOf("div") < 0
						|| txt.indexOf(">") < txt.indexOf("div")) {
					txt = "<div xmlns=\"http://www.w3.org/1999/xhtml\">" + txt
							+ "</div>";
				}
				stream.appendString(txt);
				break;
			}

			default: {
				stream.appendString(txtNode.getText());

				break;
			}
			}
		}
	}

	/**
	 * Always escapes &, < and >, and escapes double quotes only for attributes. E.g. a<"b" becomes
	 * a&lt;&quot;b&quot; in an attribute and a&lt;"b" in element text.
	 */
	private static String escapeXml(String text, boolean isAttr) {

		StringBuffer Result = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			switch (text.charAt(i)) {
			case '&': {
				Result.append("&amp;");
				break;
			}
			case '<': {
				Result.append("&lt;");
				break;
			}
			case '>': {
				Result.append("&gt;");
				break;
			}
			case '"': {
				if (isAttr) {
					Result.append("&quot;");
				} else {
					Result.append(text.charAt(i));
				}
				break;
			}
			default: {
				Result.append(text.charAt(i));
				break;
			}
			}
		}
		return Result.toString();
	}

	/**
	 * Inverse of parseType for codes 0 to 2; any other code gives "", which parseType reads back
	 * as 0.
	 */
	private String typeName(int type) {

		switch (type) {
		case 0:
			return "text";
		case 1:
			return "html";
		case 2:
			return "xhtml";
		default:
			return "";
		}
	}

	/**
	 * Case-insensitive; any value other than html or xhtml, "" included, maps to 0.
	 */
	private int parseType(String typeName) {

		return (typeName.equalsIgnoreCase("html")) ? 1
				: typeName.equalsIgnoreCase("xhtml") ? 2
						: 0;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
