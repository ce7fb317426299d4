/*
 * Implements an SMTP client on top of ConnectionBase, where each public operation is turned into a
 * numbered action and run by performAction. performAction allows one action at a time through
 * currentAction under lock. It connects on demand through ensureConnected, which reads the
 * greeting, negotiates TLS, sends EHLO or HELO and authenticates. When the action ends it
 * disconnects again unless the connection was already open. Sending builds the header block and
 * then writes MAIL, RCPT and DATA either to the server or, while queueFile has set queueOutput,
 * into a file that sendQueuedFiles later replays. Errors that should not stop an action are kept
 * in pendingError and thrown when the action ends, and events are forwarded to an optional
 * SmtpListener.
 */
package AllaRa;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

public class SmtpClient extends ConnectionBase  {



    protected final static byte[] readyReply = StringUtil.toAsciiBytes("220");
    protected final static byte[] okReply = StringUtil.toAsciiBytes("250");
    protected final static byte[] startTlsCommand = StringUtil.toAsciiBytes("STARTTLS\r\n");

    /**
     * Holds the code of the action performAction is running, or 0 when idle; sendCommandTo checks
     * it for 5 to route expansion replies to notifyExpand.
     */
    private int        currentAction        = 0;
    private int        maxHeaderLength      = 72;
    private boolean    useEhlo              = true;

    /**
     * Decide, per recipient type, whether a refused RCPT TO aborts sending. To and Cc refusals
     * abort by default, while a Bcc refusal is only recorded and the message is still sent.
     */
    private boolean    stopOnToErrors       = true;
    private boolean    stopOnCcErrors       = true;
    private boolean    stopOnBccErrors      = false;
    private String     from                 = "";

    private String     replyTo              = "";
    private String     subject              = "";
    private String     otherHeaders         = "";
    private String     body                 = "";
    private String     hello                = "";
    private String     extraCommand         = "";
    private String     userName             = "";
    private String     password             = "";
    private String     returnPath           = "";
    /**
     * While non-null, sendCommandTo and the send-text calls write to this file instead of the
     * server and no replies are read; only queueFile sets it, through openOutputStream.
     */
    private OutputStream queueOutput         = null;
    private boolean    keepQueue            = false;
    private byte[]        messageBytes         = emptyBytes;

    private String     returnReceiptTo      = "";
    private String     dispositionNotificationTo = "";
    private int        priority             = 0;
    private int        importance           = 0;
    private int        sensitivity          = 0;
    private SmtpListener listener            = null;

    /**
     * The value "*" asks buildHeaders to generate a Date header, an empty string omits the header,
     * and any other text is used as written.
     */
    private String     dateHeader           = "*";
    private String     generatedDate        = "";
    private String     messageId            = "*";
    private String     generatedMessageId   = "";
    private boolean    allowEmptyTo         = false;
    private Vector recipients;
    private Vector     messageHeaders;
    private  String     headers;
    private boolean    foldHeaders        = true;


    /**
     * The listener is taken from the callback only when it implements SmtpListener; otherwise all
     * events are dropped. NetException from the buffer and port setters is swallowed, so
     * construction never fails on them.
     */
    public SmtpClient(Object callback, Object config) {
        super(callback, config);
        recipients = new Vector();
        messageHeaders = new Vector();
        headers = "";
        if (callback instanceof SmtpListener)
            listener = (SmtpListener)callback;
        setPayload(crlf);
        try {
            setInBufferSize(4 * 1024);
            setOutBufferSize(256 * 1024);
            setRemotePort(25);
        }
        catch (NetException ex) {
        }
        // resetMessage leaves messageBytes null, so the first getMessageBytes call converts the
        // empty body.
        resetMessage();
        this.position = 25;
    }

    /**
     * The value 6 is refused with error 702; every other value goes to the inherited setter.
     */
    @Override
    public void setTimeout(int value) throws NetException {
        if (value == 6)
            throw new NetException(702, "This functionality is not available in the Java edition.");
        super.setTimeout(value);
    }

    /**
     * Handles the name-value settings this class adds. A name given with no value returns the
     * current setting as text, while a name with a value stores it and returns an empty string.
     * Unknown names go to the base class, and OtherHeaders and ReturnPath take the raw value.
     */
    @Override
    protected String property(NameValueParam nvp) throws NetException {
        if (nvp.nameEquals("KeepQueue")) {
            if (nvp.isNoValue())
                return "" + keepQueue;
            keepQueue = nvp.getBoolean();
        }
        else if (nvp.nameEquals("MaxHeaderLength")) {
            if (nvp.isNoValue())
                return "" + getMaxHeaderLength();
            setMaxHeaderLength(nvp.getInt());
        }
        else if (nvp.nameEquals("AllowEmptyTo")) {
            if (nvp.isNoValue())
                return "" + isAllowEmptyTo();
            setAllowEmptyTo(nvp.getBoolean());
        }
        else if (nvp.nameEquals("Hello")) {
            if (nvp.isNoValue())
                return "" + getHello();
            setHello(nvp.getValue());
        }
        else if (nvp.nameEquals("StopOnBccErrors")) {
            if (nvp.isNoValue())
                return "" + stopOnBccErrors;
            stopOnBccErrors = nvp.getBoolean();
        }
        else if (nvp.nameEquals("StopOnToErrors")) {
            if (nvp.isNoValue())
                return "" + stopOnToErrors;
            stopOnToErrors = nvp.getBoolean();
        }
        else if (nvp.nameEquals("StopOnCcErrors")) {
            if (nvp.isNoValue())
                return "" + stopOnCcErrors;
            stopOnCcErrors = nvp.getBoolean();
        }
        else if (nvp.nameEquals("OtherHeaders")) {
            if (nvp.isNoValue())
                return this.getOtherHeaders();
            setOtherHeaders(nvp.getRawValue());
        }
        else if (nvp.nameEquals("ReturnPath")) {
            if (nvp.isNoValue())
                return getReturnPath();
            setReturnPath(nvp.getRawValue());
        }
        else if (nvp.nameEquals("FoldHeaders")) {
            if (nvp.isNoValue())
                return "" + foldHeaders;
            foldHeaders = nvp.getBoolean();
        }
        else
            return super.property(nvp);
        return "";
    }

