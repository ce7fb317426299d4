package AllaRa;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

/**
* Used to build a MIME message.
*/

public class MimeMessageBuilder extends SmtpClient implements XmlListener {

	private int	currentAction = 0;
	private boolean tempFileEnabled = true;
	private boolean overrideFilenames = false;
	private boolean htmlParsing = false;
	private boolean preformatted = false;
	private boolean messageBuilt = false;

	private Vector images = new Vector();
	private Vector parts = new Vector();
	private Vector attachments = new Vector();

	protected File tempFile = null;

	private StringBuffer plainText = null;
	private StringBuffer htmlText = null;

	private String mimeBody = "";
	private String currentDirectory = "";
	private String inputFilePath = "";
	private String inputText = "";
	private String tempFilePath = "";
	
	private int textEncoding = 1;
	private String outerContentType = "";
	private java.io.InputStream inputStream2 = null;
	private IcsReader htmlParser = null;
	private SmtpListener smtpListener = null;

	/**
	* Component constructor.
	*/
	public MimeMessageBuilder(Object target, Object app) {
		super(target, app);

		if (target instanceof SmtpListener) {
			smtpListener = (SmtpListener) target;
		}

		plainText = new StringBuffer();
		htmlText = new StringBuffer();
		htmlParser = new IcsReader(this, app);
		htmlParser.config("HTMLComments=true");
	}

	/**
	* Closes the HTML parser, then disconnects.
	* @param immediate Passed on to the base class disconnect.
	*/
	@Override
	public void closeConnection(boolean immediate) {
		if (htmlParser != null) {
			htmlParser.close();
		}
		super.closeConnection(immediate);
	}

	/**
	* Set the object that will handle events fired by this class.
	* @param listener The event handler; an SmtpListener also receives this class's events.
	*/
	@Override
	public void setListener(Object listener) {
		if (listener instanceof SmtpListener) {
			smtpListener = (SmtpListener) listener;
		}

		super.setListener(listener);
	}

	/**
	* Send the message.
	*/
	@Override
	public void send() throws NetException {
		runAction(1);
	}

	/**
	* Abort an operation.
	*/
	@Override
	public void close() throws NetException {
		runAction(0);
	}

	/**
	* Returns the base value followed by the MIME body headers.
	*/
	@Override
	public String getOtherHeaders() {
		return super.getOtherHeaders() + mimeBody;
	}

	/**
	* Returns the temporary file path.
	*/
	public String getTempFilePath() {
		return tempFilePath;
	}

	/**
	* Sets the temporary file path.
	*/
	public void setTempFilePath(String newVal) {
		tempFilePath = StringUtil.normalizePath(newVal);
	}

	/**
	* Returns the outer MIME content type.
	*/
	public String getOuterContentType() {
		return outerContentType;
	}

	/**
	* Sets the outer MIME content type.
	*/
	public void setOuterContentType(String newVal) {
		outerContentType = newVal;
	}

	/**
	* Indicates if a temporary file will be used when creating the MIME message.
	* If false, the message is generated in memory.
	*/
	protected boolean isTempFileEnabled() {
		return tempFileEnabled;
	}

