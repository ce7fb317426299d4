/*
 * Wraps an HTTP client so that each response body, string or file read is loaded into a
 * ContentCache, which then answers name, namespace, prefix, text, XML and children queries for the
 * node chosen through setCacheKey. Every load goes through storeContent, which resets the cache,
 * loads, and throws a NetException carrying the matching text when a non-empty error pattern is
 * found. Named string properties are read when given no value and set otherwise, and unknown names
 * fall through to the base class. Connection and content events are forwarded to the constructor's
 * imp argument only when it is an EventTarget.
 */
package AllaRa;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

public class CachedHttpClient extends HttpClientBase implements HttpEventHandler {

  private ContentCache cache;
  private boolean requireJson = false;
  private String errorPattern;
  private EventTarget eventTarget;

  public CachedHttpClient(Object imp, Object listener) {
    super(imp, listener);
    if (imp instanceof EventTarget) {
      eventTarget = (EventTarget) imp;
    }

    // The cache must exist before resetClient runs, because resetClient ends by calling
    // cache.reset.
    cache = new ContentCache(this, options);
    try {
      // Construction still succeeds if this throws, so the defaults and content type it applies
      // may be only partly in place.
      resetClient();
    } catch (NetException e) {
      // A failed initial reset does not prevent construction.
    }
  }

  @Override
  public void closeConnection(boolean immediate) {
    if (cache != null) {
      // The cache is released before the base class closes the connection.
      cache.release();
    }
    super.closeConnection(immediate);
  }

  /**
   * Indicates whether a JSON response is required.
   *
   * <p>When true, a response whose content type does not contain "json" causes an exception.</p>
   */
  public boolean isRequireJson() {
    return requireJson;
  }

  public void setRequireJson(boolean requireJson) {
    this.requireJson = requireJson;
  }

  @Override
  protected String property(NameValueParam param) throws NetException {
    // Each branch returns the current setting as "true" or "false" when no value is given; after a
    // set, the method falls through and returns "".
    if (param.nameEquals("CacheContent")) {
      if (param.isNoValue()) {
        return cache.isCacheContent()+"";
      }
      cache.setCacheContent(param.getBoolean());
    } else if (param.nameEquals("RequireJSONContentType")) {
      if (param.isNoValue()) {
        return isRequireJson() + "";
      }
      setRequireJson(param.getBoolean());
    } else if (param.nameEquals("ReturnRawString")) {
      if (param.isNoValue()) {
        // ReturnRawString is the inverse of processContent: setting it to true turns content
        // processing off.
        return !cache.isProcessContent()+"";
      }
      cache.setProcessContent(!param.getBoolean());
    } else if (param.nameEquals("AttachedFile")) {
      if (param.isNoValue()) {
        return getLocalFile();
      }
      setLocalFile(param.getValue());
    }
    else {
      return super.property(param);
    }
    return "";
  }

  public void resetClient() throws NetException {
    setTransferredDataLimit(-1L);
    // An empty pattern makes storeContent skip its error check.
    errorPattern = "";
    applyDefaults(defaults);
    super.performAction(4);
    // The content type is set after the defaults are applied, so "text/xml" overrides any default.
    setContentType("text/xml");
    cache.reset();
  }

  public void loadString(String content) throws NetException {
    storeContent(content);
  }

  public void loadFile(String path) throws NetException {
    ByteAccumulator buffer = new ByteAccumulator();
    FileInputStream in = null;
    try {
      try {
        in = new FileInputStream(path);
      }  catch (IOException e) {
        throw new NetException(305, "Can't read file \"" + path + "\".");
      }

      try {
        byte[] bytes = new byte[16384];
        int len;
        // Reads in 16 KB chunks until read returns -1 at end of file.
        while ((len = in.read(bytes, 0, bytes.length)) > 0) {
          buffer.append(bytes, 0, len);
        }
      } catch (IOException e) {
        // Open and read failures both map to code 305 with the same message, and the finally block
        // closes the stream and ignores close errors.
        throw new NetException(305, "Can't read file \"" + path + "\".");
      }
    } finally {
      try { if (in != null) in.close(); } catch (IOException e2) {}
    }

    storeContent(buffer.asString());
  }