    public void connect() throws NetException {
        performAction(1);
    }

    @Override
    public void disconnect() throws NetException {
        performAction(2);
    }

    /**
     * Replaces every To, Cc and Bcc recipient with the single address to expand. The server's
     * reply lines reach notifyExpand because currentAction is 5 while EXPN runs.
     */
    public void expandAddress(String address) throws NetException {
        recipients.clear();
        recipients.add(new Recipient("", address, "", 0));
        performAction(5);
    }

    /**
     * Sends every file that QueuedFileFilter accepts over one connection, which is opened before
     * the first file and closed in the finally block. It calls ensureConnected itself instead of
     * going through performAction. The first file that throws ends the loop, so later files keep
     * their names and stay for the next run.
     */
    public void sendQueuedFiles(String queuePath) throws NetException {
        String absPath;
        File dir = new File(queuePath);
        absPath = dir.getAbsolutePath();

        if (!dir.exists()) {
            String s =  "Could not find QueueDir \"" + absPath + "\".";
            throw new NetException(202, s);
        }

        String[] files = dir.list(new QueuedFileFilter());
        // With no matching files the method returns without connecting.
        if (files.length == 0)
            return;

        try {
            ensureConnected();

            for (int index = 0; index < files.length; index++) {
                String fileName = files[index];
                sendQueuedFile(absPath, fileName);
            }
        }
        finally {
            forceDisconnect();
            finishTransfer();
        }
    }

    /**
     * Replays one queued file: it sends the stored envelope lines as commands and then copies the
     * rest of the file unchanged as message data. The file is renamed to .sending while in use, to
     * .failed when sending does not finish, and is finally deleted or, when keepQueue is set,
     * renamed to .sent.
     */
    private void sendQueuedFile(String queuePath, String fileName) throws NetException {
        // Clears pendingError and the TLS state left by the previous file.
        resetSslState();

        if (!queuePath.endsWith(File.separator))
            queuePath += File.separator;
        queuePath = queuePath + fileName;

        // Strips the extension, so "q/msg.queued" gives "q/msg" as the base for the .sending,
        // .failed and .sent names.
        int extension = queuePath.lastIndexOf(".");
        String rawName = queuePath.substring(0, extension);
        File file = null;
        RandomAccessFile randomAccess = null;
        boolean sent = false;
        try {
            file = new File(queuePath);
            // The file is renamed first, so the later state renames act on .sending; if this
            // fails, nothing is sent and the finally block tries to rename the original file to
            // .failed.
            if (!file.renameTo(new File(rawName + ".sending"))) {
                throw new NetException(306, "Could not create file \"" + rawName + ".sending\".");
            }
            file = new File(rawName + ".sending");
            randomAccess = new RandomAccessFile(file.getAbsolutePath(), "r");
            // Clears any transaction left open on the shared connection by the previous file.
            sendCommand("RSET");

            // replay the envelope commands stored ahead of the message data
            String s;
            do {
                s = randomAccess.readLine();

                // Each line up to and including "DATA" is sent as a command and its reply is
                // checked; a 354 reply to DATA returns through the '3' case of sendCommandTo. An
                // empty line also ends the envelope.
                if (s.length() > 0)
                    sendCommand(s);
                else
                    break;
            } while (!s.equals("DATA"));
            // An out buffer size of 0 falls back to a 64 KB read buffer.
            int bufferSize = getOutBufferSize() == 0? 65536 : getOutBufferSize();
            byte[] array = new byte[bufferSize];

            onProgress(0);

            while (true) {
                int bytesRead = randomAccess.read(array, 0, array.length);
                if (bytesRead <= 0)
                    break;
                writeRaw(array, 0, bytesRead, 2);
            } 
            onEnd(0);
            // The copied bytes already end with the "." line, so this null command only collects
            // the server's final reply to the data.
            sendCommand(null);
            sent = true;
        }
        catch (IOException ex) {
            throw new NetException(305, "Could not read file.");
        }
        finally {
            // Only a failed send closes the reader here and marks the file .failed; on success the
            // reader is closed after the finally block, before the delete or .sent rename.
            if (!sent) {
                if (randomAccess != null) {
                    try {
                        randomAccess.close();
                    }
                    catch (IOException ex) {
                    }
                }

                if (!file.renameTo(new File(rawName + ".failed")))
                    throw new NetException(306, "Could not create file \"" + rawName + ".failed\".");
            }
        }
        if (randomAccess != null) {
            try {
                randomAccess.close();
            }
            catch (IOException ex) {
            }
        }

        // By default a delivered file is deleted; with KeepQueue it stays as .sent.
        if (!keepQueue) {
            if (!file.delete())
                throw new NetException(304, "Could not delete file \"" + rawName + ".sending\".");
            return;
        }
        if (!file.renameTo(new File(rawName + ".sent")))
            throw new NetException(306, "Could not create file \"" + rawName + ".sent\".");
    }

