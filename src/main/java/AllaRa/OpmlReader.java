/*
 * Walks an OPML document with an IcsReader cursor and reports it as events. Each child of head
 * becomes an onAttribute(name, value) call, and each outline under body becomes an onOutline call,
 * recursing into nested outlines with the level raised by one. The cursor is shared state: every
 * navigate into a child is paired with navigate("..") so the position is restored for the next
 * step. Events reach the listener only when it implements EventSink; subclasses can override the
 * handlers instead.
 */
package AllaRa;

import java.util.Vector;

/**
 * OPML parser implementation.
 * 
 */
public class OpmlReader extends AdapterBase {
	private IcsReader parser = null;
	private EventSink listener = null;

	/**
	 * The constructor.
	 */
	public OpmlReader(Object listener, Object target) {
		super(target);
		// A listener of any other type, or null, leaves this.listener null, so the event handlers
		// do nothing.
		if (listener instanceof EventSink) {
			this.listener = (EventSink) listener;
		}
		parser = new IcsReader(null, target);
	}

	// Overrides
	public void closeConnection(boolean aborted) {
		if (parser != null) {
			parser.close();
		}
		super.closeConnection(aborted);
	}

	public void parse(String xml) throws NetException {
		// The cursor is reset before the new input is set, so state left over from a previous
		// document is cleared first.
		this.initParser();
		parser.setIgnoreComments(true);
		parser.setInput(xml);
		this.parseDocument();
	}

	// Accessors & Mutators
	public String getAttribute(String name) throws NetException {
		return parser.getAttribute(name);
	}

	// Methods
	public void reset() throws NetException {
		this.initParser();
	}

	private void initParser() throws NetException {
		// clear out old info
		parser.reset();
		parser.setIgnoreComments(true);
		parser.setLenient(true);
	}

	private void parseDocument() throws NetException {
		// Parsing starts at the root; if its name is not exactly opml, error 800 is thrown.
		parser.navigate("/");

		// /opml (root)
		if (!this.isElement("opml"))
			throw new NetException(800, "Missing OPML root element.");

		// /opml/head
		if (parser.hasChild("head")) {
			parser.navigate("head");
			Vector children = parser.getChildren();
			for (int i = 0; i < children.size(); i++) {
				XmlNode child = (XmlNode) children.get(i);
				this.onAttribute(child.getName(), child.getValue());
			}
			parser.navigate("..");
		}

		// /opml/body
		if (parser.hasChild("body")) {
			parser.navigate("body");

			// Children are addressed by one-based index steps like [1] and [2]; children that are
			// not outline are entered and left without any event.
			for (int i = 1; i <= parser.getChildren().size(); i++) {
				parser.navigate("[" + i + "]");

				// /opml/body/outline
				if (this.isElement("outline")) {
					this.parseOutline(0);
				}
				// Going back to the parent before the next index is needed, because [i] is
				// resolved relative to the current node.
				parser.navigate("..");
			}

			parser.navigate("..");
		}
	}

	private void parseOutline(int level) throws NetException {
		StringBuffer custom = new StringBuffer();
		String text = "";
		String type = "";
		String title = "";
		String url = "";
		String xmlUrl = "";
		String htmlUrl = "";
		String created_dttm = "";
		String description = "";

		// get some supported attribute info
		for (int i = 0; i < parser.attributes.size(); i++) {
			XmlAttribute attr = (XmlAttribute) parser.attributes.elementAt(i);

			if (attr.getName().equals("text")) {
				text = attr.getValue();
			} else if (attr.getName().equals("type")) {
				type = attr.getValue();
			} else if (attr.getName().equals("title")) {
				title = attr.getValue();
			} else if (attr.getName().equals("url")) {
				url = attr.getValue();
			} else if (attr.getName().equals("xmlUrl")) {
				xmlUrl = attr.getValue();
			} else if (attr.getName().equals("htmlUrl")) {
				htmlUrl = attr.getValue();
			} else if (attr.getName().equals("created")) {
				created_dttm = attr.getValue();
			} else if (attr.getName().equals("description")) {
				description = attr.getValue();
			} else { // custom attrs
				// Unrecognized attribute names are joined with commas, e.g. attributes foo and bar
				// give "foo,bar"; their values are not passed on.
				if (custom.length() > 0)
					custom.append(",");
				custom.append(attr.getName());
			}
		}
		// user-supplied handler
		this.onOutline(level, text, type, title, url, xmlUrl, htmlUrl,
				created_dttm, description, custom.toString());

		// process child outlines as well
		for (int i = 1; i <= parser.getChildren().size(); i++) {
			parser.navigate("[" + i + "]");

			// nested outline
			if (this.isElement("outline")) {
				// A top-level outline is level 0 and an outline inside it is level 1, one level
				// per nesting.
				this.parseOutline(level + 1);
			}
			parser.navigate("..");
		}
	}

	private boolean isElement(String checkValue) throws NetException {
		// The comparison is exact and case-sensitive, so Outline would not match outline.
		return parser.getCurrentName().equals(checkValue);
	}

	// **********************************************************************************************
	// * Event handlers
	// **********************************************************************************************
	protected void onAttribute(String name, String value) {
		if (listener != null)
			listener.onOPMLHeader(name, value);
	}

	protected void onOutline(int level, String text, String type, String title,
			String url, String xmlUrl, String htmlUrl, String created,
			String description, String customAttr) {
		if (listener != null)
			listener.onOPMLOutline(level, text, type, title, url, xmlUrl, htmlUrl,
					created, description, customAttr);
	}
}
