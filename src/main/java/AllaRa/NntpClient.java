/*
 * Implements an NNTP client on top of ConnectionBase. Each public operation becomes a numbered
 * action that performAction runs one at a time, connecting and authenticating first when needed.
 * Commands go out through sendCommand, which reads reply lines until it gets a final one.
 * Multi-line replies are gathered by awaitData: it blocks on pump while fireDataIn routes each
 * incoming line by receiveMode into the header, body, group-list, overview or search parsers.
 * Results land in the vectors and message fields and are also pushed to the ClientEventListener.
 * Posting builds its headers from the same message fields, which clearFields empties.
 */
package AllaRa;

import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

public class NntpClient extends ConnectionBase {

	public NntpClient(Object listener, Object cnnListener) {
		super(listener, cnnListener);
		if (listener instanceof ClientEventListener)
			this.listener = (ClientEventListener) listener;
		try {
			// The timeout is 5000 and the port is 563 when sslEnabled, otherwise 119, the standard
			// NNTP ports; a NetException from either setter is swallowed, so construction never
			// fails here.
			setTimeout(5000);
			setRemotePort(sslEnabled ? 563 : 119);
		} catch (NetException ex) {
		}
		super.position = 119;
		setPayload(crlf);
		// Starts with empty message fields and with rawHeaders and attachment null, so nothing is
		// captured until an article action calls prepareArticle.
		clearFields();
	}

	// events
	@Override
	public void setListener(Object o) {
		if (o instanceof ClientEventListener) {
			listener = (ClientEventListener) o;
		}
		super.setListener(o);
	}

	@Override
	protected String property(NameValueParam preg) throws NetException {
		// Stays empty when a writable property is set, so a write such as MaxHeaderLength=100
		// returns "" and only reads return the current value.
		String value = "";

		if (preg.nameEquals("MaxHeaderLength"))
		{
			if (preg.isNoValue()) {
				value = "" + getMaxHeaderLength();
			} else {
				setMaxHeaderLength(preg.getInt());
			}
			return value;
		} else if (preg.nameEquals("ArticleInfoLimit")) {
			if (preg.isNoValue()) {
				value = "" + overviewLimit;
			} else {
				overviewLimit = preg.getInt();
			}
			return value;
		} else if (preg.nameEquals("GroupInfoLimit")) {
			if (preg.isNoValue()) {
				value = "" + groupLimit;
			} else {
				groupLimit = preg.getInt();
			}
			return value;
		} else if (preg.nameEquals("HeaderLimit")) {
			if (preg.isNoValue()) {
				value = "" + headerLimit;
			} else {
				headerLimit = preg.getInt();
			}
			return value;
		} else if (preg.nameEquals("ArticleCount")) // RO
		{
			value = "" + articleCount;
			return value;
		} else if (preg.nameEquals("FirstArticle")) // RO
		{
			value = "" + firstArticle;
			return value;
		} else if (preg.nameEquals("LastArticle")) // RO
		{
			value = "" + lastArticle;
			return value;
		} else if (preg.nameEquals("GroupListFirstArticle")) // RO
		{
			value = "" + groupListFirst;
			return value;
		} else if (preg.nameEquals("GroupListLastArticle")) // RO
		{
			value = "" + groupListLast;
			return value;
		} else if (preg.nameEquals("GroupOverviewArticleNumber")) // RO
		{
			value = "" + overviewNumber;
			return value;
		} else if (preg.nameEquals("GroupOverviewArticleSize")) // RO
		{
			value = "" + overviewSize;
			return value;
		} else if (preg.nameEquals("GroupOverviewArticleLines")) // RO
		{
			value = "" + overviewLines;
			return value;
		} else if (preg.nameEquals("GroupSearchArticleNumber")) // RO
		{
			value = "" + searchNumber;
			return value;
		}

		// Any name not matched above is resolved by the base class.
		return super.property(preg);
	}

	/**
	 * Each public operation only passes a code to runAction; the command each code sends is chosen
	 * in performAction's switch.
	 */
	public void connect() throws NetException {
		runAction(1);
	}

	@Override
	public void disconnect() throws NetException {
		runAction(2);
	}

	public void fetchArticle() throws NetException {
		runAction(6);
	}

	public void fetchArticleBody() throws NetException {
		runAction(8);
	}

	public void fetchArticleHeaders() throws NetException {
		runAction(7);
	}

	public void fetchGroupOverview() throws NetException {
		runAction(5);
	}

	public void searchGroup() throws NetException {
		runAction(11);
	}

	public void listGroups() throws NetException {
		runAction(3);
	}

	public void listNewGroups() throws NetException {
		runAction(4);
	}

	public void postArticle() throws NetException {
		runAction(9);
	}