	/**
	* Creates the outgoing MIME message.
	* This method builds a MIME message from the currently set values, such as the plain text, the HTML text, the images and the attachments.
	*/
	protected void buildMessage() throws NetException {
		OutputStream os;

		if (isTempFileEnabled()) {
			tempFile = FileUtil.createTempFile(tempFilePath);

			try {
				os = new BufferedOutputStream(new FileOutputStream(tempFile));
			}
			catch (java.io.IOException e) {
				throw new NetException(306, "Error creating temporary file.");
			}
		}
		else {
			os = new ByteArrayOutputStream();
		}

		MimePart mimePart = new MimePart(null, lock);

		try {
		int allParts = images.size() + 1 + attachments.size();

		allParts += parts.size();

		if (allParts == 1 && htmlText.length() == 0) {
			mimeBody = "";
			super.setBody(plainText.toString());
			applyOtherHeaders(getOtherHeaders());
		}
		else {
			mimePart.config("MaxParts=" + allParts + "3");
			mimePart.getParts().clear();

			for (int i = 0; i < allParts; i++) {
				mimePart.getParts().add(new MessagePart());
			}

			if (htmlText.length() > 0) {
				MimePart m = new MimePart(null, lock);
				m.getParts().add(new MessagePart());
				m.getParts().add(new MessagePart());
				m.setBoundary(MimePart.generateBoundary());
				m.setContentType("multipart/alternative");
				m.setContent(0, textCodec.encode(plainText.toString()));
				m.setMimeType(0, "text/plain");
				m.setTransferEncoding(0, textEncoding);
				m.setContent(1, textCodec.encode(htmlText.toString()));
				m.setTransferEncoding(1, textEncoding);
				m.setMimeType(1, "text/html");

				String charset = textCodec.getCharset();
				if (charset.length() > 0) {
					m.setParameter(0, "charset=\"" + charset + "\"");
					m.setParameter(1, "charset=\"" + charset + "\"");
				}

				if (allParts > 1) {
					m.build();
					mimePart.setContent(0, m.getPartsFor());
					mimePart.setTransferEncoding(0, 4);
					mimePart.setPartContent(0, m.toMimeString());
				}
				else {
					m.writeTo(os);
					mimeBody = m.toMimeString();
					super.setBody("\r\nThis is a message encoded in MIME format.\r\n\r\n");

					if (isTempFileEnabled()) {
						setLocalFile(tempFile.getAbsolutePath());
					}
				}
			}
			else if (allParts > 1) {
				if (textCodec.getCharset().length() != 0) {
					mimePart.setTransferEncoding(0, 0);
					mimePart.setParameter(0, "charset=\"" + textCodec.getCharset() + "\"");
				}
				else {
					mimePart.setTransferEncoding(0, 1);
				}

				mimePart.setMimeType(0, "text/plain");
				mimePart.setContent(0, plainText == null ? emptyBytes : textCodec.encode(plainText.toString()));
			}
			else {
				super.setBody(plainText.toString());
			}

			int index = 1;

			if (allParts > 1) {
				if (outerContentType.length() > 0) {
					mimePart.setContentType(outerContentType);
				}
				else if (images.size() > 0) {
					mimePart.setContentType("multipart/related");
				}
				else {
					mimePart.setContentType("multipart/mixed");
				}

				//embed images
				for (int i = 0; i < images.size(); i++) {
					String path = resolveFilePath(getImage(i).getPath());

					checkFileExists(path);

					String contentId = getImage(i).getId();
					mimePart.setName(index, path);
					mimePart.setContentId(index, "<" + contentId + ">");
					mimePart.setDisposition(index, "inline");
					index++;
				}

				for (int j = 0; j < getAttachmentCount(); j++) {
					Vector v = mimePart.getParts();
					Attachment a = (Attachment)attachments.get(j);
					if (overrideFilenames) {
						a.setOverrideFilename(overrideFilenames);
						a.setDisplayName(a.getFileName());
					}

					v.setElementAt(a, index);
					index++;
				}

				//embed any parts
				for (int i = 0; i < parts.size(); i++) {
					String pathPart = getPartName(i);
					String contentIdPart = resolvePartId(i, pathPart);
					String fullPathPart = resolveFilePath(pathPart);

					checkFileExists(fullPathPart);

					mimePart.setName(index, fullPathPart);
					mimePart.setContentId(index, "<" + contentIdPart + ">");
					mimePart.setTransferEncoding(index, 2);

					String partExtension = "";
					if (fullPathPart.lastIndexOf(".") >= 0) {
						partExtension = fullPathPart.substring(fullPathPart.lastIndexOf("."));
					}
					if (partExtension.equals(".css")) {
						mimePart.setTransferEncoding(index, 1);
						mimePart.setMimeType(index, "text/css");
					}
					else {
						mimePart.setTransferEncoding(index, 2);
						mimePart.setMimeType(index, getPartType(i));
					}
					index++;
				}

				mimePart.writeTo(os);
				mimeBody = mimePart.toMimeString();

				super.setBody("\r\nThis is a message encoded in MIME format.\r\n\r\n");

				if (isTempFileEnabled()) {
					setLocalFile(tempFile.getAbsolutePath());
				}
			}
		}

		if (!isTempFileEnabled()) {
			super.setBody(super.getMessageText() + StringUtil.toText(((ByteArrayOutputStream)os).toByteArray()));
		}

		try {
			os.close();
		}
		catch (IOException e) {
			throw new NetException(306, "Error writing temporary file.");
		}
		}
		finally {
			try {
				os.close();
			}
			catch (IOException e) {
			}
		}

		messageBuilt = true;
	}