    /**
     * Writes the current message into a file instead of sending it. openOutputStream sets
     * queueOutput, and send then runs the normal MAIL path without connecting. The result is the
     * path the queued file ends up under.
     */
    public String queueFile(String fileName) throws NetException {
        File file = FileUtil.fileFor(fileName);
        String absPath = file.getAbsolutePath();
        try {
            // The path must contain a '.', because the rename step below cuts at the last one.
            openOutputStream(absPath);
            send();
        }
        finally {
            closeQueueOutput();
        }
        // For "out/mail.tmp" the first target is "out/mail.queued", then "out/mail_0.queued" and
        // so on.
        String rawName = absPath.substring(0, absPath.lastIndexOf("."));
        int attempt = 0;
        // Tries "name.queued", then "name_0.queued", "name_1.queued" and so on, up to 10000
        // attempts. If every rename fails, the file keeps its written name and that path is
        // returned.
        while (!file.renameTo(new File(rawName + ".queued")) && attempt < 10000) {
            rawName = absPath.substring(0, absPath.lastIndexOf(".")) + "_" + attempt;
            ++attempt;
        }
        return file.exists() ? file.getAbsolutePath() : rawName + ".queued";
    }

    public void reset() throws NetException {
        performAction(4);
    }

    public void send() throws NetException {
        performAction(3);
    }

    public void sendMail() throws NetException {
        performAction(7);
    }

    public void sendSamlMail() throws NetException {
        performAction(9);
    }

    public void sendSomlMail() throws NetException {
        performAction(8);
    }

    public void verifyAddress(String address) throws NetException {
        recipients.clear();
        recipients.add(new Recipient("", address, "", 0));

        performAction(6);
    }

    /**
     * A non-null stream clears localFile, so the stream becomes the source of the message content
     * that sendMessageData reads after the body bytes.
     */
    public void setMessageStream(InputStream stream) throws NetException {
        setInputStream(stream);
        if (inputStream != null)
            localFile = "";
    }

    void sendCommand(String cmd) throws NetException {
        sendCommandTo(cmd, null);
    }

    /**
     * Without a stream it sends cmd and loops over replies until a final one: 1xx waits for the
     * next line, a 2xx line with '-' after the code waits for the next line of a multi-line reply,
     * and 2xx or 3xx returns. Anything else, including an empty reply, throws 161. With a stream
     * it writes cmd and CRLF and returns without reading a reply; that is how queued files get
     * their envelope lines.
     */
    void sendCommandTo(String cmd, OutputStream stream) throws NetException {
        // A null cmd is used where only a reply is expected (the greeting, the end of queued
        // data), so no outgoing status event is raised.
        if (cmd != null)
            onStatus(0, cmd);
        if (stream == null) {
            sendCommand(cmd, "\r\n");

            while (true) {
                boolean isError = false;
                onStatus(1, response);
                int len = response.length();
                if (len > 0) {
                    switch (response.charAt(0)) {
                        case '1': {
                            // preliminary reply: keep reading
                            break;
                        }
                        case '2': {
                            // During EXPN, "250-a@x" passes "a@x" to notifyExpand and keeps
                            // reading, and "250 b@x" passes "b@x" and returns.
                            if (len > 3) {
                                if (currentAction == 5)
                                    notifyExpand(response.substring(4));
                                // multi-line reply continues
                                if (response.charAt(3) == '-')
                                    break;
                            }
                            return;
                        }
                        // A 3xx reply is final here; "DATA" relies on this to return on its
                        // go-ahead reply.
                        case '3': {
                            return;
                        }
                        default:
                            isError = true;
                    }
                }
                else
                    isError = true;
                if (isError) {
                    throw new NetException(161, "SMTP protocol error. " + response + ".");
                }
                waitForResponse();
            }
        }
        else {
            try {
                stream.write(StringUtil.toBytes(cmd + "\r\n"));
                return;
            }
            catch (IOException ex) {
                throw new NetException(304, ex.getMessage());
            }
        }
    }

    private String extractAddress(String address) {
        int open = address.indexOf('<');
        int end = address.indexOf('>');
        if (end == -1)
            end = address.length();
        int length = end - open - 1;
        if (length > 256)
            end = open + 1 + 256;
        return address.substring(open + 1, end);
    }

    private Vector parseHeaders(String text) {
        Vector result = new Vector();
        HeaderSet.parseInto(result, text);
        return result;
    }

    /**
     * Rebuilds the header list without generating a new Date or Message-Id, reusing values made by
     * the last send.
     */
    public Vector getMessageHeaders() {
        buildHeaders(false);
        return messageHeaders;
    }

    public String getHeaders() {
        buildHeaders(false);
        return headers;
    }