	public void resetFields() throws NetException {
		runAction(10);
	}

	public String normalizeDate(String value) throws NetException {
		return DateUtil2.normalizeDate(value);
	}

	// transfers
	public void receiveTo(OutputStream outputStream) throws NetException {
		// With a stream set, remoteFile is emptied so the blank line after the headers in
		// fireDataIn does not open a file.
		setOutputStream2(outputStream);
		if (outputStream2 != null)
			remoteFile = "";
	}

	// helpers
	private void sendCommand(String command) throws NetException {
		// A null command skips the trace line; ensureConnected passes null right after connecting
		// so the first reply goes through the same check.
		if (command != null) {
			// the password itself is never traced
			onStatus(0, command.startsWith("AUTHINFO PASS ") ? "AUTHINFO PASS ********" : command);
		}
		sendCommand(command, "\r\n");
		boolean failed = false;
		// Loops over reply lines: "211 ..." returns at once, "100-..." or any 1xx waits for
		// another line, and "480 ..." or an empty line throws 181.
		while (true) {
			onStatus(1, response);
			int length = response.length();
			// continuation lines ("xxx-") and 1xx replies wait for the next line
			if (length <= 3 || response.charAt(3) != '-') {
				if (length > 0) {
					switch (response.charAt(0)) {
					case '1':
						break;
					case '2':
					case '3':
						return;
					default:
						failed = true;
						break;
					}
				} else {
					failed = true;
				}
			}
			if (failed) {
				throw new NetException(181,
						"NNTP protocol error. "
								+ response + ".");
			}
			waitForResponse();
		}
	}

	private void awaitData(int action) throws NetException {
		switch (action) {
		case 1:
			// Only the header, group and overview collections are cleared; search results (mode 6)
			// are only passed to the listener.
			headers.clear();
			break;
		case 4:
			groups.clear();
			break;
		case 5:
			overviews.clear();
			break;
		}

		// receiveMode selects how fireDataIn treats incoming lines: 1 headers, 2 and 3 body, 4 group
		// list, 5 overview, 6 search results; 0 means the transfer is over and ends this loop.
		receiveMode = action;
		transferredBytes = 0;
		listLineBuffer.reset();

		setReadEnabled(true);
		// Blocks the calling thread until fireDataIn sees the terminating "." line and sets receiveMode
		// back to 0; a dropped connection throws instead of spinning forever.
		while (receiveMode != 0) {
			if (!isConnected()) {
				throw new NetException(32000, "Connection closed.");
			}
			pump();
		}
		setReadEnabled(false);
	}

	private void clearFields() {
		// Resets only the message and command fields; username, password, currentGroup, articleId,
		// newGroupsDate, overviewRange and maxLines keep their values.
		xpatRange = "";
		xpatPattern = "";
		xpatHeader = "";
		headerName = "";
		rawCommand = "";
		localFile = "";
		extraHeaders = "";
		organization = "";
		references = "";
		newsgroups = "";
		subject = "";
		messageId = "";
		date = "";
		replyTo = "";
		from = "";

		rawHeaders = null;
		attachment = null;
		lineCount = 0;
	}

	private void ensureConnected() throws NetException {
		if (!isConnected()) {
			onStatus(2, "Connecting to news server.");
			// AUTHINFO USER and PASS are sent only for non-empty credentials, and each must get a
			// 2xx or 3xx reply or sendCommand throws.
			connect(true);
			try {
				sendCommand(null);
				if (username.length() > 0) {
					sendCommand("AUTHINFO USER " + username);
				}
				if (password.length() > 0) {
					sendCommand("AUTHINFO PASS " + password);
				}
			} catch (NetException e) {
				// A failed handshake drops the half-open connection; any error from that cleanup
				// is discarded so the caller sees the original failure.
				try {
					disconnect2();
				} catch (NetException e1) {
				}
				throw e;
			}
		}
	}

	private void disconnect2() throws NetException {
		if (isConnected()) {
			// The connection is closed in finally even when QUIT fails or gets an error reply.
			try {
				onStatus(2, "Forcing disconnection from NNTP server.");
				sendCommand("QUIT");
			} finally {
				closeConnection(false);
			}
		}
	}

