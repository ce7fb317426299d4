/*
 * Sends mail over SMTP, packing the message text and any attachments into MIME parts before
 * handing off to the inherited send. Part 0 of the encoder always holds the text; a send rebuilds
 * the part list with the attachments after it. runAction claims the action under lock, builds the
 * message, calls performAction(3), then on success or failure clears busy, deletes any temporary
 * file and returns to idle. Status, progress and error events go to the owner only when it
 * implements SmtpListener.
 */
package AllaRa;

import java.io.File;
import java.util.Vector;

public class MimeMessageSender extends SmtpClient
{
  /** Current action; 0 when idle. */
  private int currentAction;
  private MimePart  mimeEncoder;
  private String mimeBody;

  /**
   * Set once the message is built; while set, setBody, buildMessage and addAttachment(String)
   * throw error 166.
   */
  private boolean busy;

  /**
   * Created only when a build has attachments and temporary files are enabled; deleted and nulled
   * after each send.
   */
  private File tempFile = null;

  private Vector      attachments;
  private int         textEncoding;
  private boolean     overrideFilename;
  private SmtpListener          smtpListener;

  public MimeMessageSender(Object owner, Object context) {
    super(owner, context);

    currentAction = 0;
    mimeEncoder = null;
    mimeBody = "";

    busy = false;

    tempFile = null;

    attachments = new Vector();

    textEncoding = 1;

    overrideFilename = false;

    if (owner instanceof SmtpListener) {
      smtpListener = (SmtpListener)owner;
    }

    // Part 0 is the text part that setBody and getMessageText use; failure to add it is ignored.
    mimeEncoder = new MimePart(null, context);
    mimeEncoder.config("MaxParts=1000");
    try {
      mimeEncoder.getParts().add(new MessagePart());
    }
    catch (NetException e) {
    }

  }

  @Override
  public void closeConnection(boolean b) {
    if (mimeEncoder != null)
      mimeEncoder.release();
    super.closeConnection(b);
  }

  @Override
  protected String property(NameValueParam nvp) throws NetException {
    if (nvp.nameEquals("MessageTextEncoding")) {
      if (nvp.isNoValue())
	return "" + this.textEncoding;
      else
        this.textEncoding = nvp.getInt();
    }
    else if (nvp.nameEquals("OverrideFilename")) {
      if (nvp.isNoValue())
	return "" + isOverrideFilename();
      else
        setOverrideFilename(nvp.getBoolean());
    }
    else
      return super.property(nvp);
    return "";
  }

  public void addAttachment(String s) throws NetException {
    if (busy)
      throw new NetException(166, "Busy performing current action.");

    // Wraps the path in an Attachment with empty name, data and type.
    addAttachment(new Attachment(s, "", (byte[])null, ""));
  }

  @Override
  public void send() throws NetException {
    runAction(1);
  }

  @Override
  public void interrupt() throws NetException {
    // Aborts directly, without taking the lock or changing currentAction.
    runAction(0);
  }

  @Override
  public boolean isIdle() {
    return currentAction == 0;
  }

  @Override
  protected void resetMessage() {
    if (attachments != null) {
      attachments.clear();
    }
    super.resetMessage();
  }

  protected boolean isTempFileEnabled() {
    return true;
  }

  /** Builds the MIME message unless it has already been built. */
  protected void ensureMessageBuilt() throws NetException {
    if (!busy) {
      buildMessage(isTempFileEnabled());
    }
  }

  private void buildMessage(boolean writeFile) throws NetException {
    if (busy) {
      throw new NetException(166, "Busy performing current action.");
    }
    // Drops parts left from an earlier build, keeping the text part; with two attachments the list
    // goes from 3 to 1 and back to 3.
    mimeEncoder.getParts().setSize(1);

    Vector parts = mimeEncoder.getParts();
    for (int i = 0; i < getAttachmentCount(); i++) {
      Attachment file = (Attachment)attachments.get(i);

      // Shows the attachment under its file name instead of any display name set before.
      if (overrideFilename) {
        file.setDisplayName(file.getFileName());
      }

      parts.add(file);
    }

    if (getAttachmentCount() > 0) {
      // The MIME output goes to the temporary file and setLocalFile points the send at it, so the
      // body holds only the preamble.
      if (writeFile) {
        tempFile = FileUtil.createTempFile("");
        mimeEncoder.setOutputFile( StringUtil.normalizePath(tempFile.getAbsolutePath()) );
        mimeEncoder.build();
  
        mimeBody = mimeEncoder.toMimeString();
        super.setBody("\r\nThis is a message encoded in MIME format.\r\n\r\n");

        setLocalFile(tempFile.getAbsolutePath());
      }
      else {
        mimeEncoder.build();

        mimeBody = mimeEncoder.toMimeString();
        // Without a file, the encoded parts are decoded with the message charset and inlined after
        // the preamble.
        super.setBody("\r\nThis is a message encoded in MIME format.\r\n\r\n" + StringUtil.decodeBytes(mimeEncoder.getPartsFor(), textCodec.getCharset()));
        }
      }
      else {
        // No attachments: the plain text is sent as the body, no MIME text is added to the
        // headers, and any local file is cleared.
        mimeBody = "";
        super.setBody(getMessageText());
        super.setLocalFile("");
      }
      // Blocks further changes until runAction clears it after sending.
      busy = true;
    }