    /**
     * When fold is true the value goes through ByteUtil.encodeHeader; otherwise name and value are
     * joined and passed to ByteUtil.foldHeader. With FoldHeaders off, the line length is
     * Integer.MAX_VALUE instead of maxHeaderLength.
     */
    private String formatHeader(String name, String value, boolean fold) {
        int lineLength;
        if (foldHeaders)
            lineLength = maxHeaderLength;
        else
            lineLength = Integer.MAX_VALUE;
        if (fold)
            return ByteUtil.encodeHeader(name, value, lineLength);
        return ByteUtil.foldHeader(name + value, lineLength);
    }

    /**
     * doBuild true, used when sending, generates a fresh Date and Message-Id for the "*" settings.
     * false, used by the getters, reuses the last generated values or leaves those headers out
     * when none exist yet. The result is stored in both headers and messageHeaders.
     */
    public void buildHeaders(boolean doBuild) {
        // OtherHeaders starting with CRLF replace the whole block: the text after the CRLF is used
        // as the complete headers and none are generated.
        if (getOtherHeaders().startsWith("\r\n")) {
            headers = getOtherHeaders().substring(2);
            messageHeaders = parseHeaders(headers);
        }
        else {
            String tempTo;
            StringBuffer buffer = new StringBuffer();

            tempTo = getTo();
            if (tempTo.length() > 0)
                buffer.append(formatHeader("To: ", tempTo, true) + "\r\n");

            if (from.length() > 0)
                buffer.append(formatHeader("From: ", from, true) + "\r\n");

            // A default Content-Type is added only if OtherHeaders has none at the start of a
            // line. For "X-A: 1\r\nContent-Type: text/html\r\n", the match at 8 follows the CRLF
            // at 6 (6 + 2 = 8), so none is added; a match only inside a line still gets one.
            if (ByteUtil.getCharset().length() > 0) {
                String varLower = getOtherHeaders().toLowerCase();
                int contentTypeLocation = varLower.indexOf("content-type:");
                if (contentTypeLocation == -1 || contentTypeLocation > 0 && getOtherHeaders().lastIndexOf("\r\n", contentTypeLocation) + 2 != contentTypeLocation) {
                    tempTo = "text/plain; charset=" + ByteUtil.getCharset();
                    buffer.append(formatHeader("Content-Type: ", tempTo, false) + "\r\n");
                }
            }

            if (subject.length() > 0)
                buffer.append(formatHeader("Subject: ", subject, true) + "\r\n");

            if (replyTo.length() > 0)
                buffer.append(formatHeader("Reply-To: ", replyTo, true) + "\r\n");

            tempTo = "";
            // Example: after a send with Date "*", getHeaders shows the date that send generated;
            // before any send, the Date header is left out.
            if (dateHeader.equals("*")) {
                if (doBuild)
                    generatedDate = DateUtil2.currentDateString();
                if (generatedDate.length() > 0)
                    tempTo = generatedDate;
            }
            else
                tempTo = dateHeader;
            if (tempTo.length() > 0)
                buffer.append(formatHeader("Date: ", tempTo, false) + "\r\n");

            String idValue = "";
            // The same "*" scheme as Date, with the ID built from a host identifier and the
            // current From.
            if (messageId.equals("*")) {
                if (doBuild) {
                    String hostId = IdGenerator.hostIdentifier(this);
                    generatedMessageId = "<" + IdGenerator.generate(hostId, from) + ">";
                }
                if (generatedMessageId.length() > 0)
                    idValue = generatedMessageId;
            }
            else
                idValue = messageId;
            if (idValue.length() > 0)
                buffer.append(formatHeader("Message-Id: ", idValue, false) + "\r\n");

            tempTo = getCc();
            if (tempTo.length() > 0)
                buffer.append(formatHeader("Cc: ", tempTo, true) + "\r\n");

            if (returnReceiptTo.length() > 0)
                buffer.append("Return-Receipt-To: " + returnReceiptTo + "\r\n");

            if (dispositionNotificationTo.length() > 0)
                buffer.append("Disposition-Notification-To: " + dispositionNotificationTo + "\r\n");

            // Values other than 1 to 3 add no header; importance and sensitivity follow the same
            // rule.
            switch (priority) {
                case 1: {
                    buffer.append("Priority: Normal\r\n");
                    break;
                }
                case 2: {
                    buffer.append("Priority: Urgent\r\n");
                    break;
                }
                case 3: {
                    buffer.append("Priority: Non-Urgent\r\n");
                    break;
                }
                default:
                    break;
            }
            switch (importance) {
                case 1: {
                    buffer.append("Importance: High\r\n");
                    break;
                }
                case 2: {
                    buffer.append("Importance: Normal\r\n");
                    break;
                }
                case 3: {
                    buffer.append("Importance: Low\r\n");
                    break;
                }
                default:
                    break;
            }
            switch (sensitivity) {
                case 1: {
                    buffer.append("Sensitivity: Personal\r\n");
                    break;
                }
                case 2: {
                    buffer.append("Sensitivity: Private\r\n");
                    break;
                }
                case 3: {
                    buffer.append("Sensitivity: Company-Confidential\r\n");
                    break;
                }
                default:
                    break;
            }
            if (getOtherHeaders().length() > 0)
                buffer.append(getOtherHeaders());
            headers = buffer.toString();
            messageHeaders = parseHeaders(headers);
        }
    }