	private void sendPost() throws NetException {
		String s1 = null;
		long total = 0;
		// Validates in order From, Subject, then a target group, so only the first missing field
		// is reported.
		if (from.length() == 0) {
			throw new NetException(184, "Please specify a sender (From).");
		}
		if (subject.length() == 0) {
			throw new NetException(185, "Please specify a subject (Subject).");
		}
		if ((newsgroups.length() == 0) && (currentGroup.length() == 0)) {
			throw new NetException(186,
					"Please specify at least a newsgroup to post to (CurrentGroup or Newsgroups).");
		}
		// Newsgroups takes precedence over currentGroup as the posting target.
		s1 = newsgroups.length() > 0 ? newsgroups : currentGroup;
		// sendCommand accepts 2xx and 3xx, so the server's go-ahead reply to POST lets the headers
		// follow.
		sendCommand("POST");
		StringBuffer sb1 = new StringBuffer();
		sb1.append(ByteUtil.encodeHeader(
				"From: ", from, maxHeaderLength) + "\r\n");
		sb1.append(ByteUtil.encodeHeader(
				"Subject: ", subject, maxHeaderLength) + "\r\n");
		sb1.append(ByteUtil.foldHeader(
				"Newsgroups: " + s1, maxHeaderLength) + "\r\n");
		if (ByteUtil.getCharset().length() > 0) {
			// Adds a Content-Type only if extraHeaders has none at the start of a line; for "X-A:
			// 1\r\nContent-Type: ..." the match is at 8 and the previous CRLF at 6, so 6+2 equals
			// 8 and none is added. Only the first match is checked.
			int i1 = extraHeaders.toLowerCase().indexOf("content-type:");
			if (i1 == -1 || i1 > 0
					&& extraHeaders.lastIndexOf("\r\n", i1) + 2 != i1) {
				sb1.append(ByteUtil.foldHeader(
						"Content-Type: text/plain; charset=" + ByteUtil.getCharset(),
						maxHeaderLength) + "\r\n");
			}
		}
		if (replyTo.length() > 0) {
			sb1.append(ByteUtil.encodeHeader(
					"Reply-To: ", replyTo, maxHeaderLength) + "\r\n");
		}
		if (references.length() > 0) {
			sb1.append(ByteUtil.foldHeader(
					"References: " + references, maxHeaderLength) + "\r\n");
		}
		if (organization.length() > 0) {
			sb1.append(ByteUtil.encodeHeader(
					"Organization: ", organization, maxHeaderLength) + "\r\n");
		}
		if (extraHeaders.length() > 0) {
			sb1.append(extraHeaders);
		}
		sb1.append("\r\n");

		// Headers go out as one block ending in the blank line that separates them from the body.
		sendCommandLine(sb1.toString());

        // The body is the encoded attachment text followed by the bytes reported by
        // getAvailableBytes, streamed from localFile.
        long nl = getAvailableBytes();

        if (attachment != null) 
            total += attachment.size();
        
        if (nl != 0) 
            total += nl;

		// Progress events fire only when there is body data; blocks[0] receives the outgoing total
		// used for percentages.
		if (total != 0) {
			blocks[0].totalSize = total;
			totalRead = 0;
			onProgress(0);
			if (attachment != null) 
				sendText(EncoderUtil.encode(attachment).toString(), 2);
			if (nl != 0) 
				readSource(localFile, 2, 1, false);
			onEnd(0);
		}

		// The CRLF ends the last body line, and the "." line ends the article; the reply to it
		// decides whether the post succeeded.
		sendBytes(crlf);
		sendCommand(".");
	}

	private void sendXpat() throws NetException {
		// Header "Subject", range "1-100" and pattern "*x*" give "XPAT Subject 1-100 *x*"; empty
		// parts still leave their separating spaces.
		String value = xpatHeader + " " + xpatRange + " " + xpatPattern;
		sendCommand("XPAT " + value);
	}

	private void selectGroup() throws NetException {
		try {
			sendCommand("GROUP " + currentGroup);
			// A GROUP reply such as "211 1234 3000 4233 misc.test" sets count 1234, first 3000 and
			// last 4233.
			FieldTokenizer st2 = new FieldTokenizer(response, " ");
			st2.next(); // skip response code
			articleCount = Long.parseLong(st2.next());
			firstArticle = Long.parseLong(st2.next());
			lastArticle = Long.parseLong(st2.next());
		}
		catch (NumberFormatException e) {
			// On any failure the group name is cleared, so currentGroup never names a group the
			// server did not accept.
			currentGroup = "";
			throw new NetException(181, "NNTP protocol error.");
		} catch (NetException e) {
			currentGroup = "";
			throw e;
		}
	}

	private void prepareArticle() {
		clearFields();
		// Raw headers and the attachment buffer are only collected when no local file or stream
		// takes the article; otherwise both stay null and fireDataIn skips them.
		if (!hasPendingOutput()) {
			rawHeaders = new StringBuffer();
			attachment = new ByteBuilder();
		}
	}