  private void runAction(int c) throws NetException {
    if (c == 0) {
      abort();
      return;
    }
    else if (c != 1)
      return;

    // Checking currentAction and setting it inside the lock lets only one send run at a time.
    synchronized (lock) {
      // Only one send can run at a time; a second gets error 166.
      if (currentAction != 0) {
        throw new NetException(166, "Busy performing current action.");
      }
      resetSslState();
      currentAction = c;
    }

    try {
      ensureMessageBuilt();
      super.performAction(3);
    }
    catch (Throwable g) {
      busy = false;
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
      }

      throw g;
    }

    busy = false;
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
    }

    return;
  }

  /** Appends the text produced by the MIME encoder to the inherited value. */
  @Override
  public String getOtherHeaders() {
    // mimeBody is empty unless the last build had attachments.
    return super.getOtherHeaders() + mimeBody;
  }

  public Vector getAttachments() {
    return attachments;
  }

  public int getAttachmentCount() {
    return attachments.size();
  }

  public boolean isOverrideFilename() {
    return overrideFilename;
  }

  public void setOverrideFilename(boolean b) {
    overrideFilename = b;
  }

  public void addAttachment(Attachment _attachment) {
    attachments.add(_attachment);
  }

  @Override
  public String getMessageText() {
    String s = "";

    try {
      s = StringUtil.decodeBytes(mimeEncoder.getContent(0), textCodec.getCharset());
    }
    catch (NetException e) {
    }

    return s;
  }

  @Override
  public void setBody(String s) throws NetException {
    if (busy) {
      throw new NetException(166, "Busy performing current action.");
    }

    // ISO-2022-JP always gets its charset and transfer encoding 0; other charsets use textEncoding
    // and add a charset parameter only when it is non-empty.
    if ("ISO-2022-JP".equalsIgnoreCase(textCodec.getCharset())) {
      mimeEncoder.setTransferEncoding(0, 0);
      mimeEncoder.setParameter(0, "charset=\"" + textCodec.getCharset() + "\"");
    }
    else {
      if (textCodec.getCharset().length() > 0) {
        mimeEncoder.setParameter(0, "charset=\"" + textCodec.getCharset() + "\"");
        }
      mimeEncoder.setTransferEncoding(0, textEncoding);
    }

    mimeEncoder.setMimeType(0, "text/plain");

    // A null body is stored as an empty byte array.
    mimeEncoder.setContent(0, s == null ? emptyBytes : textCodec.encode(s));
   }

  @Override
  public void fireConnectionStatus(String s, int i, String s1, String s2) {
    // The fourth argument is not passed to the listener.
    if (smtpListener != null) {
      smtpListener.fireConnectionStatus(s, i, s1);
    }
  }

  @Override
  public void onStatus(int i, String s) {
    if (smtpListener != null) {
      smtpListener.firePITrail(i, s);
    }
  }

  @Override
  public void onProgress(int i) {
    if (smtpListener != null) {
      smtpListener.fireStartTransfer(i);
    }
  }

  @Override
  public void onBlock(int i, long n, byte[] s) {
    if (smtpListener != null) {
      // Passes on the share of channel i's transfer that n bytes make, not the array given as s.
      smtpListener.fireTransfer(i, n, this.blocks[i].getPercent(n));
    }
  }

  @Override
  public void onEnd(int i) {
    if (smtpListener != null) {
      smtpListener.fireEndTransfer(i);
    }
  }

  @Override
  public void fireError(int i, String s) {
    if (smtpListener != null) {
      smtpListener.fireError(i, s);
    }
  }
}
