/*
 * Drives an IMAP session over the inherited connection. Each public method maps to a numeric
 * action code, and executeAction turns that code into one or more tagged commands. sendTagged then
 * reads server lines until the tagged reply, passing each untagged line to a parser chosen by the
 * current action and phase. The parsers fill shared fields and lists (counts, flags, envelope
 * values, headers, parts, mailboxes, message infos) and forward each item to an optional
 * MailEventListener. Only one action runs at a time. Message commands need a prior SELECT or
 * EXAMINE. Most actions on a closed connection first run the connect-and-login action.
 */
package AllaRa;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * All session and result state lives in instance fields, so one instance serves one connection
 * with one running action. The getters return whatever the last completed action left behind.
 */
public class ImapClient extends ConnectionBase {

    private String aclUser = "";

    private String aclRights = "";

    /**
     * Code of the action now running, or 0 when none. executeAction rejects a new action while
     * this is non-zero, except during IDLE (52), and resets it to 0 in its finally block.
     * sendTagged switches on it to choose the parser for untagged lines.
     */
    private int action;

    /**
     * Sub-step within an action. 29 marks the per-message FETCH pass after a SEARCH. 30 marks a
     * SORT issued by executeSort, which makes sendTagged write the SORT result into messageSet.
     * Otherwise it is 0.
     */
    private int phase;

    private String command;

    private String mailbox;

    private String mailboxFlags;

    private String transferEncoding;

    private String charset;

    private String mimeType;

    private int messageCount;

    private String envelopeDate;

    private String internalDate;

    private String messageFlags;

    private String from;

    /**
     * Maximum number of headers kept in headers, where -1 means no limit. storeHeader still passes
     * every header to the listener whatever the limit.
     */
    private int headerLimit;

    private Vector headers;

    private String uid;

    private String inReplyTo;

    private String messageId;

    private String cc;

    private String bcc;

    /**
     * Sequence numbers or UIDs for the commands that act on messages. A SORT run by executeSort
     * replaces it with its comma-separated result.
     */
    private String messageSet;

    private long size;

    /**
     * Receives the same value as size whenever a fetch sets the size. The MessageSizeLong property
     * can also read or set it directly.
     */
    private long sizeLong;

    private String subject;

    /**
     * Bytes of the fetched text or part, or of the text to append. getText decodes them with
     * bodyCharset when that is set.
     */
    private ByteBuilder body;

    /**
     * Charset chosen by readLiteral after a fetch; setText and setBodyBytes clear it.
     */
    private String bodyCharset;

    private String renameTarget;

    private String partId;

    private String password;

    private int recentCount;

    /**
     * Trimmed header text from the last MIME-header fetch (action 51), returned by the
     * FetchMessageMIMEPartHeaders property.
     */
    private String partText;

    private String searchCriteria;

    private String sortCriteria;

    private String fetchItems;

    private boolean enableIdle;

    private boolean useUid;

    private boolean peek;

    private String username;

    /**
     * Whole untagged result line of the last search, such as "* SEARCH 2 5 9". It stays null until
     * a search runs.
     */
    private String searchResult;

    /**
     * Set after SELECT or EXAMINE succeeds and cleared when the connect action opens a new
     * connection. checkSelected requires it.
     */
    private boolean mailboxSelected;

    private boolean overwrite;

    /**
     * First byte of a partial fetch, counted from 1. With both ends at 0 or below, the whole text
     * or part is fetched.
     */
    private long rangeStart;

    private long rangeEnd;

    private boolean ignoreEmptyHeaders;

    private boolean mimeMode;

    private boolean autoDecode;

    private boolean alwaysUids;

    private String uidValidity;

    /**
     * When true, a search reports only the matched ids and does not fetch each message.
     * extractSearchResults sets it for its own search, and the FetchAfterSearch property stores
     * its inverse.
     */
    private boolean searchInProgress;

    private String authIdentity;

    private boolean unusedFlag;

    private String partTransferEncoding;

    private String partCharset;

    /**
     * Number of the most recent command tag. sendTagged increments it before each command, so tags
     * run 1, 2, 3 over the instance's life, and sendLine checks the final reply against it.
     */
    private int tagCounter;

    private MailEventListener listener;

    /**
     * -1 keeps every reported part, 0 keeps none and a positive n keeps the first n, as
     * onMessagePart enforces.
     */
    private int partLimit;

    /**
     * Same rule as partLimit, applied by onMessageInfo to messageInfos.
     */
    private int messageInfoLimit;

    /**
     * Same rule as partLimit, applied by onMailboxList to mailboxes.
     */
    private int mailboxLimit;

    private Vector addresses;

    private Vector messageParts;

    private Vector messageInfos;

    private Vector mailboxes;

    /**
     * When true, mailbox names pass through the codec's UTF-7 encoding on the way out and its
     * decoding on the way in.
     */
    private boolean utf7Names;

    /**
     * One converter is shared by the mailbox-name UTF-7 conversion and the line decoding in
     * encodeBytes. The constructor sets it lenient.
     */
    private HexUtil codec;

    /**
     * Internal date sent with APPEND after the flags; quotes are added around it where missing.
     */
    private String appendDateTime;

    /**
     * When true, a part's Content-Type NAME parameter wins, and the disposition FILENAME is used
     * only when NAME is empty.
     */
    private boolean useAttachmentNameParam;

    /**
     * Sets defaults: mailbox Inbox, the standard fetch item list, no limits, and header decoding
     * and UTF-7 names on. It adopts the event target as listener when it implements
     * MailEventListener and prepares the connection for port 143.
     */
    public ImapClient(Object eventTarget, Object virtual_file) {
        super(eventTarget, virtual_file);
        aclUser = "";
        aclRights = "";
        action = 0;
        phase = 0;
        command = "";
        mailbox = "Inbox";
        mailboxFlags = "";
        transferEncoding = "";
        charset = "";
        mimeType = "";
        messageCount = 0;
        envelopeDate = "";
        internalDate = "";
        messageFlags = "";
        from = "";
        headerLimit = -1;
        headers = new Vector();
        uid = "";
        inReplyTo = "";
        messageId = "";
        cc = "";
        bcc = "";
        messageSet = "";
        size = 0;
        sizeLong = 0;
        subject = "";
        body = new ByteBuilder();
        bodyCharset = "";
        renameTarget = "";
        partId = "";
        password = "";
        recentCount = 0;
        partText = "";
        searchCriteria = "";
        sortCriteria = "";
        fetchItems = "(FLAGS INTERNALDATE RFC822.SIZE ENVELOPE BODYSTRUCTURE)";
        enableIdle = false;
        useUid = false;
        peek = false;
        username = "";
        searchResult = null;
        mailboxSelected = false;
        overwrite = false;
        rangeStart = 0;
        rangeEnd = 0;
        ignoreEmptyHeaders = false;
        mimeMode = false;
        autoDecode = true;
        alwaysUids = false;
        uidValidity = "";
        searchInProgress = false;
        authIdentity = "";
        unusedFlag = false;
        partTransferEncoding = "";
        partCharset = "";
        tagCounter = 0;
        listener = null;
        partLimit = -1;
        messageInfoLimit = -1;
        mailboxLimit = -1;
        addresses = new Vector();
        messageParts = new Vector();
        messageInfos = new Vector();
        mailboxes = new Vector();
        utf7Names = true;
        codec = new HexUtil(null, new Object());
        appendDateTime = "";
        useAttachmentNameParam = true;

        if (eventTarget instanceof MailEventListener) {
            listener = (MailEventListener) eventTarget;
        }

        // CRLF is set as the payload here. waitForResponse swaps it for an empty array while it
        // counts literal bytes and puts CRLF back afterwards.
        setPayload(crlf);
        codec.setLenient(true);

        // A failure while setting the buffer size or port is ignored, so the base class values
        // stay.
        try {
            setOutBufferSize(262144);
            setRemotePort(143);
        } catch (NetException e) {

        }
        this.position = 143;
    }

    @Override
    public void setListener(Object mevent) {
        if (mevent instanceof MailEventListener) {
            this.listener = (MailEventListener) mevent;
        }
        super.setListener(mevent);
    }

    @Override
    public void setTimeout(int timeout) throws NetException {
        if (timeout == 6) {
            throw new NetException(702, "This functionality is not available in the Java edition.");
        }
        super.setTimeout(timeout);
    }


    @Override
    public void setEncodingMode(int encodingMode) {
        super.setEncodingMode(encodingMode);
        if (encodingMode == 0) {
            ByteUtil.setCharset(null);
        } else if (encodingMode == 1) {
            ByteUtil.setCharset("ISO-2022-JP");
        }
    }