	private void parseGroupLine(String line) throws NetException {

		String name = "";
		String last = "";
		String first = "";
		boolean isMod = false;

		// A LIST or NEWGROUPS line is "name last first flag"; last comes before first. A flag of
		// "m" marks the group moderated.
		FieldTokenizer st2 = new FieldTokenizer(line, " ");

		name = st2.next();
		last = st2.next();
		first = st2.next();
		isMod = StringUtil.equalsIgnoreCase(st2.next(), "m");

		try {
			// A number that fails to parse leaves the field at 0, because both fields are reset
			// after each line.
			groupListFirst = Long.parseLong(first);
			groupListLast = Long.parseLong(last);
		}
		catch (NumberFormatException nfe) {
		}

		// Numbers above int range are reported as -1; a last article of 3000000000 gives -1.
		int intFirst = (int) groupListFirst;
		if (groupListFirst > Integer.MAX_VALUE) {
			intFirst = -1;
		}
		int intLast = (int) groupListLast;
		if (groupListLast > Integer.MAX_VALUE) {
			intLast = -1;
		}
		// The listener fires inside addGroup while groupListFirst and groupListLast still hold
		// this line's values, so property reads during that callback see them.
		addGroup(name, intFirst, intLast, isMod);

		groupListFirst = 0;
		groupListLast = 0;

	}

	private void parseOverviewLine(String line) throws NetException {

		int intArticleNumber, intBytes, intLines;
		String articleNumber, subject, author, date, articleID, references, bytes, lines, odata;

		// Overview fields are tab-separated: number, subject, author, date, message-id,
		// references, bytes and lines, with anything after that kept as extra data.
		FieldTokenizer st2 = new FieldTokenizer(line, "\t");

		articleNumber = st2.next();
		// Subject and author are header-decoded; the other fields are passed on raw.
		subject = ByteUtil
				.decodeHeader(st2.next());
		author = ByteUtil
				.decodeHeader(st2.next());
		date = st2.next();
		articleID = st2.next();
		references = st2.next();
		bytes = st2.next();
		lines = st2.next();

		try {
			overviewNumber = Long.parseLong(articleNumber);
			overviewSize = Long.parseLong(bytes);
			overviewLines = Long.parseLong(lines);
		} catch (NumberFormatException nfe) {
		}

		intArticleNumber = (int) overviewNumber;
		if (overviewNumber > Integer.MAX_VALUE) {
			intArticleNumber = -1;
		}

		intBytes = (int) overviewSize;
		if (overviewSize > Integer.MAX_VALUE) {
			intBytes = -1;
		}
		intLines = (int) overviewLines;
		if (overviewLines > Integer.MAX_VALUE) {
			intLines = -1;
		}
		odata = st2.rest();

		addOverview(intArticleNumber, subject, author, date, articleID,
				references, intBytes, intLines, odata);

		// Reset after addOverview so the Group*Overview* properties hold values only while the
		// listener callback for this line runs.
		overviewNumber = 0;
		overviewSize = 0;
		overviewLines = 0;

	}

	private void parseSearchLine(String line) throws NetException {
		try {
			// For "3000 matched text" the number is 3000 and the message is "matched text";
			// nextToken("") returns the rest of the line, which trim strips.
			StringTokenizer st2 = new StringTokenizer(line);
			searchNumber = Long.parseLong(st2.nextToken());

			int intArticleNumber = (int) searchNumber;
			if (searchNumber > Integer.MAX_VALUE) {
				intArticleNumber = -1;
			}

			addSearchResult(intArticleNumber, st2.hasMoreTokens() ? st2.nextToken("").trim() : "");
		} catch (Exception ex) {
			// Any failure, including an empty line with no first token, is rethrown as a
			// NetException; fireDataIn reports it and the transfer continues.
			throw new NetException(ex);
		} finally {
			searchNumber = 0;
		}
	}

	@Override
	void resetSslState() {
		super.resetSslState();
		// Runs at the start of every action, so ByteUtil's shared state is reset together with the
		// base class state.
		ByteUtil.reset();

	}

	public boolean isIdle() {
		return busyAction == 0;
	}

	public void runAction(int action) throws NetException {
		performAction(action);
	}