  /**
   * Performs the request to the given URL and loads the response.
   */
  @Override
  public void get2(String url) throws NetException {
    setUrl(url);
    performAction(1);
    // The check is case-sensitive and runs before decoding: "application/json; charset=utf-8"
    // passes, "text/html" or "JSON" throws 10232, and the cache keeps its earlier content.
    if (isRequireJson() && getResponseContentType().indexOf("json") < 0) {
      String message = "Server returned unexpected content type \"" + getResponseContentType() + "\".";
      throw new NetException(10232, message);
    }
    String content = textCodec.decode(getTransferredData());
    storeContent(content);
  }

  /**
   * @param key The key looked up in the loaded content.
   * @return true if the loaded content contains the key.
   */
  public boolean isCached(String key) {
    return cache.contains(key);
  }

  // Loads the content; if the error pattern is present, its text is thrown as an error.
  private void storeContent(String content) throws NetException {
    // Resetting first keeps nothing from an earlier load.
    cache.reset();
    cache.load(content);
    if (errorPattern.length() > 0 && cache.contains(errorPattern)) {
      // On a match the selection moves to the pattern, so after the exception getText and the
      // other getters refer to that node; the error code is 0.
      cache.select(errorPattern);
      throw new NetException(0, cache.getText());
    }
  }

  public boolean isCacheUsed() {
    return cache.isCacheUsed();
  }

  public void setCacheUsed(boolean value) {
    cache.setCacheUsed(value);
  }

  public Vector getChildren() {
    return cache.getChildren();
  }

  public String getName() {
    return cache.getName();
  }

  public String getNamespace() {
    return cache.getNamespace();
  }

  public String getPrefix() {
    return cache.getPrefix();
  }

  public void setCacheKey(String value) throws NetException {
    // Despite the setter name, this selects a node rather than storing a value; the getters below
    // then read the selected node.
    cache.select(value);
  }

  public String getXml() {
    return cache.getXml();
  }

  public String getText() {
    return cache.getText();
  }

  /**
   * Gets the pattern for error detection.
   *
   * @return The error pattern.
   */
  public String getErrorPattern() {
    return errorPattern;
  }

  /**
   * Sets the pattern for error detection.
   *
   * @param value The error pattern.
   */
  public void setErrorPattern(String value) {
    errorPattern = value;
  }

  @Override
  public void fireConnected(int statusCode, String description) {
    if (eventTarget != null)
      eventTarget.fireConnected(statusCode, description);
  }

  @Override
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description, String con_char) {
    // The con_char argument is dropped; only the other three values are forwarded.
    if (eventTarget != null)
      eventTarget.fireConnectionStatus(connectionEvent, statusCode, description);
  }

  @Override
  public void fireDisconnected(int statusCode, String description) {
    if (eventTarget != null)
      eventTarget.fireDisconnected(statusCode, description);
  }

  @Override
  public void fireError(int errorCode, String description) {
    if (eventTarget != null)
      eventTarget.fireError(errorCode, description);
  }

  @Override
  public void fireHeader(String name, String value) {
    // Header and cookie events reach the listener only when no nested request runs.
    if (eventTarget != null && nestedRequest == null)
      eventTarget.fireHeader(name, value);
  }

  @Override
  public void fireRedirect(String url, boolean[] cancel) {
    // The cancel array is passed by reference, so any element the listener sets is seen by the
    // caller.
    if (eventTarget != null)
      eventTarget.fireRedirect(url, cancel);
  }

  @Override
  public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    if (eventTarget != null && nestedRequest == null)
      eventTarget.fireSetCookie(name, value, expires, domain, path, secure);
  }

  @Override
  public void fireStatus(String connectionEvent, int statusCode, String description) {
    if (eventTarget != null)
      eventTarget.fireStatus(connectionEvent, statusCode, description);
  }

  @Override
  public void fireCharacters(byte[] chars) {
    if (eventTarget != null)
      eventTarget.fireCharacters(chars);
  }

  @Override
  public void fireEndElement(String name) {
    if (eventTarget != null)
      eventTarget.fireEndElement(name);
  }

  @Override
  public void fireIgnorableWhitespace(String chars) {
    if (eventTarget != null)
      eventTarget.fireIgnorableWhitespace(chars);
  }

  @Override
  public void fireStartElement(String name) {
    if (eventTarget != null)
      eventTarget.fireStartElement(name);
  }
}