    @Override
    protected String property(NameValueParam param) throws NetException {

        if (param.nameEquals("AlwaysReturnUIDs")) {
            if (param.isNoValue()) {
                return Boolean.toString(this.alwaysUids);
            }
            this.alwaysUids = param.getBoolean();
        } else if (param.nameEquals("PrivateSimpleSearch")) {
            if (param.isNoValue()) {
                return extractSearchResults();
            }
        } else if (param.nameEquals("FetchOption")) {
            if (param.isNoValue()) {
                return this.fetchItems;
            }
            this.fetchItems = param.getValue();
        } else if (param.nameEquals("EnableIMAPIDLE")) {
            if (param.isNoValue()) {
                return Boolean.toString(this.enableIdle);
            }
            this.enableIdle = param.getBoolean();
        } else if (param.nameEquals("MessagePartLimit")) {
            if (param.isNoValue()) {
                return Integer.toString(this.partLimit);
            }
            this.partLimit = param.getInt();
        } else if (param.nameEquals("MessageInfoLimit")) {
            if (param.isNoValue()) {
                return Integer.toString(this.messageInfoLimit);
            }
            this.messageInfoLimit = param.getInt();
        } else if (param.nameEquals("MailboxLimit")) {
            if (param.isNoValue()) {
                return Integer.toString(this.mailboxLimit);
            }
            this.mailboxLimit = param.getInt();
        } else if (param.nameEquals("HeaderLimit")) {
            if (param.isNoValue()) {
                return Integer.toString(this.headerLimit);
            }
            this.headerLimit = param.getInt();
        } else if (param.nameEquals("IgnoreEmptyHeaderFields")) {
            if (param.isNoValue()) {
                return Boolean.toString(this.ignoreEmptyHeaders);
            }
            this.ignoreEmptyHeaders = param.getBoolean();
        } else if (param.nameEquals("AuthorizationIdentity")) {
            if (param.isNoValue()) {
                return this.authIdentity;
            }
            this.authIdentity = param.getValue();
        } else if (param.nameEquals("AutoDecodeHeaders")) {
            if (param.isNoValue()) {
                return Boolean.toString(this.isAutoDecode());
            }
            this.setAutoDecode(param.getBoolean());
        } else if (param.nameEquals("FetchAfterSearch")) {
            // Stored inverted, so reading true means searches are followed by per-message fetches.
            if (param.isNoValue()) {
                return Boolean.toString(!this.searchInProgress);
            }
            this.searchInProgress = !param.getBoolean();
        } else if (param.nameEquals("MessageSizeLong")) {
            if (param.isNoValue()) {
                return Long.toString(this.sizeLong);
            }
            this.sizeLong = param.getLong();
        } else if (param.nameEquals("FetchMessageMIMEPartHeaders")) {
            if (param.isNoValue()) {
                return "";
            }
            // The raw value is the part id, so 2.1 is fetched as BODY[2.1.MIME] by action 51.
            fetchPartMime(param.getRawValue());
            return partText;
        } else if (param.nameEquals("UTF7MailboxNames")) {
            if (param.isNoValue()) {
                return Boolean.toString(this.utf7Names);
            }
            this.utf7Names = param.getBoolean();
        } else if (param.nameEquals("AppendToMailboxDateTime")) {
            if (param.isNoValue()) {
                return this.appendDateTime;
            }
            this.appendDateTime = param.getValue();
        } else {
            if (!param.nameEquals("UseAttachmentNameParam")) {
                return super.property(param);
            }
            if (param.isNoValue()) {
                return Boolean.toString(this.useAttachmentNameParam);
            }
            this.useAttachmentNameParam = param.getBoolean();
        }
        return "";
    }

    /**
     * Action 10 sends the current headers and text as an APPEND into the mailbox named by mailbox.
     */
    public void appendToMailbox() throws NetException {
        runAction(10);
    }

    public void checkMailbox() throws NetException {
        runAction(12);
    }

    public void closeMailbox() throws NetException {
        runAction(14);
    }

    public void connect() throws NetException {
        runAction(2);
    }

    /**
     * Action 11 copies messageSet into the mailbox named by mailbox, so set mailbox to the target
     * first.
     */
    public void copyMessages() throws NetException {
        runAction(11);
    }

    public void createMailbox() throws NetException {
        runAction(6);
    }

    public void deleteMailbox() throws NetException {
        runAction(7);
    }

    public void markDeleted() throws NetException {
        // Only adds the \Deleted flag; the messages remain until expungeMailbox or closeMailbox.
        runAction(27);
    }

    /**
     * Sends DELETEACL for the current mailbox and the given identifier.
     */
    public void deleteAcl(String user) throws NetException {
        aclUser = user;
        runAction(32);
    }

    public void requestAcl() throws NetException {
        runAction(31);
    }

    /**
     * The rights follow the identifier after one space, so identifier user1 with rights lr ends
     * the command in user1 lr.
     */
    public void setAcl(String user, String rights) throws NetException {
        aclUser = user;
        aclRights = rights;
        runAction(33);
    }

    /**
     * Runs a search without the per-message fetch and returns what follows the first two
     * space-separated tokens of the result line. "* SEARCH 2 5 9" gives "2 5 9", and a line with
     * no ids gives an empty string. The flag is set back to false in finally, even when the search
     * throws.
     */
    private String extractSearchResults() throws NetException {
        searchInProgress = true;
        try {
            search(searchCriteria);
            int result = searchResult.indexOf(" ");
            if (result == -1) {
                return "";
            }
            result = searchResult.indexOf(" ", result + 1);
            if (result == -1) {
                return "";
            }
            int result2 = result + 1;
            return searchResult.substring(result2);
        } finally {
            searchInProgress = false;
        }
    }

    @Override
    public void disconnect() throws NetException {
        runAction(3);
    }

    public void examineMailbox() throws NetException {
        runAction(5);
    }

    public void expungeMailbox() throws NetException {
        runAction(13);
    }

    public void fetchMessageHeaders() throws NetException {
        runAction(20);
    }

    public void fetchMessageInfo() throws NetException {
        // Both charsets are cleared first because a multipart BODYSTRUCTURE sets neither. Without
        // this, a charset from an earlier message would carry over into the next fetched text.
        charset = "";
        partCharset = "";
        runAction(19);
    }

    /**
     * Refuses with 318 when the target file exists and overwrite is off. In MIME mode it first
     * runs action 50 to read the part's MIME headers. Those supply the transfer encoding and
     * charset that writeData and readLiteral use when action 22 fetches the body.
     */
    public void fetchPart(String partId) throws NetException {
        if (!overwrite && remoteFile.length() > 0 && new File(remoteFile).exists()) {
            throw new NetException(318, "LocalFile already exists and Overwrite is False.");
        }
        setPartId(partId);

        if (mimeMode) {
            partTransferEncoding = "";
            partCharset = "";
            runAction(50);
        }
        runAction(22);
    }

    /**
     * Same existing-file check as fetchPart before action 21 fetches the message text.
     */
    public void fetchMessageText() throws NetException {
        if (!overwrite && remoteFile.length() > 0 && new File(remoteFile).exists()) {
            throw new NetException(318, "LocalFile already exists and Overwrite is False.");
        }
        runAction(21);
    }

    public void listMailboxes() throws NetException {
        runAction(15);
    }

    public void listSubscribed() throws NetException {
        runAction(16);
    }

    public String normalizeDate(String value) throws NetException {
        return DateUtil2.normalizeDate(value);
    }

    /**
     * Action 26 copies messageSet to mailbox, then flags the originals \Deleted without expunging
     * them.
     */
    public void moveMessages() throws NetException {
        runAction(26);
    }

    public void noop() throws NetException {
        runAction(1);
    }

    public void renameMailbox(String newName) throws NetException {
        renameTarget = newName;
        runAction(8);
    }

    public void setFlags() throws NetException {
        runAction(23);
    }

    /**
     * Null becomes empty. Without sort criteria an empty value goes out as "" through sendTagged,
     * and with sort criteria it becomes ALL.
     */
    public void search(String searchCriteria) throws NetException {
        if (searchCriteria == null) {
            searchCriteria = "";
        }
        this.searchCriteria = searchCriteria;
        runAction(9);
    }

    public void selectMailbox() throws NetException {
        runAction(4);
    }

    /**
     * Overwrites messageFlags with the given text before sending +FLAGS. getMessageFlags returns
     * that text until a fetch replaces it.
     */
    public void addFlags(String flags) throws NetException {
        messageFlags = flags;
        runAction(24);
    }

    public void subscribe() throws NetException {
        runAction(17);
    }

    public void removeFlags() throws NetException {
        runAction(25);
    }

    public void unsubscribe() throws NetException {
        runAction(18);
    }

    /**
     * With a stream in place the local file name is cleared, so readLiteral opens no file and
     * fetched data goes to the stream.
     */
    public void setMessageStream(OutputStream stream) throws NetException {
        setOutputStream2(stream);
        if (outputStream2 != null) {
            this.remoteFile = "";
        }
    }

    /**
     * Hands the part id straight to action 51 instead of storing it in partId, so partId and the
     * MIME-mode encoding state stay as they were.
     */
    public void fetchPartMime(String partId) throws NetException {
        executeAction(51, partId);
    }

    public boolean isPeek() {
        return peek;
    }

    public void setPeek(boolean value) throws NetException {
        peek = value;
    }

    /**
     * Positions are counted from 1 and inclusive: start 1 with end 100 requests <0.100>, the first
     * 100 bytes.
     */
    public void setRangeStart(long value) throws NetException {
        rangeStart = value;
    }

    public long getRangeStart() {
        return rangeStart;
    }

    public void setRangeEnd(long value) throws NetException {
        rangeEnd = value;
    }

    public long getRangeEnd() {
        return rangeEnd;
    }

    /**
     * Sends the given text as a raw tagged command (action 28). With IDLE enabled the word IDLE
     * starts action 52 instead. That call returns only once the tagged reply arrives, which
     * follows the DONE sent by the next action call.
     */
    public void setCommand(String arg) throws NetException {
        command = arg != null ? arg : "";
        if (enableIdle && arg.equalsIgnoreCase("IDLE")) {
            runAction(52);
        } else {
            runAction(28);
        }
    }

    public String getMailbox() {
        return mailbox;
    }

    public void setMailbox(String mailbox) throws NetException {
        this.mailbox = mailbox == null ? "" : mailbox;
    }

    public String getMailboxFlags() {
        return mailboxFlags;
    }

    public Vector getAddresses() {
        return addresses;
    }

    public Vector getMessageInfos() {
        return messageInfos;
    }

    public int getMessageInfoCount() {
        return messageInfos.size();
    }

    public Vector getMessageParts() {
        return messageParts;
    }

    public int getMessagePartCount() {
        return messageParts.size();
    }

    public Vector getMailboxes() {
        return mailboxes;
    }

    public int getMailboxCount() {
        return mailboxes.size();
    }

    public int getMailPort() {
        return getRemotePort();
    }

    public void setMailPort(int port) throws NetException {
        setRemotePort(port);
    }

    public String getHostName() {
        return getRemoteHost();
    }

    public void setHostName(String host) throws NetException {
        setRemoteHost(host);
    }

    @Override
    protected String bytesToString(byte[] data, int offset, int length) {
        return ByteUtil.toTextRange(data, offset, length);
    }