	private void performAction(int action) throws NetException {
		if (action == 0) {
			// Action 0 skips the busy check and the connection step, so it can be issued while
			// another action is running.
			interrupt();
		} else {
			if (busyAction != 0) {
				// Only one action may run at a time; busyAction is set below and cleared in the
				// finally block.
				throw new NetException(187, "Busy performing current action.");
			}
			resetSslState();
			// Every action except connect (1) and disconnect (2) connects first, including field
			// reset (10) and raw command (12). This happens before busyAction is set, so a failure
			// here propagates without reaching the finally block.
			if (!isConnected() && action != 1 && action != 2) {
				ensureConnected();
			}
			busyAction = action;

			try {
				switch (action) {
				case 2: // disconnect
					disconnect2();
					break;
				case 1: // connect
					ensureConnected();
					break;
				case 6: // get article
					prepareArticle();
					sendCommand("ARTICLE " + articleId);
					awaitData(1);
					break;
				case 7: // getarticleheaders
					prepareArticle();
					sendCommand("HEAD " + articleId);
					awaitData(1);
					break;
				case 8: // get article body
					prepareArticle();
					// When ByteUtil reports encoding type 1, the charset is forced to ISO-2022-JP
					// before the body is read; XOVER does the same below.
					if (ByteUtil.getEncodingType() == 1) {
						ByteUtil.setCharset("ISO-2022-JP");
					}
					sendCommand("BODY " + articleId);
					awaitData(2);
					break;
				case 9: // post
					sendPost();
					break;
				case 10: // reset message fields
					clearFields();
					break;
				case 11: // xpat
					sendXpat();
					awaitData(6);
					break;
				case 12: // Send Raw Command
					if (rawCommand.length() > 0)
						sendCommand(rawCommand);
					break;
				case 13: // SetCurrentGroup
					selectGroup();
					break;
				case 3: // get groups
					sendCommand("LIST");
					awaitData(4);
					break;
				case 4: // getNewGroups
					sendCommand("NEWGROUPS " + newGroupsDate);
					awaitData(4);
					break;
				case 5: // Get Article List

					if (ByteUtil.getEncodingType() == 1) {
						ByteUtil.setCharset("ISO-2022-JP");
					}
					sendCommand("XOVER " + overviewRange);
					awaitData(5);
					break;

				}
			} catch (NetException ex) {
				handleException(ex);
			} finally {
				// notifyActionDone runs only when lastError is set, and error code 201 also closes
				// the connection; busyAction is cleared on every path.
				if (lastError != null) {
					if (lastError.getCode() == 201) {
						closeConnection(false);
					}
					notifyActionDone();
				}
				busyAction = 0;
			}
		}
	}

	public String getHost() {
        return getRemoteHost();
 	}

	public void setHost(String newValue) throws NetException {
		try 
		{
			setRemoteHost(newValue);
		} 
		catch (NetException ex) 
		{
			    throw ex;
		}
	}

	public int getPort() {
		 return getRemotePort();
	}

	public void setPort(int newValue) throws NetException {
		try 
		{
			setRemotePort(newValue);
		} 
		catch (NetException ex) 
		{
		    throw ex;
		}	
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String newValue) {
		username = (newValue == null ? "" : newValue);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String newValue) {
		password = (newValue == null ? "" : newValue);
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String newValue) {
		// From, Subject and References are trimmed, while the other text setters only turn null
		// into "".
		from = StringUtil.trim(newValue);
	}

	public String getReplyTo() {
		return replyTo;
	}

	public void setReplyTo(String newValue) {
		replyTo = (newValue == null ? "" : newValue);
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String newValue) {
		subject = StringUtil.trim(newValue);
	}

	public String getNewsgroups() {
		return newsgroups;
	}

	public void setNewsgroups(String newValue) {
		newsgroups = (newValue == null ? "" : newValue);
	}

	public String getReferences() {
		return references;
	}

	public void setReferences(String newValue) {
		references = StringUtil.trim(newValue);
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String newValue) {
		organization = (newValue == null ? "" : newValue);
	}

	public String getExtraHeaders() {
		return extraHeaders;
	}

	public void setExtraHeaders(String newValue) {
		// sendPost appends this text unchanged between the generated headers and the blank line
		// that ends them.
		extraHeaders = ensureHeaderEnd(newValue);
	}

	public String getRawHeaders() {
		return rawHeaders == null ? "" : rawHeaders.toString();
	}

	public String getAttachmentText() {
		return (attachment == null ? "" : attachment.toStringWithEncoding());
	}

	public void setAttachment(String attachment) throws NetException {
		if (attachment == null) {
			this.attachment = null;
		} else {
			// The text becomes bytes, tagged with the charset current at the time of the call;
			// sendPost encodes it with EncoderUtil before sending.
			this.attachment = new ByteBuilder().appendBytes(ByteUtil
					.toBytes(attachment));
			this.attachment.setEncoding(ByteUtil.getCharset());
		}
	}

	public String getNewGroupsDate() {
		return newGroupsDate;
	}

	public void setNewGroupsDate(String newValue) {
		newGroupsDate = (newValue == null ? "" : newValue);
	}

	public String getCurrentGroup() {
		return currentGroup;
	}

	public void setCurrentGroup(String newValue) throws NetException {
		// A non-empty name immediately selects the group (action 13), connecting if needed, and
		// updates the article counts; an empty name only clears the field.
		currentGroup = (newValue != null ? newValue : "");
		if (currentGroup.length() > 0) {
			performAction(13);
		}
	}