    /**
     * Sends one message using verb for the FROM command. It requires a From and at least one To
     * recipient (type 0, as set by setTo) unless AllowEmptyTo is set. The order is: envelope,
     * DATA, header block, blank line, body bytes, stream content, and then the "." terminator.
     */
    private void sendMessageData(String verb) throws NetException {
        if (from.length() == 0)
            throw new NetException(164, "Please specify a sender (From).");
        boolean hasTo = false;
        int index = 0;
        while (index < recipients.size()) {
            if (getRecipient(index).getType() == 0) {
                hasTo = true;
                break;
            }
            ++index;
        }
        if (hasTo || allowEmptyTo) {
            // RSET is sent only on a live connection; queued files get theirs when they are
            // replayed.
            if (queueOutput == null)
                sendCommand("RSET");
            // The envelope sender uses ReturnPath when it is set, and only the part inside angle
            // brackets is kept.
            String tempTo = returnPath.length() > 0? returnPath : from;
            tempTo = verb + " FROM: <" + extractAddress(tempTo) + ">";
            sendCommandTo(tempTo, queueOutput);
            index = 0;
            while (index < recipients.size()) {
                Recipient tempRecip = getRecipient(index);
                // Recipients with an empty address are skipped without a command.
                if (tempRecip.getAddress().length() != 0) {
                    try {
                        tempTo = tempRecip.getName().length() > 0? " " + tempRecip.getName() : "";
                        tempTo = "RCPT TO: <" + tempRecip.getAddress() + ">" + tempTo;
                        sendCommandTo(tempTo, queueOutput);
                    }
                    catch (NetException ex) {
                        // A refusal is thrown when the stop flag for that recipient's type is set,
                        // and always for types other than 0, 1 and 2. Otherwise it is recorded and
                        // the loop goes on; performAction throws it after the message has been
                        // sent.
                        if (tempRecip.getType() != 0 || stopOnToErrors) {
                            if (tempRecip.getType() != 1 || stopOnCcErrors) {
                                if (tempRecip.getType() != 2 || stopOnBccErrors)
                                    throw ex;
                            }
                        }
                        // Only the latest recorded error survives, so with two refused Bcc
                        // addresses the second one is reported.
                        recordError(ex);
                    }
                }
                ++index;
            }
            sendCommandTo("DATA", queueOutput);
            sendTextTo(getHeaders() + "\r\n", queueOutput);
            byte[] tempByte = getMessageBytes();
            long streamBytes = getAvailableBytes();
            // Progress totals cover the body bytes plus the stream, so a 1000-byte body with 4000
            // stream bytes sets 5000; with both empty, no progress events are raised.
            long totalBytes = (long)tempByte.length + streamBytes;
            if (totalBytes != 0L) {
                blocks[0].totalSize = totalBytes;
                totalRead = 0L;
                onProgress(0);
                sendDataTo(EncoderUtil.encode(new ByteBuilder().assign(tempByte)).toByteArray(), 2, queueOutput);
                if (streamBytes != 0L)
                    readSourceTo(localFile, 2, 1, false, queueOutput);
                onEnd(0);
            }
            // The CRLF ends the last data line so that "." stands on its own line; its reply is
            // the final acceptance of the message.
            sendTextTo("\r\n", queueOutput);
            sendCommandTo(".", queueOutput);
            return;
        }
        throw new NetException(165, "Please specify a recepient (To).");
    }

    /**
     * Generates fresh Date and Message-Id values first, then maps action 3, 7, 8 or 9 to MAIL,
     * SEND, SOML or SAML.
     */
    private void sendMessage(int action) throws NetException {
        buildHeaders(true);
        switch (action) {
            case 9: {
                sendMessageData("SAML");
                break;
            }
            case 8: {
                sendMessageData("SOML");
                break;
            }
            case 7: {
                sendMessageData("SEND");
                break;
            }
            case 3: {
                sendMessageData("MAIL");
                break;
            }
        }
    }

    private void sendExpnCommand() throws NetException {
        sendCommand(ByteUtil.encodeHeader("EXPN ", getTo(), maxHeaderLength));
    }

    /**
     * The recipient list is replaced by one entry whose address is the whole VRFY reply text, so
     * callers read the result through the recipients.
     */
    private void sendVrfyCommand() throws NetException {
        sendCommand(ByteUtil.encodeHeader("VRFY ", getTo(), maxHeaderLength));
        recipients.clear();
        recipients.add(new Recipient("", response, "", 0));
    }

    /**
     * Clears every message field; messageId and dateHeader go back to "*" so the next send
     * generates them. Connection, authentication and flag settings are left as they are.
     */
    protected void resetMessage() {
        subject = "";
        from = "";
        messageId = "*";
        generatedMessageId = "";
        dateHeader = "*";
        generatedDate = "";
        recipients.clear();
        replyTo = "";
        body = "";
        messageBytes = null;
        otherHeaders = "";
        localFile = "";
        importance = 0;
        sensitivity = 0;
        priority = 0;
        dispositionNotificationTo = "";
        returnReceiptTo = "";
        returnPath = "";
    }

    /**
     * Fixes realSslMode at 3; ensureConnected picks the TLS path itself from getSslMode.
     */
    @Override
    void applySslMode() {
        realSslMode = 3;
    }