	/**
	* Run the specified action.
	*/
	private void runAction(int action) throws NetException {
		if (action == 0) {
			interrupt();
		}
		else if (action == 1) {
			synchronized(lock) {
				if (currentAction != 0) {
					throw new NetException(166, "Busy performing current action.");
				}

				resetSslState();
				currentAction = action;
			}

			try {
				if (!messageBuilt) {
					buildMessage();
				}

				super.performAction(3);
			}
			catch (Throwable t) {
				messageBuilt = false;
				if (tempFile != null) {
					try {
						tempFile.delete();
					}
					catch (Exception e) {
						reportError(new NetException(304, "Could not delete temporary file \"" + tempFile.getName() + "\"."));
					}
					tempFile = null;
				}

				synchronized (lock) {
					currentAction = 0;
					setLocalFile("");
					notifyActionDone();
				}
				throw t;
			}
			messageBuilt = false;
			if (tempFile != null) {
				try {
					tempFile.delete();
				}
				catch (Exception e) {
					reportError(new NetException(304, "Could not delete temporary file \"" + tempFile.getName() + "\"."));
				}
				tempFile = null;
			}

			synchronized (lock) {
				currentAction = 0;
				setLocalFile("");
				notifyActionDone();
			}
		}
	}

	@Override
	protected void resetMessage() {
		if (attachments != null) {
			attachments.clear();
		}
		super.resetMessage();
		mimeBody = "";
	}

	@Override
	protected String property(NameValueParam s) throws NetException {
		if (s.nameEquals("CurrentDirectory")) {
			if (s.isNoValue()) {
				return getCurrentDirectory();
			}
			setCurrentDirectory(s.getValue());
		}
		else if (s.nameEquals("TempFilePath")) {
			if (s.isNoValue()) {
				return getTempFilePath();
			}
			setTempFilePath(s.getValue());
		}
		else if (s.nameEquals("OuterMimeContentType")) {
			if (s.isNoValue()) {
				return getOuterContentType();
			}
			setOuterContentType(s.getValue());
		}
		else if (s.nameEquals("OverrideFilename")) {
			if (s.isNoValue()) {
				return "" + isOverrideFilenames();
			}
			setOverrideFilenames(s.getBoolean());
		}
		else if (s.nameEquals("AttachmentType")) {
			int i = s.getIndex();
			if (s.isNoValue()) {
				return ((Attachment)attachments.get(i)).getFileName();
			}
			((Attachment)attachments.get(i)).setFileName(s.getValue());
		}
		else if (s.nameEquals("MessageTextEncoding")) {
			if (s.isNoValue()) {
				return "" + textEncoding;
			}
			textEncoding = s.getInt();
		}
		else if (s.nameEquals("MessageHeadersString") && s.isNoValue()) {
			return super.getHeaders();
		}
		else if (s.nameEquals("HTMLComments")) {
			return htmlParser.property(s);

		}
		else {
			return super.property(s);
		}
		return "";
	}

	/**
	* Sets the message text from an input stream.
	* The images and parts are reloaded from the new input.
	*/
	public void setInputStream2(java.io.InputStream inputStream) {
		this.inputStream2 = inputStream;
		loadInput();
	}

	/**
	* 
	* Checks if the file exists.
	* 
	*/
	private void checkFileExists(String fullPath) throws NetException {
		File file = new File(fullPath);
		if (!file.exists()) {
			throw new NetException(303, "File '" + fullPath + "' does not exist.");
		}
	}

	public Vector getAttachments() {
		return attachments;
	}

	/**
	* Returns the attachment at the given index, creating it if the slot is empty.
	* 
	*/
	public Attachment getAttachment(int attachmentIndex) throws NetException {
		ensureAttachment(attachmentIndex);
		return (Attachment)attachments.elementAt(attachmentIndex);
	}