	public int getFirstArticle() {
		// Article numbers above int range read as -1 here; the property() reads return the full
		// long value.
		return (firstArticle > Integer.MAX_VALUE ? -1 : (int) firstArticle);
	}

	public int getLastArticle() {
		return (lastArticle > Integer.MAX_VALUE ? -1 : (int) lastArticle);
	}

	public int getArticleCount() {
		return (articleCount > Integer.MAX_VALUE ? -1 : (int) articleCount);
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String newValue) throws NetException {
		if (newValue == null) {
			newValue = "";
		}
		if (!newValue.equals(articleId)) {
			articleId = newValue;
		}
	}

	public String getOverviewRange() {
		return overviewRange;
	}

	public void setOverviewRange(String newValue) {
		overviewRange = (newValue == null ? "" : newValue);
	}

	public int getMaxHeaderLength() {
		return maxHeaderLength;
	}

	public void setMaxHeaderLength(int newValue) {
		// Negative lengths are stored as 0; the value is passed to every header encode and fold
		// call in sendPost.
		maxHeaderLength = (newValue <= 0 ? 0 : newValue);
	}

	public void sendRawCommand(String command) throws NetException {
		// Only the status reply is checked; no awaitData follows, and an empty command sends
		// nothing but still connects.
		rawCommand = (command == null ? "" : command);
		performAction(12);
	}

	public int getMaxLines() {
		return maxLines;
	}

	public void setMaxLines(int newValue) throws NetException {
		// 0 captures every body line into the attachment; a positive value caps the number of
		// lines kept, while the output stream still gets all of them.
		maxLines = newValue;
	}

	public String getXpatHeader() {
		return xpatHeader;
	}

	public void setXpatHeader(String newValue) throws NetException {
		xpatHeader = (newValue == null ? "" : newValue);
	}

	public String getXpatPattern() {
		return xpatPattern;
	}

	public void setXpatPattern(String newValue) throws NetException {
		xpatPattern = (newValue == null ? "" : newValue);
	}

	public String getXpatRange() {
		return xpatRange;
	}

	public void setXpatRange(String newValue) throws NetException {
		xpatRange = (newValue == null ? "" : newValue);
	}

	public String getDate() {
		return date;
	}

	public String getMessageId() {
		return messageId;
	}

	/**
	 * These are the live vectors; awaitData clears them at the start of the next transfer of the
	 * same kind.
	 */
	public Vector getHeaders() {
		return headers;
	}

	public Vector getOverviews() {
		return overviews;
	}

	public Vector getGroups() {
		return groups;
	}

	// Listener Events
	@Override
	public void fireConnectionStatus(String value, int errorCode, String errorMessage, String additionalResources) {
		if (listener != null)
			listener.fireConnectionStatus(value, errorCode, errorMessage);
	}

	@Override
	public void fireConnected(int statusCode, String description) {
		// A non-zero status is reported as error 182, whatever the description says.
		if (statusCode == 0) {
			onStatus(2, "Connected.");
		} else {
			reportError(new NetException(182,
					"Error communicating with server."));
		}
	}

	@Override
	public void fireDisconnected(int statusCode, String description) {
		if (statusCode == 0) {
			onStatus(2, "Disconnected.");
		} else {
			reportError(new NetException(182,
					"Error communicating with server."));
		}
	}