    /**
     * Does nothing when already connected. Otherwise it opens the socket and runs the TLS choice,
     * greeting, EHLO or HELO, and authentication. Any NetException on the way forces a disconnect
     * before it is rethrown, so a half-open session is never left behind.
     */
    private void ensureConnected() throws NetException {
        boolean tlsStarted = false;
        boolean useHelo = false;
        if (!isConnected()) {
            String localName = hello;
            if (hello.length() == 0)
                localName = NetUtil.localHostName();
            onStatus(2, "Connecting to mail server.");
            connect(true);
            try {
                switch (getSslMode()) {
                    // Mode 0 on a port other than 25 starts TLS right away; on port 25 it falls
                    // through to the STARTTLS exchange of mode 2.
                    case 0:
                        if (getRemotePort() != 25) {
                            startSslWithDefault();
                            break;
                        }
                        // on the standard port, fall through to STARTTLS
                    case 2: {
                        sendCommand(null);
                        sendCommand("HELO " + localName);
                        sendCommand("STARTTLS");
                        startSslWithDefault();
                        tlsStarted = true;
                        break;
                    }
                    case 1: {
                        startSslWithDefault();
                        break;
                    }
                    default:
                        break;
                }

                if (!tlsStarted) {
                    sendCommand(null);
                }
                // A rejected EHLO falls back to HELO on the same connection.
                if (useEhlo) {
                    try {
                        sendCommand("EHLO " + localName);
                    }
                    catch (NetException ehloError) {
                        useHelo = true;
                    }
                }
                else
                    useHelo = true;
                if (useHelo) {
                    sendCommand("HELO " + localName);
                }
                HexUtil encoder = new HexUtil(null, lock);
                String srcUserPass;
                encoder.mode = 1;
                // The timeout value selects the authentication exchange: 1 is CRAM-MD5, 0 is
                // LOGIN, 2 is NTLM and 6 is GSSAPI. Other values send no AUTH command.
                switch (timeout) {
                    case 1: {
                        sendCommand("AUTH CRAM-MD5");
                        // The challenge is the reply text after the first space, following the 3xx
                        // code.
                        srcUserPass = response.substring(response.indexOf(" ") + 1);
                        byte[] digest = computeAuthHash(StringUtil.toBytes(srcUserPass), userName, password);
                        sendCommand(StringUtil.toText(digest));
                        break;
                    }
                    case 0: {
                        // LOGIN is sent only when both user name and password are non-empty;
                        // otherwise the session continues unauthenticated.
                        if (userName.length() > 0 && password.length() > 0) {
                            sendCommand("AUTH LOGIN");
                            encoder.feed(StringUtil.toBytes(userName));
                            encoder.process(2);
                            byte[] secret = encoder.getOutput();
                            sendCommand(StringUtil.toText(secret));
                            encoder.feed(StringUtil.toBytes(password));
                            encoder.process(2);
                            secret = encoder.getOutput();
                            sendCommand(StringUtil.toText(secret));
                        }
                        break;
                    }
                    case 2: {
                        sendCommand("AUTH NTLM " + createNtlmMessage("NTLM", userName, password, getRemoteHost(), ""));
                        sendCommand(createNtlmMessage("NTLM", userName, password, getRemoteHost(), response.substring(response.indexOf(" "))));
                        break;
                    }
                    case 6: {
                        String spn = getKerberosSpn();
                        // Without a configured SPN, "SMTP/" plus the remote host is used.
                        if (spn == null || spn.length() == 0) {
                            spn = "SMTP/" + getRemoteHost();
                        }
                        sendCommand("AUTH GSSAPI " + createNtlmMessage("Kerberos", userName, password, spn, ""));
                        sendCommand(buildNtlmNegotiate(StringUtil.substringFrom(response, response.indexOf(" ") + 1), userName));
                        break;
                    }
                }
            }
            catch (NetException ex) {
                // The disconnect comes before the rethrow, so the next call starts from a closed
                // connection.
                forceDisconnect();
                throw ex;
            }
        }
    }

    /**
     * Best effort: a failed QUIT or close is ignored, and nothing happens when not connected.
     */
    private void forceDisconnect() {
        if (isConnected()) {
            try {
                onStatus(2, "Forcing disconnection from SMTP server.");
                sendCommand("QUIT");
            }
            catch (Exception ignored) {
            }
            try {
                closeConnection(false);
            }
            catch (Exception ignored) {
            }
        }
    }

    /**
     * Also drops any error kept from an earlier action, so it cannot surface in the next one.
     */
    @Override
    void resetSslState() {
        super.resetSslState();
        pendingError = null;
    }

    public boolean isIdle() {
        return currentAction == 0;
    }

