/*
 * Sends WebDAV requests (LOCK, UNLOCK, MKCOL, COPY, MOVE, DELETE, PROPFIND, PROPPATCH) and plain
 * transfers through put, post and performAction on top of HttpConnection. Each request's headers
 * and XML body are built from fields the caller sets beforehand. Every request method first calls
 * prepareRequest, which resets the base connection, keeps the proxy settings and pushes the stored
 * DAV credentials. It then sets the method, URL and extra headers and runs performAction, clearing
 * the method and post data in a finally block. While a PROPFIND or PROPPATCH runs, onBlock passes
 * 2xx response data to a MultiStatusParser, and onDirList fills directoryEntries. HTTP callbacks
 * are forwarded to the app object when it implements ClientEventListener2.
 */
package AllaRa;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class WebDavClient extends HttpConnection {
	/**
	 * Indexed by a property's operation code: 1 writes a set element and 2 a remove element;
	 * buildPropertyUpdateXml skips code 0, so the empty entry is never emitted.
	 */
	private static final String[] propertyOperations = { "", "set", "remove" };

	/**
	 * Holds the caller's extra headers; newRequestBuffer copies them into the headers of every
	 * request.
	 */
	private String headerPrefix = "";
	/**
	 * Sent as the body of COPY and MOVE when it is nonempty; resetDavState empties it.
	 */
	private String credentials = "";
	private String lockToken = "";
	private String lockScope = "";
	/**
	 * Defaults to write, which buildLockInfoXml emits with the DAV prefix.
	 */
	private String lockType = "write";
	private String lockOwner = "";
	/**
	 * Holds the Timeout header value, such as "Second-600" or "Infinite"; empty means no header is
	 * sent.
	 */
	private String lockTimeout = "";
	public boolean collectingList = false;
	/**
	 * Depth code: appendDepthHeader sends Depth 0, 1 or infinity for 1, 2 or 3, and no header for
	 * 0 or any other value.
	 */
	private int depth = 0;
	/**
	 * Set to 1 while sendDavRequest runs; onBlock hands response data to propertyParser only then.
	 */
	private int patching = 0;
	private MultiStatusParser propertyParser = null;
	protected Vector xmlNamespaces = new Vector();
	private Vector properties = new Vector();
	private Vector directoryEntries = new Vector();
	/**
	 * -1 means directoryEntries is unlimited, a positive value caps it, and 0 or another negative
	 * value stores nothing (see onDirList).
	 */
	private int maxResources = -1;
	private boolean overwrite = false;

	/**
	 * Names the file for getResource (as the remote file) and putResource (as the local file);
	 * setting either stream empties it.
	 */
	protected String body = "";
	private String davUsername = "";
	private String davPassword = "";
	
	//events
	private ClientEventListener2 eventListener = null;

	public WebDavClient(Object app, Object subs) {
		super(app, subs);
		if (app instanceof ClientEventListener2)
			eventListener = (ClientEventListener2) app;
		try {
			initialize();
		} catch (NetException e) {
		}

		setTransferOffset(0L);

		propertyParser = new MultiStatusParser(this, subs);
	}

	@Override
	public void closeConnection(boolean forced) {
		if (propertyParser != null)
			propertyParser.close();
		super.closeConnection(forced);
	}

	@Override
	public void setExtraHeaders(String extraHeaders) {
		// Only headerPrefix changes here; each request writes these headers into the base class
		// through newRequestBuffer.
		headerPrefix = ensureHeaderEnd(extraHeaders);
	}

	/**
	 * Lets subclasses set the base class headers directly, bypassing the override above.
	 */
	protected void setHttpExtraHeaders(String headers) {
		super.setExtraHeaders(headers);
	}

	@Override
	public String getExtraHeaders() {
		return headerPrefix;
	}

	public void setDepth(int depth2) {
		depth = depth2;
	}

	public int getDepth() {
		return depth;
	}

	private void appendDepthHeader(StringBuffer headers) {
		switch (depth) {
		case 0:
			break;
		case 1:
			headers.append("Depth: 0\r\n");
			break;
		case 2:
			headers.append("Depth: 1\r\n");
			break;
		case 3:
			headers.append("Depth: infinity\r\n");
			break;
		}
	}

	@Override
	public String getUsername() {
		return davUsername;
	}

	@Override
	public void setUsername(String username) {
		// These credentials are kept apart from the base class; prepareRequest copies them into it
		// before each request.
		davUsername = CodecUtil.nonNull(username);
	}

	@Override
	public String getPassword() {
		return davPassword;
	}

	@Override
	public void setPassword(String password) {
		davPassword = CodecUtil.nonNull(password);
	}

	@Override
	public String getRemoteFile() {
		return body;
	}

	@Override
	public void setRemoteFile(String body2) {
		synchronized (lock) {
			body = CodecUtil.nonNull(body2);
		}
	}

	@Override
	public void setDownloadStream(OutputStream stream) {
		super.setDownloadStream(stream);
		// A download stream takes the place of a file name, so body is emptied.
		if (stream != null)
			body = "";
	}

	@Override
	public void setUploadStream(InputStream stream) {
		super.setUploadStream(stream);
		// Tests the inherited inputStream field rather than the argument to decide whether body is
		// emptied.
		if (inputStream != null)
			body = "";
	}

	public void setLockToken(String lockToken2) {
		lockToken = (lockToken2 == null) ? "" : lockToken2;
	}

	public String getLockToken() {
		return lockToken;
	}

	public void setLockScope(String lockScope2) {
		lockScope = (lockScope2 == null) ? "" : lockScope2;
	}

	public String getLockScope() {
		return lockScope;
	}

	public void setLockType(String lockType2) {
		lockType = (lockType2 == null) ? "" : lockType2;
	}

	public String getLockType() {
		return lockType;
	}

	public void setLockOwner(String lockOwner2) {
		lockOwner = (lockOwner2 == null) ? "" : lockOwner2;
	}

	public String getLockOwner() {
		return lockOwner;
	}

	public void setLockTimeout(int timeout) {
		// 0 removes the header and -1 gives "Infinite"; any other value n becomes "Second-n", so
		// 300 gives "Second-300".
		lockTimeout = (timeout == 0) ? "" : (timeout == -1) ? "Infinite" : "Second-" + timeout;
	}

	public int getLockTimeoutSeconds() {
		// Reverses setLockTimeout case-insensitively: "Second-300" gives 300, "Infinite" gives -1
		// and anything else 0. A non-numeric tail after "Second-" makes Long.parseLong throw
		// NumberFormatException.
		return (lockTimeout.toLowerCase().startsWith("second-") ? (int) Long
				.parseLong(lockTimeout.substring("second-".length())) : (lockTimeout.toLowerCase().equals("infinite") ? -1
				: 0));
	}

	public Vector getNamespaces() {
		return xmlNamespaces;
	}

	/**
	 * Adds DAV: as the default namespace (prefix "xmlns") only when no entry with that URI exists,
	 * so repeated calls add it once.
	 */
	protected void ensureDavNamespace() {
		for (int i = 0; i < xmlNamespaces.size(); i++) {
			if ("DAV:".equals(((XmlNamespace) xmlNamespaces.get(i)).getUri()))
				return;
		}

		xmlNamespaces.add(new XmlNamespace("DAV:", "xmlns"));
	}

	/**
	 * Returns the namespace declarations for a root element, each preceded by a space, after
	 * making sure DAV: is among them.
	 */
	protected String buildNamespaces() {
		StringBuffer namespaces = new StringBuffer();
		ensureDavNamespace();
		try {

			for (int i = 0; i < xmlNamespaces.size(); i++)
				namespaces.append(" " + ((XmlNamespace) xmlNamespaces.elementAt(i)).toString());
		} catch (NetException e) {

		}
		return namespaces.toString();
	}

	public DavProperty getProperty(int index) throws NetException {
		// ensurePropertyAt rejects an out-of-range index with error 202 and fills a null slot, so
		// the returned entry is never null.
		ensurePropertyAt(index);
		return (DavProperty) properties.elementAt(index);
	}

	void ensurePropertyAt(int index) throws NetException {
		if (index < 0 || index >= properties.size())
			throw new NetException(202, "Invalid DAVPropertyIndex.");

		if (properties.elementAt(index) == null)
			properties.setElementAt(new DavProperty(), index);
	}

	void clearProperties() {
		properties.clear();
	}

	public Vector getPropertyList() {
		return properties;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	/**
	 * Shrinks by truncating and grows by appending fresh DavProperty objects, so new slots are
	 * never null.
	 */
	void resizeProperties(int size) {
		if (size <= properties.size()) {
			properties.setSize(size);
		} else {
			for (int i = properties.size(); i < size; i++) {
				properties.addElement(new DavProperty());
			}
		}
	}

	public Vector getDirectoryEntries() {
		return directoryEntries;
	}

	@Override
	protected String property(NameValueParam property) throws NetException {
		String value = "";
		if (property.nameEquals("MaxResources")) {
			// With a value, MaxResources sets the limit and returns empty; with no value, it
			// returns the current limit.
			if (!property.isNoValue()) {
				maxResources = property.getInt();
				value = "";
			} else {
				value = "" + maxResources;
			}
		} else {
			value = super.property(property);
		}
		return value;
	}

	public int indexOfProperty(String name) throws NetException {
		// The name match ignores case; the first match wins, and -1 means no match.
		for (int i = 0; i < properties.size(); i++) {
			if (name.equalsIgnoreCase(getProperty(i).getName())) {
				return i;
			}
		}
		return -1;
	}

	public int findEmptyPropertySlot() throws NetException {
		// Returns the first slot whose name is empty, or -1.
		for (int i = 0; i < properties.size(); i++) {			
			if ("".equalsIgnoreCase(getProperty(i).getName())) {				
				return i;
			}
		}
		return -1;
	}

	public void setProperty(String propertyName, String propertyValue) throws NetException {
		int index = indexOfProperty(propertyName);

		// reuse an unnamed slot only when it also has no value
		if (index == -1) {
			int i = 0;
			// findEmptyPropertySlot always returns the first unnamed slot, so every pass checks
			// that same slot. With slots ("", "x") and ("", ""), each pass finds slot 0, which
			// holds a value, so the loop runs out and a new property is appended rather than
			// reusing slot 1.
			while (i < properties.size()) {
				int slot = findEmptyPropertySlot();
				if (slot == -1) {
					break;
				}
				if (getProperty(slot).getValue().equals("")) {
					index = slot;
					break;
				}
				i++;
			}
		}

		if (index == -1) {
			properties.addElement(new DavProperty("DAV:", propertyName, 0, "", propertyValue, ""));
		} else {
			// Setting the name matters when the slot reused was unnamed.
			getProperty(index).setName(propertyName);
			getProperty(index).setValue(propertyValue);
		}
	}

	public void addNamespace(String prefix, String uri) throws NetException {
		// Duplicates are not checked; getNamespacePrefix takes the last DAV: entry that has a real
		// prefix.
		xmlNamespaces.add(new XmlNamespace(uri, prefix));
	}

	public String getPropertyValue(String propertyName) throws NetException {
		// Unlike indexOfProperty, this match is case-sensitive; a missing name raises error 472.
		for (int i = 0; i < properties.size(); i++) {
			if (getProperty(i).getName().equals(propertyName))
				return getProperty(i).getValue();
		}
		throw new NetException(472, "No such property: " + propertyName + ".");
	}

	public void initialize() throws NetException {
		resetDavState();
	}

	protected void resetDavState() {
		// Also resets the base request state. lockType returns to write and the other DAV fields
		// and both lists are emptied, while maxResources and directoryEntries are kept.
		super.resetRequestState();

		lockTimeout = "";
		lockOwner = "";
		lockType = "write";
		lockScope = "";
		lockToken = "";
		credentials = "";
		headerPrefix = "";
		body = "";
		depth = 0;
		overwrite = false;
		properties.clear();
		xmlNamespaces.clear();
	}

	public void lockResource(String resourceName) throws NetException {
		StringBuffer allHeaders = newRequestBuffer();
		appendDepthHeader(allHeaders);

		// With a token set, the request carries an If header and, further down, no lockinfo body,
		// which WebDAV treats as refreshing that lock.
		if (lockTimeout.length() > 0)
			allHeaders.append("Timeout: ").append(lockTimeout).append("\r\n");
		if (lockToken.length() > 0)
			allHeaders.append("If: (<").append(lockToken).append(">)\r\n");

		prepareRequest();
		super.setUrl(resourceName);
		setHttpMethod("LOCK");
		super.setExtraHeaders(allHeaders.toString());

		if (lockToken.length() == 0) {
			setPostData(StringUtil.toBytes(buildLockInfoXml()));
		}
		try {
			super.performAction(2);
		} finally {
			// Clearing the method and post data stops later requests from reusing LOCK or its XML
			// body.
			setHttpMethod("");
			setPostData(emptyPostData);
		}

		// Only status 200 is accepted; the reply body is then parsed as XML to read back the lock
		// the server granted.
		if (!parseStatusCode(getStatusLine()).equals("200"))
			throw new NetException(9999, "Unknown server response: " + getStatusLine() + ".");

		IcsReader parser = new IcsReader(null, lock);
		parser.parse(textCodec.decode(getTransferredData()), true);

		// Each lock field the response lacks is reset to empty, but a missing lock token raises
		// error 476, because later If and Lock-Token headers are built from it.
		if (parser.hasPath("/prop/lockdiscovery/activelock/locktype/[1]")) {
			parser.selectPath("/prop/lockdiscovery/activelock/locktype/[1]");
			lockType = parser.getNodeName();
		} else
			lockType = "";
		if (parser.hasPath("/prop/lockdiscovery/activelock/lockscope/[1]")) {
			parser.selectPath("/prop/lockdiscovery/activelock/lockscope/[1]");
			lockScope = parser.getNodeName();
		} else
			lockScope = "";
		if (parser.hasPath("/prop/lockdiscovery/activelock/owner/href")) {
			parser.selectPath("/prop/lockdiscovery/activelock/owner/href");
			lockOwner = parser.getNodeText();
		} else
			lockOwner = "";
		if (parser.hasPath("/prop/lockdiscovery/activelock/timeout")) {
			parser.selectPath("/prop/lockdiscovery/activelock/timeout");
			lockTimeout = parser.getNodeText();
		} else
			lockTimeout = "";

		if (parser.hasPath("/prop/lockdiscovery/activelock/locktoken/href")) {
			parser.selectPath("/prop/lockdiscovery/activelock/locktoken/href");
			lockToken = parser.getNodeText();
		} else
			throw new NetException(476, "Server did not return a locktokens value.");
	}

	public void unlockResource(String resourceName) throws NetException {
		StringBuffer allHeaders = newRequestBuffer();

		// The Lock-Token header is sent only when a token is known.
		if (lockToken.length() > 0)
			allHeaders.append("Lock-Token: <").append(lockToken).append(">\r\n");

		prepareRequest();
		super.setExtraHeaders(allHeaders.toString());
		super.setUrl(resourceName);
		setHttpMethod("UNLOCK");
		try {
			super.performAction(2);
		} finally {
			setHttpMethod("");
		}
	}

	public void makeCollection(String cName) throws NetException {
		prepareRequest();
		super.setExtraHeaders(newRequestBuffer().toString());
		super.setUrl(cName);
		setHttpMethod("MKCOL");
		try {
			super.performAction(2);
		} finally {
			setHttpMethod("");
		}
		// A 207 multi-status reply is turned into error 471; other status codes are not checked
		// here.
		if (parseStatusCode(getStatusLine()).equals("207"))
			throw new NetException(471, "Server error: " + getStatusLine());
	}

	public void getResource(String resourceName) throws NetException {
		try {
			prepareRequest();
			// body names the remote file for this call only; the finally resets it so later
			// requests don't reuse it.
			super.setRemoteFile(body);
			super.setExtraHeaders(newRequestBuffer().toString());
			super.setUrl(resourceName);
			super.performAction(1);
		} finally {
			super.setRemoteFile("");
		}
	}

	public void postBytes(String url, byte[] data) throws NetException {
		prepareRequest();
		setPostData(data);
		super.setExtraHeaders(newRequestBuffer().toString());

		try {
			super.post(url);
		} finally {
			setPostData(emptyPostData);
		}
	}

	public void putResource(String url) throws NetException {
		try {
			prepareRequest();
			// body names the local file to upload; the finally clears it again.
			setLocalFile(body);
			super.setExtraHeaders(newRequestBuffer().toString());
			super.put(url);
		} finally {
			setLocalFile("");
		}
	}

	public void copyResource(String resourceName, String newName) throws NetException {
		copyOrMoveResource("COPY", resourceName, newName);
	}

	public void moveResource(String resourceName, String newName) throws NetException {
		copyOrMoveResource("MOVE", resourceName, newName);
	}

	public void deleteResource(String resourceName) throws NetException {
		prepareRequest();
		super.setExtraHeaders(newRequestBuffer().toString());
		super.setUrl(resourceName);
		setHttpMethod("DELETE");
		try {
			super.performAction(2);
		} finally {
			setHttpMethod("");
		}
		if (parseStatusCode(getStatusLine()).equals("207"))
			throw new NetException(471, "Server error: " + getStatusLine());
	}

	public void listPropertyNames(String resourceName) throws NetException {
		String prefix = getNamespacePrefix();
		sendDavRequest(resourceName, "PROPFIND",
				"<?xml version=\"1.0\" encoding=\"utf-8\"?><" + prefix + "propfind" + buildNamespaces() + "><" + prefix
						+ "propname/></" + prefix + "propfind>");
	}

	public void getAllProperties(String resourceName) throws NetException {
		sendDavRequest(resourceName, "PROPFIND", buildPropFindXml());
	}

	public void patchProperties(String resourceName) throws NetException {
		sendDavRequest(resourceName, "PROPPATCH", buildPropertyUpdateXml());
	}

	public void listDirectory(String resourceName) throws NetException {
		// collectingList is true only during this PROPFIND, which goes out with an empty body.
		collectingList = true;
		directoryEntries.clear();
		sendDavRequest(resourceName, "PROPFIND", "");
		collectingList = false;
	}

	protected StringBuffer newRequestBuffer() {
		StringBuffer headers = new StringBuffer(headerPrefix);

		// A no-cache header is added after the caller's headers only when a proxy server is
		// configured.
		if ((getProxy().getServer().length() > 0))
			headers.append("Cache-Control: no-cache\r\n");

		return headers;
	}

	private void copyOrMoveResource(String operation, String resourceName, String newName) throws NetException {
		StringBuffer allHeaders = newRequestBuffer();

		// Destination, Depth and Overwrite are always sent, plus an If header when a lock token is
		// held; credentials, if set, become the request body.
		allHeaders.append("Destination: ").append(newName).append("\r\n");
		appendDepthHeader(allHeaders);
		allHeaders.append("Overwrite: ").append(overwrite ? "T" : "F").append("\r\n");

		if (lockToken.length() > 0)
			allHeaders.append("If: (<").append(lockToken).append(">)\r\n");

		if (credentials.length() > 0)
			setPostData(StringUtil.toBytes(credentials));
		prepareRequest();
		setHttpMethod(operation);
		super.setUrl(resourceName);
		super.setExtraHeaders(allHeaders.toString());

		try {
			super.performAction(2);
		} finally {
			setHttpMethod("");
		}

		if (parseStatusCode(getStatusLine()).equals("207"))
			throw new NetException(471, "Server error: " + getStatusLine());
	}

	private String buildLockInfoXml() {
		StringBuffer sb = new StringBuffer();
		String ns = getNamespacePrefix();

		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("<" + ns + "lockinfo" + buildNamespaces() + ">");
		// Scopes exclusive and shared get the DAV prefix; any other value is written as given, so
		// a caller can pass an already prefixed name.
		if (this.lockScope.length() > 0) {
			String temp = this.lockScope;
			temp = (temp.equals("exclusive") || temp.equals("shared")) ? (ns + temp) : temp;
			sb.append("<" + ns + "lockscope>").append("<").append(temp).append("/>").append("</" + ns + "lockscope>");
		}
		if (this.lockType.length() > 0) {
			String temp = this.lockType;
			temp = temp.equals("write") ? ns + temp : temp;
			sb.append("<" + ns + "locktype>").append("<").append(temp).append("/>").append("</" + ns + "locktype>");
		}
		// The owner element is always written, even when lockOwner is empty.
		sb.append("<" + ns + "owner>").append("<" + ns + "href>").append(lockOwner).append("</" + ns + "href>")
				.append("</" + ns + "owner>");

		sb.append("</" + ns + "lockinfo>");
		return sb.toString();
	}

	protected String getNamespacePrefix() {
		String temp = "";
		// Takes the last DAV: entry whose prefix is neither empty nor "xmlns". With an entry
		// (DAV:, D) the result is "D:"; with only the default entry it is empty, so elements stay
		// unprefixed.
		for (int i = 0; i < xmlNamespaces.size(); i++) {
			XmlNamespace namesp = (XmlNamespace) xmlNamespaces.get(i);
			temp = (namesp.getUri().equals("DAV:") && namesp.getPrefix().length() > 0
					&& !(namesp.getPrefix().equals("xmlns"))) ? ((XmlNamespace) xmlNamespaces.get(i)).getPrefix() + ":"
					: temp;
		}
		return temp;
	}

	private String buildPropFindXml() throws NetException {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

		String ns = getNamespacePrefix();

		sb.append("<" + ns + "propfind" + buildNamespaces() + ">");
		// With no properties the request asks for all of them with allprop; otherwise it names
		// each property.
		if (properties.size() == 0) {
			sb.append("<" + ns + "allprop/>");
		} else {
			sb.append("<" + ns + "prop>");
			for (int i = 0; i < properties.size(); i++) {
				DavProperty property = getProperty(i);
				// A property with its own namespace uses that namespace's prefix, which is empty
				// when the namespace is unregistered or only declared as default.
				sb.append("<").append(property.getNamespace().length() > 0 ? getPrefixForNamespace(property.getNamespace()) : ns)
						.append(property.getName() + "/>");
			}
			sb.append("</" + ns + "prop>");
		}
		sb.append("</" + ns + "propfind>");
		return sb.toString();
	}

	private String getPrefixForNamespace(String nsUri) {
		for (int i = 0; i < xmlNamespaces.size(); i++) {
			XmlNamespace namesp = (XmlNamespace) xmlNamespaces.get(i);
			// Entries declared with the xmlns prefix are skipped; "" is returned when no entry
			// matches.
			if (namesp.getUri().equals(nsUri) && !namesp.getPrefix().equals("xmlns"))
				return (namesp.getPrefix() + ":");
		}
		return "";
	}

	private String buildPropertyUpdateXml() throws NetException {
		StringBuffer sb = new StringBuffer();
		String ns = getNamespacePrefix();

		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<" + ns + "propertyupdate" + buildNamespaces() + ">");

		// Becomes true once any property has a nonzero operation.
		boolean flag = false;
		for (int i = 0; i < properties.size(); i++) {
			int operation = getProperty(i).getOperation();
			if (operation == 0)
				continue;

			flag = true;

			DavProperty property = getProperty(i);

			// Each property gets its own block; with prefix D:, setting displayname to x gives
			// <D:set><D:prop><D:displayname>x</D:displayname></D:prop></D:set>.
			sb.append("<" + ns + propertyOperations[operation] + ">").append("<" + ns + "prop>").append("<")
					.append(property.getNamespace().length() > 0 ? getPrefixForNamespace(property.getNamespace()) : ns).append(property.getName());

			if (property.getValue().length() > 0)
				sb.append(">" + property.getValue() + "</")
						.append(property.getNamespace().length() > 0 ? getPrefixForNamespace(property.getNamespace()) : ns).append(property.getName() + ">");
			else
				sb.append("/>");

			sb.append("</" + ns + "prop>").append("</" + ns + propertyOperations[operation] + ">");
		}

		// Error 477 stops a PROPPATCH that has nothing to change.
		if (!flag)
			throw new NetException(477,
					"PatchProperties cannot be performed when no property operations are specified.");

		sb.append("</" + ns + "propertyupdate>");
		return sb.toString();
	}

	protected void sendDavRequest(String url, String operation, String xmlBody) throws NetException {
		prepareRequest();

		StringBuffer allHeaders = newRequestBuffer();

		appendDepthHeader(allHeaders);
		super.setExtraHeaders(allHeaders.toString());

		// Every DAV request goes out as UTF-8 XML, including the empty body of listDirectory.
		setContentType("text/xml; charset=\"utf-8\"");
		setHttpMethod(operation);
		super.setUrl(url);
		setPostData(StringUtil.toBytes(xmlBody));

		patching = 1;
		// The caller built xmlBody from these lists before this call, so clearing them here leaves
		// empty lists for the response.
		properties.setSize(0);
		xmlNamespaces.clear();

		propertyParser.reset();

		try {
			super.performAction(2);
		} finally {
			setPostData(emptyPostData);
			setHttpMethod("");
			// Resetting patching here stops onBlock from feeding the parser once the request is
			// over.
			patching = 0;
		}
	}

	protected void prepareRequest() {
		ProxySettings p = null;
		try {
			// The proxy settings are cloned before the reset and set again afterwards; if cloning
			// fails, they are not restored.
			p = (ProxySettings) getProxy().clone();
		} catch (Exception e) {
			
		}

		super.resetRequestState();

		// Credentials stored in this class are pushed into the base connection after each reset.
		super.setUsername(davUsername);
		super.setPassword(davPassword);
		if (p != null)
			setProxy(p);
	}

	@Override
	public void onBlock(int direction, long offset, byte[] buffer) {
		if (eventListener != null) {
			eventListener.fireTransfer(direction, offset, blocks[direction].getPercent(offset), buffer);
			// Response data (direction 1) is parsed only inside the listener check, so without a
			// ClientEventListener2 it is never passed to propertyParser.
			if (direction == 1) {
				
				try {
					if (patching == 1 && (parseStatusCode(getStatusLine()).startsWith("2"))) {
						try {
							String temp = StringUtil.fromBytes(buffer);
							propertyParser.parse(temp);
						} catch (NetException e) {
							// Parse errors are reported through reportError instead of being
							// thrown out of the transfer callback.
							reportError(e);
						}
					}
				} catch (NetException e) {

				}
			}
		}
	}

	@Override
	public void fireConnectionStatus(String connectionEvent, int statusCode, String description, String description2) {
		if (eventListener != null)
			eventListener.fireConnectionStatus(connectionEvent, statusCode, description);
	}

	@Override
	public void fireConnected(int statusCode, String description) {
		if (eventListener != null)
			eventListener.fireConnected(statusCode, description);
	}

	@Override
	public void fireDisconnected(int statusCode, String description) {
		// The base class handles the disconnect before the listener hears about it.
		super.fireDisconnected(statusCode, description);
		if (eventListener != null)
			eventListener.fireDisconnected(statusCode, description);
	}

	@Override
	public void notifyHeader(String field, String value) {

		// Headers and, further down, cookies from a nested request are not forwarded.
		if (eventListener != null && nestedRequest == null)
			eventListener.fireHeader(field, value);
	}

	@Override
	public void notifyRedirect(String location, boolean[] cancel) {
		if (eventListener != null)
			eventListener.fireRedirect(location, cancel);
	}

	@Override
	public void notifyStatus(String statusLine, int version, String status) {
		if (eventListener != null)
			eventListener.fireStatus(statusLine, version, status);
	}

	@Override
	public void onProgress(int direction) {
		if (eventListener != null)
			eventListener.fireStartTransfer(direction);
	}

	@Override
	public void onEnd(int direction) {
		if (eventListener != null)
			eventListener.fireEndTransfer(direction);

	}

	@Override
	public void fireError(int errorCode, String description) {
		if (eventListener != null)
			eventListener.fireError(errorCode, description);
	}

	@Override
	public void notifySetCookie(String name, String value, String expire, String path, String domain, boolean secure) {

		if (eventListener != null && nestedRequest == null)
			eventListener.fireSetCookie(name, value, expire, path, domain, secure);
	}

	public void onResourceProperties(String resource, String property) {
		if (eventListener != null)
			eventListener.fireResourceProperties(resource, property);
	}

	public void onDirList(String name, String type, String size, String date, String owner, String privileges) {

		// An entry is stored when there is no limit (-1) or while fewer than maxResources are
		// held, but the listener gets every entry; with a limit of 2, the third entry is only
		// forwarded.
		if (maxResources == -1 || (maxResources > 0 && directoryEntries.size() < maxResources)) {

			DirEntry entry = new DirEntry(name, type, size, date, owner, privileges);

			directoryEntries.addElement(entry);
		}
		if (eventListener != null)
			eventListener.fireDirList(name, type, size, date, owner, privileges);
	}
}