	@Override
	public void fireDataIn(byte[] text, boolean tFlag) {

		// receiveMode, set by awaitData, decides how each line is handled; 0 hands data to the
		// base class.
		switch (receiveMode) {
		case 0:
			super.fireDataIn(text, tFlag);
			return;
		case 1: // headers
			// Header lines are handled only when complete (tFlag); chunks without a line end are
			// ignored in this mode.
			if (tFlag) {
				// The blank line after ARTICLE headers switches to body mode, opening the output
				// file first when remoteFile is set.
				if (text.length == 0) {
					if (remoteFile.length() != 0) {
						try {
							openFileWrite(0L);
						} catch (NetException ex) {
							handleException(ex);
							reportError(ex);
						}
					}
					headersDone = true;
					receiveMode = 2;
					return;
				} else if (text.length == 1 && text[0] == '.') {
					receiveMode = 0;
					return;
				}

				String header = StringUtil.toText(text);
				String hname = HeaderSet.parseName(header);
				String hvalue = HeaderSet.parseValue(header);
				addHeader(hname, hvalue);

				// A continuation line has an empty name, so headerName keeps the previous name and
				// its text is appended to the same field below.
				if (hname.length() > 0)
					headerName = hname;
				if (rawHeaders != null) {
					if (hname.length() > 0)
						rawHeaders.append(hname).append(":");
					rawHeaders.append(" ").append(hvalue).append("\r\n");
				}
				if (headerName.equalsIgnoreCase("Content-Type")) {
					ByteUtil.parseContentType(hvalue);
					if (attachment != null)
						attachment.setEncoding(ByteUtil.getDetectedCharset());
				} else if (headerName.equalsIgnoreCase("Subject")
						|| headerName.equalsIgnoreCase("From")
						|| headerName.equalsIgnoreCase("Reply-To")) {
					// Decoding happens after addHeader and rawHeaders, so the collection and raw
					// headers keep the encoded text while the fields get decoded text.
					hvalue = ByteUtil.decodeHeader(hvalue);
				}
				// put in appropriate property
				if (headerName.equalsIgnoreCase("from")) {
					// Appending works because prepareArticle empties these fields first; folded
					// lines join onto the value already read.
					from += hvalue;
				} else if (headerName.equalsIgnoreCase("reply-to")) {
					replyTo += hvalue;
				} else if (headerName.equalsIgnoreCase("newsgroups")) {
					newsgroups += hvalue;
				} else if (headerName.equalsIgnoreCase("references")) {
					references += hvalue;
				} else if (headerName.equalsIgnoreCase("organization")) {
					organization += hvalue;
				} else if (headerName.equalsIgnoreCase("subject")) {
					subject += hvalue;
				} else if (headerName.equalsIgnoreCase("message-id")) {
					messageId += hvalue;
				} else if (headerName.equalsIgnoreCase("date")) {
					date += hvalue;
				}
			}
			return;
		case 2: // body transfer starts
			// The first body chunk fires the start-transfer event and resets the line count; a
			// non-empty chunk then falls through to the body handling below.
			onProgress(1);
			receiveMode = 3;
			lineCount = 0;
			headersDone = true;
			if (text.length != 0)
				break;
			return;
		case 3: // body
			break;
		default: // line by line
			// Chunks build up in listLineBuffer until a line end, then the whole line goes to the
			// parser for the current mode.
			listLineBuffer.assignOrAppend(text);
			// An empty line or a lone "." ends the list and releases awaitData.
			if (listLineBuffer.size() == 0
					|| (listLineBuffer.size() == 1 && listLineBuffer.getBuffer()[0] == '.')) {
				receiveMode = 0;
				return;
			}
			if (tFlag) {
				try {
					switch (receiveMode) {
					case 4:
						parseGroupLine(listLineBuffer.toString());
						break;
					case 5:
						parseOverviewLine(listLineBuffer.toString());
						break;
					case 6:
						parseSearchLine(listLineBuffer.toString());
						break;
					}
				} catch (NetException e) {
					reportError(e);
				}
				listLineBuffer.reset();
			}
			return;
		}

		// Only a chunk that starts a line is checked for dots: "." ends the body and closes the
		// streams, and "..x" is written as ".x".
		if (headersDone && (text.length > 0) && (text[0] == '.')) {
			if (text.length == 1) {
				closeStreams();
				onEnd(1);
				receiveMode = 0;
				return;
			} else {
				// undo dot stuffing
				text = StringUtil.copyRange(text, 1, text.length - 1);
			}
		}
		// headersDone is reused to mean the next chunk starts a new line, so dots inside a split
		// line are not touched.
		headersDone = tFlag;
		// pass the data down
		try {
			writeWithTrailer(text, (tFlag ? crlf : emptyBytes));
		} catch (NetException e) {
			handleException(e);
			reportError(e);
		}
		// post data event
		if (tFlag)
			lineCount++;
		if (attachment != null
				&& (maxLines == 0 || lineCount <= maxLines)) {
			attachment.assignOrAppend(text);
			if (tFlag) 
				attachment.appendBytes(crlf);
		}
		// A complete line "abc" adds 5, counting its CRLF; removed stuffing dots are not counted.
		transferredBytes += text.length + (tFlag ? 2 : 0);
		notifyTransfer(1, transferredBytes, text, tFlag);
	}

	@Override
	public void onProgress(int direction) {
		if (listener != null)
			listener.fireStartTransfer(direction);
	}

	@Override
	public void onEnd(int direction) {
		if (listener != null)
			listener.fireEndTransfer(direction);
	}

	public void notifyTransfer(int direction, int count, byte[] data,
			boolean eom) {
		if (listener != null)
			listener.fireTransfer(direction, count, blocks[direction].getPercent(count),
					data, eom);
	}

	@Override
	public void onBlock(int direction, long progress, byte[] data) {
		if (listener != null)
			listener.fireTransfer(direction, progress,
					blocks[direction].getPercent(progress), data, false);
	}

	@Override
	public void fireError(int errorCode, String description) {
		if (listener != null)
			listener.fireError(errorCode, description);
	}