    /**
     * Runs one action at a time; a second call while busy throws 166. A connection opened only for
     * this action is closed when it ends, a recorded pendingError is thrown, and the busy flag is
     * always cleared.
     */
    protected void performAction(int action) throws NetException {
        boolean wasConnected = false;
        // Action 0 interrupts the running action and skips the busy check, since it must work
        // while another action holds currentAction.
        if (action == 0) {
            interrupt();
            return;
        }
        synchronized (lock) {
            if (currentAction != 0)
                throw new NetException(166, "Busy performing current action.");
            resetSslState();
            currentAction = action;
        }
        // The connect action counts as connected so its session stays open. verifyAddress on a
        // closed connection, for example, connects, sends VRFY and then QUITs in the finally
        // block.
        wasConnected = isConnected() || action == 1;
        try
        {
            switch (action) {
                case 5: { // expand
                    ensureConnected();
                    sendExpnCommand();
                    break;
                }
                case 7:
                case 9:
                case 8:
                case 3: { // send variants
                    if (queueOutput == null)
                        ensureConnected();
                    sendMessage(action);
                    break;
                }
                case 2: { // disconnect
                    forceDisconnect();
                    break;
                }
                case 4: { // reset
                    resetMessage();
                    break;
                }
                case 6: { // verify
                    ensureConnected();
                    sendVrfyCommand();
                    break;
                }
                case 10: { // raw command
                    ensureConnected();
                    if (extraCommand.length() > 0)
                        sendCommand(extraCommand);
                    break;
                }
                case 1: { // connect
                    ensureConnected();
                    break;
                }
                default:
                    break;
            }
        }
        finally {
            // The pending error is read before forceDisconnect, so errors recorded during that
            // disconnect are not the ones thrown here. A pending error thrown from this finally
            // replaces any exception the action itself raised.
            NetException pending = pendingError;
            if (!wasConnected)
                forceDisconnect();
            synchronized (lock) {
                if (pending != null) {
                    try {
                        // Error code 201 also closes the connection before the error is thrown.
                        if (pending.getCode() == 201)
                            closeConnection(false);
                        throw pending;
                    }
                    finally {
                        // Clears the busy flag even while the pending error propagates.
                        currentAction = 0;
                    }
                }
                currentAction = 0;
            }
            finishTransfer();
        }
    }

    /**
     * Fails with 202 for an index outside the list; a null slot is first filled with an empty
     * Recipient.
     */
    public Recipient getRecipient(int index) throws NetException {
        ensureRecipient(index);
        return (Recipient)recipients.elementAt(index);
    }

    void ensureRecipient(int index) throws NetException {
        if (index < 0 || index >= recipients.size()) {
            throw new NetException(202, "Invalid MessageRecipientIndex");
        }
        if (recipients.elementAt(index) == null) {
            recipients.setElementAt(new Recipient(), index);
        }
    }

    public Vector getRecipients() {
        return recipients;
    }