    public String getTransferEncoding() {
        return transferEncoding;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public String getEnvelopeDate() {
        return envelopeDate;
    }

    public String getInternalDate() {
        return internalDate;
    }

    public String getMessageFlags() {
        return messageFlags;
    }

    public void setMessageFlags(String messageFlags) throws NetException {
        this.messageFlags = messageFlags == null ? "" : messageFlags;
    }

    public String getFrom() {
        return from;
    }

    protected int getDefaultHostIndex() {
        return 0;
    }

    public Vector getHeaders() {
        return headers;
    }

    /**
     * Plain "Name: value" lines, each ending in CRLF, without header encoding.
     */
    public String getHeadersAsString() {
        return formatHeaders(false);
    }

    /**
     * Parses the header text into headers. appendToMailbox sends those headers, encoded, ahead of
     * the text.
     */
    public void addHeader(String hdr) {
        HeaderSet.parseInto(headers, hdr);
    }

    /**
     * Holds the UID when the fetch returned one, otherwise the message sequence number.
     */
    public String getUid() {
        return uid;
    }

    public String getInReplyTo() {
        return inReplyTo;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageSet(String messageSet) throws NetException {
        this.messageSet = messageSet == null ? "" : messageSet;
    }

    public String getCc() {
        return cc;
    }

    public String getBcc() {
        return bcc;
    }

    public String getMessageSet() {
        return messageSet;
    }

    public long getSize() {
        return size;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Uses the charset found during the last literal read when there is one, otherwise ByteUtil's
     * default conversion.
     */
    public String getText() {
        return bodyCharset.length() > 0 ? StringUtil.decodeBytes(body.toByteArray(), bodyCharset)
                : ByteUtil.toText(body.toByteArray());
    }

    public void setText(String text) throws NetException {
        // Clears bodyCharset so getText decodes with the same default conversion that produced
        // these bytes.
        String value = text == null ? "" : text;
        body.assign(ByteUtil.toBytes(value));
        bodyCharset = "";
    }

    public boolean isMimeMode() {
        return mimeMode;
    }

    public boolean isAutoDecode() {
        return autoDecode;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public String getPassword() {
        return password;
    }

    public int getRecentCount() {
        return recentCount;
    }

    public String getSortCriteria() {
        return sortCriteria;
    }

    public boolean isUseUid() {
        return useUid;
    }

    public String getUidValidity() {
        return uidValidity;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Throws 314 until a SELECT or EXAMINE has succeeded on the current connection.
     */
    void checkSelected() throws NetException {
        if (!mailboxSelected) {
            throw new NetException(314, "Please select a mailbox first.");
        }
    }

    public boolean isIdle() {
        // True when no action is running, which includes between calls.
        return action == 0;
    }

    public byte[] getBodyBytes() {
        return body.toByteArray();
    }

    public void setBodyBytes(byte[] ob) {
        body.assign(ob);
        bodyCharset = "";
    }

    public void setMimeMode(boolean mode) {
        mimeMode = mode;
    }

    public void setAutoDecode(boolean autodecode) {
        autoDecode = autodecode;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public void setPartId(String lid) throws NetException {
        partId = lid == null ? "" : lid;
    }

    public void setPassword(String pass) throws NetException {
        password = pass == null ? "" : pass;
    }

    /**
     * Strips any number of leading parentheses, each with one trailing parenthesis when present,
     * so executeSort and the SORT search can add exactly one pair. "((DATE))" becomes "DATE", and
     * "(ARRIVAL" becomes "ARRIVAL".
     */
    public void setSortCriteria(String sortCriteria) throws NetException {

        if (sortCriteria == null) {
            sortCriteria = "";
        }

        while (sortCriteria.startsWith("(")) {
            int end = sortCriteria.length();
            if (sortCriteria.charAt(end - 1) == ')') {
                end--;
            }

            sortCriteria = sortCriteria.substring(1, end);
        }

        this.sortCriteria = sortCriteria;
    }

    public void setUseUid(boolean useUid1) throws NetException {
        useUid = useUid1;
    }

    public void setUsername(String username) throws NetException {
        this.username = username == null ? "" : username;
    }


    @Override
    void waitForResponse() throws NetException {

        // Fetches of text or parts (actions 21 and 22) get one line at a time so readLiteral can
        // stream and decode them. For every other action a whole response is reassembled: a line
        // ending in {n} is followed by n raw bytes, appended after CRLF. The next line is then
        // appended, and this repeats while lines keep ending in a literal marker.
        if (action == 21 || action == 22) {
            super.waitForResponse();
        } else {
            StringBuffer buf = new StringBuffer();

            for (; ; ) {
                super.waitForResponse();
                buf.append(response);

                if (!response.endsWith("}")) {
                    break;
                }

                // the line announces a literal of {n} bytes that follows it
                int start = response.lastIndexOf("{") + 1;
                // For "* 1 FETCH (BODY[HEADER] {42}" the count is 42.
                int count = Integer.parseInt(response.substring(start, response.length() - 1));
                int totalRead = 0;
                buf.append("\r\n");

                // Sets the expected size so onTransfer can compute percentages against it.
                blocks[1].totalSize = count;

                if (count > 0) {
                    this.onProgress(1);
                    setPayload(emptyBytes);
                    synchronized (lock) {
                        while (totalRead < count) {
                            int remaining = count - totalRead;
                            // Limits each socket read to the bytes the literal still owes.
                            socket.setMaxReadSize(remaining);
                            setReadEnabled(true);
                            pump();
                            // Only the part of the buffer that belongs to the literal is taken;
                            // anything past it stays buffered for the next line.
                            if (buffer.size() > 0) {
                                int min = Math.min(remaining, buffer.size());
                                totalRead += min;
                                String bytes = buffer.substring(0, min);

                                buffer.removeRange(0, min);

                                onTransfer(1, totalRead, bytes);
                                buf.append(bytes);
                            }
                        }
                        setReadEnabled(false);
                    }
                    this.onEnd(1);
                    // Clears the read cap and restores CRLF before the line that follows the
                    // literal is read.
                    socket.setMaxReadSize(0);
                    setPayload(crlf);
                }
            }
            response = buf.toString();
        }
    }

    /**
     * Returns 0 for null, empty or non-numeric text instead of throwing, so a malformed EXISTS
     * count sets the count to 0.
     */
    static int parseInt(String v) {
        int var = 0;
        try {
            var = Integer.parseInt(v);
        } catch (Exception e) {
        }
        return var;
    }

    static long parseLong(String value) {
        long var = 0L;
        try {
            var = Long.parseLong(value);
        } catch (Exception e) {
        }
        return var;
    }

    /**
     * Reads the text as alternating name and value tokens and returns the decoded value of the
     * first name that matches case-insensitively. A missing name, or a name left without a value,
     * gives an empty string. For the pair CHARSET UTF-8 and the name charset, the UTF-8 value
     * comes back through decodeValue.
     */
    private String findParameter(String value, String name) {
        String paramValue = "";
        LiteralTokenizer valueTokenizer = new LiteralTokenizer(value, true);
        while (valueTokenizer.hasMore()) {
            String key = valueTokenizer.nextToken();
            if (!valueTokenizer.hasMore()) {
                return "";
            }
            paramValue = valueTokenizer.nextToken();

            if (key.equalsIgnoreCase(name)) {
                return decodeValue(paramValue);
            }
        }
        return "";
    }

    /**
     * Skips leading parenthesized tokens and copies the first token that is not parenthesized
     * through parseQuoted. In a multipart structure such as (...)(...) "MIXED" ... this yields the
     * subtype. Input with no tokens gives an empty string.
     */
    private String extractPart(String response) {
        String block = null;
        StringBuffer local = new StringBuffer();
        String outbound = response;
        LiteralTokenizer literalTokenizer = new LiteralTokenizer(outbound, true);
        while (literalTokenizer.hasMore()) {
            if (block != null && block.startsWith("(") == false) {
                break;
            }
            block = literalTokenizer.parseToken(false);
        }

        if (block != null) {
            LiteralTokenizer.parseQuoted(block, 0, local);
        }
        return local.toString();
    }

    /**
     * Reads the untagged replies to SELECT, EXAMINE, NOOP and IDLE. "* FLAGS (...)" sets
     * mailboxFlags, and "* 23 EXISTS" sets messageCount to 23. "* OK [UIDVALIDITY 12345] ..."
     * stores the text between the keyword and the closing bracket, trimmed to 12345. Other lines
     * change nothing.
     */
    private void parseMailboxStatus() {
        LiteralTokenizer respTokens = new LiteralTokenizer(response);
        respTokens.nextToken();
        String first = respTokens.nextToken();
        String second = respTokens.nextToken();

        if (first.equalsIgnoreCase("FLAGS")) {
            mailboxFlags = second;
        } else if (second.equalsIgnoreCase("EXISTS")) {
            messageCount = parseInt(first);
        } else if (second.equalsIgnoreCase("RECENT")) {
            recentCount = parseInt(first);
        } else if (first.equalsIgnoreCase("OK")) {
            int v = response.toLowerCase().indexOf("uidvalidity");
            if (v != -1) {
                int start = v + "uidvalidity".length();
                int end = response.indexOf("]", start);
                if (end != -1) {
                    uidValidity = response.substring(start, end).trim();
                }
            }
        }
    }

    /**
     * EXISTS, RECENT and EXPUNGE lines are taken by matchesResponse. A line such as * LIST
     * (\HasNoChildren) "/" INBOX yields attributes, delimiter and decoded name, which
     * onMailboxList stores and reports.
     */
    private void parseMailboxList() {
        if (!matchesResponse(1)) {
            LiteralTokenizer respTokens = new LiteralTokenizer(response);
            respTokens.nextToken();
            respTokens.nextToken();
            String attributes = respTokens.nextToken();
            String delimiter = respTokens.nextToken();

            this.onMailboxList(decodeMailboxName(respTokens.nextToken()), delimiter, attributes);
        }
    }

    /**
     * Reads one address structure of name, route, mailbox and host. The route is skipped, and the
     * result pairs the decoded personal name with mailbox@host, so mailbox m and host h give m@h.
     */
    private MailAddress parseAddress(String response) {
        LiteralTokenizer valueTokenizer = new LiteralTokenizer(response, true);
        StringBuffer name = new StringBuffer();
        MailAddress address;
        String value = this.decodeValue(valueTokenizer.nextToken());
        valueTokenizer.nextToken();
        String block = valueTokenizer.nextToken() + "@" + valueTokenizer.nextToken();
        address = new MailAddress(value, block, "", 0);
        return address;
    }

    /**
     * NIL, empty text or () give an empty string. Otherwise each address structure is formatted
     * and joined with ", ", stopping at the first empty token.
     */
    private String parseAddressList(String value) {
        StringBuffer address = null;
        value = nilToEmpty(value);
        if (value.length() > 0 && value.equals("()") == false) {
            LiteralTokenizer literalTokenizer = new LiteralTokenizer(value, true);
            String block = literalTokenizer.parseToken(false);
            address = new StringBuffer(parseAddress(block).format());
            while (true) {
                block = literalTokenizer.parseToken(false);
                if (block.length() > 0) {
                    address.append(", ").append(parseAddress(block).format());
                } else {
                    break;
                }
            }
        }
        return address != null ? address.toString() : "";
    }

    /**
     * Same walk as parseAddressList, but it returns the MailAddress objects, with an empty Vector
     * for NIL, empty text or ().
     */
    private Vector parseAddressVector(String value) {
        Vector var = new Vector();
        value = nilToEmpty(value);
        if (value.length() > 0 && value.equals("()") == false) {
            LiteralTokenizer literalTokenizer = new LiteralTokenizer(value, true);

            var.addElement(parseAddress(literalTokenizer.parseToken(false)));

            while (true) {
                value = literalTokenizer.parseToken(false);

                if (value.length() > 0) {
                    var.addElement(parseAddress(value));
                } else {
                    break;
                }
            }
        }
        return var;
    }

    /**
     * Consumes the envelope fields in the order the server sends them. Date and subject come
     * first. The next three address lists are kept as formatted strings in from, bcc and cc, in
     * that order. Three further lists are appended to addresses with types 0, 1 and 2. In-reply-to
     * and message-id come last. NIL fields become empty strings.
     */
    private void parseEnvelope(String response) {
        int i = 0;
        LiteralTokenizer valueTokenizer = new LiteralTokenizer(response, true);

        envelopeDate = nilToEmpty(valueTokenizer.nextToken());
        subject = decodeValue(valueTokenizer.nextToken());
        from = parseAddressList(valueTokenizer.parseToken(false));
        bcc = parseAddressList(valueTokenizer.parseToken(false));
        cc = parseAddressList(valueTokenizer.parseToken(false));

        Vector v = parseAddressVector(valueTokenizer.parseToken(false));
        for (i = 0; i < v.size(); i++) {
            MailAddress ca = (MailAddress) v.elementAt(i);
            ca.setAddressType(0);
            addresses.add(ca);
        }

        Vector v1 = parseAddressVector(valueTokenizer.parseToken(false));
        for (i = 0; i < v1.size(); i++) {
            MailAddress ca = (MailAddress) v1.elementAt(i);
            ca.setAddressType(1);
            addresses.add(ca);
        }

        Vector v2 = parseAddressVector(valueTokenizer.parseToken(false));
        for (i = 0; i < v2.size(); i++) {
            MailAddress ca = (MailAddress) v2.elementAt(i);
            ca.setAddressType(2);
            addresses.add(ca);
        }
        inReplyTo = nilToEmpty(valueTokenizer.nextToken());
        messageId = nilToEmpty(valueTokenizer.nextToken());
    }

    /**
     * Absorbs untagged lines that can arrive during any command and reports whether it did. With
     * bit 1 set, EXISTS and RECENT update the counts and EXPUNGE is taken without change. With bit
     * 2 set, a FETCH whose first item is FLAGS counts as a flag-only update. Callers parse the
     * line themselves only when this returns false: "* 4 EXISTS" sets messageCount to 4 and
     * returns true.
     */
    private boolean matchesResponse(int flags) {
        boolean respond = true;
        LiteralTokenizer respTokens = new LiteralTokenizer(response);
        respTokens.nextToken();
        String number = respTokens.nextToken();
        String keyword = respTokens.nextToken();
        String response2 = null;

        if ((flags & 1) == 1 && keyword.equalsIgnoreCase("EXISTS")) {
            messageCount = parseInt(number);
        } else if ((flags & 1) == 1 && keyword.equalsIgnoreCase("RECENT")) {
            recentCount = parseInt(number);
        } else if ((flags & 1) == 1 && keyword.equalsIgnoreCase("EXPUNGE")) {

        } else if ((flags & 2) == 2 && keyword.equalsIgnoreCase("FETCH")) {
            response2 = respTokens.parseToken(false);
            if (!new LiteralTokenizer(response2, true).nextToken().equalsIgnoreCase("FLAGS")) {
                respond = false;
            }
        } else {
            respond = false;
        }
        return respond;
    }

    /**
     * Clears messageParts and decides on the first token whether the structure is multipart.
     * Multipart sets mimeType to multipart/ plus the subtype and numbers the top-level parts 1, 2,
     * 3 through parseBodyPart. Single-part reads type and subtype, the CHARSET parameter, skips id
     * and description, then reads encoding and size, and adds no parts. For ("TEXT" "PLAIN"
     * ("CHARSET" "UTF-8") NIL NIL "7BIT" 120 ...) the size becomes 120.
     */
    private void parseBodyStructure(String response) {
        int i = 1;
        LiteralTokenizer respTokens = new LiteralTokenizer(response, true);
        messageParts.clear();
        String value = respTokens.parseToken(false);

        if (value.startsWith("(")) {
            String subtype = extractPart(response);
            mimeType = "multipart/" + subtype;
            while (value.startsWith("(")) {
                parseBodyPart(value, i + "", subtype);
                value = respTokens.parseToken(false);
                i++;
            }
        } else {
            mimeType = value + "/" + respTokens.nextToken();
            String params = respTokens.nextToken();
            charset = findParameter(params, "CHARSET");
            respTokens.nextToken();
            respTokens.nextToken();
            transferEncoding = respTokens.nextToken();
            // size and sizeLong get the same value; a non-numeric size gives 0.
            size = sizeLong = parseLong(respTokens.nextToken());
        }
    }

    /**
     * Reports one part or recurses into nested ones. Here charset holds the first token and then
     * the lower-cased content type, delimeter holds the part number and partLimit the subtype of
     * the enclosing multipart. A child's number is the parent number, a dot and its index, so the
     * second child of part 3 is 3.2; children of an unnumbered parent are 1, 2.
     */
    private void parseBodyPart(String value, String delimeter, String partLimit) {
        LiteralTokenizer valueTokenizer = new LiteralTokenizer(value, true);
        String charset = valueTokenizer.parseToken(false);

        if (charset.startsWith("(")) {
            String imapAction = extractPart(value);
            // Numbering restarts at 1 on each nested multipart level.
            for (int i = 1; charset.startsWith("("); i++) {
                String prefix = delimeter.length() != 0 ? delimeter + "." : delimeter;
                parseBodyPart(charset, prefix + i, imapAction);
                charset = valueTokenizer.parseToken(false);
            }
        } else {
            charset = charset.toLowerCase();
            charset = charset + "/" + valueTokenizer.nextToken().toLowerCase();
            String params = valueTokenizer.nextToken();
            String contentId = valueTokenizer.nextToken();
            contentId = nilToEmpty(contentId);
            valueTokenizer.nextToken();
            String encoding = valueTokenizer.nextToken();
            long partSize = parseLong(valueTokenizer.nextToken());
            String disposition = "";
            // For message/rfc822, the fields after the size are envelope, nested body structure
            // and line count, then optional MD5 and disposition. The wrapper part is reported
            // before its nested structure is parsed.
            if (charset.equalsIgnoreCase("message/rfc822")) {
                valueTokenizer.nextToken();
                String token = valueTokenizer.parseToken(false);
                valueTokenizer.nextToken();
                if (valueTokenizer.hasMore()) {
                    valueTokenizer.nextToken();
                }
                if (valueTokenizer.hasMore()) {
                    disposition = valueTokenizer.nextToken();
                    disposition = nilToEmpty(disposition);
                }
                onMessagePart(delimeter, partSize, charset, "", encoding, params, partLimit, contentId, disposition);
                if (token.length() != 0) {
                    // A single-part nested body, whose second character is not a parenthesis, gets
                    // the suffix .1, so the text of attached message 3 is reported as 3.1. A
                    // nested multipart keeps the number 3, and the recursion numbers its children
                    // 3.1, 3.2.
                    if (token.length() > 1 && token.charAt(1) != "(".charAt(0)) {
                        delimeter = delimeter + ".1";
                    }
                    parseBodyPart(token, delimeter, "");
                }
            } else {
                String paramList = "";
                try {
                    // A list too short to carry parentheses leaves paramList empty.
                    paramList = params.substring(1, params.length() - 1);
                } catch (IndexOutOfBoundsException e) {
                }
                // Text parts carry an extra line-count field, skipped before the optional MD5 and
                // disposition.
                if (charset.startsWith("text/")) {
                    valueTokenizer.nextToken();
                }
                if (valueTokenizer.hasMore()) {
                    valueTokenizer.nextToken();
                }
                if (valueTokenizer.hasMore()) {
                    disposition = valueTokenizer.nextToken();
                    disposition = nilToEmpty(disposition);
                }
                String subject = findParameter(paramList, "NAME");
                // The disposition filename is consulted when the NAME preference is off, or when
                // NAME is empty and a disposition exists.
                boolean useFilename = !useAttachmentNameParam || subject.length() == 0 && disposition.length() > 0;
                if (useFilename) {
                    int i = 0;
                    String filename = "";
                    // try FILENAME first, then the RFC 2231 encoded FILENAME*
                    while (true) {
                        LiteralTokenizer dispositionTokens = new LiteralTokenizer(disposition, true);
                        // Each token of the disposition, such as its type and its parameter list,
                        // is searched in turn until a filename turns up.
                        while (dispositionTokens.hasMore() && filename.length() == 0) {
                            filename = findParameter(dispositionTokens.nextToken(), "FILENAME" + (i != 0 ? "*" : ""));
                        }
                        if (filename.length() > 0) {
                            // Only the FILENAME* form is percent-decoded, and only with autoDecode
                            // on.
                            if (i != 0 && autoDecode) {
                                filename = decodeFilename(filename);
                            }
                        } else if (i == 0) {
                            // No plain FILENAME was found, so the whole disposition is searched
                            // again for FILENAME*.
                            i = 1;
                            continue;
                        }
                        if (filename.length() > 0) {
                            subject = filename;
                        }
                        break;
                    }
                }
                onMessagePart(delimeter, partSize, charset, subject, encoding, params, partLimit, contentId, disposition);
            }
        }
    }

    /**
     * Decodes an extended parameter of the form charset'language'text. The charset is what
     * precedes the first quote and the text what follows the last. Each %XX becomes one byte, and
     * the bytes are decoded with that charset, so utf-8''a%20b.txt gives "a b.txt". Without two
     * distinct quotes the whole value is decoded with an empty charset name.
     */
    private String decodeFilename(String filename) {
        if (StringUtil.isEmpty(filename)) {
            return filename;
        }

        String charset = "";
        int first = filename.indexOf("'");
        int last = filename.lastIndexOf("'");
        if (first != last && first != -1 && last != -1) {
            charset = filename.substring(0, first);
            filename = filename.substring(last + 1);
        }

        if (StringUtil.isEmpty(filename)) {
            return filename;
        }

        byte[] bytes = StringUtil.getBytes(filename, ByteUtil.getCharset());
        ByteBuilder decoded = new ByteBuilder();

        for (int i = 0; i < bytes.length; i++) {
            byte localChar = bytes[i];
            // A % with fewer than two bytes after it is copied as is, so a trailing %4 survives
            // unchanged.
            if (localChar != 37 || i + 2 >= bytes.length) {
                decoded.appendByte(localChar);
            } else {
                String hexDigits = ByteUtil.toTextRange(bytes, i + 1, 2);

                decoded.appendByte((byte) (StringUtil.parseHex(hexDigits) & 0xFFL));
                i += 2;
            }
        }
        return StringUtil.decodeBytes(decoded.toByteArray(), charset);
    }

    private void handleFetchBody() {
        // For an untagged FETCH not taken by matchesResponse, reads the sequence number and the
        // item list. Action 50 treats the items as the requested part's MIME headers; every other
        // caller treats them as message info.
        if (!matchesResponse(1)) {
            LiteralTokenizer respTokens = new LiteralTokenizer(response);
            respTokens.nextToken();
            String sequence = respTokens.nextToken();
            respTokens.nextToken();
            String response2 = respTokens.parseToken(false);
            LiteralTokenizer literalTokenizer = new LiteralTokenizer(response2, true);

            if (action != 50) {
                parseFetchResponse(sequence, literalTokenizer);
            } else {
                parseMimeHeaders(literalTokenizer);
            }
        }
    }

    /**
     * Walks the item name/value pairs and acts only on BODY[partId.MIME] in MIME mode. It parses
     * those headers to set partTransferEncoding, and partCharset from the charset parameter of
     * Content-Type. When a header repeats, the last one wins.
     */
    private void parseMimeHeaders(LiteralTokenizer tokens) {
        for (; ; ) {
            String att = tokens.nextToken();
            if (att.length() <= 0) {
                break;
            }
            String response2 = tokens.parseToken(false);

            if (mimeMode && att.equalsIgnoreCase("BODY[" + partId + ".MIME]")) {
                HeaderSet mimeHeaders = new HeaderSet(response2);
                int i = 0;
                while (i < mimeHeaders.size()) {
                    att = mimeHeaders.getName(i);
                    if (att.equalsIgnoreCase("Content-Transfer-Encoding")) {
                        partTransferEncoding = mimeHeaders.getValue(i);
                    } else if (att.equalsIgnoreCase("Content-Type")) {
                        Vector responses = HeaderParam.parseParams(mimeHeaders.getValue(i));

                        for (int local = 0; local < responses.size(); local++) {
                            HeaderParam hp = (HeaderParam) responses.elementAt(local);
                            if (hp.matchesName("charset")) {
                                partCharset = hp.getValue();
                            }
                        }
                    }
                    i++;
                }
            }
        }
    }

    /**
     * Used by action 51. It clears headers and takes the first item's value only when the item
     * name starts with BODY. That value, trimmed, is kept in partText and parsed into headers. Any
     * other first item leaves headers empty and partText as the action left it.
     */
    private void handleBodyText() {
        headers.clear();
        LiteralTokenizer respTokens = new LiteralTokenizer(response);
        respTokens.nextToken();
        respTokens.nextToken();
        respTokens.nextToken();
        String response2 = respTokens.parseToken(false);
        LiteralTokenizer literalTokenizer = new LiteralTokenizer(response2, true);
        String item = literalTokenizer.nextToken();
        if (item.length() <= 0) {
            return;
        }
        if (!item.startsWith("BODY")) {
            return;
        }
        partText = literalTokenizer.parseToken(false).trim();
        parseHeaderBlock(partText);
    }

    private void parseFetchResponse(String response, LiteralTokenizer tokens) {
        // Resets every per-message field, including an empty body and a new addresses Vector, then
        // fills them from the item pairs and reports one message info. uid starts as the sequence
        // number, so without a UID item the sequence number is reported. Because addresses is
        // replaced, a Vector obtained earlier from getAddresses keeps the previous entries.
        uid = response;
        internalDate = "";
        envelopeDate = "";
        mimeType = "";
        transferEncoding = "";
        subject = "";
        inReplyTo = "";
        messageId = "";
        from = "";
        bcc = "";
        cc = "";
        messageFlags = "";
        body = new ByteBuilder();
        bodyCharset = "";
        headers.clear();
        size = 0;
        addresses = new Vector();
        while (true) {
            response = tokens.nextToken();
            if (response.length() <= 0) {
                break;
            }
            String response2 = tokens.parseToken(false);

            // Items come as name/value pairs. BODY and BODYSTRUCTURE are parsed alike, and other
            // item names are skipped.
            if (response.equalsIgnoreCase("UID")) {
                uid = response2;
            } else if (response.equalsIgnoreCase("FLAGS")) {
                messageFlags = nilToEmpty(response2);
            } else if (response.equalsIgnoreCase("INTERNALDATE")) {
                internalDate = nilToEmpty(response2);
            } else if (response.equalsIgnoreCase("RFC822.SIZE")) {
                size = sizeLong = parseLong(response2);
            } else if (response.equalsIgnoreCase("ENVELOPE")) {
                parseEnvelope(response2);
            } else if (response.equalsIgnoreCase("BODY") || response.equalsIgnoreCase("BODYSTRUCTURE")) {
                parseBodyStructure(response2);
            }
        }
        onMessageInfo(uid, subject, envelopeDate, from, messageFlags, size);
    }

    private void handleHeaders() {
        // Action 20 clears headers and parses the value of every BODY or RFC822 item as a header
        // block, noting the UID when present. headers is cleared on each FETCH line, so after a
        // multi-message fetch it holds the last message's headers. The listener receives all of
        // them.
        if (!matchesResponse(1)) {
            headers.clear();
            LiteralTokenizer respTokens = new LiteralTokenizer(response);
            respTokens.nextToken();
            respTokens.nextToken();
            respTokens.nextToken();
            String response2 = respTokens.parseToken(false);
            LiteralTokenizer literalTokenizer = new LiteralTokenizer(response2, true);

            for (; ; ) {
                String itemName = literalTokenizer.nextToken().toUpperCase();
                if (itemName.length() <= 0) {
                    break;
                }
                response2 = literalTokenizer.parseToken(false);
                if (itemName.equals("UID")) {
                    uid = response2;
                } else if (itemName.startsWith("BODY") || itemName.startsWith("RFC822")) {
                    parseHeaderBlock(response2.trim());
                }
            }
        }
    }

    /**
     * Normalizes line breaks and splits into lines. A line starting with whitespace keeps an empty
     * name, so storeHeader appends it to the previous header. A line starting with a colon becomes
     * a header with an empty value only when ignoreEmptyHeaders is on, the rest serving as its
     * name. Otherwise that line, like one with no colon, is appended to the previous header.
     */
    private void parseHeaderBlock(String block) {
        block = StringUtil.normalizeLineBreaks(block);
        String[] blocks = StringUtil.split(block, "\r\n", false);
        for (int i = 0; i < blocks.length; i++) {
            String name = "";
            String value = blocks[i];
            if (Character.isWhitespace(blocks[i].charAt(0)) == false) {
                int colon = blocks[i].indexOf(":");
                if (colon > 0) {
                    name = value.substring(0, colon);
                    value = value.substring(colon + 1);
                } else if (colon == 0) {
                    if (ignoreEmptyHeaders) {
                        name = value.substring(colon + 1).trim();
                        value = "";
                    }
                }
            }
            value = decodeValue(value);
            this.storeHeader(name, value);
        }
    }

    /**
     * Decodes one line of transfer-encoded text. Mode 1 is base64 through StringUtil. Any other
     * mode runs through the codec with encode mode off and that format number, 2 being the
     * quoted-printable caller. A codec failure yields an empty array.
     */
    private byte[] encodeBytes(int encodingMode, String outbound) {
        byte[] body;
        if (encodingMode == 1) {
            body = StringUtil.decodeBase64Bytes(outbound);
        } else {
            codec.setEncodeMode(false);
            codec.setInput(ByteUtil.toBytes(outbound));
            codec.setFormat(encodingMode);
            try {
                codec.convert();
                body = codec.getOutput();
            } catch (NetException e) {
                return emptyBytes;
            }
        }
        return body;
    }

    /**
     * Handles one line of a fetched literal. In MIME mode it decodes by the message's transfer
     * encoding for action 21, or by the part's otherwise, and adds back the CRLF where one
     * belongs. The bytes go to the open output or are appended to body. Base64 lines never get
     * CRLF back. A quoted-printable line ending in = is a soft break, so "ab=" then "cd" give abcd
     * and one CRLF.
     */
    private void writeData(String totalToRead, int totalRead) {
        byte[] body = null;
        byte[] data = null;
        String ht = "";
        boolean count = true;

        try {
            if (mimeMode) {
                ht = action == 21 ? transferEncoding : partTransferEncoding;
            }
            if (ht != null && ht.length() > 0) {
                if (ht.equalsIgnoreCase("quoted-printable")) {
                    body = encodeBytes(2, totalToRead);
                    count = !totalToRead.endsWith("=");
                } else if (ht.equalsIgnoreCase("base64")) {
                    body = encodeBytes(1, totalToRead);
                    count = false;
                } else if (!ht.equalsIgnoreCase("7bit") && !ht.equalsIgnoreCase("8bit") && !ht.equalsIgnoreCase("binary")) {
                    // Any encoding other than quoted-printable, base64 and the three identity
                    // forms is reported as error 317.
                    fireError(317, "Unknown content encoding \"" + ht + "\".");
                }
            }
        } catch (NetException e) {
            this.reportError(e);
            this.handleException(e);
            return;
        }
        if (body == null) {
            body = ByteUtil.toBytes(totalToRead);
        }
        if (count) {
            data = new byte[body.length + 2];
            System.arraycopy(body, 0, data, 0, body.length);
            System.arraycopy(crlf, 0, data, body.length, 2);
            // The text passed to onTransfer gains the CRLF too, so listeners see the line as it
            // was received.
            totalToRead = totalToRead + "\r\n";
        } else {
            data = body;
        }
        if (this.hasPendingOutput()) {
            try {
                writeWithTrailer(data, emptyBytes);
            } catch (NetException e) {
                this.handleException(e);
                this.reportError(e);
            }
        } else {
            this.body.appendBytes(data);
        }
        this.onTransfer(1, totalRead, totalToRead);
    }

    /**
     * Reads a fetched text or part for actions 21 and 22 from the lines after the {n} marker. Each
     * line counts as its length plus 2 for the CRLF the line read removed, so with {7} and a next
     * line hello one pass reads 7 bytes and ends. A reply without a marker is itself written as
     * the data. matchesResponse(3) first takes flag-only FETCH lines and mailbox count updates.
     */
    private void readLiteral() {
        if (!matchesResponse(3)) {

            body = new ByteBuilder();
            int count = -1;
            if (response.endsWith("}")) {
                count = Integer.parseInt(response.substring(response.lastIndexOf("{") + 1, response.length() - 1));
            }
            if (this.hasPendingOutput()) {
                try {
                    if (this.remoteFile.length() != 0) {
                        this.openFileWrite(0);
                    }
                } catch (NetException e) {
                    handleException(e);
                    this.reportError(e);
                }
            }
            this.blocks[1].totalSize = count;
            onProgress(1);
            int totalRead = 0;
            if (count < 0) {
                this.writeData(response, 0);
            } else {
                while (totalRead < count) {
                    this.waitForResponse();
                    if (response.length() + totalRead > count) {
                        // Drops what follows the literal on its last line, such as the FETCH's
                        // closing parenthesis.
                        response = response.substring(0, count - totalRead);
                    }
                    totalRead = totalRead + response.length() + 2;
                    this.writeData(response, totalRead);
                }
            }
            this.onEnd(1);
            // Text fetches use the message charset from the last BODYSTRUCTURE. Part fetches in
            // MIME mode use the charset taken from the part's MIME headers.
            if (action == 21 && charset.length() > 0) {
                bodyCharset = charset;
            } else {
                if (mimeMode && partCharset.length() > 0) {
                    bodyCharset = partCharset;
                } else {
                    bodyCharset = "";
                }
            }
        }
    }

    /**
     * Reads * ACL, the mailbox, then identifier and rights pairs, reporting each pair with the
     * decoded mailbox name.
     */
    private void handleAclResponse() {
        if (!matchesResponse(1)) {
            LiteralTokenizer respTokens = new LiteralTokenizer(response);
            respTokens.nextToken();
            respTokens.nextToken();
            String mailbox = respTokens.nextToken();
            mailbox = decodeMailboxName(mailbox);

            while (respTokens.hasMore()) {
                String name = respTokens.nextToken();
                String rights = respTokens.nextToken();
                onMailboxAcl(mailbox, name, rights);
            }
        }
    }

    /**
     * Sends one line of a SASL exchange and reads the reply into response. When resp is true, that
     * reply must be the OK for the current tag, or error 311 is thrown.
     */
    private void sendLine(String response2, boolean resp) throws NetException {
        onStatus(0, response2);
        sendCommand(response2, "\r\n");
        onStatus(1, response);
        if (resp && !response.startsWith(tagCounter + " OK ")) {
            throw new NetException(311, "IMAP protocol error. " + response + ".");
        }
    }

    /**
     * Builds "<tag> <command> [arg1] [arg2] [{n}]", sends it and reads replies until the line with
     * the tag, which must be OK or 311 is thrown. Null arguments are left out and empty ones go as
     * "". Untagged lines reach the parser for the current action and phase. A + continuation ends
     * the call only for action 2, where sendLine carries on the SASL steps.
     */
    private void sendTagged(String commandName, String firstArg, String secondArg, String literal) throws NetException {
        StringBuffer request = new StringBuffer();
        String tag = StringUtil.intToString(++tagCounter);
        request.append(tag).append(' ');
        request.append(commandName);
        if (firstArg != null) {
            request.append(" ").append(firstArg.length() <= 0 ? "\"\"" : firstArg);
        }

        if (secondArg != null) {
            request.append(" ").append(secondArg.length() <= 0 ? "\"\"" : secondArg);
        }

        if (literal != null) {
            // The length is counted in bytes after ByteUtil conversion, not in characters.
            int length = ByteUtil.toBytes(literal).length;
            request.append(" {").append(length).append("}");
        }

        String line = request.toString();

        onStatus(0, line);
        sendCommand(line, "\r\n");

        if (literal != null) {
            // The reply to the command line is logged, then the literal and a closing CRLF are
            // sent before the normal reply loop.
            onStatus(1, response);
            onStatus(0, literal);
            this.sendCommandLine(literal);
            sendBytes(crlf);
        }

        for (; ; ) {
            onStatus(1, response);
            if (response.startsWith("*")) {
                // During a SORT from executeSort, messageSet becomes the ids joined by commas: "*
                // SORT 5 3 9" gives 5,3,9, and any other untagged line sets it empty. With action
                // 9 the line is kept in searchResult instead.
                if (phase == 30) {
                    switch (action) {
                        case 9:
                            searchResult = response;
                            break;
                        default:
                            setMessageSet(response.startsWith("* SORT ") ? response.substring("* SORT ".length()).replace(' ', ',') : "");
                    }
                } else {
                    switch (action) {
                        case 1:
                        case 4:
                        case 5:
                        case 52:
                            parseMailboxStatus();
                            break;
                        case 9:
                            // In the per-message FETCH pass after a search the lines are FETCH
                            // replies. Before it, the line is the search result.
                            if (phase == 29) {
                                handleFetchBody();
                            } else {
                                searchResult = response;
                            }
                            break;
                        case 15:
                        case 16:
                            parseMailboxList();
                            break;
                        case 19:
                        case 50:
                            handleFetchBody();
                            break;
                        case 20:
                            handleHeaders();
                            break;
                        case 21:
                        case 22:
                            readLiteral();
                            break;
                        case 31:
                            handleAclResponse();
                            break;
                        case 51:
                            handleBodyText();
                    }
                }
            } else if (response.startsWith("+")) {
                switch (action) {
                    case 2:
                        return;
                }
            } else if (response.startsWith(tag)) {
                if (!response.startsWith(tag + " OK ")) {
                    throw new NetException(311, "IMAP protocol error. " + response + ".");
                }
                return;
            }
            waitForResponse();
        }
    }

    private void sendSimpleCommand(String commandName) throws NetException {
        sendTagged(commandName, null, null, null);
    }

    private void sendCommand2(String commandName, String arg) throws NetException {
        sendTagged(commandName, arg, null, null);
    }

    private void sendCommandWithArgs(String commandName, String firstArg, String secondArg) throws NetException {
        sendTagged(commandName, firstArg, secondArg, null);
    }

    /**
     * Runs any sort first, because a SORT rewrites messageSet, and only then requires a non-empty
     * set, failing with 315.
     */
    private void checkMessageSet() throws NetException {
        executeSort();
        if (messageSet.length() == 0) {
            throw new NetException(315, "MessageSet cannot be empty for this Action.");
        }
    }

    /**
     * \Seen becomes (\Seen); text already starting with ( is left alone.
     */
    private String parenthesize(String flags) {
        flags = !flags.startsWith("(") ? "(" + flags + ")" : flags;
        return flags;
    }

    public void runAction(int action) throws NetException {
        startAction(action);
    }

    @Override
    void applySslMode() {
        realSslMode = 3;
    }

    private void startAction(int imap_action_val) throws NetException {
        executeAction(imap_action_val, "");
    }

    /**
     * Runs one action to completion on the calling thread. Under the lock, a second action is
     * refused with 312, except during IDLE, when the call only sends DONE and returns without
     * running its own action. The finally block clears action and phase, ends any transfer, and
     * closes the outputs of text and part fetches. When an error is recorded, code 201 also drops
     * the connection, and notifyActionDone is called.
     */
    private void executeAction(int actionCode, String partSpec) throws NetException {
        boolean startedTls = false;
        if (actionCode == 0) {
            interrupt();
        } else {
            synchronized (lock) {
                if (action != 0 && actionCode != 0 && action != 52) {
                    throw new NetException(312, "Busy performing current action.");
                }
                if (action == 52) {
                    sendCommandLine("DONE\r\n");
                    onStatus(0, "DONE");
                    return;
                }
                resetSslState();
                // action is still 0 here, so the nested connect passes the busy check. It runs
                // while this thread already holds the lock, which Java monitors allow.
                if (!this.isConnected() && actionCode != 2 && actionCode != 3) {
                    startAction(2);
                }
                action = actionCode;
                phase = 0;
            }
            try {
                switch (actionCode) {
                    case 1:
                        sendSimpleCommand("NOOP");
                        break;
                    case 2:
                        if (!isConnected()) {
                            onStatus(2, "Connecting to IMAP server.");
                            mailboxSelected = false;
                            connect(true);
                            // SSL mode 0 with a port other than 143 starts TLS at once; on port
                            // 143 it falls into the STARTTLS path, as mode 2 does. Mode 1 always
                            // starts TLS at once.
                            switch (getSslMode()) {
                                case 0:
                                    if (getRemotePort() != 143) {
                                        startSslWithDefault();
                                        break;
                                    }
                                    // on the standard port the automatic mode negotiates STARTTLS
                                case 2:
                                    waitForResponse();
                                    onStatus(1, response);

                                    sendSimpleCommand("STARTTLS");

                                    startSslWithDefault();

                                    startedTls = true;
                                    break;
                                case 1:
                                    startSslWithDefault();
                                    break;
                            }
                            // The STARTTLS path already read the greeting, so it is read here only
                            // for the other paths.
                            if (!startedTls) {
                                waitForResponse();
                                onStatus(1, response);
                            }
                        }

                        // The inherited timeout field picks the login exchange: 0 LOGIN, 1
                        // CRAM-MD5, 2 NTLM, 3 and 4 PLAIN, 5 DIGEST-MD5, 6 GSSAPI. Any other value
                        // sends no login.
                        switch (this.timeout) {
                            case 0:
                                sendCommandWithArgs("LOGIN", LiteralTokenizer.quote(username, true), LiteralTokenizer.quote(password, false));
                                break;
                            case 1:
                                sendSimpleCommand("AUTHENTICATE CRAM-MD5");
                                // The challenge follows the first space of the + line and is
                                // base64-decoded before hashing; the answer goes back
                                // base64-encoded.
                                sendLine(StringUtil.encodeBase64(computeCramMd5(StringUtil.decodeBase64(response.substring(response.indexOf(" ") + 1)), username, password)), true);
                                break;
                            case 2:
                                sendSimpleCommand("AUTHENTICATE NTLM");
                                sendLine(createNtlmMessage("NTLM", username, password, getRemoteHost(), ""), false);
                                // The second NTLM message is built from the server's challenge,
                                // the text from the first space of the continuation line on.
                                sendLine(createNtlmMessage("NTLM", username, password, getRemoteHost(), response.substring(response.indexOf(" "))), true);
                                break;
                            case 3:
                            case 4:
                                sendSimpleCommand("AUTHENTICATE PLAIN");
                                PlainAuth plainAuth = new PlainAuth();
                                plainAuth.setOutputFormat(1);
                                sendLine(plainAuth.createResponse(this.username, this.password, this.authIdentity), true);
                                break;
                            case 5:
                                DigestMd5Auth digestAuth = new DigestMd5Auth();
                                digestAuth.setOutputFormat(1);
                                digestAuth.setDigestUri("imap/" + getHostName());
                                sendSimpleCommand("AUTHENTICATE DIGEST-MD5");
                                digestAuth.setChallenge(response.substring(response.indexOf(" ") + 1));
                                // Line breaks are removed so the response goes out as one line. An
                                // empty line then answers the server's second continuation before
                                // the tagged OK is expected.
                                sendLine(digestAuth.createResponse(username, password, authIdentity).replaceAll("\r\n", ""), false);
                                sendLine("", true);
                                break;
                            case 6:
                                sendSimpleCommand("AUTHENTICATE GSSAPI");
                                String spn = getKerberosSpn();
                                if (spn == null || spn.length() == 0) {
                                    // Without a configured SPN, one is formed from IMAP4/ and the
                                    // remote host.
                                    spn = "IMAP4/" + getRemoteHost();
                                }
                                String kSn = createNtlmMessage("Kerberos", username, password, spn, "");
                                sendLine(kSn, false);
                                sendLine(buildNtlmNegotiate(StringUtil.substringFrom(response, response.indexOf(" ") + 1), username), true);
                                break;
                        }
                        break;
                    case 3:
                        if (this.isConnected()) {
                            sendSimpleCommand("LOGOUT");
                            this.onStatus(2, "Forcing disconnection from IMAP server.");
                            closeConnection(false);
                        }
                        break;
                    case 4:
                        // Counts and UIDVALIDITY are cleared so values from the previous mailbox
                        // do not survive when the server omits them.
                        mailboxFlags = "";
                        recentCount = 0;
                        messageCount = 0;
                        uidValidity = "";

                        sendCommand2("SELECT", encodeMailboxName(mailbox));

                        // Reached only after the tagged OK, because sendCommand2 throws on any
                        // other reply.
                        mailboxSelected = true;
                        break;
                    case 5:
                        mailboxFlags = "";
                        recentCount = 0;
                        messageCount = 0;

                        sendCommand2("EXAMINE", encodeMailboxName(mailbox));

                        mailboxSelected = true;
                        break;
                    case 6:
                        sendCommand2("CREATE", encodeMailboxName(mailbox));
                        break;
                    case 7:
                        sendCommand2("DELETE", encodeMailboxName(mailbox));
                        break;
                    case 8:
                        sendCommandWithArgs("RENAME", encodeMailboxName(mailbox), encodeMailboxName(renameTarget));
                        break;
                    case 9:
                        checkSelected();
                        searchResult = "";
                        messageInfos.clear();

                        String kSn = searchCriteria;
                        String charset = "SEARCH";
                        // With sort criteria the search becomes SORT (criteria) charset set,
                        // defaulting to UTF-8 and ALL. Criteria DATE with no search text and no
                        // ByteUtil charset give SORT (DATE) UTF-8 ALL.
                        if (sortCriteria.length() > 0) {
                            String sortCharset = ByteUtil.getCharset();
                            sortCharset = sortCharset.length() == 0 ? "UTF-8" : sortCharset;
                            charset = "SORT (" + sortCriteria + ") " + sortCharset;
                            kSn = kSn.length() == 0 ? "ALL" : kSn;
                        }

                        sendCommand2(useUid || alwaysUids ? "UID " + charset : charset, kSn);

                        // Id-only mode blanks the shared message fields and reports each id from
                        // the result line with empty details. The ids are read after skipping the
                        // first two tokens, * and SEARCH.
                        if (searchInProgress) {
                            internalDate = envelopeDate = cc = bcc = from = messageFlags = inReplyTo = messageId = uid = transferEncoding = mimeType = subject = "";
                            setText("");
                            size = 0;

                            headers.clear();
                            addresses.clear();
                            LiteralTokenizer respTokens = new LiteralTokenizer(searchResult);
                            respTokens.nextToken();
                            respTokens.nextToken();
                            String param = "";
                            for (; ; ) {
                                param = respTokens.nextToken();
                                if (param.length() <= 0) {
                                    break;
                                }
                                uid = param;
                                onMessageInfo(uid, "", "", "", "", 0);
                            }

                            uid = "";
                        } else {
                            LiteralTokenizer respTokens = new LiteralTokenizer(searchResult);
                            respTokens.nextToken();
                            respTokens.nextToken();
                            // Otherwise each id is fetched by its own command with fetchItems, in
                            // phase 29 so the replies are parsed as message info.
                            phase = 29;
                            String bundle = "FETCH";
                            if (useUid || alwaysUids) {
                                bundle = "UID " + bundle;
                            }

                            for (; ; ) {
                                kSn = respTokens.nextToken();
                                if (kSn.length() > 0) {
                                    sendCommandWithArgs(bundle, kSn, fetchItems);
                                } else {
                                    break;
                                }
                            }
                        }
                        break;
                    case 10:
                        checkSelected();
                        // The message is the encoded headers, a blank line and the text; without
                        // headers only the text goes. It is sent as a literal after the flags and
                        // date arguments.
                        String messageSet1 = headers.size() > 0 ? formatHeaders(true) + "\r\n" : "";
                        messageSet1 = messageSet1 + getText();
                        kSn = null;
                        if (messageFlags != null && messageFlags.length() > 0) {
                            kSn = parenthesize(messageFlags);
                        }
                        // The date follows the flags after one space and is quoted when not
                        // already, so flags \Seen and a date give (\Seen) followed by the quoted
                        // date.
                        if (appendDateTime != null && appendDateTime.length() > 0) {
                            charset = "";
                            if (kSn != null && kSn.length() > 0) {
                                charset = kSn + " ";
                            }
                            if (appendDateTime.startsWith("\"") == false) {
                                charset = charset + "\"";
                            }
                            charset = charset + appendDateTime;
                            if (appendDateTime.endsWith("\"") == false) {
                                charset = charset + "\"";
                            }
                            kSn = charset;
                        }
                        sendTagged("APPEND", encodeMailboxName(mailbox), kSn, messageSet1);
                        break;
                    case 11:
                        checkSelected();
                        checkMessageSet();
                        sendCommandWithArgs(useUid ? "UID COPY" : "COPY", messageSet, encodeMailboxName(mailbox));
                        break;
                    case 12:
                        checkSelected();
                        sendSimpleCommand("CHECK");
                        break;
                    case 13:
                        checkSelected();
                        sendSimpleCommand("EXPUNGE");
                        break;
                    case 14:
                        checkSelected();
                        sendSimpleCommand("CLOSE");
                        break;
                    case 15:
                        mailboxes.clear();
                        // LIST uses an empty reference and the mailbox field as the pattern, so
                        // mailbox * lists every mailbox.
                        sendCommand2("LIST \"\"", encodeMailboxName(mailbox));
                        break;
                    case 16:

                        sendCommand2("LSUB \"\"", encodeMailboxName(mailbox));
                        break;
                    case 17:

                        sendCommand2("SUBSCRIBE", encodeMailboxName(mailbox));
                        break;
                    case 18:
                        sendCommand2("UNSUBSCRIBE", encodeMailboxName(mailbox));
                        break;
                    case 19:
                        messageInfos.clear();
                        checkSelected();
                        checkMessageSet();

                        // AlwaysReturnUIDs replaces fetchItems with the default item list plus
                        // UID.
                        String flags1 = alwaysUids ? "(FLAGS INTERNALDATE RFC822.SIZE ENVELOPE BODYSTRUCTURE UID)" : fetchItems;

                        sendCommandWithArgs(useUid ? "UID FETCH" : "FETCH", messageSet, flags1);
                        break;
                    case 20:
                        checkSelected();
                        checkMessageSet();
                        // BODY.PEEK leaves the \Seen flag unset, while RFC822.HEADER is sent when
                        // peek is off.
                        String charset1 = peek ? "BODY.PEEK[HEADER]" : "RFC822.HEADER";

                        if (alwaysUids) {
                            charset1 = "(" + charset1 + " UID)";
                        }

                        sendCommandWithArgs(useUid ? "UID FETCH" : "FETCH", messageSet, charset1);
                        break;
                    case 21:

                        checkSelected();

                        checkMessageSet();

                        // Without a range the text is fetched whole. With a range, the whole
                        // message is fetched from byte rangeStart-1 for rangeEnd-rangeStart+1
                        // bytes, so start 1 and end 100 give BODY.PEEK[]<0.100>. An end of 0 gives
                        // a count of 0.
                        charset1 = rangeStart <= 0 && rangeEnd <= 0 ? peek ? "BODY.PEEK[TEXT]" : "RFC822.TEXT" : "BODY.PEEK[]<" + (rangeStart == 0 ? 0 : rangeStart - 1) + "." + (rangeEnd > 0 ? rangeEnd - rangeStart + 1 : 0) + ">";

                        if (alwaysUids) {
                            charset1 = "(" + charset1 + " UID)";
                        }

                        sendCommandWithArgs(useUid ? "UID FETCH" : "FETCH", messageSet, charset1);
                        break;
                    case 22:

                        checkSelected();

                        // A range whose end precedes its start is refused with the same error as a
                        // missing part id.
                        if (partId.length() == 0 || rangeEnd < rangeStart) {
                            throw new NetException(315, "A valid PartId is required for this Action.");
                        }

                        // Part 2.1 with peek on and no range gives BODY.PEEK[2.1].
                        charset1 = "BODY" + (peek ? ".PEEK" : "") + "[" + partId + "]";

                        charset1 = rangeStart <= 0 && rangeEnd <= 0 ? charset1 : charset1 + "<" + (rangeStart == 0 ? 0 : rangeStart - 1) + "." + (rangeEnd > 0 ? rangeEnd - rangeStart + 1 : 0) + ">";

                        sendCommandWithArgs(useUid ? "UID FETCH" : "FETCH", messageSet, charset1);
                        break;
                    case 23:
                        checkSelected();
                        checkMessageSet();
                        // FLAGS replaces the stored flags, while +FLAGS and -FLAGS in the next two
                        // actions add and remove them.
                        sendCommandWithArgs(useUid ? "UID STORE" : "STORE", messageSet, "FLAGS " + parenthesize(this.messageFlags));
                        break;
                    case 24:
                        checkSelected();
                        checkMessageSet();
                        sendCommandWithArgs(useUid ? "UID STORE" : "STORE", messageSet, "+FLAGS " + parenthesize(messageFlags));
                        break;
                    case 25:
                        checkSelected();
                        checkMessageSet();
                        sendCommandWithArgs(useUid ? "UID STORE" : "STORE", messageSet, "-FLAGS " + parenthesize(messageFlags));
                        break;
                    case 26:
                        checkSelected();
                        checkMessageSet();
                        sendCommandWithArgs(useUid ? "UID COPY" : "COPY", messageSet, encodeMailboxName(mailbox));
                        // The originals are only flagged \Deleted and remain until an expunge.
                        sendCommandWithArgs(useUid ? "UID STORE" : "STORE", messageSet, "+FLAGS (\\Deleted)");
                        break;
                    case 27:
                        checkSelected();
                        checkMessageSet();

                        sendCommandWithArgs(useUid ? "UID STORE" : "STORE", messageSet, "+FLAGS (\\Deleted)");
                        break;
                    case 28:
                        // The raw command text goes after the tag unchanged. Action 28 has no
                        // parser, so its untagged replies are only logged.
                        sendSimpleCommand(command);
                        break;
                    case 31:
                        sendCommand2("GETACL", encodeMailboxName(mailbox));
                        break;
                    case 32:
                        sendCommandWithArgs("DELETEACL", encodeMailboxName(mailbox), aclUser);
                        break;
                    case 33:
                        sendCommandWithArgs("SETACL", encodeMailboxName(mailbox), aclUser + " " + aclRights);
                        break;
                    case 50:
                        checkSelected();

                        if (partId.length() == 0 || rangeEnd < rangeStart) {
                            throw new NetException(315, "A valid PartId is required for this Action.");
                        }

                        charset1 = "BODY[" + partId + ".MIME]";

                        sendCommandWithArgs(useUid ? "UID FETCH" : "FETCH", messageSet, charset1);
                        break;
                    case 51:
                        checkSelected();
                        checkMessageSet();
                        partText = "";

                        // Uses partSpec rather than partId, and plain FETCH even when useUid is
                        // set.
                        charset1 = "BODY[" + partSpec + ".MIME]";
                        sendCommandWithArgs("FETCH", messageSet, charset1);
                        break;
                    case 52:
                        // The input buffer size and the main thread reference are set aside for
                        // IDLE and restored afterwards, even when the command throws.
                        int inBufferSize = getInBufferSize();
                        setInBufferSize(0);
                        Thread thread = mainThread;
                        finishTransfer();
                        try {
                            sendSimpleCommand("IDLE");
                        } finally {
                            setInBufferSize(inBufferSize);
                            mainThread = thread;
                        }
                        break;
                }
            } finally {
                synchronized (lock) {
                    action = 0;
                    finishTransfer();
                    phase = 0;
                    if (lastError != null) {
                        if (lastError.getCode() == 201) {
                            try {
                                changeConnection(false, false);
                            } catch (NetException firewallDisconnectException) {
                            }
                        }
                        notifyActionDone();
                    }
                    switch (actionCode) {
                        case 21:
                        case 22:
                            // Text and part fetches release the file or stream they wrote into.
                            closeStreams();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Quotes the name, then applies the codec's UTF-7 encoding when utf7Names is on. Codec IO
     * failures surface as NetException.
     */
    private String encodeMailboxName(String tag) throws NetException {
        String charset = LiteralTokenizer.quote(tag, true);
        if (utf7Names) {

            try {
                charset = codec.encodeUtf7(charset);
            } catch (IOException ex) {
                throw new NetException(ex);
            }

        }
        return charset;
    }

    /**
     * Reverses the UTF-7 step for names read from LIST, LSUB and ACL replies; other names pass
     * through unchanged.
     */
    private String decodeMailboxName(String tag) throws NetException {
        if (utf7Names) {
            try {
                tag = codec.decodeUtf7(tag);
            } catch (IOException ex) {
                throw new NetException(ex);
            }

        }
        return tag;
    }

    /**
     * Does nothing without sort criteria. Otherwise it sends SORT over messageSet, or over the
     * search criteria when no set is given, or over ALL, in phase 30 so sendTagged replaces
     * messageSet with the sorted ids. Criteria ARRIVAL with messageSet 1:10 send SORT (ARRIVAL)
     * UTF-8 1:10, and the reply * SORT 4 2 7 leaves 4,2,7.
     */
    private void executeSort() throws NetException {
        if (sortCriteria.length() > 0) {
            checkSelected();
            searchResult = "";
            String charset = "";
            String criteria = getSortCriteria();
            if (!criteria.startsWith("(")) {
                charset += "(";
            }
            charset += sortCriteria;
            if (!criteria.endsWith(")")) {
                charset += ")";
            }
            String sortCharset = "UTF-8";
            if (ByteUtil.getCharset().length() > 0) {
                sortCharset = ByteUtil.getCharset();
            }
            String bundle = "ALL";
            if (getMessageSet().length() > 0) {
                bundle = messageSet;
            } else if (searchCriteria.length() > 0) {
                bundle = searchCriteria;
            }
            phase = 30;
            sendCommand2(useUid ? "UID SORT" : "SORT", charset + " " + sortCharset + " " + bundle);
            phase = 0;
        }
    }

    /**
     * With encode true each header passes through ByteUtil.encodeHeader at width 72 for sending;
     * otherwise name and value are joined raw. Each header ends in CRLF.
     */
    String formatHeaders(boolean encode) {
        String hdrs = "";
        for (int i = 0; i < headers.size(); i++) {
            NameValuePair header = (NameValuePair) headers.elementAt(i);
            if (encode) {
                hdrs = hdrs + ByteUtil.encodeHeader(header.getName() + ": ", header.getValue(), 72) + "\r\n";
            } else {
                hdrs = hdrs + header.getName() + ": " + header.getValue() + "\r\n";
            }
        }
        return hdrs;
    }

    /**
     * NIL and empty text become empty. With autoDecode on, encoded words are decoded and the
     * result unfolded.
     */
    private String decodeValue(String value) {
        String obj = nilToEmpty(value);
        if (obj.length() <= 0) {
            obj = "";
        } else if (autoDecode) {
            obj = HeaderSet.unfold(ByteUtil.decodeHeader(obj));
        }
        return obj;
    }

    @Override
    public void fireConnectionStatus(String a, int b, String c, String var) {
        if (listener != null) {
            listener.fireConnectionStatus(a, b, c);
        }
    }

    @Override
    public void onProgress(int a) {
        if (listener != null) {
            listener.fireStartTransfer(a);
        }
    }

    @Override
    public void onEnd(int a) {
        if (listener != null) {
            listener.fireEndTransfer(a);
        }
    }

    /**
     * An empty name continues the last header and is allowed while the count is at most the limit;
     * a named header is added only while below it. With limit 2 and two headers stored, a third
     * named header is dropped, but a continuation still extends the second. The listener sees
     * every header either way.
     */
    public void storeHeader(String a, String b) {
        if (a.length() == 0 && (headerLimit == -1 || headers.size() <= headerLimit)) {
            ((NameValuePair) headers.lastElement()).appendValue(b);
        } else if (headerLimit == -1 || headers.size() < headerLimit) {
            headers.addElement(new NameValuePair(a, b));
        }

        if (listener != null) {
            listener.fireHeader(a, b);
        }
    }

    @Override
    public void onStatus(int direction, String a) {
        noteActivity(0);
        if (listener != null) {
            listener.firePITrail(direction, a);
        }
    }

    public void onMailboxAcl(String a, String b, String c) {
        if (listener != null) {
            listener.fireMailboxACL(a, b, c);
        }
    }

    public void onMailboxList(String a, String b, String c) {
        // With limit -1 every mailbox is kept, 0 keeps none and n keeps the first n. The listener
        // is told about each one regardless.
        if (mailboxLimit == -1 || mailboxLimit > 0 && getMailboxCount() < mailboxLimit) {
            NameValuePairLike mbox = new NameValuePairLike(a, b, c);
            mailboxes.addElement(mbox);
        }
        if (listener != null) {
            listener.fireMailboxList(a, b, c);
        }
    }

    public void onMessageInfo(String a, String b, String c, String d, String e, long f) {
        // Limit rules match onMailboxList, applied to messageInfos.
        if (messageInfoLimit == -1 || messageInfoLimit > 0 && getMessageInfoCount() < messageInfoLimit) {
            MessageInfo info = new MessageInfo(a, b, c, d, e, f);
            messageInfos.addElement(info);
        }
        if (listener != null) {
            listener.fireMessageInfo(a, b, c, d, e, f);
        }
    }

    public void onMessagePart(String a, long b, String c, String d, String e, String f, String g, String h, String i) {
        // Limit rules match onMailboxList, applied to messageParts.
        if (partLimit == -1 || partLimit > 0 && getMessagePartCount() < partLimit) {
            MessagePart part = new MessagePart(a, b, c, d, e, f, g, h, i);
            messageParts.addElement(part);
        }
        if (listener != null) {
            listener.fireMessagePart(a, b, c, d, e, f, g, h, i);
        }
    }

    /**
     * The percent comes from the block's totalSize, which is set from the literal count before the
     * transfer starts.
     */
    public void onTransfer(int a, int b, String c) {
        if (listener != null) {
            listener.fireTransfer(a, b, blocks[a].getPercent(b), c);
        }
    }

    /**
     * Null and the IMAP NIL atom, in any letter case, become an empty string.
     */
    private String nilToEmpty(String value) {
        return value == null || value.equalsIgnoreCase("NIL") ? "" : value;
    }

}