	public void addHeader(String headerName, String headerValue) {

		// With headerLimit 2, two headers are stored, a continuation of the second still appends
		// because the size 2 is not above 2, and a third header is dropped. A limit of 0 stores
		// nothing and -1 stores all.
		if (headerName.length() == 0 && headerLimit != 0
				&& (headerLimit == -1 || headers.size() <= headerLimit)) {
			((NameValuePair) headers.lastElement())
					.appendValue(headerValue);
		} else {
			if (headerLimit == -1 || headers.size() < headerLimit) {
				NameValuePair v = new NameValuePair(headerName,
						headerValue);
				headers.addElement(v);
			}
		}
		// The listener receives every header, including ones dropped by the limit.
		if (listener != null)
			listener.fireHeader(headerName, headerValue);
	}

	public void addGroup(String groupName, int firstArticle, int lastArticle,
			boolean mod) {
		// Like the header and overview collections, groups honour the limit, -1 meaning none, but
		// the listener is told about every group.
		if (groupLimit == -1 || groups.size() < groupLimit) {
			ParamInfo g = new ParamInfo(groupName, firstArticle, lastArticle, mod);
			groups.addElement(g);
		}
		if (listener != null)
			listener.fireGroupList(groupName, firstArticle, lastArticle, mod);
	}

	public void addOverview(int articleNumber, String subject, String author,
			String date, String articleID, String references, int bytes,
			int lines, String overviewData) {

		if (overviewLimit == -1 || overviews.size() < overviewLimit) {
			ArticleOverview o = new ArticleOverview(articleNumber, subject, author,
					date, articleID, references, bytes, lines, overviewData);
			overviews.addElement(o);
		}
		if (listener != null)
			listener.fireGroupOverview(articleNumber, subject, author, date,
					articleID, references, bytes, lines, overviewData);
	}

	public void addSearchResult(int articleNumber, String message) {
		// Search results are not stored; they reach the caller only through this event.
		if (listener != null)
			listener.fireGroupSearch(articleNumber, message);
	}

	@Override
	public void onStatus(int t, String message) {
		// Callers pass 0 for commands sent, 1 for server replies and 2 for connection notes.
		if (listener != null)
			listener.firePITrail(t, message);
	}

	/**
	 * Resets at each awaitData; it counts incoming body bytes for transfer events.
	 */
	private int transferredBytes = 0;
	/**
	 * Holds the code of the running action, or 0 when idle.
	 */
	private int busyAction = 0;
	private int receiveMode = 0;
	private int maxLines = 0;
	private int maxHeaderLength = 80;
	private long firstArticle = 0;
	private long lastArticle = 0;
	private long articleCount = 0;

	// temporary variables
	private int lineCount = 0;
	/**
	 * These hold one parsed line's numbers only while its listener callback runs, for property()
	 * to read, and are reset to 0 afterwards.
	 */
	private long groupListFirst = 0;
	private long groupListLast = 0;
	private long overviewNumber = 0;
	private long overviewSize = 0;
	private long overviewLines = 0;
	private long searchNumber = 0;

	// message data
	private String from = "";
	private String replyTo = "";
	private String subject = "";
	private String newsgroups = "";
	private String references = "";
	private String organization = "";
	private String extraHeaders = "";

	// command data
	private String rawCommand = "";

	// retrieve data
	private StringBuffer rawHeaders = null;
	/**
	 * Non-null only while an article is captured into memory or after setAttachment; sendPost
	 * sends it as the body.
	 */
	private ByteBuilder attachment = null;

	// misc
	private String username = "";
	private String password = "";
	private String currentGroup = "";
	private String articleId = "";
	private String headerName = "";
	/**
	 * Sent verbatim after NEWGROUPS.
	 */
	private String newGroupsDate = "000101 000000";
	/**
	 * Sent verbatim after XOVER.
	 */
	private String overviewRange = "-";

	private String xpatHeader = "";
	private String xpatPattern = "";
	private String xpatRange = "";

	// utility
	private ByteBuilder listLineBuffer = new ByteBuilder();
	/**
	 * True once the headers are finished and, during the body, whenever the next chunk starts a
	 * new line.
	 */
	private boolean headersDone = false;

	private ClientEventListener listener = null;

	// messages
	private String date = "";
	private String messageId = "";

	// header
	private Vector headers = new Vector();

	// articleoverview

	private Vector overviews = new Vector();

	// groups

	private Vector groups = new Vector();

	// collections
	private int headerLimit = -1;
	/**
	 * -1 means unlimited; 0 stores no overviews or groups, though the listener still gets each
	 * one.
	 */
	private int overviewLimit = -1;
	private int groupLimit = -1;

}