	void ensureAttachment(int attachmentIndex) throws NetException {
		if (attachmentIndex < 0 || attachmentIndex >= attachments.size()) {
			throw new NetException(202, "Invalid AttachmentIndex.");
		}

		if (attachments.elementAt(attachmentIndex) == null) {
			attachments.setElementAt(new Attachment(), attachmentIndex);
		}
	}


	public int getAttachmentCount() {
		return attachments.size();
	}

	private void truncateAttachments(int newSize) throws NetException {
		if (newSize >= 0) {
			attachments.setSize(newSize);
		}	
	}

	/**
	* Whether attachment filenames are overridden when the message is built.
	*/
	public boolean isOverrideFilenames() {
		return overrideFilenames;
	}

	/**
	* Whether attachment filenames are overridden when the message is built.
	*/
	public void setOverrideFilenames(boolean newOverrideFilenames) {
		overrideFilenames = newOverrideFilenames;
	}

	/**
	* Add an attachment from a file.
	* @param path The path to the attachment file.
	*/
	public void addAttachment(String path) throws NetException {
		truncateAttachments(getAttachmentCount() + 1);
		getAttachment(getAttachmentCount() - 1).setPath(path);
	}

	/**
	* Clears the images and parts collections.
	* 
	*/
	private void clearParts() throws NetException {
		images.clear();
		parts.clear();
	}

	/**
	* Loads the input.
	* 
	*/
	private void loadInput() throws NetException {
		clearParts();
		plainText.setLength(0);
		htmlText.setLength(0);
		preformatted = false;
		htmlParser.reset();
		htmlParser.setSource(textCodec.getCharset());

		char[] buf = new char[4096];
		int rc;
		try {
	
			if (inputText.length() > 0 || inputStream2 != null) {
				Reader r = inputText.length() > 0 ? new StringReader(inputText) : new InputStreamReader(inputStream2);
				while ((rc = r.read(buf, 0, buf.length)) > 0) {
					if (htmlParsing) {
						htmlParser.input(new String(buf, 0, rc));
					}
					else {
						htmlText.append(buf, 0, rc);
					}
				}
			}
	
			if (inputFilePath.length() > 0) {
				InputStream in = null;
				try {
					in = new BufferedInputStream(new FileInputStream(inputFilePath));
					Reader r = new InputStreamReader(in);
					while ((rc = r.read(buf, 0, buf.length)) > 0) {
						if (htmlParsing) {
							htmlParser.input(new String(buf, 0, rc));
						}
						else {
							htmlText.append(buf, 0, rc);
						}
					}
				}
				finally {
					if (in != null) {
						try { in.close(); }
						catch (Exception ex) {}
					}
				}
			}
		}
		catch (IOException ex) {
			throw new NetException(305, "Cannot read file.");
		}
	
		htmlParser.flush();
	}

	/**
	* The image at the specified index.
	* @param index The index value for accessing the element.
	*/
	public Image getImage(int index) throws NetException {
		ensureImage(index);
		return (Image)images.elementAt(index);
	}

	void ensureImage(int imageIndex) throws NetException {
		if (imageIndex < 0 || imageIndex >= images.size()) {
			throw new NetException(202, "Inavlid ImageIndex.");
		}

		if (images.elementAt(imageIndex) == null) {
			images.setElementAt(new Image(), imageIndex);
		}
	}


	public Vector getImages() {
		return images;
	}

	/**
	* Returns the message in HTML format.
	*/
	public String getHtmlText() {
		return htmlText.toString();
	}

	/**
	* Sets the message text from a string.
	* The images and parts are reloaded from the new text.
	*/
	public void setInputText(String text) throws NetException {
		this.inputText = text;
		loadInput();
	}

	/**
	* The directory against which relative paths of media objects (images and parts) are resolved.
	*/
	public String getCurrentDirectory() {
		return currentDirectory;
	}

	/**
	* The directory against which relative paths of media objects (images and parts) are resolved.
	*/
	public void setCurrentDirectory(String newCurrentDirectory) {
		currentDirectory = newCurrentDirectory.equals("") ? "." : newCurrentDirectory;
	}