    public void setUserName(String userName) {
        this.userName = userName == null? "" : userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setPassword(String password) {
        this.password = password == null? "" : password;
    }

    public String getPassword() {
        return this.password;
    }

    public String getHostName() {
        return getRemoteHost();
    }

    public void setHost(String host) throws NetException {
        try {
            setRemoteHost(host);
        }
        catch (NetException ex) {
            throw ex;
        }
    }

    public int getPort() {
        return getRemotePort();
    }

    public void setPort(int port) throws NetException {
        setRemotePort(port);
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from == null? "" : from;
    }

    /**
     * The address list is stored in the shared recipients vector as type 0; Cc uses 1 and Bcc uses
     * 2, matching the stop flags in sendMessageData.
     */
    public void setTo(String to) {
        AddressUtil.setAddress(recipients, to == null? "" : to, 0);
    }

    public String getTo() {
        return AddressUtil.getAddress(recipients, 0);
    }

    public void setCc(String cc) {
        AddressUtil.setAddress(recipients, cc == null? "" : cc, 1);
    }

    public String getCc() {
        return AddressUtil.getAddress(recipients, 1);
    }

    public void setBcc(String bcc) {
        AddressUtil.setAddress(recipients, bcc == null? "" : bcc, 2);
    }

    public String getBcc() {
        return AddressUtil.getAddress(recipients, 2);
    }

    public String getReturnPath() {
        return returnPath;
    }

    public void setReturnPath(String returnPath) {
        this.returnPath = StringUtil.sanitize(returnPath);
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo == null? "" : replyTo;
    }

    /**
     * Returns the generated date while the setting is "*" and a date exists; otherwise it returns
     * the setting itself, which may be "*".
     */
    public String getDate() {
        return dateHeader.equals("*") && generatedDate.length() > 0? generatedDate : dateHeader;
    }

    public void setDate(String date) {
        dateHeader = date;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject == null? "" : subject;
    }

    public String getOtherHeaders() {
        return otherHeaders;
    }

    public final void setOtherHeaders(String headers) {
        applyOtherHeaders(headers);
    }

    protected void applyOtherHeaders(String headers) {
        otherHeaders = ensureHeaderEnd(headers);
    }

    /**
     * Converts the body lazily and caches the result until setBody clears it; a failed conversion
     * yields the empty array.
     */
    public byte[] getMessageBytes() {
        if (messageBytes == null) {
            try {
                this.messageBytes = ByteUtil.toBytes(body);
            }
            catch (NetException ex) {
                messageBytes = emptyBytes;
            }
        }
        return messageBytes;
    }

    public void setMessageBytes(byte[] bytes) {
        messageBytes = bytes;
    }

    public String getMessageText() {
        return StringUtil.toText(getMessageBytes());
    }

    /**
     * Dropping messageBytes makes the next getMessageBytes rebuild the bytes from this body.
     */
    public void setBody(String body) throws NetException {
        this.body = body == null? "" : body;
        messageBytes = null;
    }

    public String getHello() {
        return hello;
    }

    public void setHello(String hello) {
        this.hello = hello == null? "" : hello;
    }

    public boolean isAllowEmptyTo() {
        return allowEmptyTo;
    }

    public void setAllowEmptyTo(boolean allow) {
        allowEmptyTo = allow;
    }

    public int getMaxHeaderLength() {
        return maxHeaderLength;
    }

    /**
     * Negative lengths are stored as 0.
     */
    public void setMaxHeaderLength(int maxLength) {
        maxHeaderLength = maxLength > 0? maxLength : 0;
    }

    /**
     * Sends one command through performAction, connecting first if needed; an empty or null
     * command only connects.
     */
    public void sendRawCommand(String command) throws NetException {
        extraCommand = command == null? "" : command;
        performAction(10);
    }

    public boolean isUseEhlo() {
        return useEhlo;
    }

    public void setUseEhlo(boolean use) {
        useEhlo = use;
    }

    /**
     * Any earlier queue stream is closed first; an open failure becomes error 303.
     */
    private void openOutputStream(String path) throws NetException {
        synchronized (lock) {
            try {
                closeQueueOutput();
                queueOutput = new BufferedOutputStream(new FileOutputStream(path));
            }
            catch (IOException ex) {
                throw new NetException(303, ex.getMessage());
            }
        }
    }

    /**
     * queueOutput is set to null even when close fails, so later sends go to the server again.
     */
    private void closeQueueOutput() {
        synchronized (lock) {
            if (queueOutput != null) {
                try {
                    queueOutput.close();
                }
                catch (IOException ex) {
                }
                finally {
                    queueOutput = null;
                }
            }
        }
    }

    public void setPriority(int newPriority) {
        priority = newPriority;
    }

    public int getPriority() {
        return priority;
    }

    public void setSensitivity(int newSensitivity) {
        sensitivity = newSensitivity;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public String getReturnReceiptTo() {
        return returnReceiptTo;
    }

    public void setReturnReceiptTo(String to) throws NetException {
        returnReceiptTo = StringUtil.sanitize(to);
    }

    public int getImportance() {
        return importance;
    }

    public void setImportance(int newImportance) throws NetException {
        importance = newImportance;
    }

    public String getMessageId() {
        return messageId.equals("*") && generatedMessageId.length() > 0? generatedMessageId : messageId;
    }

    /**
     * Any ID other than null, empty or "*" loses its leading '<' and trailing '>' characters. The
     * rest is combined with the current From by IdGenerator and wrapped in angle brackets;
     * "<<abc>>" passes "abc". Null is stored as an empty string, which leaves out the Message-Id
     * header.
     */
    public void setMessageId(String id) throws NetException {
        if (id != null && id.length() > 0 && !id.equals("*")) {
            int start = 0;
            int end = id.length();
            while (start < id.length() && id.charAt(start) == '<') {
                ++start;
            }
            while (end > start && id.charAt(end - 1) == '>') {
                --end;
            }
            id = "<" + IdGenerator.generate(id.substring(start, end), from) + ">";
        }
        messageId = id == null? "" : id;
    }

    public String getDispositionNotificationTo() {
        return dispositionNotificationTo;
    }

    public void setDispositionNotificationTo(String dispositionNotificationTo) throws NetException {
        this.dispositionNotificationTo = StringUtil.sanitize(dispositionNotificationTo);
    }


    /**
     * The parameters argument is not passed to the listener.
     */
    @Override
    public void fireConnectionStatus(String connectionEvent, int statusCode, String description, String parameters) {
        if (listener != null)
            listener.fireConnectionStatus(connectionEvent, statusCode, description);
    }

    /**
     * A non-zero status is not thrown here; it is recorded as error 162 and thrown by
     * performAction when the action ends.
     */
    @Override
    public void fireConnected(int statusCode, String description) {
        if (statusCode == 0)
            onStatus(2, "Connected.");
        else
            recordError(new NetException(162, "Error communicating with server."));
    }

    @Override
    public void fireDisconnected(int statusCode, String description) {
        if (statusCode == 0)
            onStatus(2, "Disconnected.");
        else
            recordError(new NetException(162, "Error communicating with server."));
    }


    @Override
    public void onProgress(int direction) {
        if (listener != null)
            listener.fireStartTransfer(direction);
    }

    /**
     * The percentage is computed from the totalSize set for that direction, such as the message
     * size set in sendMessageData.
     */
    @Override
    public void onBlock(int direction, long currentBytes, byte[] msg) {
        if (listener != null)
            listener.fireTransfer(direction, currentBytes, blocks[direction].getPercent(currentBytes) );
    }

    @Override
    public void onEnd(int direction) {
        if (listener != null)
            listener.fireEndTransfer(direction);
    }

    @Override
    public void fireError(int errorCode, String description) {
        if (listener != null)
            listener.fireError(errorCode, description);
    }

    @Override
    public void onStatus(int direction, String msg) {
        if (listener != null)
            listener.firePITrail(direction, msg);
    }

    /**
     * Receives the text after the reply code of each 2xx EXPN reply line.
     */
    public void notifyExpand(String address) {
        if (listener != null)
            listener.fireExpand(address);
    }

    // An error that does not end the action (a refused recipient, a failed connection event);
    // performAction throws it once the action is over.
    private NetException pendingError = null;

    /**
     * Overwrites any earlier pending error; performAction or resetSslState clears it.
     */
    void recordError(NetException ex) {
        pendingError = ex;
    }
}
