/*
 * Runs HTTP and HTTPS requests on top of ConnectionBase. The public verbs store a URL through
 * applyUrl and parseUrl, then performAction and executeAction loop over one request at a time:
 * they compute Authorization values, send through startRequest, and use the last error to decide
 * whether to follow a redirect or answer an authentication challenge. On the socket path,
 * buildRequestHeader writes the request and writeStream sends the body. readResponse then drives
 * fireDataIn, whose responseState and bodyMode fields step through the status line, the headers
 * and a length-delimited or chunked body, with optional gzip or deflate decoding. With the
 * platform client option, sendPlatformRequest sends the same request through HttpURLConnection
 * instead. handleResponseHeader fills shared state (response headers, cookies, digest or NTLM
 * challenge fields) that the next pass of executeAction reads, and the activity field stops a
 * second action from starting while one runs.
 */
package AllaRa;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Extends ConnectionBase: socket data arrives in fireDataIn, and event hooks are forwarded to a
 * ClientEventListener2 when the event target is one.
 */
public class HttpConnection
  extends ConnectionBase
{
  /**
   * Action in progress, 0 when idle. executeAction maps 1 to GET, 2 POST, 3 HEAD, 4 reset, 5 PUT
   * and 6 DELETE. checkStatus switches it to 1 after a 303, or after a 302 with GetOn302Redirect.
   */
  private int activity = 0;
  /**
   * Response parsing stage: 0 waits for a status line, 1 reads header lines, 2 reads the body and
   * 3 marks the response complete. readResponse loops on it and fireDataIn advances it.
   */
  protected int responseState = 0;
  // 0 = unknown, 1 = Content-Length, 2 = chunked (size line), 3 = inside chunk, 4 = chunk trailer
  private int bodyMode = 0;
  /**
   * Where body bytes go: 1 into responseBody in memory, 2 to the download stream or file through
   * writeChunk. After a write failure it becomes 0, so later blocks are read but dropped.
   */
  protected int readMode = 0;
  /**
   * Bytes still expected for the current Content-Length body or the current chunk. fireDataIn
   * counts it down and uses it to size the next read.
   */
  private long remainingLength = 0L;
  /**
   * Raw body bytes received in the current transfer, counted at compressed size when a
   * Content-Encoding is decoded. resetTransfer sets it back to zero, and the transfer limit is
   * checked against it.
   */
  private long bytesTransferred = 0L;
  private boolean keepAlive = false;
  /**
   * Set while an authentication handshake needs the same connection. parseChallenge sets it on any
   * challenge, and setAuthScheme keeps it on for schemes 4 and 5. While it is set, no "Connection:
   * close" is sent.
   */
  private boolean keepConnectionForAuth = false;
  private boolean allowCompression = true;
  private boolean useChunkedEncoding = false;
  private String url = "";
  private String scheme = "";
  private String host = "";
  private String path = "";
  private HexUtil urlEncoder = null;
  private boolean encodeUrl = false;
  private boolean encodeQueryString = true;
  private boolean encodeRedirect = false;
  private boolean getOn302 = false;
  /**
   * 0 ignores Location headers, 1 follows any redirect, and 2 follows only to a URL with the same
   * scheme (see handleRedirect).
   */
  private int followRedirects = 0;
  /**
   * Non-empty while the current response is a redirect that will be followed. The headers of that
   * response are then not recorded, and its body is counted but not kept.
   */
  private String redirectLocation = "";
  private String username = "";
  private String password = "";
  private String authorization = "";
  private String accept = "";
  private String acceptEncoding = "gzip, deflate";
  private String from = "";
  private String ifModifiedSince = "";
  private String referer = "";
  private String pragma = "";
  private String extraHeaders = "";
  private String statusLine = "";
  private String httpVersion = "1.1";
  private String userAgent = "Sample HTTP/S Component - www.vendor.example";
  private boolean usePlatformClient = false;
  private boolean aborted = false;
  private int authAttempts = 0;
  private String wwwAuthenticate = "";
  private String proxyAuthenticate = "";
  /**
   * First token of the last NTLM or Negotiate challenge. For scheme 4 it is written as the scheme
   * word of the Authorization value.
   */
  private String challengeScheme = "NTLM";
  /**
   * Token that followed the scheme word in the last NTLM or Negotiate challenge, empty when the
   * challenge carried none. It feeds the next handshake message and decides whether canSendBody
   * lets the body go.
   */
  private String authToken = "";
  private boolean authenticateAfterHeader = true;
  private boolean postDataAfterNegotiate = true;
  private boolean dontClearCookies = false;
  private String digestRealm = "";
  private String digestQop = "";
  private String digestNonce = "";
  private String digestOpaque = "";
  private String digestAlgorithm = "";
  /**
   * Client nonce for digest. A leading '*' stops parseChallenge from replacing it and is stripped
   * before the value is sent.
   */
  private String cnonce = "";
  /**
   * Digest nonce count, raised once for each Authorization value built and reset to zero whenever
   * a new cnonce is made.
   */
  private int nonceCount = 0;
  private int port = 80;
  private int defaultPort = 80;
  protected String defaultScheme = "http";
  private byte[] postData = EMPTY_BYTES;
  private String range = "";
  private String contentType = "";
  private String responseContentType = "";
  private String pendingUrl = "";
  private String httpMethod = "";
  private String requestMethod = "";
  /**
   * Maximum number of body bytes stored in memory; 0 means no limit.
   */
  private long transferLimit = 0L;
  /**
   * Exact bytes of the last request header block sent on the socket path, returned by the
   * SentHeaders property.
   */
  protected byte[] sentHeaders = null;
  /**
   * When not null, every raw block reported to fireRawData is appended here. setTrackRequest
   * creates or drops it.
   */
  protected ByteBuilder trackedRequest = null;
  private Vector cookies = new Vector();
  /**
   * Raw Cookie header value used once in place of the cookie list; buildRequestHeader clears it
   * after use.
   */
  private String httpCookies = "";
  /**
   * Raw header and trailer lines of the last response, each followed by CRLF.
   */
  private ByteBuilder statusHeaderBuffer = new ByteBuilder();
  private ByteBuilder responseBody = new ByteBuilder();
  protected ProxySettings proxy = new ProxySettings();
  private ClientEventListener2 listener = null;
  /**
   * Cap on stored cookies; -1 means no cap. maxHeaders below works the same way for response
   * headers.
   */
  private int maxCookies = -1;
  private int maxHeaders = -1;
  protected Vector headers = new Vector();
  /**
   * Decoder state for a compressed body. handleResponseHeader creates it on a Content-Encoding
   * header and resetDecoder clears it. gzipHeaderRead records that the gzip member header in the
   * first block has been skipped.
   */
  private GzipDecoder decoder = null;
  private int decodingType = -1;
  private ByteArrayOutputStream decodedOutput = null;
  private byte[] decodeBuffer = EMPTY_BYTES;
  private boolean gzipHeaderRead = false;
  private boolean absoluteUri = false;
  /**
   * Number of redirects executeAction follows before giving up with error 310.
   */
  private int maxRedirectAttempts = 20;
  /**
   * Buffer size for chunked uploads, and so the largest chunk sent. A value of 0 or less falls
   * back to 8192-byte reads.
   */
  private int chunkSize = 16384;
  protected String httpScheme = "HTTP";
  protected String httpsScheme = "HTTPS";
  /**
   * When false, applyUrl refuses a redirect to the current URL (compared without case) and drops
   * the connection.
   */
  private boolean allowIdenticalRedirect = false;
  
  /**
   * The listener is kept only when the event target implements ClientEventListener2; otherwise the
   * events handled here go nowhere. Reading starts disabled so that no data reaches fireDataIn
   * before readResponse asks for the status line. Both buffers are 262144 bytes (256 KiB).
   */
  public HttpConnection(Object eventTarget, Object owner)
  {
    super(eventTarget, owner);
    if ((eventTarget instanceof ClientEventListener2)) {
      this.listener = ((ClientEventListener2)eventTarget);
    }
    this.urlEncoder = new HexUtil(null, owner);
    // The encoder is shared by encodeUrlPart, which changes its '/' and '=' settings on every
    // call; '&' is marked once here.
    this.urlEncoder.setMode(3);
    this.urlEncoder.setCharEncoded('&', true);
    setReadEnabled(false);
    setRemotePort(80);
    resetFields();
    setInBufferSize(262144);
    setOutBufferSize(262144);
    // The end of a response without a length is the server closing the connection.
    setKeepOpen(false);
  }
  
  /**
   * Releases the URL encoder before the base class closes the connection.
   */
  @Override
  public void closeConnection(boolean paramBoolean)
  {
    if (this.urlEncoder != null) {
      this.urlEncoder.dispose();
    }
    super.closeConnection(paramBoolean);
  }
  
  /**
   * Turning keep-alive off drops an open connection at once, so the next request opens a new one.
   */
  @Override
  public void setTCPKeepAlive(boolean value)
  {
    this.keepAlive = value;
    if (!value) {
      if (isConnected()) {
        disconnect();
      }
    }
  }
  
  @Override
  public boolean getTCPKeepAlive()
  {
    return this.keepAlive;
  }
  
  public void setRange(String value)
  {
    this.range = (value == null ? "" : value);
  }
  
  public String getRange()
  {
    return this.range;
  }
  
  public void setAuthenticateAfterHeader(boolean value)
  {
    this.authenticateAfterHeader = value;
  }
  
  /**
   * Each verb stores the URL first, which closes the connection if the scheme, host or port
   * changed, and then runs the action. performAction throws the last error if the request failed.
   */
  public void delete(String url)
    throws NetException
  {
    setUrl(url);
    performAction(6);
  }
  
  public void get(String url)
    throws NetException
  {
    setUrl(url);
    performAction(1);
  }
  
  public void head(String url)
    throws NetException
  {
    setUrl(url);
    performAction(3);
  }
  
  /**
   * Marks the transfer as aborted before the base class closes.
   */
  @Override
  public void close()
    throws NetException
  {
    this.aborted = true;
    super.close();
  }
  
  public void post(String url)
    throws NetException
  {
    setUrl(url);
    performAction(2);
  }
  
  public void put(String url)
    throws NetException
  {
    setUrl(url);
    performAction(5);
  }
  
  /**
   * Action 4 leaves executeAction before any network traffic and calls resetRequestState, which
   * clears the URL, credentials, cookies and request headers.
   */
  public void reset()
    throws NetException
  {
    performAction(4);
  }
  
  /**
   * Linear search using Cookie.equals; returns -1 when no stored cookie matches.
   */
  public int indexOfCookie(Cookie paramCookie)
    throws NetException
  {
    for (int i1 = 0; i1 < this.cookies.size(); i1++) {
      if (paramCookie.equals(this.cookies.elementAt(i1))) {
        return i1;
      }
    }
    return -1;
  }
  
  // Keeps only the cookies set by the user.
  public void clearCookies()
  {
    // Does nothing when DontClearCookiesOnUrlChange is set; setHost, setPort and applyUrl call
    // this when the server changes. A new vector replaces the old one, so a vector returned
    // earlier by getCookies still holds the dropped cookies.
    if ((!this.dontClearCookies) && (this.cookies.size() != 0))
    {
      Vector localVector = new Vector();
      for (int i1 = 0; i1 < this.cookies.size(); i1++)
      {
        Cookie localCookie = (Cookie)this.cookies.get(i1);
        if (localCookie.isUserDefined()) {
          localVector.addElement(localCookie);
        }
      }
      this.cookies = localVector;
    }
  }
  
  /**
   * An equal cookie is replaced in place, keeping its position; a new one is appended. Unlike
   * addCookie, this ignores MaxHTTPCookies and fires no SetCookie event.
   */
  public void setCookie(String paramString1, String paramString2)
    throws NetException
  {
    Cookie localCookie = new Cookie(paramString1, paramString2, "", "", "", false, true);
    int i1 = indexOfCookie(localCookie);
    if (i1 == -1) {
      this.cookies.addElement(localCookie);
    } else {
      this.cookies.setElementAt(localCookie, i1);
    }
  }
  
  /**
   * A non-null stream clears the attached file name; passing null leaves the file name as it was.
   */
  public void setUploadStream(InputStream value)
    throws NetException
  {
    setInputStream(value);
    if (value != null) {
      this.localFile = "";
    }
  }
  
  /**
   * A non-null stream clears the download file name, so the body is written to the stream.
   */
  public void setDownloadStream(OutputStream value)
    throws NetException
  {
    setOutputStream2(value);
    if (value != null) {
      this.remoteFile = "";
    }
  }
  
  /**
   * Checks the URL and chooses the endpoint and TLS mode before connecting. It runs only when no
   * connection is open, so a kept connection keeps its endpoint. It throws 152 when there is no
   * host, and 153 for a scheme other than the configured HTTP and HTTPS names or for HTTPS without
   * SSL support.
   */
  private void prepareConnection()
    throws NetException
  {
    if (this.host.length() == 0) {
      throw new NetException(152, "No server specified in URL.");
    }
    if (!this.scheme.equalsIgnoreCase(this.httpScheme))
    {
      if (!this.scheme.equalsIgnoreCase(this.httpsScheme)) {
        throw new NetException(153, "Specified URLScheme (" + this.scheme + ") is invalid.");
      }
      if (!sslEnabled) {
        throw new NetException(153, "Specified URLScheme (" + this.scheme + ") is invalid: this edition does not support SSL URLs.");
      }
    }
    // The proxy server becomes the socket endpoint unless its connection type for this scheme is
    // 3. In that case the socket goes to the real host and the proxy settings are handed to the
    // firewall below.
    if ((this.proxy.getServer().length() > 0) && (this.proxy.getConnectionType(this.scheme.equalsIgnoreCase(this.httpsScheme)) != 3))
    {
      setRemoteHost(this.proxy.getServer());
      setRemotePort(this.proxy.getPort());
    }
    else
    {
      setRemoteHost(this.host);
      setRemotePort(this.port);
    }
    // SSL mode 3 is set for plain http and 1 for https. A proxy connection type of 1 or 2 then
    // overrides it for the link to the proxy.
    if (this.scheme.equalsIgnoreCase(this.httpScheme)) {
      setSslMode(3);
    } else if ((sslEnabled) && (this.scheme.equalsIgnoreCase(this.httpsScheme))) {
      setSslMode(1);
    } else {
      throw new NetException(153, "Specified URLScheme is invalid.");
    }
    if (this.proxy.getServer().length() > 0) {
      switch (this.proxy.getConnectionType(this.scheme.equalsIgnoreCase(this.httpsScheme)))
      {
      case 1: 
        setSslMode(1);
        break;
      case 2: 
        setSslMode(3);
        break;
      case 3: 
        // Proxy auth schemes 0 and 3 give firewall type 1, 4 gives 4 and 5 gives 5; any other
        // scheme leaves the firewall type unchanged.
        switch (this.proxy.getAuthScheme())
        {
        case 0: 
        case 3: 
          this.firewall.setType(1);
          break;
        case 4: 
          this.firewall.setType(4);
          break;
        case 5: 
          this.firewall.setType(5);
          break;
        default: 
          break;
        }
        this.firewall.setHost(this.proxy.getServer());
        this.firewall.setPort(this.proxy.getPort());
        this.firewall.setUser(this.proxy.getUser());
        this.firewall.setPassword(this.proxy.getPassword());
        break;
      default: 
        break;
      }
    }
  }
  
  public String requestHeader(String paramString)
    throws NetException
  {
    return buildRequestHeader(paramString, true);
  }
  
  /**
   * Builds the header block as text; when paramBoolean is false the request line is left out. It
   * also records the method used for digest hashing, so it must run before computeDigestResponse
   * needs it. The port is left out of the target and the Host header only when it is the default
   * for the SSL mode that prepareConnection set: port 443 over TLS gives "Host: example.com",
   * while port 8443 gives "Host: example.com:8443".
   */
  public String buildRequestHeader(String paramString, boolean paramBoolean)
    throws NetException
  {
    this.requestMethod = paramString;
    int i1 = this.port == 80 ? 1 : 0;
    if (getSslMode() != 3) {
      i1 = this.port == 443 ? 1 : 0;
    }
    StringBuffer localStringBuffer = new StringBuffer();
    if (paramBoolean)
    {
      localStringBuffer.append(paramString + " ");
      // Through a proxy, the request line carries the scheme, host and port before the path.
      if (this.proxy.getServer().length() > 0)
      {
        localStringBuffer.append(this.scheme + "://" + this.host);
        if (i1 == 0) {
          localStringBuffer.append(":" + this.port);
        }
      }
      // With AbsoluteURI the whole stored URL is the target, and no Host header is added.
      if (this.absoluteUri) {
        localStringBuffer.append(this.url);
      } else {
        localStringBuffer.append(this.path);
      }
      localStringBuffer.append(" HTTP/" + this.httpVersion + "\r\n");
    }
    // When the extra headers begin with a Host field, the caller's value is used instead. Only the
    // first five characters of the extra headers are compared.
    String str1 = this.extraHeaders.length() > 4 ? this.extraHeaders.substring(0, 5) : "";
    if ((!str1.equalsIgnoreCase("host:")) && (!this.absoluteUri))
    {
      localStringBuffer.append("Host: " + this.host);
      if (i1 == 0) {
        localStringBuffer.append(":" + this.port);
      }
      localStringBuffer.append("\r\n");
    }
    if (this.authorization.length() > 0) {
      localStringBuffer.append("Authorization: " + this.authorization + "\r\n");
    }
    if (this.proxy.getAuthorization().length() > 0) {
      localStringBuffer.append("Proxy-Authorization: " + this.proxy.getAuthorization() + "\r\n");
    }
    if (this.accept.length() > 0) {
      localStringBuffer.append("Accept: " + this.accept + "\r\n");
    }
    if ((this.allowCompression) && (this.acceptEncoding.length() > 0)) {
      localStringBuffer.append("Accept-Encoding: " + this.acceptEncoding + "\r\n");
    }
    if (this.from.length() > 0) {
      localStringBuffer.append("From: " + this.from + "\r\n");
    }
    if (this.userAgent.length() > 0) {
      localStringBuffer.append("User-Agent: " + this.userAgent + "\r\n");
    }
    if (this.ifModifiedSince.length() > 0) {
      localStringBuffer.append("If-Modified-Since: " + this.ifModifiedSince + "\r\n");
    }
    if (this.referer.length() > 0) {
      localStringBuffer.append("Referer: " + this.referer + "\r\n");
    }
    if (this.pragma.length() > 0) {
      localStringBuffer.append("Pragma: " + this.pragma + "\r\n");
    }
    if (this.httpVersion.equals("1.1"))
    {
      if (this.range.length() > 0) {
        localStringBuffer.append("Range: bytes=" + this.range + "\r\n");
      }
      // Only HTTP/1.1 requests get Range and "Connection: close". The latter is left out while
      // keep-alive is on, while an auth handshake needs the connection, or when a proxy is used.
      if ((!this.keepAlive) && (!this.keepConnectionForAuth) && (this.proxy.getServer().length() == 0)) {
        localStringBuffer.append("Connection: close\r\n");
      }
    }
    // HttpCookies takes the place of the cookie list for this one request and is then cleared.
    // Otherwise the stored cookies are joined with "; ".
    if (this.httpCookies.length() > 0)
    {
      localStringBuffer.append("Cookie: ").append(this.httpCookies).append("\r\n");
      this.httpCookies = "";
    }
    else if (this.cookies.size() > 0)
    {
      localStringBuffer.append("Cookie: ").append(getCookie(0).toString());
      for (int i2 = 1; i2 < this.cookies.size(); i2++) {
        localStringBuffer.append("; ").append(getCookie(i2).toString());
      }
      localStringBuffer.append("\r\n");
    }
    addExtraHeaders(localStringBuffer);
    // Body headers are written for any action other than GET, HEAD and DELETE that has post data,
    // an upload stream or an attached file, and always for POST and PUT. While canSendBody holds
    // the body back, the request carries "Content-Length: 0". Otherwise the length is the post
    // data plus the available upload bytes, unless chunked encoding is on: 20 bytes of post data
    // and a 1000-byte file give 1020.
    if ((this.activity != 1) && (this.activity != 3) && (this.activity != 6) && (((this.postData != null) && (this.postData.length > 0)) || (this.inputStream != null) || ((this.localFile != null) && (this.localFile.length() > 0)) || (this.activity == 2) || (this.activity == 5))) {
      if (!canSendBody()) {
        localStringBuffer.append("Content-Length: 0\r\n");
      } else {
        if (this.contentType.length() > 0) {
          localStringBuffer.append("Content-Type: " + this.contentType + "\r\n");
        }
        if (this.useChunkedEncoding) {
          localStringBuffer.append("Transfer-Encoding: chunked\r\n");
        } else {
          localStringBuffer.append("Content-Length: " + (this.postData.length + getAvailableBytes()) + "\r\n");
        }
      }
    }
    // Extra headers come last, just before the blank line that ends the block.
    if (this.extraHeaders.length() > 0) {
      localStringBuffer.append(this.extraHeaders);
    }
    localStringBuffer.append("\r\n");
    return localStringBuffer.toString();
  }
  
  // With PostDataAfterNegotiate, the body is held back until the authentication handshake allows it.
  private boolean canSendBody()
  {
    // Digest (scheme 1) sends the body only from the second attempt on, and schemes 4 and 5 only
    // once the server has sent a token. Any other scheme, or the option turned off, sends the body
    // at once.
    boolean bool = true;
    if (this.postDataAfterNegotiate)
    {
      boolean bool2;
      switch (this.authScheme)
      {
      case 1: 
        bool2 = this.authAttempts > 0;
        bool = bool2;
        break;
      case 4: 
      case 5: 
        bool2 = (this.authToken != null) && (this.authToken.length() > 0);
        bool = bool2;
        break;
      default: 
        break;
      }
    }
    return bool;
  }
  
  /**
   * Converts the header text to bytes with ByteUtil.getBytes for sending on the socket.
   */
  protected byte[] requestHeaderBytes(String paramString)
  {
    String str = requestHeader(paramString);
    return ByteUtil.getBytes(str);
  }
  
  /**
   * Hook for subclasses to add header lines after the cookies and before the body headers.
   */
  protected void addExtraHeaders(StringBuffer paramStringBuffer) {}
  
  /**
   * Runs one request through HttpURLConnection instead of the socket state machine. It copies the
   * generated headers as request properties, uploads the post data and then the stream or file,
   * reports status and headers through the same events, and reads the body into memory or the
   * download target. The finally block calls checkStatus, so a response outside 2xx (other than
   * 101) ends with the same error as on the socket path.
   */
  private void sendPlatformRequest(String paramString, boolean paramBoolean)
    throws NetException
  {
    HttpURLConnection localHttpURLConnection;
    boolean bool;
    try
    {
      // The URL is rebuilt from the scheme, host, explicit port and path, so the default-port
      // handling used in the Host header plays no part here.
      localHttpURLConnection = (HttpURLConnection)new URL(this.scheme + "://" + this.host + ":" + this.port + this.path).openConnection();
      localHttpURLConnection.setUseCaches(false);
      // For HTTPS, a trust manager replaces the default certificate checks with the component's
      // own rules.
      if ((sslEnabled) && (localHttpURLConnection instanceof HttpsURLConnection)) {
        try
        {
          HttpsURLConnection localHttpsURLConnection = (HttpsURLConnection)localHttpURLConnection;
          TrustManager[] arrayOfTrustManager = { new X509TrustManager()
          {
            @Override
            public X509Certificate[] getAcceptedIssuers()
            {
              return null;
            }
            
            @Override
            public void checkClientTrusted(X509Certificate[] paramAnonymousArrayOfX509Certificate, String paramAnonymousString) {}
            
            @Override
            public void checkServerTrusted(X509Certificate[] paramAnonymousArrayOfX509Certificate, String paramAnonymousString)
              throws CertificateException
            {
              // The decision is held in a one-element array so that the event handler called
              // through notifyData can change it.
              boolean[] arrayOfBoolean = { HttpConnection.this.getAcceptAnyServerCert() };
              CertificateStore localCertificateStore1 = new CertificateStore();
              localCertificateStore1.setCertificate(paramAnonymousArrayOfX509Certificate[0]);
              if (!arrayOfBoolean[0])
              {
                // When a server certificate is configured, the connection is accepted if any
                // certificate in the chain has the same public key.
                CertificateStore localCertificateStore2 = HttpConnection.this.getServerCertificate();
                if (localCertificateStore2 != null)
                {
                  PublicKey localPublicKey = localCertificateStore2.getPublicKey();
                  for (int i = 0; i < paramAnonymousArrayOfX509Certificate.length; i++)
                  {
                    localCertificateStore1.setCertificate(paramAnonymousArrayOfX509Certificate[i]);
                    if (localPublicKey.equals(localCertificateStore1.getPublicKey()))
                    {
                      arrayOfBoolean[0] = true;
                      break;
                    }
                  }
                }
              }
              // Without a match the leaf certificate is reported, because the loop left the store
              // holding the last certificate of the chain.
              if (!arrayOfBoolean[0]) {
                localCertificateStore1.setCertificate(paramAnonymousArrayOfX509Certificate[0]);
              }
              HttpConnection.this.notifyData(localCertificateStore1.getCertificateData(), localCertificateStore1.getSubject(), localCertificateStore1.getIssuerName(), "", arrayOfBoolean);
              if (!arrayOfBoolean[0]) {
                throw new CertificateException("SSL server certificate rejected.");
              }
            }
          } };
          SSLContext localSSLContext = SSLContext.getInstance("SSL");
          localSSLContext.init(null, arrayOfTrustManager, new SecureRandom());
          localHttpsURLConnection.setSSLSocketFactory(localSSLContext.getSocketFactory());
        }
        catch (Exception localThrowable)
        {
          // A failure here is reported through the error event, and the request goes on with the
          // connection's default socket factory.
          raiseError(new NetException(localThrowable, 700, "Could not create SSL trust manager: " + NetException.describe(localThrowable)));
        }
      }
      localHttpURLConnection.setRequestMethod(paramString);
      Vector localVector = new Vector();
      HeaderSet.parseInto(localVector, requestHeader(paramString));
      for (int i2 = 0; i2 < localVector.size(); i2++)
      {
        NameValuePair localNameValuePair = (NameValuePair)localVector.get(i2);
        localHttpURLConnection.setRequestProperty(localNameValuePair.getName(), localNameValuePair.getValue());
      }
      // A body is written only for methods that carry one, and only when canSendBody allows it.
      bool = (paramBoolean) && (canSendBody());
      // HttpURLConnection follows redirects itself when FollowRedirects is not 0; handleRedirect
      // takes no part on this path.
      localHttpURLConnection.setInstanceFollowRedirects(this.followRedirects != 0);
      localHttpURLConnection.setDoOutput(bool);
      localHttpURLConnection.setDoInput(true);
    }
    catch (Exception localException2)
    {
      throw new NetException(localException2, 151, "HTTP protocol error: " + NetException.describe(localException2));
    }
    // One 4096-byte buffer serves both the upload and the download.
    byte[] arrayOfByte = new byte[4096];
    if (bool)
    {
      OutputStream localOutputStream;
      try
      {
        localOutputStream = localHttpURLConnection.getOutputStream();
      }
      catch (IOException localIOException1)
      {
        throw new NetException(localIOException1, 151, "Cannot upload data: " + NetException.describe(localIOException1));
      }
      try
      {
        localOutputStream.write(this.postData, 0, this.postData.length);
      }
      catch (IOException localIOException2)
      {
        throw new NetException(localIOException2, 151, "Cannot upload PostData: " + NetException.describe(localIOException2));
      }
      InputStream localInputStream1 = this.inputStream;
      // An attached file opened here is always closed; an upload stream is closed only when
      // closeStreamAfterTransfer is set.
      boolean bool2 = this.closeStreamAfterTransfer;
      String str2 = "UploadStream";
      if ((localInputStream1 == null) && (this.localFile != null) && (this.localFile.length() > 0)) {
        try
        {
          localInputStream1 = new BufferedInputStream(new FileInputStream(this.localFile));
          str2 = "AttachedFile";
          bool2 = true;
        }
        catch (IOException localIOException3)
        {
          throw new NetException(localIOException3, 151, "Cannot open AttachedFile: " + NetException.describe(localIOException3));
        }
      }
      if (localInputStream1 != null) {
        try
        {
          for (;;)
          {
            int i3 = localInputStream1.read(arrayOfByte, 0, arrayOfByte.length);
            if (i3 <= 0) {
              break;
            }
            localOutputStream.write(arrayOfByte, 0, i3);
          }
        }
        catch (IOException localIOException4)
        {
          throw new NetException(localIOException4, 151, "Cannot upload " + str2 + ": " + NetException.describe(localIOException4));
        }
        finally
        {
          if (bool2) {
            try
            {
              localInputStream1.close();
            }
            catch (IOException localIOException5) {}
          }
        }
      }
    }
    int i1;
    String str3;
    try
    {
      // getResponseCode completes the send, so upload errors not caught above surface here as 151.
      i1 = localHttpURLConnection.getResponseCode();
      str3 = localHttpURLConnection.getResponseMessage();
      notifyStatus(getHttpVersion(), i1, str3);
    }
    catch (Exception localException1)
    {
      throw new NetException(localException1, 151, "HTTP protocol error. Cannot parse HTTP status line: " + NetException.describe(localException1));
    }
    try
    {
      // getHeaderField(null) returns the raw status line. When it is empty, a line is built from
      // the version, code and message.
      this.statusLine = localHttpURLConnection.getHeaderField(null);
    }
    catch (Exception localException3)
    {
      raiseError(new NetException(localException3, 151, "HTTP protocol error. Cannot fetch HTTP status line: " + NetException.describe(localException3)));
    }
    if (this.statusLine.length() == 0) {
      this.statusLine = ("HTTP/" + getHttpVersion() + " " + i1 + " " + str3);
    }
    try
    {
      // Each header field is passed through handleResponseHeader, so cookies, challenges and
      // content type are recorded as on the socket path.
      this.headers.clear();
      Map<String, List<String>> localMap = localHttpURLConnection.getHeaderFields();
      for (String str4 : localMap.keySet()) {
        if (str4 != null)
        {
          List<String> localList = localMap.get(str4);
          Iterator localIterator = localList.iterator();
          // Several digest challenges are joined into one value.
          if ((this.authScheme == 1) && (str4.equalsIgnoreCase("www-authenticate")) && (localList.size() > 1) && (localList.get(0).toLowerCase().indexOf("digest") == 0))
          {
            StringBuffer localStringBuffer = new StringBuffer();
            while (localIterator.hasNext()) {
              localStringBuffer.append(localIterator.next() + ",");
            }
            handleResponseHeader(str4, localStringBuffer.toString());
          }
          else
          {
            while (localIterator.hasNext()) {
              handleResponseHeader(str4, (String)localIterator.next());
            }
          }
        }
      }
    }
    catch (Exception localException4)
    {
      throw new NetException(localException4, 151, "HTTP protocol error. Cannot parse headers: " + NetException.describe(localException4));
    }
    try
    {
      InputStream localInputStream2 = localHttpURLConnection.getInputStream();
      String str5 = localHttpURLConnection.getContentEncoding();
      // Only a gzip Content-Encoding is unwrapped on this path.
      if ((str5 != null) && (str5.equalsIgnoreCase("gzip"))) {
        localInputStream2 = new GZIPInputStream(localInputStream2);
      }
      closeStreams();
      this.responseBody.reset();
      // When hasPendingOutput is true, the body is written to the download target, opened at
      // transferOffset if it is a file; otherwise it is kept in memory.
      if (hasPendingOutput())
      {
        this.readMode = 2;
        if (this.remoteFile.length() != 0) {
          openFileWrite(this.transferOffset);
        }
      }
      else
      {
        this.readMode = 1;
      }
      for (;;)
      {
        int i4 = localInputStream2.read(arrayOfByte, 0, arrayOfByte.length);
        if (i4 <= 0) {
          // End of stream returns here, and the finally block still runs checkStatus.
          return;
        }
        this.bytesTransferred += i4;
        if (this.readMode == 1)
        {
          if (this.transferLimit > 0L) {
            // The limit is compared with the count before this block, so only the bytes up to the
            // limit are kept and nothing once it has been reached.
            i4 = (int)Math.max(0L, Math.min(i4, this.transferLimit - (this.bytesTransferred - i4)));
          }
          // With a limit of 10000 and full 4096-byte reads, the first two reads are kept whole and
          // the third keeps 10000 - 8192 = 1808 bytes. Later reads keep nothing but are still
          // counted and reported.
          if (i4 > 0) {
            this.responseBody.assignOrAppendRange(arrayOfByte, 0, i4);
          }
          onBlock(1, this.bytesTransferred, CodecUtil.copyRange(arrayOfByte, 0, i4));
        }
        else if (this.readMode == 2)
        {
          try
          {
            writeChunk(arrayOfByte, 0, i4, EMPTY_BYTES);
            onBlock(1, this.bytesTransferred, EMPTY_BYTES);
          }
          catch (NetException localNetException)
          {
            // After a write failure, readMode 0 means later blocks are read and counted but not
            // stored.
            this.readMode = 0;
            setLastError(localNetException);
            raiseError(localNetException);
          }
        }
      }
    }
    catch (Exception localException5)
    {
      throw new NetException(localException5, 151, "HTTP prtocol error. Cannot read reply: " + NetException.describe(localException5));
    }
    finally
    {
      checkStatus();
    }
  }
  
  /**
   * Clears the previous response's status, challenges and headers, connects if needed and sends
   * the request; HttpMethod overrides the verb passed in. The body is sent only when paramBoolean
   * is true and canSendBody allows it. readResponse runs in the finally block, so if the upload
   * fails, whatever the server answered is still read before the error propagates.
   */
  protected void startRequest(String paramString, boolean paramBoolean)
    throws NetException
  {
    this.blocks[1].totalSize = 0L;
    this.statusLine = "";
    this.wwwAuthenticate = "";
    this.proxyAuthenticate = "";
    this.headers.clear();
    this.statusHeaderBuffer.reset();
    if (!isConnected()) {
      prepareConnection();
    }
    if (this.httpMethod.length() > 0) {
      paramString = this.httpMethod;
    }
    // The platform client path resets the abort flag and does all of its own sending and reading.
    if (this.usePlatformClient)
    {
      this.aborted = false;
      sendPlatformRequest(paramString, paramBoolean);
      return;
    }
    if (!isConnected()) {
      connect(true);
    }
    this.sentHeaders = requestHeaderBytes(paramString);
    try
    {
      sendData(this.sentHeaders, 1);
      // Chunked uploads send framing and data as small writes, so delayed sending stays on until
      // the response has been read.
      if (this.useChunkedEncoding) {
        setDelayedSend(true);
      }
      long l1 = 0L;
      if ((paramBoolean) && (canSendBody())) {
        l1 = getAvailableBytes() + this.postData.length;
      }
      // A chunked upload stream is sent even when its available byte count is 0, because the chunk
      // framing carries the length.
      if ((l1 > 0L) || ((this.useChunkedEncoding) && (this.inputStream != null)))
      {
        this.blocks[0].totalSize = l1;
        this.totalRead = 0L;
        if (this.redirectLocation.length() == 0) {
          onProgress(0);
        }
        if (this.postData.length != 0) {
          writeStream(new ByteArrayInputStream(this.postData), "PostData", true);
        }
        if (this.inputStream != null)
        {
          writeStream(this.inputStream, "UploadStream", this.closeStreamAfterTransfer);
          // A stream closed after transfer is dropped, so a retry in executeAction does not read
          // it again.
          if (this.closeStreamAfterTransfer) {
            this.inputStream = null;
          }
        }
        else if ((this.localFile != null) && (this.localFile.length() > 0))
        {
          try
          {
            writeStream(new BufferedInputStream(new FileInputStream(this.localFile)), "AttachedFile", true);
          }
          catch (IOException localIOException)
          {
            throw new NetException(localIOException, 151, "Cannot open AttachedFile: " + NetException.describe(localIOException));
          }
        }
        if (this.useChunkedEncoding) {
          // A zero-size chunk followed by an empty trailer ends a chunked body.
          sendText("0\r\n\r\n", 1);
        }
        if (this.redirectLocation.length() == 0) {
          onEnd(0);
        }
      }
    }
    finally
    {
      readResponse();
      setDelayedSend(false);
    }
  }
  
  /**
   * Copies a stream to the socket. With chunked encoding each read becomes one chunk: a size line
   * in hex, the data, then a CRLF, so a 300-byte read carries the size 0x12C. Any failure is
   * thrown as 151 naming the source. The stream is closed in the finally block only when
   * paramBoolean is set.
   */
  private void writeStream(InputStream paramInputStream, String paramString, boolean paramBoolean)
  {
    try
    {
      byte[] arrayOfByte;
      if ((this.useChunkedEncoding) && (this.chunkSize > 0)) {
        arrayOfByte = new byte[this.chunkSize];
      } else {
        arrayOfByte = new byte[8192];
      }
      for (;;)
      {
        int i1 = paramInputStream.read(arrayOfByte, 0, arrayOfByte.length);
        if (i1 <= 0) {
          return;
        }
        if (this.useChunkedEncoding) {
          sendText(CodecUtil.toHex(i1) + "\r\n", 1);
        }
        sendRange(arrayOfByte, 0, i1, 2);
        if (this.useChunkedEncoding) {
          sendData(CRLF, 1);
        }
      }
    }
    catch (Exception localException)
    {
      String str = "Cannot upload " + paramString + ": " + NetException.describe(localException);
      throw new NetException(localException, 151, str);
    }
    finally
    {
      if (paramBoolean) {
        try
        {
          paramInputStream.close();
        }
        catch (IOException localIOException2) {}
      }
    }
  }
  
  /**
   * Returns the second whitespace-separated token, e.g. "404" from "HTTP/1.1 404 Not Found". A
   * null or one-token line throws 151.
   */
  protected String getStatusCode(String paramString)
    throws NetException
  {
    try
    {
      StringTokenizer localStringTokenizer = new StringTokenizer(paramString);
      localStringTokenizer.nextToken();
      return localStringTokenizer.nextToken();
    }
    catch (Exception localException)
    {
      String str = paramString != null ? "Http protocol error. Cannot parse status line \"" + paramString + "\"" : "Http protocol error. Cannot parse status line";
      str = str + ".";
      throw new NetException(151, str);
    }
  }
  
  /**
   * Returns the text after the code and one following character, e.g. "Not Found" from "HTTP/1.1
   * 404 Not Found". Any parse failure gives an empty string instead of an error.
   */
  protected String getStatusMessage(String paramString)
    throws NetException
  {
    String str = "";
    try
    {
      StringTokenizer localStringTokenizer = new StringTokenizer(paramString);
      localStringTokenizer.nextToken();
      String str2 = localStringTokenizer.nextToken();
      int i1 = paramString.indexOf(str2);
      str = paramString.substring(str2.length() + i1 + 1);
    }
    catch (Exception localException) {}
    return str;
  }
  
  // Reads status lines (skipping interim responses) and then the headers and body.
  private void readResponse()
    throws NetException
  {
    // Switches to line mode and reads status lines until one is followed by headers that leave
    // responseState above 0; fireDataIn resets it to 0 for a 1xx response other than 101. doEvents
    // then pumps socket events until the response is complete. A HEAD request stops once the
    // headers end, since no body follows. checkStatus then throws for a failure status, which also
    // skips the end-of-transfer event.
    try
    {
      this.responseState = 0;
      prepareReceive(true, 0L);
      while ((isConnected()) && (this.responseState == 0))
      {
        this.statusLine = sendAndReadLine();
        try
        {
          String str1 = getStatusCode(this.statusLine);
          String str2 = getStatusMessage(this.statusLine);
          notifyStatus(getHttpVersion(), Integer.parseInt(str1), str2);
        }
        catch (NumberFormatException localNumberFormatException)
        {
          throw new NetException(151, "Http protocol error. Cannot parse response code in \"" + line + "\".");
        }
        this.statusLine = line;
        this.statusHeaderBuffer.reset();
        this.headers.clear();
        this.responseState = 1;
        // Reading is enabled only now, so the header lines that follow reach fireDataIn in state
        // 1.
        setReadEnabled(true);
        while ((isConnected()) && (this.responseState == 1)) {
          doEvents();
        }
      }
      while ((isConnected()) && (this.responseState != 3) && ((this.activity != 3) || (this.responseState != 2))) {
        doEvents();
      }
      checkStatus();
    }
    finally
    {
      // Reading is disabled again on every exit, so stray bytes are not parsed before the next
      // request sets up its state.
      setReadEnabled(false);
    }
    if (this.redirectLocation.length() == 0) {
      onEnd(1);
    }
  }
  
  /**
   * Turns the stored status line and challenges into errors. A challenge whose matching scheme is
   * set to 3 gives 160, and a requested range answered with anything but 206 gives 155. Any status
   * outside 2xx other than 101 gives 151 with the text after the first space, e.g. "HTTP protocol
   * error. 401 Unauthorized." executeAction uses that 151 to decide on a redirect or an auth
   * retry.
   */
  private void checkStatus()
    throws NetException
  {
    String str1 = getStatusCode(this.statusLine);
    if ((this.wwwAuthenticate.length() > 0) && (this.authScheme == 3)) {
      throw new NetException(160, "Server requires authentication and AuthScheme was set to authNone.");
    }
    if ((this.proxyAuthenticate.length() > 0) && (this.proxy.getAuthScheme() == 3)) {
      throw new NetException(160, "Server requires proxy authentication and proxy AuthScheme was set to authNone.");
    }
    if ((this.range.length() > 0) && (!str1.equals("206"))) {
      throw new NetException(155, "Range operation is not supported by server. Set range to empty to retrieve the entire page.");
    }
    if ((!str1.startsWith("2")) && (!str1.equals("101")))
    {
      // A 304 or 305 answer to GET or HEAD is not followed, even when a Location header arrived.
      if (((this.activity == 1) || (this.activity == 3)) && ((str1.equals("304")) || (str1.equals("305")))) {
        this.redirectLocation = "";
      }
      // A 303, or a 302 with GetOn302Redirect, turns the next request into a GET without a body.
      // The upload stream is closed when this object owns it.
      if ((str1.equals("303")) || ((str1.equals("302")) && (this.getOn302)))
      {
        this.activity = 1;
        this.postData = EMPTY_BYTES;
        if ((this.closeStreamAfterTransfer) && (this.inputStream != null)) {
          try
          {
            this.inputStream.close();
          }
          catch (IOException localIOException) {}
        }
        this.inputStream = null;
      }
      throw new NetException(151, "HTTP protocol error. " + this.statusLine.substring(this.statusLine.indexOf(' ') + 1) + ".");
    }
  }
  
  /**
   * Radix 10 serves Content-Length and radix 16 serves chunk sizes, e.g. "1a" in radix 16 gives
   * 26. Negative numbers and bad digits both throw 151 with the value in the message.
   */
  private long parseLongValue(String paramString, int paramInt)
    throws NetException
  {
    try
    {
      long l1 = Long.parseLong(paramString, paramInt);
      if (l1 >= 0L) {
        return l1;
      }
    }
    catch (Exception localException) {}
    String str = "HTTP protocol error. Value " + paramString + " not valid.";
    throw new NetException(151, str);
  }
  
  /**
   * Returns the value of name= inside a challenge without its surrounding quotes, or "" when the
   * name is absent. A comma ends the value only outside quotes. With 'realm="a,b", nonce="xyz"',
   * realm gives "a,b": the quoted comma is skipped, the next comma ends the value, and the index
   * steps back over the closing quote. nonce runs to the end of the string, and its final quote is
   * dropped.
   */
  static String getParamValue(String paramString1, String paramString2)
  {
    int i1 = 0;
    int i2 = paramString1.indexOf(paramString2 + "=");
    String str;
    if (i2 == -1)
    {
      str = "";
    }
    else
    {
      int i3 = i2 + (paramString2.length() + 1);
      if (paramString1.charAt(i3) == '"')
      {
        i1 = 1;
        i3++;
      }
      int i4 = -1;
      for (int i5 = i3; (i4 == -1) && (i5 < paramString1.length()); i5++) {
        switch (paramString1.charAt(i5))
        {
        case '"': 
          i1--;
          break;
        case ',': 
          if (i1 == 0) {
            i4 = i5;
          }
          if ((i4 > 0) && (paramString1.charAt(i4 - 1) == '"')) {
            i4--;
          }
          break;
        default: 
          break;
        }
      }
      // The last value ends the string; drop its closing quote if there is one.
      int i6 = paramString1.length();
      if ((i6 > i3) && (paramString1.charAt(i6 - 1) == '"')) {
        i6--;
      }
      str = paramString1.substring(i3, i4 == -1 ? i6 : i4);
    }
    return str;
  }
  
  /**
   * Records a challenge for the next Authorization value and marks the connection as needed for
   * the handshake. NTLM and Negotiate challenges give the scheme word and an optional token. Every
   * other challenge, Basic included, is read as digest parameters, with MD5 as the algorithm when
   * none is given.
   */
  private void parseChallenge(String paramString)
  {
    if (paramString.length() == 0) {
      return;
    }
    this.keepConnectionForAuth = true;
    String str1 = paramString.toLowerCase();
    if ((str1.startsWith("ntlm")) || (str1.startsWith("negotiate")))
    {
      StringTokenizer localStringTokenizer = new StringTokenizer(paramString);
      this.challengeScheme = localStringTokenizer.nextToken();
      if (localStringTokenizer.hasMoreTokens()) {
        this.authToken = localStringTokenizer.nextToken();
      } else {
        this.authToken = "";
      }
    }
    else
    {
      this.digestQop = getParamValue(paramString, "qop");
      this.digestAlgorithm = getParamValue(paramString, "algorithm");
      if (this.digestAlgorithm.length() == 0) {
        this.digestAlgorithm = "MD5";
      }
      this.digestRealm = getParamValue(paramString, "realm");
      this.digestNonce = getParamValue(paramString, "nonce");
      this.digestOpaque = getParamValue(paramString, "opaque");
      // The first "auth" or "auth-int" entry of the qop list is chosen, e.g. "auth,auth-int" gives
      // "auth". A list with neither leaves qop empty.
      if (this.digestQop.length() > 0)
      {
        String[] arrayOfString = CodecUtil.split(this.digestQop, ",", true);
        this.digestQop = "";
        for (int i1 = 0; i1 < arrayOfString.length; i1++) {
          if ((arrayOfString[i1].equals("auth")) || (arrayOfString[i1].equals("auth-int")))
          {
            this.digestQop = arrayOfString[i1];
            break;
          }
        }
      }
      // A fresh cnonce is hashed from the challenge fields and a random long, and the nonce count
      // starts again. This is skipped when the cnonce is fixed with a leading '*'.
      if ((this.digestQop.length() > 0) && (!this.cnonce.startsWith("*")))
      {
        this.cnonce = (this.digestQop + this.digestAlgorithm + this.digestRealm + this.digestNonce + this.digestOpaque + new SecureRandom().nextLong());
        this.cnonce = md5Hex(6, this.cnonce);
        this.nonceCount = 0;
      }
    }
  }
  
  /**
   * Records one response header and updates request state from it. Names are matched by lowercase
   * prefix, so the first matching branch wins. Headers of a response being redirected are not
   * recorded, but they still update state.
   */
  private void handleResponseHeader(String paramString1, String paramString2)
  {
    if (this.redirectLocation.length() == 0) {
      addHeader(paramString1, paramString2);
    }
    String str = paramString1.toLowerCase();
    // A Location header is taken only when following is on and the stored status line is 3xx. A
    // status line that cannot be parsed is ignored here.
    if ((str.startsWith("location")) && (this.followRedirects != 0))
    {
      try
      {
        if (getStatusCode(this.statusLine).startsWith("3")) {
          this.redirectLocation = paramString2;
        }
      }
      catch (NetException localNetException) {}
    }
    else if (str.startsWith("www-authenticate"))
    {
      String str2 = paramString2.toLowerCase();
      // Auth scheme 7 accepts whichever kind of challenge arrives; otherwise only a challenge
      // naming the configured scheme is kept. Later matching headers replace earlier ones.
      if (((this.authScheme == 7) || (this.authScheme == 0)) && (str2.indexOf("basic") > -1))
      {
        this.wwwAuthenticate = paramString2;
        parseChallenge(this.wwwAuthenticate);
      }
      else if (((this.authScheme == 7) || (this.authScheme == 1)) && (str2.indexOf("digest") > -1))
      {
        this.wwwAuthenticate = paramString2;
        parseChallenge(this.wwwAuthenticate);
      }
      else if (((this.authScheme == 7) || (this.authScheme == 4)) && (str2.indexOf("ntlm") > -1))
      {
        this.wwwAuthenticate = paramString2;
        parseChallenge(this.wwwAuthenticate);
      }
      else if (((this.authScheme == 7) || (this.authScheme == 5)) && (str2.indexOf("negotiate") > -1))
      {
        this.wwwAuthenticate = paramString2;
        parseChallenge(this.wwwAuthenticate);
      }
    }
    else if (str.startsWith("proxy-authenticate"))
    {
      // For the proxy, scheme 6 accepts any kind of challenge, and scheme 4 accepts both NTLM and
      // Negotiate.
      int i1 = this.proxy.getAuthScheme();
      String str3 = paramString2.toLowerCase();
      if (((i1 == 6) || (i1 == 0)) && (str3.indexOf("basic") > -1))
      {
        this.proxyAuthenticate = paramString2;
        parseChallenge(this.proxyAuthenticate);
      }
      else if (((i1 == 6) || (i1 == 1)) && (str3.indexOf("digest") > -1))
      {
        this.proxyAuthenticate = paramString2;
        parseChallenge(this.proxyAuthenticate);
      }
      else if (((i1 == 6) || (i1 == 4)) && ((str3.indexOf("ntlm") > -1) || (str3.indexOf("negotiate") > -1)))
      {
        this.proxyAuthenticate = paramString2;
        parseChallenge(this.proxyAuthenticate);
      }
    }
    else if ((this.allowCompression) && (str.startsWith("content-encoding")))
    {
      // gzip is checked before deflate. A value naming neither leaves any earlier decoding choice
      // in place.
      if (paramString2.indexOf("gzip") > -1) {
        this.decodingType = CompressionFormat.GZIP;
      } else if (paramString2.indexOf("deflate") > -1) {
        this.decodingType = CompressionFormat.DEFLATE;
      }
      if (this.decodingType != -1)
      {
        this.decoder = new GzipDecoder();
        this.decodedOutput = new ByteArrayOutputStream();
        this.decodeBuffer = new byte[65536];
        this.gzipHeaderRead = false;
      }
    }
    else if ((str.startsWith("content-length")) && (this.bodyMode == 0))
    {
      try
      {
        this.remainingLength = parseLongValue(paramString2.trim(), 10);
        this.blocks[1].totalSize = this.remainingLength;
        this.bodyMode = 1;
      }
      catch (NetException localNetException1)
      {
        raiseError(localNetException1);
        try
        {
          shutdown(false, false);
        }
        catch (NetException localNetException2) {}
        setLastError(localNetException1);
      }
    }
    else if (str.startsWith("transfer-encoding"))
    {
      // Any Transfer-Encoding value is treated as chunked.
      this.bodyMode = 2;
    }
    else if (str.startsWith("content-type"))
    {
      // Parameters are cut off, so "text/html; charset=utf-8" becomes "text/html".
      int i2 = paramString2.indexOf(";");
      this.responseContentType = paramString2.substring(0, i2 == -1 ? paramString2.length() : i2);
    }
    else if (str.startsWith("set-cookie"))
    {
      Cookie localCookie = Cookie.parse(paramString2);
      if (localCookie != null) {
        addCookie(localCookie);
      }
    }
  }
  
  /**
   * Socket callback that parses the response one line or block at a time, according to
   * responseState and bodyMode. paramBoolean is true when the data is a complete line in line
   * mode. Depending on the step, a body error is thrown, reported, or stored as the last error.
   */
  @Override
  public void fireDataIn(byte[] paramArrayOfByte, boolean paramBoolean)
  {
    switch (this.responseState)
    {
    case 1: 
    {
      if (paramArrayOfByte.length > 0)
      {
        // In state 1, each non-empty line is a header line. An empty line ends the header block,
        // and the code below decides how the body is read.
        this.statusHeaderBuffer.assignOrAppend(paramArrayOfByte).appendBytes(CRLF);
        String str1 = CodecUtil.lineToString(paramArrayOfByte);
        handleResponseHeader(HeaderSet.extractName(str1), HeaderSet.extractValue(str1));
        break;
      }
      try
      {
        // An interim 1xx response other than 101, or a missing status line, sends parsing back to
        // state 0 with reading off, so readResponse reads the next status line.
        if ((this.statusLine.length() == 0) || ((getStatusCode(this.statusLine).startsWith("1")) && (!getStatusCode(this.statusLine).startsWith("101"))))
        {
          this.bodyMode = 0;
          this.responseState = 0;
          setReadEnabled(false);
          break;
        }
      }
      catch (NetException localNetException1)
      {
        raiseError(localNetException1);
      }
      int i1 = Integer.parseInt(getStatusCode(this.statusLine));
      // No body is read for 204, 101 or a zero Content-Length; the response is complete at once.
      if (((this.bodyMode == 1) && (this.remainingLength == 0L)) || (i1 == 204) || (i1 == 101))
      {
        this.responseState = 3;
        prepareReceive(true, 0L);
        break;
      }
      this.responseState = 2;
      if (this.redirectLocation.length() == 0)
      {
        boolean bool = hasPendingOutput();
        // The body goes to the download target only when one is pending and the status is 200 or
        // 206 or a range was requested; otherwise it is kept in memory.
        if (((i1 != 200) && (i1 != 206) && (this.range.length() == 0)) || (!bool))
        {
          this.readMode = 1;
        }
        else
        {
          this.readMode = 2;
          if (this.remoteFile.length() != 0) {
            try
            {
              openFileWrite(this.transferOffset);
            }
            catch (NetException localNetException2)
            {
              setLastError(localNetException2);
              raiseError(localNetException2);
            }
          }
        }
        onProgress(1);
      }
      // Chunked bodies stay in line mode to read the size line. Other bodies are read in blocks of
      // at most the block size, e.g. a Content-Length of 1000 with a 65536-byte block asks for
      // exactly 1000 bytes.
      if (this.bodyMode != 2) {
        if ((this.bodyMode == 1) && (this.remainingLength < getBlockSize())) {
          prepareReceive(false, this.remainingLength);
        } else {
          prepareReceive(false, getBlockSize());
        }
      }
      break;
    }
    case 2: 
    {
      // The empty line after each chunk's data arrives here and is skipped. A size line
      // "1a;name=x" loses its extension and gives 26. Size 0 switches to the trailer; any other
      // size switches to block reads of that size. A bad size line closes the connection and is
      // kept as the last error.
      if ((this.bodyMode == 2) && (paramBoolean))
      {
        if (paramArrayOfByte.length > 0) {
          try
          {
            String str2 = CodecUtil.lineToString(paramArrayOfByte).trim();
            int i2 = str2.indexOf(";");
            this.remainingLength = parseLongValue(i2 > 0 ? str2.substring(0, i2) : str2, 16);
            if (this.remainingLength == 0L)
            {
              this.bodyMode = 4;
            }
            else
            {
              this.bodyMode = 3;
              prepareReceive(false, this.remainingLength);
            }
          }
          catch (NetException localNetException3)
          {
            try
            {
              shutdown(false, false);
            }
            catch (NetException localNetException5) {}
            setLastError(localNetException3);
          }
        }
      }
      else if (this.bodyMode == 4)
      {
        // Trailer lines after the last chunk are recorded like headers, until the empty line that
        // ends the response.
        if (paramArrayOfByte.length > 0)
        {
          this.statusHeaderBuffer.assignOrAppend(paramArrayOfByte).appendBytes(CRLF);
          String str3 = CodecUtil.lineToString(paramArrayOfByte);
          String str4 = HeaderSet.extractName(str3);
          String str5 = HeaderSet.extractValue(str3);
          if (this.redirectLocation.length() == 0) {
            addHeader(str4, str5);
          }
        }
        else
        {
          this.responseState = 3;
        }
      }
      else
      {
        if (this.redirectLocation.length() == 0)
        {
          int i3 = paramArrayOfByte.length;
          // Data beyond the declared length or chunk size is cut off, and the remaining count is
          // lowered by the bytes used.
          if ((this.bodyMode == 3) || (this.bodyMode == 1))
          {
            i3 = (int)Math.min(i3, this.remainingLength);
            this.remainingLength -= i3;
          }
          int i4;
          if (this.decoder != null)
          {
            int i5;
            if ((this.decodingType == CompressionFormat.GZIP) && (!this.gzipHeaderRead))
            {
              // Skip the GZIP member header before inflating.
              if ((i3 < 10) || (paramArrayOfByte[0] != 31) || (paramArrayOfByte[1] != -117) || (paramArrayOfByte[2] != 8)) {
                throw new NetException(102, "The GZIP header is invalid.");
              }
              // The flag byte at offset 3 decides which optional fields follow the fixed 10-byte
              // header. The whole header must lie within this first block.
              byte b1 = paramArrayOfByte[3];
              if ((b1 & 0xD0) != 0) {
                throw new NetException(102, "The GZIP header is invalid.");
              }
              i5 = 10;
              // The extra field's length is stored in two little-endian bytes at offsets 10 and
              // 11: bytes 05 00 give 5, so the data starts at 12 + 5 = 17.
              if ((b1 & 0x4) != 0)
              {
                if (i3 < 12) {
                  throw new NetException(102, "The GZIP header is invalid.");
                }
                byte b2 = paramArrayOfByte[10];
                if (b2 == -1) {
                  throw new NetException(102, "The GZIP header is invalid.");
                }
                byte b4 = paramArrayOfByte[11];
                if (b4 == -1) {
                  throw new NetException(102, "The GZIP header is invalid.");
                }
                int i6 = ((b4 & 0xFF) << 8) + (b2 & 0xFF);
                i5 = 12 + i6;
                if (i5 > i3) {
                  throw new NetException(102, "The GZIP header is invalid.");
                }
              }
              // The name and comment fields each end at a zero byte; a header CRC adds two more
              // bytes.
              if ((b1 & 0x8) != 0) {
                i5 = skipZeroTerminated(paramArrayOfByte, i5, i3);
              }
              if ((b1 & 0x10) != 0) {
                i5 = skipZeroTerminated(paramArrayOfByte, i5, i3);
              }
              if ((b1 & 0x2) != 0)
              {
                i5++;
                i5++;
                if (i5 > i3) {
                  throw new NetException(102, "The GZIP header is invalid.");
                }
              }
              this.gzipHeaderRead = true;
            }
            else
            {
              i5 = 0;
            }
            // Inflates until the decoder has no input left, and the decoded bytes replace the
            // block for the rest of this step; i4 is now the decoded length.
            this.decoder.setInput(paramArrayOfByte, i5, i3 - i5);
            do
            {
              int i7 = this.decoder.inflate(this.decodeBuffer, 0, this.decodeBuffer.length);
              this.decodedOutput.write(this.decodeBuffer, 0, i7);
            } while (this.decoder.getRemaining() > 0);
            paramArrayOfByte = this.decodedOutput.toByteArray();
            i4 = paramArrayOfByte.length;
            this.decodedOutput.reset();
          }
          else
          {
            i4 = i3;
          }
          // The memory limit compares decoded bytes against the raw count so far. With a limit of
          // 5000 and 4000 bytes already counted, only 1000 decoded bytes are stored; when no room
          // is left, nothing is kept.
          if ((this.readMode == 1) && (this.transferLimit > 0L)) {
            i4 = Math.min(i4, (int)(this.transferLimit - this.bytesTransferred));
          }
          // The count grows by the raw bytes of this block, before decoding.
          this.bytesTransferred += i3;
          if (this.readMode == 1)
          {
            if (i4 > 0) {
              this.responseBody.assignOrAppendRange(paramArrayOfByte, 0, i4);
            }
            // The transfer event receives the whole block array, not only the part that was
            // stored.
            onBlock(1, this.bytesTransferred, paramArrayOfByte);
          }
          else if (this.readMode == 2)
          {
            try
            {
              writeChunk(paramArrayOfByte, 0, i4, EMPTY_BYTES);
              onBlock(1, this.bytesTransferred, EMPTY_BYTES);
            }
            catch (NetException localNetException4)
            {
              this.readMode = 0;
              setLastError(localNetException4);
              raiseError(localNetException4);
            }
          }
        }
        else
        {
          // A redirect's body is consumed and counted, but neither stored nor reported.
          this.bytesTransferred += paramArrayOfByte.length;
        }
        switch (this.bodyMode)
        {
        // A length-delimited body ends when nothing remains: the socket goes back to line mode and
        // the response is complete. Otherwise the next read is shortened to what remains.
        case 1: 
          if (this.remainingLength == 0L)
          {
            this.responseState = 3;
            prepareReceive(true, 0L);
          }
          else if (this.remainingLength < getBlockSize())
          {
            prepareReceive(false, this.remainingLength);
          }
          if ((this.redirectLocation.length() > 0) && (this.bytesTransferred + paramArrayOfByte.length >= this.remainingLength)) {
            this.responseState = 3;
          }
          break;
        case 3: 
          // When a chunk is used up, parsing returns to line mode to read the CRLF and the next
          // size line.
          if (this.remainingLength == 0L)
          {
            this.bodyMode = 2;
            prepareReceive(true, 0L);
          }
          else if (this.remainingLength < getBlockSize())
          {
            prepareReceive(false, this.remainingLength);
          }
          break;
        default: 
          break;
        }
      }
      break;
    }
    default: 
      break;
    }
  }
  
  /**
   * Returns the index just past the next zero byte at or after paramInt1: bytes 'a', 'b', 0
   * starting at 10 give 13. Reaching paramInt2 first throws 102.
   */
  private static int skipZeroTerminated(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    for (;;)
    {
      if (paramInt1 >= paramInt2) {
        throw new NetException(102, "The GZIP header is invalid.");
      }
      if (paramArrayOfByte[(paramInt1++)] == 0) {
        return paramInt1;
      }
    }
  }
  
  // Switches between line-based reading (headers, chunk sizes) and fixed-size blocks.
  protected void prepareReceive(boolean paramBoolean, long paramLong)
  {
    // Reading is paused while the mode, line terminator and read size change together, then
    // restored to its earlier state. paramLong is cut to an int, and callers in line mode pass 0.
    boolean bool = getReadEnabled();
    setReadEnabled(false);
    setSingleLineMode(paramBoolean);
    setPayload(paramBoolean ? CRLF : EMPTY_BYTES);
    this.socket.setMaxReadSize((int)paramLong);
    setReadEnabled(bool);
  }
  
  /**
   * Hook used by the reset action, so subclasses can extend what a reset clears.
   */
  protected void resetRequestState()
  {
    resetFields();
  }
  
  /**
   * Forgets the last digest challenge, so the next digest Authorization needs a new one.
   */
  void clearDigestState()
  {
    this.digestRealm = "";
    this.digestQop = "";
    this.digestAlgorithm = "md5";
    this.digestNonce = "";
    this.cnonce = "";
    this.nonceCount = 0;
    this.digestOpaque = "";
  }
  
  /**
   * Clears everything that belongs to one request or server: URL parts, post data, request
   * headers, proxy and server credentials, challenges, cookies, response headers and the decoder.
   * Port and scheme go back to their defaults, while user agent, HTTP version, keep-alive and the
   * proxy server are kept. keepConnectionForAuth stays set for schemes 4 and 5.
   */
  private void resetFields()
  {
    this.port = this.defaultPort;
    this.scheme = this.defaultScheme;
    this.postData = EMPTY_BYTES;
    this.requestMethod = "";
    this.range = "";
    this.redirectLocation = "";
    this.httpMethod = "";
    this.remoteFile = "";
    this.localFile = "";
    this.statusLine = "";
    this.extraHeaders = "";
    this.pragma = "";
    this.referer = "";
    this.ifModifiedSince = "";
    this.from = "";
    this.accept = "";
    this.responseContentType = "";
    this.contentType = "";
    this.path = "";
    this.host = "";
    this.url = "";
    clearDigestState();
    this.keepConnectionForAuth = ((this.authScheme == 4) || (this.authScheme == 5));
    this.proxyAuthenticate = "";
    this.wwwAuthenticate = "";
    this.authToken = "";
    this.authAttempts = 0;
    this.proxy.setUser("");
    this.proxy.setPassword("");
    this.proxy.authorization = "";
    this.authorization = "";
    this.password = "";
    this.username = "";
    this.cookies.clear();
    this.headers.clear();
    resetDecoder();
  }
  
  private void resetDecoder()
  {
    this.decoder = null;
    this.decodingType = -1;
    this.decodedOutput = null;
    this.decodeBuffer = EMPTY_BYTES;
    this.gzipHeaderRead = false;
  }
  
  /**
   * Also clears the body counters and modes, and the captured raw request when tracking is on.
   */
  @Override
  void resetTransfer()
  {
    super.resetTransfer();
    this.remainingLength = 0L;
    this.bytesTransferred = 0L;
    this.bodyMode = 0;
    this.readMode = 0;
    if (this.trackedRequest != null) {
      this.trackedRequest.reset();
    }
  }
  
  /**
   * True while no action runs; executeAction sets activity back to 0 in its finally block.
   */
  public boolean isIdle()
  {
    return this.activity == 0;
  }
  
  /**
   * Decides whether to follow the Location of the last response; paramInt is the number of
   * redirects still allowed. In mode 2 the location is parsed into local copies only to compare
   * schemes, so a redirect from https to http is not followed. The redirect event may refuse, and
   * an accepted location is applied with applyUrl. With no attempts left, it stores error 310 and
   * returns false.
   */
  private boolean handleRedirect(int paramInt)
    throws NetException
  {
    if (this.redirectLocation.length() != 0)
    {
      boolean bool;
      switch (this.followRedirects)
      {
      case 1: 
        bool = true;
        break;
      case 2: 
      {
        String[] arrayOfString1 = { this.scheme };
        String[] arrayOfString2 = { this.host };
        int[] arrayOfInt = { this.port };
        String[] arrayOfString3 = { this.path };
        String[] arrayOfString4 = { this.username };
        String[] arrayOfString5 = { this.password };
        parseUrl(this.redirectLocation, arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4, arrayOfString5, arrayOfInt, true);
        bool = this.scheme.equalsIgnoreCase(arrayOfString1[0]);
        break;
      }
      default: 
        bool = false;
        break;
      }
      if (bool)
      {
        if (paramInt > 0)
        {
          boolean[] arrayOfBoolean = { true };
          notifyRedirect(this.redirectLocation, arrayOfBoolean);
          if (arrayOfBoolean[0])
          {
            setLastError(null);
            applyUrl(this.redirectLocation, true);
          }
          return arrayOfBoolean[0];
        }
        setLastError(null);
        setLastError(new NetException(310, "There were too many redirects."));
        return false;
      }
    }
    return false;
  }
  
  /**
   * Decides whether a failed request should be repeated to answer a challenge, returning true once
   * the last error has been cleared. A proxy challenge is used only when there is no server
   * challenge. Digest retries only after the first attempt fails. NTLM and Negotiate keep retrying
   * while no authorization has been sent yet or the server sent a token. paramArrayOfBoolean[0]
   * says whether to close the connection: it stays open for a server handshake, and for a proxy it
   * is closed only when the proxy sent "Proxy-Connection: close".
   */
  private boolean handleAuthRetry(boolean[] paramArrayOfBoolean)
    throws NetException
  {
    boolean bool = true;
    if ((this.wwwAuthenticate.length() != 0) || (this.proxyAuthenticate.length() != 0))
    {
      int i3 = 0;
      if (this.wwwAuthenticate.length() == 0) {
        i3 = 1;
      }
      String str1;
      if (i3 != 0) {
        str1 = this.proxyAuthenticate.toLowerCase();
      } else {
        str1 = this.wwwAuthenticate.toLowerCase();
      }
      int i2 = i3 != 0 ? this.proxy.getAuthScheme() : this.authScheme;
      switch (i2)
      {
      case 1: 
        if ((str1.startsWith("digest")) && (this.authAttempts == 0)) {
          setLastError(null);
        }
        break;
      case 4: 
      case 5: 
        if ((str1.startsWith("ntlm")) || (str1.startsWith("negotiate"))) {
          if (i3 != 0)
          {
            if ((this.proxy.authorization.length() == 0) || (this.authToken.length() != 0)) {
              setLastError(null);
            }
            NameValuePair localNameValuePair2 = HeaderSet.findHeader(this.headers, "Proxy-Connection");
            if (localNameValuePair2 != null) {
              paramArrayOfBoolean[0] = CodecUtil.equalsNoCase(localNameValuePair2.getValue(), "close");
            } else {
              paramArrayOfBoolean[0] = false;
            }
          }
          else if ((this.authorization.length() == 0) || (this.authToken.length() != 0))
          {
            setLastError(null);
            paramArrayOfBoolean[0] = false;
          }
        }
        break;
      default: 
        break;
      }
    }
    if (lastError != null) {
      bool = false;
    }
    return bool;
  }
  
  /**
   * The attempt counter is reset however the action ends.
   */
  public void performAction(int paramInt)
    throws NetException
  {
    try
    {
      executeAction(paramInt);
    }
    finally
    {
      this.authAttempts = 0;
    }
  }
  
  /**
   * Runs one action to completion, repeating the request for each redirect followed and each auth
   * step. Action 0 disconnects without the busy check; any other action throws 143 while another
   * one runs. Each pass resets the transfer and response state, recomputes the Authorization
   * values from the last challenge and sends. For digest, the first pass fails with 151 and a
   * challenge, handleAuthRetry clears the error, and the second pass builds the Authorization from
   * that challenge. The last error is thrown only after the finally block has made the object
   * idle.
   */
  public void executeAction(int paramInt)
    throws NetException
  {
    if (paramInt == 0)
    {
      disconnect();
    }
    else
    {
      if (this.activity != 0) {
        throw new NetException(143, "Busy performing other action.");
      }
      this.activity = paramInt;
      int i1 = this.maxRedirectAttempts;
      try
      {
        int i2;
        do
        {
          resetTransfer();
          this.headers.clear();
          resetDecoder();
          this.statusLine = "";
          this.redirectLocation = "";
          this.responseContentType = "";
          this.responseState = 0;
          this.statusHeaderBuffer.reset();
          this.responseBody.reset();
          try
          {
            if (this.activity != 4)
            {
              computeAuthorization();
              computeProxyAuthorization();
            }
            // A challenge that no credentials can answer fails with 160, without sending another
            // request.
            if ((this.activity != 4) && (this.wwwAuthenticate.length() > 0) && (this.authorization.length() == 0)) {
              setLastError(new NetException(160, "Server requires authentication but valid authorization credentials could not be found."));
            } else if ((this.activity != 4) && (this.proxyAuthenticate.length() > 0) && (this.proxy.authorization.length() == 0)) {
              setLastError(new NetException(160, "Server requires proxy authentication but valid proxy authorization credentials could not be found."));
            } else {
              switch (this.activity)
              {
              case 1: 
                startRequest("GET", false);
                break;
              case 2: 
                startRequest("POST", true);
                break;
              case 3: 
                startRequest("HEAD", false);
                break;
              case 4: 
                resetRequestState();
                return;
              case 5: 
                startRequest("PUT", true);
                break;
              case 6: 
                startRequest("DELETE", false);
                break;
              default: 
                break;
              }
            }
          }
          catch (NetException localNetException)
          {
            setLastError(localNetException);
          }
          // Whether the connection is closed after this pass; by default it is closed when
          // keep-alive is off.
          boolean[] arrayOfBoolean = { !this.keepAlive };
          int i3;
          if (lastError != null)
          {
            switch (lastError.getCode())
            {
            // Errors with codes 151 and 32000 first try a redirect, then an auth retry. Code 201
            // always closes the connection. Any other error, or no error, ends the loop.
            case 151: 
            case 32000: 
              if (handleRedirect(i1))
              {
                this.authAttempts = 0;
                i2 = 1;
                i1--;
                i3 = 0;
                break;
              }
              if (handleAuthRetry(arrayOfBoolean))
              {
                this.authAttempts += 1;
                i3 = 1;
                i2 = 1;
                break;
              }
              i3 = 0;
              i2 = 0;
              break;
            case 201: 
              arrayOfBoolean[0] = true;
              i3 = 0;
              i2 = 0;
              break;
            default: 
              i3 = 0;
              i2 = 0;
              break;
            }
          }
          else
          {
            i3 = 0;
            i2 = 0;
          }
          // Without keep-alive and without an auth retry, the loop waits for the connection to go
          // down. When a close is forced, it shuts the connection down and waits as well.
          int i4 = (!this.keepAlive) && (!arrayOfBoolean[0]) && (i3 == 0) ? 1 : 0;
          if (arrayOfBoolean[0])
          {
            shutdown(false, false);
            i4 = 1;
          }
          if (i4 != 0) {
            while ((isConnected()) || ((this.firewall != null) && (this.firewall.isConnected()))) {
              doEvents();
            }
          }
        } while (i2 != 0);
      }
      finally
      {
        this.activity = 0;
        ensureEvents();
        this.redirectLocation = "";
        this.wwwAuthenticate = "";
        this.proxyAuthenticate = "";
        resetDecoder();
        closeStreams();
      }
      throwLastError();
    }
  }
  
  public String getUrl()
  {
    return this.url;
  }
  
  /**
   * Treats the value as a new URL, not as a redirect location.
   */
  public void setUrl(String value)
  {
    applyUrl(value, false);
  }
  
  /**
   * paramBoolean marks a redirect location, which is resolved against the current scheme, host,
   * port and path. Otherwise the URL is absolute, and its scheme prefix sets the default port: 80
   * for HTTP, 443 for HTTPS. An empty string clears the URL parts. A change of scheme, host or
   * port drops the open connection, and digest state is cleared for every non-empty URL.
   */
  private void applyUrl(String paramString, boolean paramBoolean)
  {
    int[] arrayOfInt = { 0 };
    String[] arrayOfString1 = { "" };
    String[] arrayOfString2 = { "" };
    String[] arrayOfString3 = { "" };
    String[] arrayOfString4 = { "" };
    String[] arrayOfString5 = { "" };
    String str1 = this.host;
    int i1 = this.port;
    if (paramString.length() == 0)
    {
      this.url = "";
      this.scheme = this.defaultScheme;
      this.host = "";
      this.port = this.defaultPort;
      this.path = "";
      this.username = "";
      this.password = "";
    }
    else
    {
      if (paramBoolean)
      {
        // Without AllowIdenticalRedirectURL, a redirect to the current URL (compared without case)
        // closes the connection and throws 151.
        if ((!this.allowIdenticalRedirect) && (paramString.equalsIgnoreCase(this.url)))
        {
          shutdown(false, false);
          throw new NetException(151, "Attempting to redirect to identical URL.  Aborting connection.");
        }
        arrayOfString1[0] = this.scheme;
        arrayOfString2[0] = this.host;
        arrayOfInt[0] = this.port;
        arrayOfString3[0] = this.path;
      }
      else
      {
        String str2 = paramString.toUpperCase();
        if (str2.startsWith(this.httpScheme + ":")) {
          this.defaultPort = 80;
        } else if (str2.startsWith(this.httpsScheme + ":")) {
          this.defaultPort = 443;
        }
        arrayOfInt[0] = this.defaultPort;
        arrayOfString1[0] = this.defaultScheme;
      }
      this.url = paramString;
      parseUrl(paramString, arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4, arrayOfString5, arrayOfInt, paramBoolean);
      this.path = arrayOfString3[0];
      if ((!this.scheme.equalsIgnoreCase(arrayOfString1[0])) || (!this.host.equalsIgnoreCase(arrayOfString2[0])) || (this.port != arrayOfInt[0])) {
        shutdown(false, false);
      }
      if (arrayOfString1[0].length() > 0) {
        this.scheme = arrayOfString1[0];
      }
      if (arrayOfString2[0].length() > 0) {
        this.host = arrayOfString2[0];
      }
      if (arrayOfInt[0] != 0) {
        this.port = arrayOfInt[0];
      }
      clearDigestState();
      this.scheme = arrayOfString1[0];
      this.host = arrayOfString2[0];
      this.port = arrayOfInt[0];
      // Credentials are replaced by the URL's user info when it has any. A redirect with
      // FollowRedirects other than 1 takes the location's user info even when it is empty, which
      // clears them.
      if (((paramBoolean) && (this.followRedirects != 1)) || (arrayOfString4[0].length() > 0) || (arrayOfString5[0].length() > 0))
      {
        this.username = arrayOfString4[0];
        this.password = arrayOfString5[0];
      }
      // Cookies are cleared when a new, non-redirect URL points to another host or port.
      if ((!paramBoolean) && ((this.port != i1) || (!this.host.equalsIgnoreCase(str1)))) {
        clearCookies();
      }
      computeAuthorization();
      this.authAttempts = 0;
    }
  }
  
  private void parseUrl(String paramString, String[] paramArrayOfString1, String[] paramArrayOfString2, String[] paramArrayOfString3, String[] paramArrayOfString4, String[] paramArrayOfString5, int[] paramArrayOfInt, boolean paramBoolean)
  {
    String str1 = "";
    String str2 = null;
    // A bracketed IPv6 host is cut out first and restored at the end.
    int i1 = paramString.indexOf("[");
    if (i1 > -1)
    {
      int i2 = paramString.indexOf("]", i1);
      str2 = paramString.substring(i1, i2 + 1);
      paramString = paramString.substring(0, i1) + paramString.substring(i2 + 1);
    }
    // The query is kept apart so it can be encoded on its own and appended after the path.
    int i3 = paramString.indexOf("?");
    if (i3 > -1)
    {
      str1 = paramString.substring(i3 + 1);
      paramString = paramString.substring(0, i3);
    }
    int i4 = paramString.indexOf("://");
    String str3;
    if (i4 > -1)
    {
      String str4 = paramString.substring(0, i4);
      paramArrayOfString1[0] = str4;
      if (str4.equalsIgnoreCase(this.httpScheme)) {
        paramArrayOfInt[0] = 80;
      } else if (str4.equalsIgnoreCase(this.httpsScheme)) {
        paramArrayOfInt[0] = 443;
      }
      str3 = paramString.substring(i4 + 3);
      paramArrayOfString3[0] = "";
    }
    else
    {
      str3 = paramString;
    }
    if ((i4 < 0) && (paramBoolean))
    {
      if (str3.charAt(0) == '/')
      {
        paramArrayOfString3[0] = str3;
      }
      else
      {
        if ((str3.charAt(0) == '.') && (str3.charAt(1) == '/')) {
          str3 = str3.substring(2);
        }
        int i5;
        for (i5 = paramArrayOfString3[0].length(); (i5 > 0) && (paramArrayOfString3[0].charAt(i5 - 1) != '/'); i5--) {}
        if (i5 == 0) {
          paramArrayOfString3[0] = ("/" + str3);
        } else {
          paramArrayOfString3[0] = (paramArrayOfString3[0].substring(0, i5) + str3);
        }
      }
    }
    else
    {
      int i6 = str3.indexOf("/");
      if (i6 > -1)
      {
        paramArrayOfString3[0] = str3.substring(i6);
        str3 = str3.substring(0, i6);
      }
      int i7 = str3.indexOf(":");
      // A colon followed later by '@' separates user and password, so the port colon is searched
      // for after it: "user:pw@host:81" gives port 81.
      if ((i7 > -1) && (str3.indexOf("@", i7) > -1))
      {
        i7++;
        i7 = str3.indexOf(":", i7);
      }
      if (i7 > -1)
      {
        paramArrayOfInt[0] = Integer.parseInt(str3.substring(i7 + 1));
        str3 = str3.substring(0, i7);
      }
      paramArrayOfString2[0] = str3;
      int i8 = str3.indexOf("@");
      if (i8 > -1)
      {
        paramArrayOfString2[0] = str3.substring(i8 + 1);
        String str5 = str3.substring(0, i8);
        int i9 = str5.indexOf(":");
        if (i9 > -1)
        {
          paramArrayOfString5[0] = str5.substring(i9 + 1);
          str5 = str5.substring(0, i9);
        }
        paramArrayOfString4[0] = str5;
      }
    }
    if (str2 != null)
    {
      paramArrayOfString2[0] = str2;
      setUseIPv6(true);
    }
    boolean bool = paramBoolean ? this.encodeRedirect : this.encodeUrl;
    // An empty path becomes "/" before encoding.
    if (paramArrayOfString3[0].length() == 0) {
      paramArrayOfString3[0] = "/";
    }
    if (bool)
    {
      if (paramArrayOfString3[0].length() > 0) {
        paramArrayOfString3[0] = encodeUrlPart(paramArrayOfString3[0], false);
      }
      if ((str1.length() > 0) && (this.encodeQueryString)) {
        str1 = encodeUrlPart(str1, true);
      }
    }
    if (str1.length() > 0) {
      paramArrayOfString3[0] = (paramArrayOfString3[0] + "?" + str1);
    }
  }
  
  /**
   * paramBoolean true encodes a query string and false a path; the shared encoder's '/' and '='
   * settings are set opposite ways for the two.
   */
  protected String encodeUrlPart(String paramString, boolean paramBoolean)
  {
    this.urlEncoder.setCharEncoded('/', paramBoolean);
    this.urlEncoder.setCharEncoded('=', !paramBoolean);
    this.urlEncoder.setInput(CodecUtil.toBytes(paramString));
    this.urlEncoder.encode();
    return CodecUtil.bytesToString(this.urlEncoder.getOutput());
  }
  
  public String getScheme()
  {
    return this.scheme;
  }
  
  public void setScheme(String value)
  {
    value = CodecUtil.nonNull(value);
    this.scheme = value;
  }
  
  public String getHost()
  {
    return this.host;
  }
  
  /**
   * A host change, compared without case, clears the cookies that were not set by the user.
   */
  public void setHost(String value)
  {
    String str = this.host;
    this.host = (value == null ? "" : value);
    if (!str.equalsIgnoreCase(this.host)) {
      clearCookies();
    }
  }
  
  public int getPort()
  {
    return this.port;
  }
  
  /**
   * A port change clears the cookies that were not set by the user.
   */
  public void setPort(int value)
  {
    if (this.port != value)
    {
      this.port = value;
      clearCookies();
    }
  }
  
  public String getPath()
  {
    return this.path;
  }
  
  public void setPath(String value)
  {
    value = CodecUtil.nonNull(value);
    this.path = value;
  }
  
  public ProxySettings getProxy()
  {
    return this.proxy;
  }
  
  public void setProxy(ProxySettings value)
  {
    this.proxy = value;
  }
  
  public byte[] getPostData()
  {
    return this.postData;
  }
  
  /**
   * Stores a copy made by CodecUtil.copyOf.
   */
  public void setPostData(byte[] value)
  {
    this.postData = CodecUtil.copyOf(value);
  }
  
  public String getContentType()
  {
    return this.contentType;
  }
  
  public void setContentType(String value)
  {
    this.contentType = (value == null ? "" : value);
  }
  
  public String getResponseContentType()
  {
    return this.responseContentType;
  }
  
  /**
   * Turning tracking on starts a new, empty capture and drops any earlier one.
   */
  public void setTrackRequest(boolean value)
  {
    if (value) {
      this.trackedRequest = new ByteBuilder();
    } else {
      this.trackedRequest = null;
    }
  }
  
  public String getTransferredRequest()
  {
    return this.trackedRequest == null ? "" : CodecUtil.bytesToString(this.trackedRequest.toByteArray());
  }
  
  public boolean getAllowCompression()
  {
    return this.allowCompression;
  }
  
  public void setAllowCompression(boolean value)
  {
    this.allowCompression = value;
  }
  
  public boolean getChunked()
  {
    return this.useChunkedEncoding;
  }
  
  public void setChunked(boolean value)
  {
    this.useChunkedEncoding = value;
  }
  
  /**
   * Recomputes the value before returning it, so under digest every call that builds a header
   * raises the nonce count.
   */
  public String getAuthorization()
  {
    computeAuthorization();
    return this.authorization;
  }
  
  /**
   * Builds Proxy-Authorization from the proxy auth scheme. Basic uses the user and password;
   * digest uses the shared digest fields once a nonce is known; an NTLM or Negotiate message is
   * built only after a proxy challenge. Other schemes leave the value unchanged.
   */
  private void computeProxyAuthorization()
  {
    switch (this.proxy.getAuthScheme())
    {
    case 0: 
      this.proxy.authorization = "";
      if ((this.proxy.getUser().length() == 0) && (this.proxy.getPassword().length() == 0)) {
        break;
      }
      // "user:password" is encoded with CodecUtil.encode mode 1 and placed after the word Basic.
      this.proxy.authorization = ("Basic " + CodecUtil.encode(1, this.proxy.getUser() + ":" + this.proxy.getPassword()));
      break;
    case 1: 
      this.proxy.authorization = "";
      if (((this.proxy.getUser().length() == 0) && (this.proxy.getPassword().length() == 0)) || (this.digestNonce.length() <= 0)) {
        break;
      }
      this.proxy.authorization = buildDigestHeader(this.proxy.getUser(), this.proxy.getPassword(), this.proxyAuthenticate);
      break;
    case 4: 
      this.proxy.authorization = "";
      if (this.proxyAuthenticate.length() != 0) {
        this.proxy.authorization = (this.challengeScheme + " " + createNtlmMessage(this.challengeScheme, this.proxy.getUser(), this.proxy.getPassword(), this.host, this.authToken));
      }
      break;
    default: 
      break;
    }
  }
  
  /**
   * Builds the server Authorization value from authScheme. Basic needs a user name or password,
   * and digest also needs a challenge with a nonce. Schemes 4 and 5 send a handshake message, and
   * send it before any challenge only when AuthenticateAfterHeader is off. Schemes without a case,
   * such as 2 set by setAuthorization, keep the value the caller gave.
   */
  private void computeAuthorization()
  {
    switch (this.authScheme)
    {
    case 0: 
      this.authorization = "";
      if ((this.username.length() == 0) && (this.password.length() == 0)) {
        break;
      }
      this.authorization = ("Basic " + CodecUtil.encode(1, this.username + ":" + this.password));
      break;
    case 1: 
      this.authorization = "";
      if (((this.username.length() == 0) && (this.password.length() == 0)) || (this.wwwAuthenticate.length() <= 0) || (this.digestNonce.length() <= 0)) {
        break;
      }
      this.authorization = buildDigestHeader(this.username, this.password, this.wwwAuthenticate);
      break;
    case 4: 
      this.authorization = "";
      if ((this.authenticateAfterHeader) && (this.wwwAuthenticate.length() <= 0)) {
        break;
      }
      this.authorization = (this.challengeScheme + " " + createNtlmMessage(this.challengeScheme, this.username, this.password, this.host, this.authToken));
      break;
    case 5: 
    {
      this.authorization = "";
      if ((this.authenticateAfterHeader) && (this.wwwAuthenticate.length() <= 0)) {
        break;
      }
      // Negotiate targets the configured Kerberos SPN, or "HTTP/" plus the host when none is set.
      String str1 = getKerberosSpn();
      String str2 = (str1 == null) || (str1.length() == 0) ? "HTTP/" + this.host : str1;
      this.authorization = ("Negotiate " + createNtlmMessage("Negotiate", this.username, this.password, str2, this.authToken));
      break;
    }
    default: 
      break;
    }
  }
  
  /**
   * Builds the Digest header value, or "" when there is no challenge. The nonce count is raised
   * before it is written, and the same count feeds the response hash. The uri field is the path,
   * including any query.
   */
  private String buildDigestHeader(String paramString1, String paramString2, String paramString3)
  {
    String str1;
    if (paramString3.length() == 0)
    {
      str1 = "";
    }
    else
    {
      StringBuffer localStringBuffer = new StringBuffer("Digest username=\"" + paramString1 + "\"");
      localStringBuffer.append(", realm=\"" + this.digestRealm + "\"");
      if (this.digestQop.length() > 0) {
        localStringBuffer.append(", qop=\"" + this.digestQop + "\"");
      }
      localStringBuffer.append(", algorithm=\"" + this.digestAlgorithm + "\"");
      localStringBuffer.append(", uri=\"" + getPath() + "\"");
      localStringBuffer.append(", nonce=\"" + this.digestNonce + "\"");
      localStringBuffer.append(", nc=" + CodecUtil.bytesToString(CodecUtil.transform(8, CodecUtil.intToBytes(++this.nonceCount, 4))));
      String str2 = this.cnonce;
      if (str2.startsWith("*")) {
        str2 = str2.substring(1);
      }
      localStringBuffer.append(", cnonce=\"" + str2 + "\"");
      localStringBuffer.append(", response=\"" + computeDigestResponse(paramString1, paramString2, str2) + "\"");
      if (this.digestOpaque.length() > 0) {
        localStringBuffer.append(", opaque=\"" + this.digestOpaque + "\"");
      }
      str1 = localStringBuffer.toString();
    }
    return str1;
  }
  
  /**
   * Computes the digest response. HA1 hashes user:realm:password, or for MD5-sess that hash joined
   * with the nonce and cnonce. HA2 hashes method:uri, with the hash of the post data added for
   * auth-int. When a qop is set, the result hashes HA1 with nonce:nc:cnonce:qop:HA2; otherwise it
   * hashes HA1 with nonce:HA2.
   */
  private String computeDigestResponse(String paramString1, String paramString2, String paramString3)
  {
    int i1 = -1;
    String str1 = "";
    if (this.digestAlgorithm.startsWith("MD5"))
    {
      i1 = 6;
      str1 = paramString1 + ":" + this.digestRealm + ":" + paramString2;
      if (this.digestAlgorithm.equals("MD5-sess")) {
        str1 = md5Hex(6, str1) + ":" + this.digestNonce + ":" + paramString3;
      }
    }
    String str2 = this.requestMethod + ":" + getPath();
    String str3 = this.digestQop.equalsIgnoreCase("auth-int") ? str2 + ":" + md5Hex(i1, CodecUtil.bytesToString(getPostData())) : str2;
    String str4 = this.digestNonce + ":";
    String str5 = (this.digestQop.length() > 0 ? str4 + CodecUtil.bytesToString(CodecUtil.transform(8, CodecUtil.intToBytes(this.nonceCount, 4))) + ":" + paramString3 + ":" + this.digestQop + ":" : str4) + md5Hex(i1, str3);
    return hashPair(i1, md5Hex(i1, str1), str5);
  }
  
  /**
   * Applies transform paramInt to the bytes, then transform 8 to the result, and returns it as a
   * string.
   */
  private static String md5Hex(int paramInt, String paramString)
  {
    return CodecUtil.bytesToString(CodecUtil.transform(8, CodecUtil.transform(paramInt, CodecUtil.toBytes(paramString))));
  }
  
  private static String hashPair(int paramInt, String paramString1, String paramString2)
  {
    return md5Hex(paramInt, paramString1 + ":" + paramString2);
  }
  
  public String getUsername()
  {
    return this.username;
  }
  
  public void setUsername(String value)
  {
    value = CodecUtil.nonNull(value);
    this.username = value;
  }
  
  public String getPassword()
  {
    return this.password;
  }
  
  public void setPassword(String value)
  {
    value = CodecUtil.nonNull(value);
    this.password = value;
  }
  
  /**
   * Setting an Authorization value switches authScheme to 2 unless it is already 2 or 6, so
   * computeAuthorization leaves the value alone.
   */
  public void setAuthorization(String value)
  {
    value = CodecUtil.nonNull(value);
    this.authorization = value;
    if ((this.authScheme != 2) && (this.authScheme != 6)) {
      this.authScheme = 2;
    }
  }
  
  public int getAuthScheme()
  {
    return this.authScheme;
  }
  
  /**
   * Changing the scheme clears the user name, password and Authorization. keepConnectionForAuth is
   * recomputed even when the scheme is unchanged.
   */
  public void setAuthScheme(int value)
    throws NetException
  {
    if (this.authScheme != value)
    {
      this.authScheme = value;
      this.authorization = "";
      this.password = "";
      this.username = "";
    }
    this.keepConnectionForAuth = ((this.authScheme == 4) || (this.authScheme == 5));
  }
  
  public String getAccept()
  {
    return this.accept;
  }
  
  public void setAccept(String value)
  {
    this.accept = (value == null ? "" : value);
  }
  
  public String getFrom()
  {
    return this.from;
  }
  
  public void setFrom(String value)
  {
    this.from = (value == null ? "" : value);
  }
  
  public String getUserAgent()
  {
    return this.userAgent;
  }
  
  public void setUserAgent(String value)
  {
    this.userAgent = (value == null ? "" : value);
  }
  
  public String getIfModifiedSince()
  {
    return this.ifModifiedSince;
  }
  
  public void setIfModifiedSince(String value)
  {
    this.ifModifiedSince = (value == null ? "" : value);
  }
  
  public String getReferer()
  {
    return this.referer;
  }
  
  public void setReferer(String value)
  {
    this.referer = (value == null ? "" : value);
  }
  
  public String getPragma()
  {
    return this.pragma;
  }
  
  public void setPragma(String value)
  {
    this.pragma = (value == null ? "" : value);
  }
  
  public String getExtraHeaders()
  {
    return this.extraHeaders;
  }
  
  /**
   * ensureHeaderEnd normalises the ending so that buildRequestHeader can append the block before
   * the blank line.
   */
  public void setExtraHeaders(String value)
  {
    this.extraHeaders = ensureHeaderEnd(value);
  }
  
  public String getStatusLine()
  {
    return this.statusLine;
  }
  
  public boolean isUsePlatformClient()
  {
    return this.usePlatformClient;
  }
  
  public void setUsePlatformClient(boolean value)
  {
    this.usePlatformClient = value;
  }
  
  public String getHttpVersion()
  {
    return this.httpVersion;
  }
  
  public void setHttpVersion(String value)
  {
    this.httpVersion = (value == null ? "" : value);
  }
  
  public int getFollowRedirects()
  {
    return this.followRedirects;
  }
  
  public void setFollowRedirects(int value)
  {
    this.followRedirects = value;
  }
  
  public long getTransferredDataLimit()
  {
    return this.transferLimit;
  }
  
  /**
   * A negative limit becomes 0, which means no limit.
   */
  public void setTransferredDataLimit(long value)
  {
    this.transferLimit = (value < 0L ? 0L : value);
  }
  
  /**
   * Returns the live vector, so changes to it affect the next request.
   */
  public Vector getCookies()
  {
    return this.cookies;
  }
  
  public Cookie getCookie(int paramInt)
    throws NetException
  {
    ensureCookie(paramInt);
    return (Cookie)this.cookies.elementAt(paramInt);
  }
  
  /**
   * Throws 156 for an index outside the list, and fills a null slot with an empty Cookie.
   */
  void ensureCookie(int paramInt)
    throws NetException
  {
    if ((paramInt < 0) || (paramInt >= this.cookies.size())) {
      throw new NetException(156, "Invalid cookie index.");
    }
    if (this.cookies.elementAt(paramInt) == null) {
      this.cookies.setElementAt(new Cookie(), paramInt);
    }
  }
  
  public Vector getHeaders()
  {
    return this.headers;
  }
  
  public String getHttpMethod()
  {
    return this.httpMethod;
  }
  
  public void setHttpMethod(String value)
  {
    value = CodecUtil.nonNull(value);
    this.httpMethod = value;
  }
  
  public byte[] getTransferredData()
  {
    return this.responseBody.toByteArray();
  }
  
  public void setTransferredData(byte[] value)
  {
    this.responseBody.assign(value);
  }
  
  public String getStatusHeaderBuffer()
  {
    return this.statusHeaderBuffer.toString();
  }
  
  /**
   * Reads or writes a configuration setting by name. With no value it returns the current value as
   * text; otherwise it stores the value and returns "". IgnoreInvalidChunkHeaders is accepted and
   * has no effect, and TransferredDataLimit and MaxTransferredData share one field. LocalFile maps
   * to the remote file field, which is used as the download target. Unknown names, and ProxySSL
   * when SSL is not available, go to the base class.
   */
  @Override
  protected String property(NameValueParam paramConfigSetting)
    throws NetException
  {
    if (paramConfigSetting.nameEquals("UsePlatformHTTPClient"))
    {
      if (paramConfigSetting.isNoValue()) {
        return "" + isUsePlatformClient();
      }
      setUsePlatformClient(paramConfigSetting.getBoolean());
    }
    else if (paramConfigSetting.nameEquals("HttpVersion"))
    {
      if (paramConfigSetting.isNoValue()) {
        return getHttpVersion();
      }
      setHttpVersion(paramConfigSetting.getRawValue());
    }
    else if (paramConfigSetting.nameEquals("UseChunkedEncoding"))
    {
      if (paramConfigSetting.isNoValue()) {
        return "" + getChunked();
      }
      setChunked(paramConfigSetting.getBoolean());
    }
    else if (!paramConfigSetting.nameEquals("IgnoreInvalidChunkHeaders"))
    {
      if (paramConfigSetting.nameEquals("AllowHTTPCompression"))
      {
        if (paramConfigSetting.isNoValue()) {
          return "" + getAllowCompression();
        }
        setAllowCompression(paramConfigSetting.getBoolean());
      }
      else if (paramConfigSetting.nameEquals("UserAgent"))
      {
        if (paramConfigSetting.isNoValue()) {
          return getUserAgent();
        }
        setUserAgent(paramConfigSetting.getRawValue());
      }
      else if (paramConfigSetting.nameEquals("Authorization"))
      {
        if (paramConfigSetting.isNoValue()) {
          return getAuthorization();
        }
        setAuthorization(paramConfigSetting.getRawValue());
      }
      else if ((!paramConfigSetting.nameEquals("TransferredDataLimit")) && (!paramConfigSetting.nameEquals("MaxTransferredData")))
      {
        if ((paramConfigSetting.nameEquals("TransferredData")) && (paramConfigSetting.isNoValue())) {
          return CodecUtil.bytesToString(getTransferredData());
        }
        if (paramConfigSetting.nameEquals("TransferredRequest"))
        {
          if (paramConfigSetting.isNoValue()) {
            return "" + getTransferredRequest();
          }
          setTrackRequest(CodecUtil.equalsNoCase(paramConfigSetting.getValue(), "On"));
        }
        else
        {
          if ((paramConfigSetting.nameEquals("SentHeaders")) && (paramConfigSetting.isNoValue())) {
            return CodecUtil.bytesToString(this.sentHeaders);
          }
          if ((paramConfigSetting.nameEquals("ReturnedContentType")) && (paramConfigSetting.isNoValue())) {
            return getResponseContentType();
          }
          if (paramConfigSetting.nameEquals("KeepAlive"))
          {
            if (paramConfigSetting.isNoValue()) {
              return "" + getTCPKeepAlive();
            }
            setTCPKeepAlive(paramConfigSetting.getBoolean());
          }
          else if (paramConfigSetting.nameEquals("ProxyAuthScheme"))
          {
            if (paramConfigSetting.isNoValue()) {
              return "" + this.proxy.getAuthScheme();
            }
            this.proxy.setAuthScheme(paramConfigSetting.getInt());
          }
          else if (paramConfigSetting.nameEquals("ProxyAuthorization"))
          {
            if (paramConfigSetting.isNoValue()) {
              return this.proxy.getAuthorization();
            }
            this.proxy.setAuthorization(paramConfigSetting.getRawValue());
          }
          else if (paramConfigSetting.nameEquals("ProxyPassword"))
          {
            if (paramConfigSetting.isNoValue()) {
              return this.proxy.getPassword();
            }
            this.proxy.setPassword(paramConfigSetting.getRawValue());
          }
          else if (paramConfigSetting.nameEquals("ProxyUser"))
          {
            if (paramConfigSetting.isNoValue()) {
              return this.proxy.getUser();
            }
            this.proxy.setUser(paramConfigSetting.getRawValue());
          }
          else if (paramConfigSetting.nameEquals("ProxyServer"))
          {
            if (paramConfigSetting.isNoValue()) {
              return this.proxy.getServer();
            }
            this.proxy.setServer(paramConfigSetting.getRawValue());
          }
          else if (paramConfigSetting.nameEquals("ProxyPort"))
          {
            if (paramConfigSetting.isNoValue()) {
              return "" + this.proxy.getPort();
            }
            this.proxy.setPort(paramConfigSetting.getInt());
          }
          else if ((paramConfigSetting.nameEquals("ProxySSL")) && (sslEnabled))
          {
            if (paramConfigSetting.isNoValue()) {
              return "" + this.proxy.getSsl();
            }
            this.proxy.setSsl(paramConfigSetting.getInt());
          }
          else if (paramConfigSetting.nameEquals("IfModifiedSince"))
          {
            if (paramConfigSetting.isNoValue()) {
              return getIfModifiedSince();
            }
            setIfModifiedSince(paramConfigSetting.getValue());
          }
          else if (paramConfigSetting.nameEquals("LocalFile"))
          {
            if (paramConfigSetting.isNoValue()) {
              return getRemoteFile();
            }
            setRemoteFile(paramConfigSetting.getValue());
          }
          else if (paramConfigSetting.nameEquals("MaxHTTPCookies"))
          {
            if (paramConfigSetting.isNoValue()) {
              return "" + this.maxCookies;
            }
            this.maxCookies = paramConfigSetting.getInt();
          }
          else if (paramConfigSetting.nameEquals("MaxHeaders"))
          {
            if (paramConfigSetting.isNoValue()) {
              return "" + this.maxHeaders;
            }
            this.maxHeaders = paramConfigSetting.getInt();
          }
          else if (paramConfigSetting.nameEquals("AcceptEncoding"))
          {
            if (paramConfigSetting.isNoValue()) {
              return "" + this.acceptEncoding;
            }
            this.acceptEncoding = paramConfigSetting.getRawValue();
          }
          else if (paramConfigSetting.nameEquals("EncodeURL"))
          {
            if (paramConfigSetting.isNoValue()) {
              return "" + this.encodeUrl;
            }
            this.encodeUrl = paramConfigSetting.getBoolean();
          }
          else if (paramConfigSetting.nameEquals("EncodeQueryString"))
          {
            if (paramConfigSetting.isNoValue()) {
              return "" + this.encodeQueryString;
            }
            this.encodeQueryString = paramConfigSetting.getBoolean();
          }
          else if (paramConfigSetting.nameEquals("EncodeRedirectLocation"))
          {
            if (paramConfigSetting.isNoValue()) {
              return "" + this.encodeRedirect;
            }
            this.encodeRedirect = paramConfigSetting.getBoolean();
          }
          else if (paramConfigSetting.nameEquals("GetOn302Redirect"))
          {
            if (paramConfigSetting.isNoValue()) {
              return "" + this.getOn302;
            }
            this.getOn302 = paramConfigSetting.getBoolean();
          }
          else if (paramConfigSetting.nameEquals("AbsoluteURI"))
          {
            if (paramConfigSetting.isNoValue()) {
              return "" + this.absoluteUri;
            }
            this.absoluteUri = paramConfigSetting.getBoolean();
          }
          else if (paramConfigSetting.nameEquals("AuthenticateAfterHeader"))
          {
            if (paramConfigSetting.isNoValue()) {
              return "" + this.authenticateAfterHeader;
            }
            this.authenticateAfterHeader = paramConfigSetting.getBoolean();
          }
          else if (paramConfigSetting.nameEquals("PostDataAfterNegotiate"))
          {
            if (paramConfigSetting.isNoValue()) {
              return "" + this.postDataAfterNegotiate;
            }
            this.postDataAfterNegotiate = paramConfigSetting.getBoolean();
          }
          else if (paramConfigSetting.nameEquals("DontClearCookiesOnUrlChange"))
          {
            if (paramConfigSetting.isNoValue()) {
              return "" + this.dontClearCookies;
            }
            this.dontClearCookies = paramConfigSetting.getBoolean();
          }
          else if (paramConfigSetting.nameEquals("FollowRedirects"))
          {
            if (paramConfigSetting.isNoValue()) {
              return "" + getFollowRedirects();
            }
            setFollowRedirects(paramConfigSetting.getInt());
          }
          else if (paramConfigSetting.nameEquals("MaxRedirectAttempts"))
          {
            if (paramConfigSetting.isNoValue()) {
              return "" + this.maxRedirectAttempts;
            }
            this.maxRedirectAttempts = paramConfigSetting.getInt();
          }
          else if (paramConfigSetting.nameEquals("HttpCookies"))
          {
            if (paramConfigSetting.isNoValue()) {
              return "" + this.httpCookies;
            }
            this.httpCookies = paramConfigSetting.getRawValue();
          }
          else
          {
            if ((paramConfigSetting.nameEquals("BytesTransferred")) && (paramConfigSetting.isNoValue())) {
              return "" + this.bytesTransferred;
            }
            if (paramConfigSetting.nameEquals("ChunkSize"))
            {
              if (paramConfigSetting.isNoValue()) {
                return "" + this.chunkSize;
              }
              this.chunkSize = paramConfigSetting.getInt();
            }
            else
            {
              if (!paramConfigSetting.nameEquals("AllowIdenticalRedirectURL")) {
                return super.property(paramConfigSetting);
              }
              if (paramConfigSetting.isNoValue()) {
                return "" + this.allowIdenticalRedirect;
              }
              this.allowIdenticalRedirect = paramConfigSetting.getBoolean();
            }
          }
        }
      }
      else
      {
        if (paramConfigSetting.isNoValue()) {
          return "" + this.transferLimit;
        }
        this.transferLimit = paramConfigSetting.getLong();
      }
    }
    return "";
  }
  
  @Override
  public void fireConnected(int statusCode, String description)
  {
    if (this.listener != null) {
      this.listener.fireConnected(statusCode, description);
    }
  }
  
  @Override
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description, String parameters)
  {
    // The parameters argument is not passed on to the listener.
    if (this.listener != null) {
      this.listener.fireConnectionStatus(connectionEvent, statusCode, description);
    }
  }
  
  @Override
  public void fireDisconnected(int statusCode, String description)
  {
    if (this.listener != null) {
      this.listener.fireDisconnected(statusCode, description);
    }
  }
  
  @Override
  public void onProgress(int direction)
  {
    if (this.listener != null) {
      this.listener.fireStartTransfer(direction);
    }
  }
  
  /**
   * Percent done is computed from the block's total size, which is set from Content-Length or from
   * the upload size.
   */
  @Override
  public void onBlock(int direction, long byteOffset, byte[] bytes)
  {
    int percentDone = this.blocks[direction].getPercent(byteOffset);
    onTransferData(direction, byteOffset, percentDone, bytes);
  }
  
  public void onTransferData(int direction, long bytesTransferred, int percentDone, byte[] text)
  {
    if (this.listener != null) {
      this.listener.fireTransfer(direction, bytesTransferred, percentDone, text);
    }
  }
  
  @Override
  public void fireRawData(int length, byte[] bytes)
  {
    // Raw bytes are captured before the base class handles them.
    if (this.trackedRequest != null) {
      this.trackedRequest.assignOrAppendRange(bytes, 0, bytes.length);
    }
    super.fireRawData(length, bytes);
  }
  
  @Override
  public void onEnd(int direction)
  {
    if (this.listener != null) {
      this.listener.fireEndTransfer(direction);
    }
  }
  
  @Override
  public void fireError(int errorCode, String description)
  {
    if (this.listener != null) {
      this.listener.fireError(errorCode, description);
    }
  }
  
  /**
   * An empty field name marks a continuation line, whose value is appended to the last header. New
   * headers stop being stored once MaxHeaders is reached, but the header event fires either way.
   */
  public void addHeader(String field, String value)
  {
    if ((field.length() == 0) && ((this.maxHeaders == -1) || (this.headers.size() <= this.maxHeaders)))
    {
      NameValuePair lastHeader = (NameValuePair)this.headers.lastElement();
      lastHeader.appendValue(value);
    }
    else if ((this.maxHeaders == -1) || (this.headers.size() < this.maxHeaders))
    {
      this.headers.addElement(new NameValuePair(field, value));
    }
    notifyHeader(field, value);
  }
  
  public void notifyHeader(String field, String value)
  {
    // Header and cookie events are suppressed once an error is pending.
    if ((this.listener != null) && (lastError == null)) {
      this.listener.fireHeader(field, value);
    }
  }
  
  public void notifyStatus(String httpVersion, int statusCode, String description)
  {
    if (this.listener != null) {
      this.listener.fireStatus(httpVersion, statusCode, description);
    }
  }
  
  /**
   * An equal cookie is replaced; a new cookie is added only while the count is below
   * MaxHTTPCookies. The SetCookie event fires even when the cookie was not stored.
   */
  public void addCookie(Cookie cookie)
  {
    int index = indexOfCookie(cookie);
    if (index != -1) {
      this.cookies.setElementAt(cookie, index);
    } else if ((this.maxCookies == -1) || (this.cookies.size() < this.maxCookies)) {
      this.cookies.addElement(cookie);
    }
    notifySetCookie(cookie.getName(), cookie.getValue(), cookie.getExpires(), cookie.getDomain(), cookie.getPath(), cookie.isSecure());
  }
  
  public void notifySetCookie(String name, String value, String expires, String domain, String path, boolean secure)
  {
    if ((this.listener != null) && (lastError == null)) {
      this.listener.fireSetCookie(name, value, expires, domain, path, secure);
    }
  }
  
  public void notifyRedirect(String location, boolean[] accept)
  {
    if (this.listener != null) {
      this.listener.fireRedirect(location, accept);
    }
  }

  /**
   * Aliases of one shared empty array and of the CRLF bytes.
   */
  protected static final byte[] EMPTY_BYTES = emptyBytes;
  protected static final byte[] EMPTY_DATA = emptyBytes;
  protected static final byte[] emptyData = emptyBytes;
  protected static final byte[] emptyPostData = emptyBytes;
  protected static final byte[] CRLF = crlf;
  /**
   * Server auth scheme. Values acted on in this class: 0 Basic, 1 digest, 2 a caller-supplied
   * value, 3 none, 4 and 5 handshake messages, and 7 accepting any challenge.
   */
  protected int authScheme = 0;
  // Set while a request runs on behalf of another one; its header and cookie events are not
  // reported.
  protected Object nestedRequest = null;
  protected final Object operationLock = new Object();
  // Where a download starts writing in the local file.
  protected long transferOffset = 0L;
  
  public void setTransferOffset(long value)
  {
    this.transferOffset = value;
  }
  
  // An error met where it cannot be thrown is reported through the error event.
  protected void raiseError(NetException paramNetException)
  {
    fireError(paramNetException.getCode(), paramNetException.getMessage());
  }
  
  // Body data is read in blocks of at most the read buffer's size.
  protected long getBlockSize()
  {
    return getMaxLineLength();
  }
  
  // Closes the connection, waiting for it to go down when paramBoolean2 is set; a failure is
  // thrown only when paramBoolean1 is set.
  protected void shutdown(boolean paramBoolean1, boolean paramBoolean2)
    throws NetException
  {
    try
    {
      changeConnection(false, paramBoolean2);
    }
    catch (NetException localNetException)
    {
      if (paramBoolean1) {
        throw localNetException;
      }
    }
  }
  
  // Delayed sending (Nagle's algorithm) lets small writes such as chunk framing and data go out
  // together; turned off, the connection's own TcpNoDelay setting applies again.
  protected void setDelayedSend(boolean value)
  {
    Socket localSocket = this.socket.getSocket();
    if (localSocket != null) {
      try
      {
        localSocket.setTcpNoDelay(value ? false : getTcpNoDelay());
      }
      catch (IOException localIOException) {}
    }
  }
  
  /**
   * Clears the stored error before throwing it, so the same error is thrown only once.
   */
  public void throwLastError()
    throws NetException
  {
    NetException localNetException = lastError;
    if (localNetException != null)
    {
      lastError = null;
      throw localNetException;
    }
  }
  
  // A new operation starts without the error an earlier one left.
  protected void beginOperation()
  {
    setLastError(null);
  }
  
  // Stops the request in progress by dropping the connection.
  protected void terminate()
  {
    this.aborted = true;
    shutdown(false, false);
  }
  
  /**
   * Returns the stored URL as given, including a relative redirect location.
   */
  public String getAbsolutePath()
  {
    return getUrl();
  }
  
  /**
   * Stores paramString as the HTTP method override, not as a URL.
   */
  protected void setUrlOverride(String paramString)
  {
    setHttpMethod(paramString);
  }
  
  protected String parseStatusCode(String paramString)
    throws NetException
  {
    return getStatusCode(paramString);
  }
  
  // Adds "name: value" to the extra headers, replacing a field of the same name.
  public void setExtraHeaderField(String paramString1, String paramString2)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    StringTokenizer localStringTokenizer = new StringTokenizer(getExtraHeaders(), "\r\n");
    while (localStringTokenizer.hasMoreTokens())
    {
      String str = localStringTokenizer.nextToken();
      if (!HeaderSet.extractName(str).equalsIgnoreCase(paramString1)) {
        localStringBuffer.append(str).append("\r\n");
      }
    }
    if (paramString2 != null && paramString2.length() > 0) {
      localStringBuffer.append(paramString1).append(": ").append(paramString2).append("\r\n");
    }
    setExtraHeaders(localStringBuffer.toString());
  }
  
  // Headers the connection builds itself are set through their properties; any other goes to the
  // extra headers.
  public void setHeaderField(String paramString1, String paramString2)
  {
    if (paramString1.equalsIgnoreCase("Accept")) {
      setAccept(paramString2);
    } else if (paramString1.equalsIgnoreCase("From")) {
      setFrom(paramString2);
    } else if (paramString1.equalsIgnoreCase("Referer")) {
      setReferer(paramString2);
    } else if (paramString1.equalsIgnoreCase("User-Agent")) {
      setUserAgent(paramString2);
    } else if (paramString1.equalsIgnoreCase("If-Modified-Since")) {
      setIfModifiedSince(paramString2);
    } else if (paramString1.equalsIgnoreCase("Pragma")) {
      setPragma(paramString2);
    } else if (paramString1.equalsIgnoreCase("Content-Type")) {
      setContentType(paramString2);
    } else if (paramString1.equalsIgnoreCase("Authorization")) {
      setAuthorization(paramString2);
    } else {
      setExtraHeaderField(paramString1, paramString2);
    }
  }
}