	private String resolveFilePath(String resolvedPath) {
		String fullPath = resolvedPath;

		resolvedPath = resolvedPath.toLowerCase();
		File[] roots = FileUtil.listRoots();
		for (int i = 0; i < roots.length; i++) {
			if (resolvedPath.startsWith(roots[i].getAbsolutePath().toLowerCase())) {
				return fullPath;
			}
		}

		fullPath = new File(currentDirectory, fullPath).getAbsolutePath();
		return fullPath;
	}

	/**
	* The input file from which the message text is read.
	*/
	public String getInputFilePath() {
		return inputFilePath;
	}

	/**
	* The input file from which the message text is read.
	* The current directory is set to the directory of the file.
	*/
	public void setInputFilePath(String newVal) throws NetException {
		this.inputFilePath = StringUtil.normalizePath(newVal);
		loadInput();

		if (newVal.length() > 0) {
			setCurrentDirectory(newVal.substring(0, newVal.lastIndexOf(File.separator) + 1));
		}
	}

	/**
	* Encodes the identifier for a Content-ID tag.
	*/
	private String encodeIdentifier(String id) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < id.length(); i++) {
			char j = id.charAt(i);
			if (Character.isLetterOrDigit(j)) {
				s.append(j);
			}
			else {
				s.append((int)j);
			}
		}
		return s.toString();
	}

	private int findPartIndex(String p, Vector pl) {
		for (int y = 0; y < pl.size(); y++) {
			if ((((ValuePairBase)pl.elementAt(y)).getPath()).equals(p)) {
				return y;
			}
		}
		return -1;
	}

	private String resolveResource(int index, Vector rl, String path) {
		path = StringUtil.truncate(3, path);
		String partExtension;

		if (index == -1 || index >= rl.size()) {
			index = findPartIndex(path, rl);
		}

		if (index == -1) {
			if (path.indexOf(".") >= 0) {
				partExtension = path.substring(path.indexOf("."));
			}
			else {
				partExtension = "";
			}

			if (partExtension.equalsIgnoreCase(".GIF")) {
				rl.add(new Image(path, encodeIdentifier(path), "image/gif"));
			}
			else if (partExtension.equalsIgnoreCase(".JPG") || partExtension.equalsIgnoreCase(".JPEG")) {
				rl.add(new Image(path, encodeIdentifier(path), "image/jpeg"));
			}
			else {
				rl.add(new Image(path, encodeIdentifier(path), "application/binary"));
			}
			index = rl.size() - 1;
		}

		String result = ((Image)rl.elementAt(index)).getId();
		if (result == null) {
			((Image)rl.elementAt(index)).setId(result = encodeIdentifier(path));
		}

		return result;
	}


	private String resolveImage(int index, String path) {
		return resolveResource(index, images, path);
	}

	private String resolvePartId(int partIndex, String path) {
		return resolveResource(partIndex, parts, path);
	}

	private String getPartName(int partIndex) {
		return ((ValuePairBase)parts.elementAt(partIndex)).getPath();
	}

	private String getPartType(int partIndex) {
		return ((ValuePairBase)parts.elementAt(partIndex)).getContentType();
	}

	@Override
	public String getMessageText() {
		return plainText.toString();
	}

	@Override
	public void setBody(String value) {
		plainText.setLength(0);
		if (value != null) {
			plainText.append(value);
		}
	}

	/**
	* A flag indicating whether the HTML source is parsed to automatically create the message parts and the HTML body.
	* If this property is set to True, the raw HTML source will not be used directly.  Instead, it will be parsed to automatically create both the HTML body and the message parts represented by this HTML.
	*/
	public boolean isHtmlParsing() {
		return htmlParsing;
	}

	/**
	* A flag indicating whether the HTML source is parsed to automatically create the message parts and the HTML body.
	* If this property is set to True, the raw HTML source will not be used directly.  Instead, it will be parsed to automatically create both the HTML body and the message parts represented by this HTML.
	*/
	public void setHtmlParsing(boolean newHtmlParsing) {
		htmlParsing = newHtmlParsing;
	}

	@Override
	public void fireConnectionStatus(String connectionEvent, int connectionStatusCode, String description, String type) {
		if (smtpListener != null) {
			smtpListener.fireConnectionStatus(connectionEvent, connectionStatusCode, description);
		}
	}

	@Override
	public void onStatus(int statusCode, String description) {
		if (smtpListener != null) {
			smtpListener.firePITrail(statusCode, description);
		}
	}

	@Override
	public void onProgress(int direction) {
		if (smtpListener != null) {
			smtpListener.fireStartTransfer(direction);
		}
	}

	@Override
	public void onBlock(int direction, long count, byte[] data) {
		if (smtpListener != null) {
			smtpListener.fireTransfer(direction, count, blocks[direction].getPercent(count));
		}
	}

	@Override
	public void onEnd(int direction) {
		if (smtpListener != null) {
			smtpListener.fireEndTransfer(direction);
		}
	}

	@Override
	public void fireError(int errorCode, String description) {
		if (smtpListener != null) {
			smtpListener.fireError(errorCode, description);
		}
	}

	@Override
	public void fireCharacters(byte[] data) {
		boolean wsc;
		if (plainText.length() > 0) {
			char c = StringUtil.charAt(plainText, plainText.length() - 1);
			wsc = (c == ' ' || c == '\n');
		}
		else {
			wsc = false;
		}

		String s = StringUtil.decodeBytes(data, textCodec.getCharset());

		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);

			switch (ch) {
				case 1:
					plainText.append('<');
					htmlText.append("&lt;");
					wsc = false;
					break;
	
				case 2:
					plainText.append('>');
					htmlText.append("&gt;");
					wsc = false;
					break;
	
				case 3:
					plainText.append('&');
					htmlText.append("&amp;");
					wsc = false;
					break;
	
				case 4:
					plainText.append(' ');
					htmlText.append("&nbsp;");
					wsc = true;
					break;
	
				case 5:
					plainText.append('"');
					htmlText.append("&quot;");
					wsc = false;
					break;
	
				case ' ':
				case '\t':
				case '\r':
				case '\n':
					htmlText.append(ch);
					if (preformatted) {
						plainText.append(ch);
					}
					else if (!wsc) {
						plainText.append(' ');
					}
					else {
						break;
					}
					wsc = true;
					break;
	
				default:
					if (ch == '.') {
						if (lastCharOrSentinel(plainText) == '\n' || plainText.length() == 0) {
							plainText.append(ch);
						}
						if (lastCharOrSentinel(htmlText) == '\n' || htmlText.length() == 0) {
							htmlText.append(ch);
						}
					}
					plainText.append(ch);
					htmlText.append(ch);
					wsc = false;
			}
		}
	}

	private static char lastCharOrSentinel(StringBuffer sb) {
		return (char)(sb.length() == 0 ? 0xFF : StringUtil.charAt(sb, sb.length() - 1));
	}

	@Override
	public void fireStartPrefixMapping(String prefix, String uri) {
	}

	@Override
	public void fireEndPrefixMapping(String prefix) {
	}

	@Override
	public void fireIgnorableWhitespace(String s) {
		if (plainText.length() > 0) {
			char c = StringUtil.charAt(plainText, plainText.length() - 1);
			if (c != ' ' && c != '\n') {
				plainText.append(' ');
			}
		}
		htmlText.append(s);
	}

	@Override
	public void fireEvalEntity(String e, String[] c) {
		if (e.equalsIgnoreCase("lt")) {
			c[0] = "\u0001";
		}
		else if (e.equalsIgnoreCase("gt")) {
			c[0] = "\u0002";
		}
		else if (e.equalsIgnoreCase("amp")) {
			c[0] = "\u0003";
		}
		else if (e.equalsIgnoreCase("nbsp")) {
			c[0] = "\u0004";
		}
		else if (e.equalsIgnoreCase("quot")) {
			c[0] = "\u0005";
		}
	}

	@Override
	public void fireStartElement(String nsURI, String simple, String qualified, boolean empty) {
		htmlText.append("<").append(qualified);

		boolean isIMG = qualified.equalsIgnoreCase("IMG");
		boolean isLINK = qualified.equalsIgnoreCase("LINK");
		boolean isBODY = qualified.equalsIgnoreCase("BODY");

		if (qualified.equalsIgnoreCase("PRE")) {
			preformatted = true;
		}

		for (int i = 0; i < htmlParser.attributes.size(); ++i) {
			XmlAttribute a = (XmlAttribute)htmlParser.attributes.elementAt(i);
			String n = a.getName();
			String v = a.getValue();
			htmlText.append(" " + n);
			if (v.length() > 0) {
				boolean hasUrl = v.indexOf("://") >= 0;
				int qc = v.indexOf("\"") > 0 ? '\'' : '\"';

				htmlText.append("=" + (char)qc);

				if (isIMG && !hasUrl && n.equalsIgnoreCase("SRC")) {
					if (v.startsWith("data:")) {
						htmlText.append(v);
					}
					else {
						htmlText.append("cid:" + resolveImage(-1, v));
					}
				}
				else if (isLINK && !hasUrl && n.equalsIgnoreCase("HREF") && v.charAt(0) != '/') {
					htmlText.append("cid:" + resolvePartId(-1, v));
				}
				else if (isBODY && !hasUrl && n.equalsIgnoreCase("BACKGROUND")) {
					htmlText.append("cid:" + resolvePartId(-1, v));
				}
				else {
					char[] chars = v.toCharArray();
					for (int j = 0; j < chars.length; ++j) {
						switch (chars[j]) {
							case 1:
								htmlText.append("&lt;");
								break;
							case 2:
								htmlText.append("&gt;");
								break;
							case 3:
								htmlText.append("&amp;");
								break;
							case 4:
								htmlText.append("&nbsp;");
								break;
							case 5:
								htmlText.append("&quot;");
								break;
							default:
								htmlText.append(chars[j]);
								break;
						}
					}
				}
				htmlText.append((char)qc);
			}
		}
		htmlText.append(">");

		if (qualified.equalsIgnoreCase("P")) {
			plainText.append("\r\n\r\n");
		}
		else if (
			qualified.equalsIgnoreCase("BR") ||
			qualified.equalsIgnoreCase("LI") ||
			qualified.equalsIgnoreCase("DT") ||
			qualified.equalsIgnoreCase("DD") ||
			qualified.equalsIgnoreCase("UL") ||
			qualified.equalsIgnoreCase("H1") ||
			qualified.equalsIgnoreCase("H2") ||
			qualified.equalsIgnoreCase("H3") ||
			qualified.equalsIgnoreCase("H4") ||
			qualified.equalsIgnoreCase("H5") ||
			qualified.equalsIgnoreCase("H6") ||
			qualified.equalsIgnoreCase("H7") ||
			qualified.equalsIgnoreCase("H8") ||
			qualified.equalsIgnoreCase("H9") ||
			qualified.equalsIgnoreCase("DIV") ||
			qualified.equalsIgnoreCase("OL") ||
			qualified.equalsIgnoreCase("TR")) {
			plainText.append("\r\n");
		}

		if (qualified.equalsIgnoreCase("TD") ||
			qualified.equalsIgnoreCase("TH") ||
			qualified.equalsIgnoreCase("LI") ||
			qualified.equalsIgnoreCase("DT") ||
			qualified.equalsIgnoreCase("DD")) {
			plainText.append("  ");
		}
	}

	@Override
	public void fireEndElement(String nsURI, String simple, String qualified, boolean empty) {
		if (qualified.equalsIgnoreCase("PRE")) {
			preformatted = false;
		}
		if (!empty) {
			htmlText.append("</" + qualified + ">");
		}
	}

	@Override
	public void firePI(String p) {
		htmlText.append("<?" + p + ">");
	}

	@Override
	public void fireComment(String c) {
		htmlText.append("<!--" + c + "-->");
	}

	@Override
	public void fireSpecialSection(String p, String k) {
		if (p.toLowerCase().startsWith("if") || p.equalsIgnoreCase("endif")) {
			htmlText.append("<![" + p + "]>");
		}
		else {
			htmlText.append("<![ " + p + " [" + k + "]]>");
		}
	}

	@Override
	public void fireMeta(String m) {
		htmlText.append("<!" + m + ">");
	}
}
