package AllaRa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * XMPP client: connects to a server, negotiates TLS and compression,
 * authenticates (SASL or IQ auth), keeps the roster and presence, sends and
 * receives messages and transfers files in band (IBB).
 *
 * Events are passed on to the {@link XmppEventSink} given to the constructor
 * or to setListener().
 */
public class XmppClient extends ConnectionBase implements XmlListener {

	private static String closeStreamTag = "</stream:stream>";
	private static byte[] closeStreamBytes = TextUtil.toBytes(closeStreamTag);
	private static final String[] emptyStrings = new String[0];
	private static final String[] saslResultNames = {
		"success", "challenge", "failure" };
	private static final String[] saslNamespaces = {
		"urn:ietf:params:xml:ns:xmpp-sasl",
		"urn:ietf:params:xml:ns:xmpp-sasl",
		"urn:ietf:params:xml:ns:xmpp-sasl" };
	private static final String[] saslFinalResults = {
		"success", "failure" };
	private static final String[] saslFinalNamespaces = {
        "urn:ietf:params:xml:ns:xmpp-sasl",
		"urn:ietf:params:xml:ns:xmpp-sasl" };
	private static final String[] saslChallengeResults = {
		"success", "challenge", "failure" };
	private static final String[] saslChallengeNamespaces = {
            "urn:ietf:params:xml:ns:xmpp-sasl",
            "urn:ietf:params:xml:ns:xmpp-sasl",
            "urn:ietf:params:xml:ns:xmpp-sasl" };
	private static final String[] gssapiResults = {
		"success", "challenge", "failure" };
	private static final String[] gssapiNamespaces = {
		"urn:ietf:params:xml:ns:xmpp-sasl",
		"urn:ietf:params:xml:ns:xmpp-sasl",
		"urn:ietf:params:xml:ns:xmpp-sasl" };
	private static final String[] streamErrorTag = {"stream:error"};	
	private static final String[] streamNamespace = {"http://etherx.jabber.org/streams"};
	private static final String[] presenceShowValues = new String[]  {
		"offline", "chat", "away", "xa", "dnd" };
    private static final String[] presenceStatusTexts = {
		"Offline.", "Available for Chat.", "Away.", "Extended Away.", "Do Not Disturb."};
    private static final String[] authMethodNames = {
		"SASL/DIGEST-MD5", "AuthIQ/Digest", "SASL/PLAIN", "AuthIQ/Plaintext",
		"SASL/NTLM", "SASL/GSSAPI", "SASL/X-FACEBOOK-PLATFORM", "SASL/X-MESSENGER-OAUTH2", "SASL/EXTERNAL" };
	
    /**
     * Returns the known authentication methods named in a comma separated list,
     * or all of them for "*".
     */
    public static String[] parseAuthMethods(String authmethods) {
      String[] authmethod;
      
      if (authmethods.equals("*")) {
        authmethod = authMethodNames;
      } else {
        String[] authmethodlist = StringUtil.split(authmethods, ",", true);
        
        Vector newlist = new Vector();
        for (int i = 0; i < authmethodlist.length; i++) {
          String am = authmethodlist[i];
          for (int j = 0; j < authMethodNames.length; j++) {
            if (am.equalsIgnoreCase(authMethodNames[j])) {
              newlist.add(authMethodNames[j]);
            }
          }
        }
        authmethod = (String[]) newlist.toArray(new String[0]);
      }

      return authmethod;
    }
	
	static final String[] subscriptionTypes = new String[]  {
		"none", "to", "from", "both", "remove" };
	private static final String[] messageTypes = new String[]  {
		"normal", "chat", "groupchat", "headline", "error" }; 

	// writers/parsers for outgoing and incoming stream data
	private XmlStreamHandler plainOutput = null;
	private XmlStreamHandler xmlOutput = null;

	private IcsReader plainInput = null;
	private IcsReader xmlInput = null;

	// stream negotiation state
	private boolean streamOpen = false;
	private boolean rootReceived = false;
	private int streamVersion = 0;
	private boolean bindPending = false;
	private boolean sessionPending = false;
	private boolean stopFeatures = false;

	// client behaviour options
	private boolean ignorePresence = false;
	private boolean retrieveRoster = true;
	private boolean useCompression = false;
    private boolean sslAvailable = false;

	private ParsedAddress localJid = new ParsedAddress("", "", "");
	private String authorizationIdentity = "";
	private String domainName = "";
	private String serverHost = ""; 
	private boolean gmailFlag = false;
	private String localName = "";
	private String password = "";
	private String serverAuthResponse = "";
	private String streamId = "";
	
	// current presence and authentication settings
	private int presenceShowIndex = 1;
	private String presenceStatus = presenceStatusTexts[1];
	private boolean availableFlag = false;
	private String[] authMethods = authMethodNames;
	private String[] iqAuthMethods = {"AuthIQ/Digest", "AuthIQ/Plaintext"};
	private Vector advertisedMethods;
	private Vector compressionMethods;
	private Hashtable registrationFields;
	private Vector buddies;
	private StringBuffer pendingBody;
	private String threadId = "";
	private String subject = "";
	private String body = "";
	private String htmlBody = "";
	private String messageOrigin = "";
  private StringBuffer plainTextBuffer = null;
  private StringBuffer htmlBuffer = null;
  private boolean parseHtml = false;
  private boolean preformatted = false;
  
  private String fireAsMessageCodes = "";

	// counters used during the session
	private int messageTypeIndex = 0;
	private int iqIdCounter = 0;
	private int messageIdCounter = 0;
	private String lastId = "";

	// state of the pending request/response exchange
	private boolean featuresParsed = false;
	private boolean awaitingResponse = false;
	private String[] expectedResults = null;
	private String[] expectedNamespaces = null;
	private boolean sendSubscriptionResponse = true;
	private ZlibCompressor compressor = null;
	private XmppEventSink listener = null;
    private String facebookAccessToken = "";
    private String facebookAppId = "";
  private boolean escapeNameAndGroup = true;

  // file transfer state
  private String localFileName = "";
  private String receivePath = "";
  private InputStream sendStream = null;
  private String sendStreamName = "";
  private OutputStream outStream = null;
  private boolean overwriteFiles = false;
  private Vector pendingTransfers = new Vector();
  private int blockSize = 4096;

  public XmppClient(Object top, Object sink) {
    super(top, sink);
    if (top instanceof XmppEventSink) {
      this.listener = (XmppEventSink)top;
    }
    registrationFields = new Hashtable();
    buddies = new Vector();
    compressionMethods = new Vector();
    advertisedMethods = new Vector();
    pendingBody = new StringBuffer();
        textCodec.setReadEncoding("utf-8");
        textCodec.setWriteEncoding("utf-8");

		plainOutput = new XmlStreamHandler(null, sink);
		plainOutput.setValidate(false);
		xmlOutput = new XmlStreamHandler(this, sink);
		xmlOutput.setValidate(false);
		plainInput = new IcsReader(null, sink);
		plainInput.setValidate(false);
		xmlInput = new IcsReader(this, sink);
		xmlInput.setValidate(false);
    	
    	try {
    		initDefaults();
    	} catch (NetException ex) {}
    }
    
	@Override
	public void setListener(Object listener) {
	  if (listener instanceof XmppEventSink) {
	    this.listener = (XmppEventSink)listener;
	  }
      super.setListener(listener);
	}

    @Override
    public void closeConnection(boolean terminateNow) {
      if (plainOutput != null) {
        plainOutput.dispose();
      }
      if (xmlOutput != null) {
        xmlOutput.dispose();
      }
      if (plainInput != null) {
        plainInput.dispose();
      }
      if (xmlInput != null) {
        xmlInput.dispose();
      }
      super.closeConnection(terminateNow);
    }

	/**
	 * Returns the registration field with the given name, creating it if requested.
	 */
	public FormField getRegistrationField(String key, boolean isRequired) throws NetException {
		FormField field = (FormField)NetUtil.mapGet(registrationFields, key);
		if (field == null && isRequired) {
			field = new FormField(key, "");
			NetUtil.mapPut(registrationFields, key, field);
		}
		return field;
	}
	
	/**
	 * Returns the registration fields currently stored.
	 */
	public Hashtable getRegistrationFields() {
		return registrationFields;
	}
    
   	public String getAuthorizationIdentity() {
		return authorizationIdentity;
	}

	/**
	 * Sets the SASL authorization identity.
	 */
	public void setAuthorizationIdentity(String identity) {
		authorizationIdentity = identity;
	}

	public String getFullJid() {
	  String userName = localJid.user;
	  String localNameDomain = "";
	  if (localName.length() > 0) {
      localNameDomain = localName;
    } else if (!domainName.equalsIgnoreCase(getServerHost())) {
	    localNameDomain = domainName;
	  } else if (!serverHost.equalsIgnoreCase(getServer())) {
      localNameDomain = serverHost;
    }
	  return (localNameDomain.length() > 0) ? userName + "@" + localNameDomain : userName;
  }

	/**
	 * Returns the user name from the current JID.
	 */
	public String getUserName() {
		return localJid.user; 	 	 
	} 		 
	
	/**
	 * Sets the user name of the current JID.
	 */
  public void setUserName(String userName) throws NetException {
      if (isConnected()) {
        throw new NetException(602,  "Cannot change User while connected.");
      }
      setJid(userName, getLocalName(), getResource());
  }

	/**
	 * Returns the domain name, or the domain of the current JID if none is set.
	 */
	public String getDomain() {
		return (domainName.length() > 0) ? domainName : localJid.domain; 
	} 

	public void setDomain(String domain) throws NetException {
		domainName = (domain == null) ? "" : domain;
	}
	
	/**
	 * Returns the server host name, or the remote host if none is set.
	 */
	public String getServerHost() {
		return (serverHost.length() > 0) ? serverHost : getServer(); 
	} 

	/**
	 * Sets the server host name.
	 */
    public void setServerHost(String host) throws NetException {
		this.serverHost = (host == null) ? "" : host; 
        gmailFlag = false;
    }
	
	/**
	 * Returns the local name.
	 */
	public String getLocalName() {
	  return localName;
	}

	public void setLocalName(String name) throws NetException {
      localName = (name == null) ? "" : name;
	}

	public String getPassword() {
	 	return password;
	}
	
    public void setPassword(String password) throws NetException {
        this.password = password;
    }

	/**
	 * Returns the resource of the current JID.
	 */
	public String getResource() {
		return localJid.path; 	
	}

	/**
	 * Sets the resource of the current JID.
	 */
	public void setResource(String resource) throws NetException {
		if (isConnected()) {
			throw new NetException(602, "Cannot change Resource while connected.");
		}
		setJid(getUserName(), getDomain(), resource);
	}

	/**
	 * Parses a JID, using the current domain as default.
	 */
	public ParsedAddress parseJid(String addressString) {
		return new ParsedAddress(addressString, getDomain());
	}

	/**
	 * Returns the current full JID.
	 */
	public String getJid() {
		return localJid.fullPath;
	}

	/**
	 * Sets user, domain and resource of the current JID.
	 */
	public void setJid(String user, String domain, String resource) {
		localJid.clear();
		localJid.set(user, domain, resource);
	}

	public int getPresenceShow() {
		return presenceShowIndex;
	}

	public void setPresenceShow(int presenceShow) throws NetException {
		setPresence(presenceShow, presenceStatusTexts[presenceShow]);
	}

	/**
	 * Announces or withdraws availability while connected, unless presence is ignored.
	 */
	public void setAvailable(boolean available) {
		if (isConnected() && !ignorePresence) {
			if (available) {
				writeXml("<presence/>");
				setPresence(presenceShowIndex, presenceStatus);
			} else if (this.availableFlag) {
				writeXml("<presence type='unavailable'/>");
			}
		}
		this.availableFlag = available;
	}

	public String getPresenceStatus() {
		return presenceStatus;
	}

	  /**
	 * Sets the presence status message, keeping the current show value.
	 */
	  public void setPresenceStatus(String status) throws NetException {
	    setPresence(presenceShowIndex, status);
	  }

	  public String getAuthMethods() {
		  return authMethods == authMethodNames ? "*" : TextUtil.join(authMethods, ",");
	  }

	  public void setAuthMethods(String methods) throws NetException {
		  authMethods = parseAuthMethods(methods);
		  if (authMethods.length == 0) {
		    throw new NetException(202, 
		    		"Invalid argument: authentication method list contained no recognizable methods.");
		  }
		}

	/**
	 * Returns the default authentication methods as a comma separated list.
	 */
	public String getIqAuthMethods() {
		return TextUtil.join(iqAuthMethods, ",");
	}

	/**
	 * Sets the default authentication methods.
	 */
	public void setIqAuthMethods(String methods) throws NetException {
		iqAuthMethods = parseAuthMethods(methods);
	}

	/**
	 * Returns the remote host.
	 */
	public String getServer() {
		return getRemoteHost();
	}

	/**
	 * Sets the XMPP server to connect to. For the Google talk hosts the
	 * server host is set to gmail.com.
	 */
    public void setServer(String host) throws NetException {
		setRemoteHost(host);
        if (host.equalsIgnoreCase("talk.google.com") || host.equalsIgnoreCase("talkx.l.google.com")) {
            setServerHost("gmail.com");
            gmailFlag = true;
		} else if (gmailFlag) {
            setServerHost("");
            gmailFlag = false;
        }
	}

	public int getRemotePortValue() {
		return getRemotePort(); 	 	
	} 	

	public void setPort(int port) throws NetException {
		setRemotePort(port);
	}

	/**
	 * Returns the extra XML appended to the next message.
	 */
	public String getMessageText() {
		return pendingBody.toString();
	}

	public void setMessageBody(String body) {
		synchronized (lock) {
			pendingBody.setLength(0);
			pendingBody.append((body == null) ? "" : body);
		}
	}

	public String getThread() {
		  return threadId;
	  }

	  public void setThread(String threadId) {
		  synchronized (lock) {
			  this.threadId = threadId;
		  }
	  }

	public String getSubject() {
	  	return subject;
	}

	public void setSubject(String subject) {
		synchronized (lock) {
			this.subject = subject;
		}
	}

	public int getMessageTypeIndex() {
		return messageTypeIndex;
	}

	  public void setMessageTypeIndex(int messageTypeIndex2) {
		  synchronized (lock) {
			  messageTypeIndex = messageTypeIndex2;
		  }
	  }

	  /**
	   * The plain text body of the message.
	   */
	  public String getBody() {
	    return body;
	  }

	  public void setBody(String body) {
	    this.body = body;
	  }

	  /**
	   * The html body of the message.
	   */
	  public String getHtmlBody() {
	    return htmlBody;
	  }

	  /**
	   * Sets the html body. With ParseHTML on, the html is parsed and the plain
	   * text body is set from it as well.
	   */
	  public void setHtmlBody(String htmlBody) throws NetException {
	    if (parseHtml) {
	      htmlBuffer = new StringBuffer();
	      plainTextBuffer = new StringBuffer();
        xmlInput.parse(htmlBody);
        this.htmlBody = htmlBuffer.toString();
		this.body = plainTextBuffer.toString();
	    } else {
	      this.htmlBody = htmlBody;
	    }
	  }

	/**
	 * The XML of the message currently being delivered.
	 */
	public String getMessageOrigin() {
		return messageOrigin;
	}

  @Override
  public String getRemoteFile() {
    return localFileName;
  }

  @Override
  public void setRemoteFile(String localFileName) {
    this.localFileName = localFileName;
  }

  /**
   * Path of the received file.
   */
  public String getReceivePath() {
    return receivePath;
  }

  public void setReceivePath(String receivePath) {
    this.receivePath = receivePath;
  }

	public Buddy getBuddy(int BuddyIndex) throws NetException { 
		ensureBuddy(BuddyIndex);
		return (Buddy)buddies.elementAt(BuddyIndex);
	}

	private void setBuddy(int BuddyIndex, Buddy buddy) throws NetException {
		ensureBuddy(BuddyIndex);
		buddies.setElementAt(buddy, BuddyIndex);
	}

	private void ensureBuddy(int buddyIndex) throws NetException {
    	if (buddyIndex < 0 || buddyIndex >= buddies.size()) {
    		throw new NetException(202, "Invalid XMPPBuddyIndex.");	
    	}
		if (buddies.elementAt(buddyIndex) == null) {
			buddies.setElementAt(new Buddy(this), buddyIndex);
		}
	}

	public Vector getBuddies() {
		return buddies;
	}

	public int getBuddyCount() {
		return buddies.size();
	}

    @Override
    protected String property(NameValueParam nv) throws NetException {
      if (nv.nameEquals("MessageXML")) {
        if (nv.isNoValue()) {
          return getMessageOrigin();
        }
      } else if (nv.nameEquals("ParseHTML")) {
        if (nv.isNoValue()) {
          return "" + parseHtml;
        } else {
          parseHtml = nv.getBoolean();
        }
      } else if (nv.nameEquals("AuthorizationIdentity")) {
        if (nv.isNoValue()) {
          return getAuthorizationIdentity();
        } else {
          setAuthorizationIdentity(nv.getValue());
        }
      } else if (nv.nameEquals("DefaultAuthMethods")) {
        if (nv.isNoValue()) {
          return getIqAuthMethods();
        } else {
          setIqAuthMethods(nv.getValue());
        }
      } else if (nv.nameEquals("IgnorePresence")) {
        if (nv.isNoValue()) {
          return "" + ignorePresence;
        } else {
          ignorePresence = nv.getBoolean();
        }
      } else if (nv.nameEquals("RetrieveRoster")) {
        if (nv.isNoValue()) {
          return "" + retrieveRoster;
        } else {
          retrieveRoster = nv.getBoolean();
        }
      } else if (nv.nameEquals("UseCompression")) {
        if (nv.isNoValue()) {
          return "" + useCompression;
        } else {
          useCompression = nv.getBoolean();
        }
      } else if (nv.nameEquals("SendSubscriptionResponse")) {
        if (nv.isNoValue()) {
          return "" + sendSubscriptionResponse;
        } else {
          sendSubscriptionResponse = nv.getBoolean();
        }
      } else if (nv.nameEquals("FireAsMessage")) {
        if (nv.isNoValue()) {
          return fireAsMessageCodes.length() > 0 ? fireAsMessageCodes.substring(1, fireAsMessageCodes.length() - 1) : fireAsMessageCodes;
        } else {
          fireAsMessageCodes = "," + nv.getValue() + ",";
        }
      } else if (nv.nameEquals("FacebookAccessToken") || nv.nameEquals("AccessToken")) {
        if (nv.isNoValue()) {
          return facebookAccessToken;
        } else {
          facebookAccessToken = nv.getValue();
        }
      } else if (nv.nameEquals("FacebookAppId") || nv.nameEquals("ClientId")) {
        if (nv.isNoValue()) {
          return facebookAppId;
        } else {
          facebookAppId = nv.getValue();
        }
      }
      else if (nv.nameEquals("EscapeNameAndGroup")) {
        if (nv.isNoValue()) {
          return "" + escapeNameAndGroup;
        } else {
          escapeNameAndGroup = nv.getBoolean();
        }
      } else if (nv.nameEquals("Overwrite")) {
	        if (nv.isNoValue()) {
	          return "" + overwriteFiles;
	        } else {
	          overwriteFiles = nv.getBoolean();
	        }
	      } else if (nv.nameEquals("BlockSize")) {
	        if (nv.isNoValue()) {
	          return "" + blockSize;
	        } else {
	        	blockSize = nv.getInt();
	        }
	      }
    else {
        return super.property(nv);
      }
      return "";
    }

	public void login(String jid, String password) throws NetException {
		localJid.domain = "";
		setUserName(jid);
		setPassword(password);
		resetState();
        try {
      		connectAndLogin();
        } catch (NetException ex) {
          disconnect();
          throw ex;
        }
	}
	
	private void initDefaults() throws NetException {
    setResource("IP*Works! XMPP Agent");
    setLinger(true);
    setTimeout(20);
    setServer("");
    setSslMode(!sslDisabled ? 2 : 3);
    setPort(!sslDisabled && getSslMode() == 1 ? 5223 : 5222);
    resetSession();
  }
  
  private void resetSession() throws NetException {
    xmlOutput.reset();
    xmlOutput.setBuildDom(false);
    xmlOutput.setStreamMode(true);
    plainOutput.reset();
    plainOutput.setBuildDom(false);
    plainOutput.setStreamMode(true);
    plainInput.reset();
    plainInput.setBuildDom(true);
    plainInput.setFastMode(true);
    streamId = "";
    streamVersion = 0;
    bindPending = false;
    sessionPending = false;
    sslAvailable = false;
    stopFeatures = false;
    featuresParsed = false;
    iqIdCounter = 0;
    lastId = "";
    response = "";
    awaitingResponse = false;
    streamOpen = false;
    rootReceived = false;
    advertisedMethods.setSize(0);
    compressionMethods.setSize(0);
  }

	/**
	 * Logs in when true; disconnects when false and connected.
	 */
	 @Override
	 public void connect(boolean value) {
	    if (value) {
	      connectAndLogin();
	    } else {
	      if (isConnected()) {
	        super.connect(false);
	      }
	    }
	  }

	/**
	 * Connects to the server, negotiates TLS, authenticates, binds the
	 * resource, starts the session, optionally fetches the roster and
	 * announces availability.
	 */
  public void connectAndLogin() throws NetException {
    synchronized (lock) {
      try {
        resetSession();
        sslState = 0;

        onStatus(2, "Connecting to server.");
        changeConnection(true, true);

        // legacy TLS on connect
        switch (getSslMode()) {
          case 0:
            if (getRemotePort() != 5222) {
              startSslWithDefault();
            }
            break;
          case 1:
            startSslWithDefault();
            break;
          default:
            break;
        }

        onStatus(2, "Opening XML streams.");

        openStream();

        switch (getSslMode()) {
          case 0:
            if (getRemotePort() != 5222) {
              break;
            }
            // fall through
          case 2:
            if (!sslAvailable) {
              throw new NetException(606, "User requires SSL, but the server does not support it.");
            }
            startTls();
            break;
          default:
            break;
        }

        chooseAuthentication();
        if (useCompression && compressionMethods.size() > 0) {
          enableCompression();
        }

        if (bindPending) {
          onStatus(2, "Binding resource.");
          bindResource();
        }

        if (sessionPending) {
          onStatus(2, "Initiating IM session.");
          startImSession();
        }

        if (retrieveRoster) {
          requestRoster();
        }

        onStatus(2, "Setting status to 'available'.");
        setAvailable(true);
        onStatus(2, "Login complete.");
      } finally {
        timeoutStart = 0L;
      }
    }
  }
 
	/**
	 * Ends the session: cancels transfers, withdraws presence, closes the
	 * stream and waits until the connection is closed.
	 */
	@Override
	public void disconnect() throws NetException {
		synchronized (lock) {
            if (streamOpen && isConnected()) {
    			try { 
    				resetState();
    				cancelTransfers();
    				setAvailable(false);
    				closeStream();
    			}
                finally {
    				super.disconnect();
    				while (isConnected()) {
    					waitForResponse();
    				}
    				timeoutStart = 0L;
    			}
            }
		}
	}
  
    /**
     * Opens the XML stream and waits until the stream features are parsed.
     */
    public void openStream() throws NetException {
      writeXml("<?xml version='1.0'?><stream:stream to='" + getServerHost() + 
               "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
      streamOpen = true;
	synchronized (lock) {
	while(!rootReceived || !featuresParsed) { waitForResponse(); }
	}
    }

    public void closeStream() throws NetException {
      if (streamOpen) {
    	plainOutput.setStreamMode(false);
    	xmlOutput.setStreamMode(false);
    	writeXml(closeStreamTag);
    	streamOpen = false;
    	if (compressor != null) {
    		compressor.end();
    		compressor = null;
    	}
      }
    }

	/**
	 * Requests the registration fields from the server, connecting to the
	 * given server first if not connected.
	 */
	public void fetchRegistrationFields(String server) throws NetException {
        boolean initializedListening = false;
        synchronized (lock){
          if(!isConnected()){
            initializedListening =  true;
          }
          if(initializedListening){
            resetSession();
            resetState();
            setServer(server);
            changeConnection(true, true);
            openStream();
          }
          String query = "<iq type='get' id='" + nextIqId();
          if (serverHost != null && serverHost.length() > 0) {
            query += "' to='" + getServerHost();
          }
          query += "'><query xmlns='jabber:iq:register'/></iq>";
          try {
            sendAndWait(query, "iq", "", false);
          }
          finally {
            if(initializedListening){ 
              disconnect();
            }
          }
        }
	}
    
    private void parseRegistrationFields() throws NetException {
        try {
            registrationFields.clear();
            plainInput.setXPath("/iq/query");
            int childCount = plainInput.getChildren().size();
            for (int i = 1; i <= childCount; i++) {
              plainInput.setXPath("/iq/query/[" + i + "]");
              String fieldName = plainInput.getTagName();
              if (!fieldName.equalsIgnoreCase("instructions") &&
                  !matchesElement("x", "jabber:x:data")) {
                NetUtil.mapPut(registrationFields, fieldName, new FormField(fieldName, plainInput.getText()));
              }
            }
        }
        catch (NetException ex) {
            String msg = "XML data is invalid: " + NetException.messageOf(ex);
            throw new NetException(603, msg);
        }
    }

    /**
     * Sets a registration field.
     */
	public void setField(String fieldName, String value)
			throws NetException {
        NetUtil.mapPut(registrationFields, fieldName, new FormField(fieldName, value));
	}

  /**
   * Sends the registration fields to the server, connecting to the given
   * server first if not connected. Username and password default to the
   * current ones.
   */
	public void register(String server) throws NetException {
		boolean initializedListening = false;

		synchronized (lock) {
			if (!isConnected()) {
				initializedListening = true;
			}
			if (initializedListening) {
				resetSession();
				resetState();
				setServer(server);
        changeConnection(true, true);
				openStream();
			}
			FormField username = getRegistrationField("username", true);
			if (username.getValue().length() == 0) {
        username.setValue(localJid.user);
			}
			FormField pwd = getRegistrationField("password", true);
			if (pwd.getValue().length() == 0) {
        pwd.setValue(password);
			}
			StringBuffer xmlQuery = new StringBuffer();
			Enumerator en = NetUtil.keysEnumerator(registrationFields);
			while (en.hasMore()) {
				FormField field = (FormField) NetUtil
						.mapGet(registrationFields, en.next());
				if (field.value.length() > 0) {
				  xmlQuery.append("<" + field.name + ">" +
									  escapeXml(field.value) + "</" +
						field.name + ">");
				}
			}

			String query = "<iq type='set' to='" + getServerHost()
					+ "' id='" + nextIqId() +
					"'><query xmlns='jabber:iq:register'>" +
					xmlQuery.toString() + "</query></iq>";

			try {
				sendAndWait(query, "iq", "", false);
			} finally {
				if (initializedListening) {
					disconnect();
				}
			}
		}
	}

  /**
   * Removes the account from the server and disconnects.
	 */
  public void unregister() throws NetException {
    String query = "<iq type='set' id='" + nextIqId() + "'>" +
          "<query xmlns='jabber:iq:register'>" +
          "<remove/>" +
          "</query>" +
          "</iq>";
    sendAndWait(query, streamErrorTag, streamNamespace, true);
    disconnect();
  }
	
	/**
	 * Authenticates with jabber:iq:auth, by digest or plain text password.
	 */
	public void authenticateIq(boolean useDigest, boolean usePlaintext) throws NetException {
		sendStanza("<iq type='get' id='" + nextIqId() + "'><query xmlns='jabber:iq:auth'><username>" + getUserName() + "</username></query></iq>");
		plainInput.setXPath("/iq/query/");
		boolean hasDigest = plainInput.hasXPath("digest");
		boolean hasPassword = plainInput.hasXPath("password");
		if (!hasDigest && !hasPassword) {
			throw new NetException(607, "Cannot authenticate using known IQ authentication methods.");
		}
		if (!usePlaintext && !hasDigest) {
			throw new NetException(607, "Cannot authenticate using digest IQ authentication.");
		}
		if (!useDigest && !hasPassword) {
			throw new NetException(607, "Cannot authenticate using plaintext IQ authentication.");
		}
		int childCount = plainInput.getChildren().size();
    StringBuffer xmlQuery = new StringBuffer();
		xmlQuery.append("<iq type='set' id='" + nextIqId() + "'>");
		xmlQuery.append("<query xmlns='jabber:iq:auth'>");
		for (int i = 1; i <= childCount; i++) {
			plainInput.setXPath("[" + i + "]");
			if (isElement("resource")) {
				if (getResource().length() > 0) {
					xmlQuery.append("<resource>" + getResource() + "</resource>");
				}
				else {
					xmlQuery.append("<resource/>");
				}
			} else if (isElement("username")) {
				xmlQuery.append("<username>" + getUserName() + "</username>");
			} else if (isElement("digest") && useDigest) {
				xmlQuery.append("<digest>" + computeDigestResponse() + "</digest>");
			} else if (isElement("password") && (!useDigest || !hasDigest)) {
				xmlQuery.append("<password>" + escapeXml(getPassword()) + "</password>");
			} else if (plainInput.getText().length() > 0) {
				String fieldName = plainInput.getTagName();
				xmlQuery.append("<" + fieldName + ">" + escapeXml(plainInput.getText()) + "</" + fieldName + ">");
			}
			plainInput.setXPath("..");
		}
		xmlQuery.append("</query>");
		xmlQuery.append("</iq>");
		sendStanza(xmlQuery.toString());
	}

	private void authenticateSasl(String authMethod) throws NetException {
        onStatus(2, "Authenticating using " + authMethod + ".");
        if (authMethod.equalsIgnoreCase("SASL/PLAIN")) {
            PlainAuth localHandler = new PlainAuth();
            String response = localHandler.createMessage(
                    getFullJid(), getPassword(), authorizationIdentity);
            String saslCmd = "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" +
                    TextUtil.encodeText(1, response) + "</auth>";
            sendAndWait(saslCmd, saslFinalResults, saslFinalNamespaces, false);
        }
        else if (authMethod.equalsIgnoreCase("SASL/DIGEST-MD5")) {
            String saslCmd = "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='DIGEST-MD5'/>";
            sendAndWait(saslCmd, "challenge", "urn:ietf:params:xml:ns:xmpp-sasl", false);

            DigestMd5Auth chalHandler = new DigestMd5Auth();
            chalHandler.setMode(1);
            chalHandler.setDigestUri("xmpp/" + getServerHost());
            chalHandler.setChallenge(plainInput.getText());
            String response = chalHandler.createResponse(
                getUserName(), getPassword(), authorizationIdentity);
            saslCmd = "<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>" +
                    response.replaceAll("\r\n", "") + "</response>";
            sendAndWait(saslCmd, saslResultNames, saslNamespaces, false);
            if (matchesElement("challenge", "urn:ietf:params:xml:ns:xmpp-sasl")) {
                chalHandler.setChallenge(plainInput.getText());
                serverAuthResponse = chalHandler.getResponseAuth();
                sendAndWait("<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>", saslFinalResults, saslFinalNamespaces, false);
            }
        }
        else if (authMethod.equalsIgnoreCase("SASL/NTLM")) {
          String saslCmd = "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='NTLM'/>";
            sendAndWait(saslCmd, "challenge", "urn:ietf:params:xml:ns:xmpp-sasl", false);
            while (matchesElement("challenge", "urn:ietf:params:xml:ns:xmpp-sasl")) {
                String message = plainInput.getText();
                if (message.equals("=")) {
                  message = "";
                }
                String response = createNtlmMessage("NTLM", getUserName(), getPassword(), getServerHost(), message);
                sendAndWait("<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>" +
                        response + "</response>", saslChallengeResults, saslChallengeNamespaces, false);
            }
        }
        else if (authMethod.equalsIgnoreCase("SASL/GSSAPI")) {
          String spn = getKerberosSpn();
          String spnFinal = (spn == null || spn.length() == 0) ? "XMPP/" + getRemoteHost() : spn;
          String response = createNtlmMessage("Kerberos", getUserName(), getPassword(), spnFinal, "");
          String saslCmd = "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='GSSAPI'>" +
                    response + "</auth>";
          sendAndWait(saslCmd, "challenge", "urn:ietf:params:xml:ns:xmpp-sasl", false);
          if (matchesElement("challenge", "urn:ietf:params:xml:ns:xmpp-sasl")) {
            saslCmd = "<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>=</response>";
            sendAndWait(saslCmd, gssapiResults, gssapiNamespaces, false);
            if (matchesElement("challenge", "urn:ietf:params:xml:ns:xmpp-sasl")) {
                response = buildNtlmNegotiate(plainInput.getText(), getUserName());
                saslCmd = "<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>" + response + "</response>";
                sendAndWait(saslCmd, gssapiResults, gssapiNamespaces, false);
            }
          }
        }
        else if (authMethod.equalsIgnoreCase("SASL/X-FACEBOOK-PLATFORM")) {
            sendAndWait("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='X-FACEBOOK-PLATFORM'/>",
                "challenge", "urn:ietf:params:xml:ns:xmpp-sasl", false);
            QueryStringBuilder localHandler = new QueryStringBuilder();
            localHandler.load(TextUtil.decodeText(1, plainInput.getText()));
            localHandler.setSeparator('&');
            localHandler.appendChar('&');
            localHandler.appendText("access_token=");
            localHandler.appendText(TextUtil.encodeValue(3, facebookAccessToken));
            localHandler.appendChar('&');
            localHandler.appendText("api_key=");
            localHandler.appendText(TextUtil.encodeValue(3, facebookAppId));
            String response = TextUtil.encodeValue(1, localHandler.build());
            String saslCmd = "<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>" + response + "</response>";
            sendAndWait(saslCmd, saslFinalResults, saslFinalNamespaces, false);
        }
        else if (authMethod.equalsIgnoreCase("SASL/X-MESSENGER-OAUTH2")) {
            String saslCmd = "<auth xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\" mechanism=\"X-MESSENGER-OAUTH2\">" + facebookAccessToken + "</auth>";
            sendAndWait(saslCmd, saslFinalResults, saslFinalNamespaces, false);
        }
        else if (authMethod.equalsIgnoreCase("SASL/EXTERNAL")) {
            String saslCmd = "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='EXTERNAL'>" +
                    TextUtil.encodeText(1, getFullJid()) + "</auth>";
            sendAndWait(saslCmd, saslFinalResults, saslFinalNamespaces, false);
        }
        if (matchesElement("failure", "urn:ietf:params:xml:ns:xmpp-sasl")) {
            throw new NetException(607, "SASL authentication failed.");
        }
        else if (!matchesElement("success", "urn:ietf:params:xml:ns:xmpp-sasl")) {
            throw new NetException(604, "Invalid server response during SASL authentication.");
        }
        onStatus(2, "SASL authentication succeeded. Reopening XML streams.");
        resetSession();
        openStream();
	}

	/**
	 * Uses the first configured method the server offers, falling back to IQ auth.
	 */
	private void chooseAuthentication() throws NetException {
		boolean useDigest = false;
		boolean usePlaintext = false;
		for (int i = 0; i < authMethods.length; i++) {
			for (int j = 0; j < advertisedMethods.size(); j++) {
				if (TextUtil.sameText(authMethods[i], (String)advertisedMethods.elementAt(j))) {
					if (TextUtil.sameText(authMethods[i], "SASL/DIGEST-MD5") ||
							TextUtil.sameText(authMethods[i], "SASL/PLAIN") ||
							TextUtil.sameText(authMethods[i], "SASL/NTLM") ||
							TextUtil.sameText(authMethods[i], "SASL/GSSAPI") ||
							TextUtil.sameText(authMethods[i], "SASL/X-FACEBOOK-PLATFORM") ||
                            TextUtil.sameText(authMethods[i], "SASL/X-MESSENGER-OAUTH2") ||
							TextUtil.sameText(authMethods[i], "SASL/EXTERNAL")) {
						authenticateSasl(authMethods[i]);
					} else if (TextUtil.sameText(authMethods[i], "AuthIQ/Digest") ||
							TextUtil.sameText(authMethods[i], "AuthIQ/Plaintext")) {
						authenticateIq(TextUtil.sameText(authMethods[i], "AuthIQ/Digest"),
								TextUtil.sameText(authMethods[i], "AuthIQ/Plaintext"));
					}
					return;
				}
			}
		}
		for (int i = 0; i < authMethods.length; i++) {
			if (TextUtil.sameText(authMethods[i], "AuthIQ/Digest")) {
				useDigest = true;
			} else if (TextUtil.sameText(authMethods[i], "AuthIQ/Plaintext")) {
				usePlaintext = true;
			}
		}
		if (!useDigest && !usePlaintext) {
			throw new NetException(607,
					"Cannot authenticate using current AuthMethods.");
		}
		authenticateIq(useDigest, usePlaintext);
	}
	
	private void enableCompression() {
		for (int i = 0; i < compressionMethods.size(); i++) {
			if (TextUtil.sameText("zlib", (String)compressionMethods.elementAt(i))) {
				sendStanza("<compress xmlns='http://jabber.org/protocol/compress'><method>zlib</method></compress>");
				compressor = new ZlibCompressor();
				resetSession();
				openStream();
			}
		}
	}
	
	public void bindResource()
	throws NetException {
		String bindCmd = "<iq type='set' id='" + nextIqId() + "'>";
		String resourceName = getResource();
		if (resourceName.length() > 0) {
			 bindCmd += "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>" +
			 resourceName + "</resource></bind>";
		}
		else {
			bindCmd += "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>";
		}
		bindCmd += "</iq>";
		sendStanza(bindCmd);
	}
	
	public void startImSession()
	throws NetException {
		sendStanza("<iq type='set' id ='" + nextIqId() + "'><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></iq>");
	}
	
	public void requestRoster()
	throws NetException {
    onStatus(2, "Retrieving roster (buddy list).");
		sendStanza("<iq id='" + nextIqId() + "' type='get'><query xmlns='jabber:iq:roster'/></iq>");
	}

	/**
	 * Sends a message to the given JID with the current message properties,
	 * which are cleared afterwards. Logs in and out around the send when not
	 * connected. Returns the message id.
	 */
	public String sendMessage(String to) throws NetException {
		synchronized (lock) {
			boolean initializedListening = !isConnected();

			String xmlDestination = " to='" + parseJid(to).fullPath + "'";
			String xmlSource = " from='" + getJid() + "'";
			String xmlMessageType = " type='" + messageTypes[messageTypeIndex] + "'";
			String strIdentifier = "XMPPMessage" + nextMessageId();
			String xmlThread = "";
			String xmlSubject = "";
			String xmlBody = "";

			if (threadId.length() > 0) {
				xmlThread = "<thread>" + escapeXml(threadId) + "</thread>";
			}
			if (subject.length() > 0) {
				xmlSubject = "<subject>" + escapeXml(subject) + "</subject>";
			}
			if (body.length() > 0) {
				xmlBody = "<body>" + escapeXml(body) + "</body>";
			} else if (htmlBody.length() > 0) {
        xmlBody = "<body/>";
      }

			String message = "<message" + xmlDestination + xmlSource +
					xmlMessageType + " id='" + strIdentifier + "'>"
					+ xmlThread + xmlSubject + xmlBody + htmlBody + pendingBody.toString() + "</message>";

			threadId = "";
			subject = "";
			htmlBody = "";
			body = "";
			pendingBody.setLength(0);

			if (initializedListening) {
				connectAndLogin();
			}

			writeXml(message);

			if (initializedListening) {
				waitForResponse();
				disconnect();
			}
			return strIdentifier;
		}
	}

	/**
	 * Writes raw XML to the stream.
	 */
	public void sendXml(String xmlString) throws NetException {
		writeXml(xmlString);
	}

	  /**
	 * Accepts a subscription request and sends the own presence to the requester.
	 */
	  public void acceptSubscription(String buddyName)
	      throws NetException {
	    String to = parseJid(buddyName).key;
	    writeXml("<presence to='" + to + "' type='subscribed'/>");
	    writeXml("<presence to='" + to + "'/>");
	  }

	  /**
	 * Denies a subscription request.
	 */
	  public void denySubscription(String buddyName)
	      throws NetException {
	    writeXml("<presence to='" + parseJid(buddyName).key + "'" +
	          " type='unsubscribed'/>");
	  }

	  /**
	 * Requests a subscription to the presence of the given JID.
	 */
	  public void requestSubscription(String buddyName)
	      throws NetException {
	    writeXml("<presence to='" + parseJid(buddyName).key + "'" +
	                " type='subscribe'/>");
	  }

	  /**
	 * Cancels the subscription to the presence of the given JID.
	 */
	  public void removeSubscription(String buddyName) throws NetException {
	    writeXml("<presence to='" + parseJid(buddyName).key + "' type='unsubscribe'/>");
	  }

	  /**
	 * Sends the given buddy as a roster item set.
	 */
	  public void sendRosterItem(Buddy buddy) throws NetException {
	    StringBuffer buffer = new StringBuffer();
	    if (buddy.groups.length() > 0) {
	      StringTokenizer tokenizer = new StringTokenizer(buddy.groups, ",");
	      while (tokenizer.hasMoreTokens()) {
	    	String groupToken = tokenizer.nextToken();
	        if (escapeNameAndGroup) {
	          groupToken = escapeXml(groupToken);
	        }
	        buffer.append("<group>" + groupToken + "</group>");
	      }
	    }
	    sendStanza("<iq from='" + getJid() + "' type='set' id='" + nextIqId() + "'>" +
	            "<query xmlns='jabber:iq:roster'>" +
	            "<item jid='" + buddy.jid.key + "'" +
	            (buddy.name.length() > 0 ? " name='" + (escapeNameAndGroup ? escapeXml(buddy.name) : buddy.name) + "'" : "") +
	            (buddy.nickname.length() > 0 ? " nickname='" + (escapeNameAndGroup ? escapeXml(buddy.nickname) : buddy.nickname) + "'" : "") +
	            ">" +
	            buffer.toString() +
	            "</item>" +
	            "</query>" +
	            "</iq>");
	  }

	  private Buddy findBuddy(ParsedAddress jid) throws NetException {
	    Buddy buddy = null;
	    for (int i = 0; i < getBuddyCount(); i++) {
	      if (getBuddy(i).equals(jid)) {
	        buddy = getBuddy(i);
	        break;
	      }
	    }
	    return buddy;
	  }

	/**
	 * Adds a buddy to the given comma separated groups, creating the roster
	 * item with the given name if it is not known.
	 */
	  public void updateBuddyGroups(String jid, String nickname, String groups)
	      throws NetException {
	    ParsedAddress parsedJid = parseJid(jid);
	    Buddy buddy = findBuddy(parsedJid);
	    if (buddy == null) {
	      buddy = new Buddy(this);
	      buddy.jid = parsedJid;
	      buddy.name = nickname;
	    }
	    String[] groupArray1 = TextUtil.split(buddy.getGroups(), ",");
	    String[] groupArray2 = TextUtil.split(groups, ",");
	    Vector groupVect = new Vector();
	    for (int i = 0; i < groupArray1.length; i++) {
	      if (groupVect.indexOf(groupArray1[i]) < 0) {
	        groupVect.add(groupArray1[i]);
	      }
	    }
	    for (int i = 0; i < groupArray2.length; i++) {
	      if (groupVect.indexOf(groupArray2[i]) < 0) {
	        groupVect.add(groupArray2[i]);
	      }
	    }
	    buddy.groups = TextUtil.join((String[])groupVect.toArray(new String[0]), ",");
	    sendRosterItem(buddy);
	  }

	  /**
	 * Removes a known buddy from the given groups, or from the roster when no
	 * groups are given.
	 */
	  public void removeBuddyGroups(String jid, String nick, String groups)
	      throws NetException {
	    ParsedAddress parsedJid = parseJid(jid);
	    Buddy buddy = findBuddy(parsedJid);
	    if (buddy != null) {
	      if (groups == null || groups.length() == 0) {
	        sendStanza(
	            "<iq from ='" + getJid() +
	            "' type='set' id='" + nextIqId() + "'>" +
	            "<query xmlns='jabber:iq:roster'>" +
	            "<item jid='" + parsedJid.key + "' subscription='remove'/>" +
	            "</query>" +
	            "</iq>");
	      }
	      else {
	        String[] groupArray1 = TextUtil.split(buddy.getGroups(), ",");
	        String[] groupArray2 = TextUtil.split(groups, ",");
	        Vector groupVect = new Vector();
	        for (int i = 0; i < groupArray1.length; i++) {
	          if (groupVect.indexOf(groupArray1[i]) < 0) {
	            groupVect.add(groupArray1[i]);
	          }
	        }
	        for (int i = 0; i < groupArray2.length; i++) {
	          groupVect.remove(groupArray2[i]);
	        }
	        buddy.groups = TextUtil.join((String[])groupVect.toArray(new String[0]), ",");
	        sendRosterItem(buddy);
	      }
	    }
	  }
	
	  /**
	 * Changes the password of the current account.
	 */
	  public void changePassword(String newPassword) {
	    sendStanza("<iq from='" + getJid() + "' type='set' id='" + nextIqId() + "'>" +
	            "<query xmlns='jabber:iq:register'>" +
	            "<username>" + localJid.user + "</username>" +
	            "<password>" + escapeXml(newPassword) + "</password>" +
	            "</query>" +
	            "</iq>"
	        );
	  }
	
	  /**
	 * Sets the presence show value and status, sending them when connected.
	 */
	  public void setPresence(int presenceShow, String newStatus) throws NetException {
	    presenceShowIndex = presenceShow;
	    presenceStatus = newStatus;
	    if (isConnected()) {
	      sendPresence();
	    }
	  }
	
	  /**
	 * Probes the given JID for presence information.
	 */
	  public void probePresence(String buddyName)
	      throws NetException {
	    writeXml("<presence type='probe' to='" + parseJid(buddyName).fullPath + "'/>");
	  }
	  
  	/**
	 * Offers the local file or send stream to the given JID (stream initiation
	 * with in-band bytestreams).
	 */
	  @Override
	  public void sendFile(String buddyName) throws NetException {
	    if ((localFileName == null || localFileName.length() <= 0) && sendStream == null) {
	      throw new NetException(610, "LocalFile and SendStream cannot both empty.");
	    } 
	    String xmlDestination = " to='" + parseJid(buddyName).fullPath + "'";
	    String xmlSource = " from='" + getJid() + "'";
	    FileTransfer transfer = new FileTransfer(0);
	    transfer.iqId = nextIqId();
	    transfer.sessionId = nextIqId();
	    try {
	      transfer.openSource(localFileName, sendStream, sendStreamName);
	    } catch (IOException ex) {
	      transfer.abort(closeStreamAfterTransfer);
	      throw new NetException(611, "Cannot send file: "  + ex.getMessage());
	    }

	    String[] cancelName = new String[1];
	    boolean[] accept = new boolean[1];
	    cancelName[0] = transfer.fileName;
	    accept[0] = true;
	    notifyStartTransfer(transfer.direction, transfer.sessionId, buddyName, cancelName, transfer.date, transfer.size, accept);
	    transfer.fileName = cancelName[0];
	    if (accept[0] && transfer.fileName != null && transfer.fileName.length() > 0) {
	    String fileName = "<file xmlns='http://jabber.org/protocol/si/profile/file-transfer' name='" +
	       escapeXml(transfer.fileName) + "'";
	      if (transfer.date != null && transfer.date.length() > 0) {  
	        fileName += " date='" + transfer.date + "'";
	      }
	      fileName += " size='" + transfer.size + "'/>";
	      String data = "<iq type='set' id='" + transfer.iqId +
	          "'" + xmlDestination + xmlSource +
	          "><si xmlns='http://jabber.org/protocol/si' id='" + transfer.sessionId +
	          "' profile='http://jabber.org/protocol/si/profile/file-transfer'>" +
	          fileName +
	          "<feature xmlns='http://jabber.org/protocol/feature-neg'>" +
	          "<x xmlns='jabber:x:data' type='form'>" +
	          "<field var='stream-method' type='list-single'><option>" +
	          "<value>http://jabber.org/protocol/ibb</value></option></field>" +
	          "</x></feature></si></iq>";
	      try {
	        writeXml(data);
	        synchronized (lock) {
	          pendingTransfers.add(transfer);
	        }
	      } catch (NetException ex) {
	        closeTransfer(transfer, null, false, false);
	        throw ex;
	      }
	    } else {
	      closeTransfer(transfer, null, false, false);
	      if (transfer.fileName == null || transfer.fileName.length() <= 0) {
	        throw new NetException(611, "Cannot send file: filename cannot be empty.");
	      }
	    }
	  }

	  public void setSendStream(InputStream dataStream, String streamName) throws NetException {
	    this.sendStream = dataStream;
	    sendStreamName = streamName;
	    if (sendStream != null){
	      localFileName = "";
	    }
	  }

	  @Override
	  public void setOutputStream(OutputStream outputStream) throws NetException {
		    this.outStream = outputStream;
		  }

    @Override
    public void close() throws NetException {
      cancelTransfers();
      super.close();
    }

    private void cancelTransfers() {
      for (int i = 0; i < pendingTransfers.size(); i++) {
        FileTransfer transfer = (FileTransfer) pendingTransfers.get(i);
        transfer.abort(closeStreamAfterTransfer);
      }
      pendingTransfers.clear();
    }

    private void setExpectedResponses(String[] results, String[] namespaces) {
      expectedResults = results;
      expectedNamespaces = namespaces;
      awaitingResponse = true;
      resetState();
    }

    private void handleIqError() throws NetException {
      plainInput.setXPath("/");
      if (isElement("iq")) {
        String type = plainInput.getAttribute("type");
        if (!type.equalsIgnoreCase("result") && type.equalsIgnoreCase("error")) {
          handleError();
        }
      }
    }

    private String nextIqId() {
      return (lastId = TextUtil.bytesToString(TextUtil.convert(8, TextUtil.intToBytes(++iqIdCounter))));
    }

    private String nextMessageId() {
      return (lastId = TextUtil.bytesToString(TextUtil.convert(8, TextUtil.intToBytes(++messageIdCounter))));
    }

  private void sendAndWait(String xml, String expectedResult, String expectedNamespace, boolean ignoreServerDisconnect)
	throws NetException {
		sendAndWait(xml, new String[] { expectedResult }, new String[] { expectedNamespace }, ignoreServerDisconnect);
	}

  /**
   * Writes the XML and waits for the expected response or for the connection
   * to close.
   */
  private void sendAndWait(String xml, String[] expectedResults, String[] expectedNamespaces, boolean ignoreServerDisconnect)
	throws NetException {
		synchronized (lock) {
			setExpectedResponses(expectedResults, expectedNamespaces);
			writeXml(xml);
			while (awaitingResponse && isConnected()) {
				waitForResponse();
			}
		}
		if (!isConnected() && expectedResults != streamErrorTag && expectedNamespaces != streamNamespace) {
			plainInput.setXPath("/");
			if (isElement("stream:error")) {
				handleStreamError(true);
			} else {
        handleIqError();
      }
			if (!ignoreServerDisconnect) {
        throw new NetException(601, "Server disconnected.");
      }
			resetSession();
		}
    timeoutStart = 0L;
	}

    /**
     * Sends a stanza and waits for the iq result to the last id.
     */
	private void sendStanza(String xml) throws NetException {
		sendAndWait(xml, emptyStrings, emptyStrings, false);
	}
	
	private void writeXml(String xml) throws NetException {
		throwLastError();
		synchronized (lock) {
			try { 
			  plainOutput.parse(xml);
      } finally { 
        plainOutput.reset(); 
			}
			if (isConnected()) {
        onStatus(0, xml);
				response = "";
				if (compressor != null) {
					sendData(compressor.compress(textCodec.encode(xml)));
				}
				else {
					sendData(textCodec.encode(xml));
				}
			}
    	}
	}
	
	private void sendPresence()
	throws NetException {
		writeXml("<presence><show>" + presenceShowValues[presenceShowIndex] + "</show><status>" + escapeXml(presenceStatus) + "</status></presence>");
	}

	private void handleStreamError(boolean throwException) {
		NetException error;
		String msg = "XMPP protocol error.";
		plainInput.setXPath("/");
		if (plainInput.getChildren().size() > 0) {
			plainInput.setXPath("[1]");
			msg = plainInput.getTagName();
			plainInput.setXPath("..");
		}
		if (plainInput.hasXPath("str:text")) {
			plainInput.setXPath("str:text");
			msg = (msg.length() > 0 ? msg + ": " : "") + plainInput.getText();
			plainInput.setXPath("..");
		}
		error = new NetException(600, msg);
		reportException(error);
    onError(lastError);
		if (throwException) {
      throwLastError();
    }
	}
	
	private void handleError()
	throws NetException {
		parseError(true);
	}

  private void parseError(boolean throwException)
	throws NetException {
		NetException error;
		try {
			String msg = "XMPP protocol error";
			plainInput.setXPath("error");
			String code = plainInput.getAttribute("code");
			if (code.length() > 0) {
				msg = "XMPP protocol error (" + code + ")";
			}
			if (plainInput.hasXPath("text")) {
				plainInput.setXPath("text");
			}
			String detail = plainInput.getText();
			if (detail.length() > 0) {
				msg += ": " + detail;
			}
			else {
        msg += ".";
      }
			error = new NetException(600, msg);
		}
		catch (NetException ex) {
			String msg = "XML data is invalid: " + NetException.messageOf(ex);
			error = new NetException(ex, 603, msg);
		}
		if (throwException) {
			throw error;
		}
		else {
      onError(error);
    }
	}

	private void parseFeatures() throws NetException {
		if (streamVersion >= 1) {
			int childCount = plainInput.getChildren().size();
			for (int i = 1; i <= childCount; i++) {
				plainInput.setXPath("[" + i + "]");
				if (matchesElement("mechanisms", "urn:ietf:params:xml:ns:xmpp-sasl")) {
					int methodCount = plainInput.getChildren().size();
					for (int f = 1; f <= methodCount; f++) {
						if (stopFeatures) { 
              break;
            }
						plainInput.setXPath("mechanism[" + f + "]");
						advertisedMethods.add("SASL/" + plainInput.getText());
						plainInput.setXPath("..");
					}
				} else if (matchesElement("auth", "jabber:iq:auth")) {
					advertisedMethods.add("AuthIQ/Plaintext");
					advertisedMethods.add("AuthIQ/Digest");
				} else if (matchesElement("bind", "urn:ietf:params:xml:ns:xmpp-bind")) {
					bindPending = true;
				} else if (matchesElement("session", "urn:ietf:params:xml:ns:xmpp-session")) {
					sessionPending = true;
				} else if (matchesElement("starttls", "urn:ietf:params:xml:ns:xmpp-tls")) {
					if (plainInput.hasXPath("required")) {
            if (sslDisabled) {
              throw new NetException(605, "TLS required but component is operating in plaintext mode.");
            } else if (getSslMode() == 3) {
              throw new NetException(605, "TLS required but SSL has been disabled.");
            }
					}
          if (!sslDisabled && getSslMode() != 3) {
            sslAvailable = true;
          }
				} else if (matchesElement("compression", "http://jabber.org/features/compress")) {
					int methodCount = plainInput.getChildren().size();
					for (int f = 1; f <= methodCount; f++) {
						plainInput.setXPath("method[" + f + "]");
						compressionMethods.add(plainInput.getText());
						plainInput.setXPath("..");
					}
				}
				plainInput.setXPath("..");
			}
		}
		featuresParsed = true;
	}
	
	private boolean isElement(String elementName)
	throws NetException {
		return matchesElement(elementName, "");
	}
	
	private boolean matchesElement(String elementName, String xmlns)
	throws NetException {
	    if (xmlns.length() > 0 && !plainInput.getNamespace().equals(xmlns)) {
	      return false;
	    }
		return plainInput.getTagName().equals(elementName);
	}

	private boolean matchesNamespace(String namespace)
	{
	    return plainInput.getNamespace().equals(namespace);
	}
    
	private void startTls() throws NetException {
        sendAndWait("<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>", "proceed", "urn:ietf:params:xml:ns:xmpp-tls", false);
        onStatus(2, "Starting TLS negotiation.");
        startSsl();
		onStatus(2, "TLS negotiation succeeded. Reopening XML streams.");
		resetSession();
        openStream();
	}

    @Override
    void applySslMode() {
      realSslMode = 3;
    }
    
	private void handlePresence()
	throws NetException {
		String buddyName = plainInput.getAttribute("from");
		plainInput.getAttribute("to");
		String type = plainInput.getAttribute("type");
		if (type.equalsIgnoreCase("error")) {
			parseError(false);
		}
		else if (type.equalsIgnoreCase("subscribe") && sendSubscriptionResponse) {
			boolean[] accept = new boolean[1];
			accept[0] = false;
			notifySubscriptionRequest(buddyName, accept);
			if (accept[0]) {
				acceptSubscription(buddyName);
			}
			else {
        denySubscription(buddyName);
      }
		}
		else {
			int show = type.length() > 0 ? 0 : 1;
			int arrayStart = 1;
			int arrayEnd = plainInput.getChildren().size();
			String status = "";
			for (int i = arrayStart; i <= arrayEnd; i++) {
				plainInput.setXPath("[" + i + "]");
				String name = plainInput.getTagName();
				if (name.equalsIgnoreCase("show")) {
					String value = plainInput.getText();
          for (int j = 0; j < presenceShowValues.length; j++) {
						if (value.equalsIgnoreCase(presenceShowValues[j])) {
							if (status.length() == 0) {
								status = presenceStatusTexts[j];
								show = j;
							}
							else {
                show = j;
              }
						}
					}
				}
				else if (name.equalsIgnoreCase("status")) {
					status = plainInput.getText();
				}
				plainInput.setXPath("..");
			}
			notifyPresence(buddyName, show, ((status.length() == 0) ? presenceStatusTexts[show] : status));
		}
	}

	private void handleMessage()
	throws NetException {
		String buddyName = plainInput.getAttribute("from");
		plainInput.getAttribute("to");
		String uniqueId = plainInput.getAttribute("id");
		String msgtype = plainInput.getAttribute("type");
		int index = 0;
		for (int i = 0; i < messageTypes.length; i++) {
			if (msgtype.equalsIgnoreCase(messageTypes[i])) {
				index = i;
				break;
			}
		}
     String fireAsMessageCode = "";

		if (index == 4) { // error message
			plainInput.setXPath("error");
			int errorCode = 700;
			try {
				errorCode = Integer.parseInt(plainInput.getAttribute("code"));
			} catch (NumberFormatException nfex) {
			}

			fireError(errorCode, plainInput.getContentText());
			fireAsMessageCode = ",";
			fireAsMessageCode += errorCode + ",";
		}

		if (index != 4 || (fireAsMessageCode.length() > 0 && fireAsMessageCodes.indexOf(fireAsMessageCode) >= 0)) {
			String subject = "";
			String plainText = "";
			String htmlText = "";
			String threadId = "";
			StringBuffer xmlBody = new StringBuffer();
			int arrayStart = 1;
			int arrayEnd = plainInput.getChildren().size();
			for (int i = arrayStart; i <= arrayEnd; i++) {
				plainInput.setXPath("/message/[" + i + "]");
				String name = plainInput.getTagName();
				if (name.equalsIgnoreCase("body")) {
					plainText = plainInput.getText();
				} else if (name.equalsIgnoreCase("thread")) {
					threadId = plainInput.getText();
				} else if (name.equalsIgnoreCase("html")) {
					htmlText = plainInput.getXml();
				} else if (name.equalsIgnoreCase("subject")) {
					subject = plainInput.getText();
				} else {
					xmlBody.append(plainInput.getXml());
				}
			}
			synchronized (lock) {
				messageOrigin = response;
				notifyMessage(uniqueId, buddyName, index, subject, threadId, plainText, htmlText, xmlBody.toString());
				messageOrigin = "";
			}
		}
	}

  private void handleIq() throws NetException {
    String iqId = plainInput.getAttribute("id");
    String iqType = plainInput.getAttribute("type");
    String iqFrom = plainInput.getAttribute("from");
    boolean[] handled = new boolean[1];
    handled[0] = false;
    notifyIq(response, iqId, iqFrom, iqType, handled);
    if (handled[0]) return;
    if (iqType.equalsIgnoreCase("error")) {
      FileTransfer transfer = findTransfer(iqId, false, -1);
      closeTransfer(transfer, iqFrom, false, false);
      handleError();
    }
    boolean result = false;
    try {
    int childCount = plainInput.getChildren().size();
    if (childCount > 0) {
      plainInput.setXPath("[1]");
      if (matchesElement("query", "jabber:iq:roster")) {
        handleRoster(iqType);
      } else if (matchesElement("query", "jabber:iq:register")) {
        parseRegistrationFields();
      } else if (matchesElement("bind", "urn:ietf:params:xml:ns:xmpp-bind")) {
        plainInput.setXPath("jid");
        setJid(plainInput.getText(), "", "");
      } else if (matchesElement("query", "http://jabber.org/protocol/disco#info")) {
        sendDiscoInfo(iqId, iqType, iqFrom);
      } else if (matchesElement("ping", "urn:xmpp:ping")) {
        writeXml("<iq from='" + getJid() + "' to='" + (iqFrom.length() > 0 ? iqFrom : getServerHost()) + "' id='" + iqId + "' type='result'/>");
        result = true;
      } else if (matchesElement("si", "http://jabber.org/protocol/si")) {
        handleSiRequest(iqId, iqType, iqFrom);
        result = true;
      } else if (matchesNamespace("http://jabber.org/protocol/ibb")) {
        handleIbbRequest(iqId, iqFrom);
        result = true;
      }
    }
    }
    catch (Exception ex){
      if(iqType.equalsIgnoreCase("set") && iqId.length() > 0){
        writeXml("<iq from='" + getJid() +
                    "' to='" + getServerHost() +
                    "' id='" + iqId + "' type='error'/>");
      }
      return;
    }
    if (iqType.equalsIgnoreCase("result")) {
      if(!result){
        FileTransfer transfer = findTransfer(iqId, false, 0);
        if (transfer != null) {
          sendFileBlock(transfer, iqFrom);
        }
      }
    } else if (!result && iqType.equalsIgnoreCase("set") && iqId.length() > 0) {
      writeXml("<iq from='" + getJid() +
                  "' to='" + getServerHost() +
                  "' id='" + iqId + "' type='result'/>");
    }
  }

  private void sendFileBlock(FileTransfer transfer, String resourceName) {
    byte[] buffer = new byte[blockSize];
      try {
       int bytesRead = transfer.read(buffer);
      if (bytesRead > 0) {
        boolean[] cancel = new boolean[1];
        cancel[0] = false;
        notifyTransfer(transfer.direction, transfer.sessionId, transfer.fileName, 
            transfer.position, transfer.getPercent(), 
            emptyBytes, cancel);
        if (cancel[0]) {
          closeTransfer(transfer, resourceName, false, true);
        } else {
          transfer.iqId = nextIqId();
          String data = 
          "<iq from='" + getJid() + 
          "' to='" + ((resourceName.length() > 0) ? resourceName : getServerHost()) + 
          "' id='" + transfer.iqId + 
          "' type='set'><data xmlns='http://jabber.org/protocol/ibb' sid='" + transfer.sessionId + 
          "' seq='" + transfer.sequence + "'>" + 
          TextUtil.bytesToString(TextUtil.encodeBase64(buffer, 0, bytesRead, false)) + "</data></iq>";
          transfer.sequence ++;
          writeXml(data);
        }
      } else {
        closeTransfer(transfer, resourceName, true, true);
      }
    } catch (IOException ex) {
      closeTransfer(transfer, resourceName, false, true);
      fireError(611, "Read file error: " + NetException.messageOf(ex));
    }
  }

  private void handleIbbRequest(String iqId, String iqFrom) {
    String address = (iqFrom != null && iqFrom.length() > 0) ? iqFrom : getServerHost();
    String sid = plainInput.getAttribute("sid");
    FileTransfer transfer = findTransfer(sid, true, 1);
    if (transfer == null) {
      fireError(612, "XMPP file transfer protocol error: Unknown file transfer session.");
      sendIqError(iqId, address, "item-not-found");
    } else {
      if (isElement("open")) {
        try {
          transfer.openTarget(receivePath, outStream, overwriteFiles);
        } catch (NetException ex) {
          sendIqError(iqId, address, "not-acceptable");
          closeTransfer(transfer, address, false, false);
          fireError(ex.getCode(), ex.getMessage());
          return;
        }
      } else if (isElement("data")) {
        byte[] data = TextUtil.decodeBase64(plainInput.getText());
        boolean[] cancel = new boolean[1];
        cancel[0] = false;
        notifyTransfer(transfer.direction, transfer.sessionId, transfer.fileName, 
            transfer.position + data.length, transfer.percentAt(transfer.position + data.length), 
            (transfer.target == null) ? data : emptyBytes, cancel);
        if (cancel[0]) {
          sendIqError(iqId, address, "not-acceptable");
          closeTransfer(transfer, address, false, false);
          return;
        }
        try {
          transfer.write(data);
        } catch (IOException ex) {
          sendIqError(iqId, address, "not-acceptable");
          closeTransfer(transfer, address, false, false);
          fireError(611, "Write file error: " + NetException.messageOf(ex));
          return;
        }
      } else if (isElement("close")) {
        closeTransfer(transfer, address, true, true);
      }
      writeXml(
          "<iq from='" + getJid() + 
          "' to='" + address + 
          "' id='" + iqId + 
          "' type='result'/>");
    }
  }

  /**
   * Closes the bytestream if open, closes the transfer, reports its end and
   * forgets it. A failing close is rethrown only when closeOut is set.
   */
  private void closeTransfer(FileTransfer transfer, String resourceName, boolean success, boolean closeOut) throws NetException {
      if (transfer != null) {
        try {
          if (transfer.isOpen) {
            transfer.isOpen = false;
            transfer.iqId = nextIqId();
            writeXml("<iq from='" + getJid() + 
                "' to='" + (resourceName.length() <= 0 ? getServerHost() : resourceName) + 
                "' id='" + transfer.iqId + 
                "' type='set'><close xmlns='http://jabber.org/protocol/ibb' sid='" + transfer.sessionId + 
                "'/></iq>");
          }
        } catch (NetException ex) {
        }
        try {
          transfer.close(closeStreamAfterTransfer);
        } catch (IOException ex) {
          success = false;
          if (closeOut) {
            throw new NetException(ex);
          }
        } finally {
          notifyEndTransfer(transfer.direction, transfer.sessionId, transfer.fileName, success && transfer.position >= transfer.size);
          synchronized (lock) {
            if (pendingTransfers.contains(transfer)) {
              pendingTransfers.removeElement(transfer);
            }
          }
        }
      }
  }

  private FileTransfer findTransfer(String id, boolean checkSessionId, int type) {
    FileTransfer transfer;
    for (int i = 0; i < pendingTransfers.size(); i++) {
      transfer = (FileTransfer) pendingTransfers.get(i);
      if ((!checkSessionId && transfer.iqId.equals(id) && (type == -1 || transfer.direction == type)) || 
          (checkSessionId && transfer.sessionId.equals(id) && (type == -1 || transfer.direction == type))) {
        return transfer;
      }
    }
    return null;
  }

  private void handleSiRequest(String iqId, String iqType, String iqFrom) {
      String address = (iqFrom != null && iqFrom.length() > 0) ? iqFrom : getServerHost();
      if (iqType.equalsIgnoreCase("set")) {
        FileTransfer transfer = new FileTransfer(1);
        transfer.sessionId = plainInput.getAttribute("id");
        if (!plainInput.trySetXPath("/iq/si/file")) {
          sendIqError(iqId, address, "");
        } else {
          if (plainInput.hasXPath("/iq/si/file/range")) {
          }
          transfer.fileName = baseFileName(plainInput.getAttribute("name"));
          transfer.date = plainInput.getAttribute("date");
          transfer.iqId = iqId;

          transfer.size = TextUtil.parseLong(plainInput.getAttribute("size"));

          if (!plainInput.trySetXPath("/iq/si/feature/x/field")) {
            fireError(611, "XMPP file transfer protocol error: Miss field element.");
            sendIqError(iqId, address, "");
          } else if (plainInput.getXml().indexOf("http://jabber.org/protocol/ibb") >= 0) {
            String[] cancelName = new String[1];
            boolean[] accept = new boolean[1];
            cancelName[0] = transfer.fileName;
            accept[0] = true;
            notifyStartTransfer(transfer.direction, transfer.sessionId, address, cancelName, transfer.date, transfer.size, accept);
            transfer.fileName = cancelName[0];
            if (!accept[0] || transfer.fileName == null || transfer.fileName.length() <= 0) {
              sendIqError(iqId, address, "not-acceptable");
              closeTransfer(transfer, address, false, false);
              if (transfer.fileName == null || transfer.fileName.length() <= 0) {
                throw new NetException(611, "Cannot send file: filename cannot be empty.");
              }
            } else {
              writeXml("<iq type='result' id='" + iqId +
                  "' to='" + address + "' from='" + getJid() + 
                  "'><si xmlns='http://jabber.org/protocol/si'><feature xmlns='http://jabber.org/protocol/feature-neg'>" +
                  "<x xmlns='jabber:x:data' type='submit'><field var='stream-method'>" +
                  "<value>http://jabber.org/protocol/ibb</value></field></x></feature></si></iq>");
              synchronized (lock) {
                pendingTransfers.add(transfer);
              }
            }
          } else {
            fireError(611,
                "XMPP file transfer protocol error: Cannot found IBB protocol.");
            sendIqError(iqId, address, "service-unavailable");
          }
        }
      } else if (iqType.equalsIgnoreCase("result")) {
        FileTransfer transfer = findTransfer(iqId, false, 0);
        if (transfer == null) {
          fireError(612, "XMPP file transfer protocol error: Unknown file transfer session.");
          sendIqError(iqId, address, "item-not-found");
        } else {
          if (plainInput.trySetXPath("/iq/si/feature/x/field") && 
              plainInput.getXml().indexOf("http://jabber.org/protocol/ibb") >= 0) {

            transfer.iqId = nextIqId();
            writeXml("<iq type='set' id='" + transfer.iqId +
                "' to='" + address + "' from='" + getJid() + 
                "'><open xmlns='http://jabber.org/protocol/ibb' sid='" + transfer.sessionId + 
                "' block-size='" + blockSize + "'/></iq>");
            transfer.isOpen = true;
          } else {
            sendIqError(iqId, address, "service-unavailable");
            fireError(611,
                "Unsupported file transfer protocol.");
            closeTransfer(transfer, address, false, true);
          }
        }
      }
  }

  /**
   * Returns the last path component of a file name offered by a peer.
   */
  private static String baseFileName(String name) {
    if (name == null) {
      return name;
    }
    int pos = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
    String base = name.substring(pos + 1);
    if (base.equals(".") || base.equals("..")) {
      return "";
    }
    return base;
  }

  private void sendIqError(String iqId, String iqFrom, String errCode) {
    String iqError = "<iq from='" + getJid() +
        "' to='" + iqFrom + "' id='" + iqId + "' type='error'>";
    if (errCode != null && errCode.length() > 0) {
      iqError += "<error type='cancel'><" + errCode + 
      " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error>";
    }
    writeXml(iqError + "</iq>");
  }

  private void sendDiscoInfo(String iqId, String iqType, String iqFrom) {
    if (iqType.equalsIgnoreCase("get")) {
      String discoInfo = "<iq type='result' id='" + iqId +
      "' to='" + ((iqFrom.length() > 0) ? iqFrom : getServerHost()) +
      "' from='" + getJid() + "'>" +
      "<query xmlns='http://jabber.org/protocol/disco#info'>" +
      "<feature var='http://jabber.org/protocol/disco#info'/>" +
      "<feature var='http://jabber.org/protocol/si/profile/file-transfer'/>" +
      "<feature var='http://jabber.org/protocol/ibb'/>" +
      "<feature var='urn:xmpp:jingle:1'/>" +
      "</query></iq>";
      writeXml(discoInfo);
    }
  }

  private void handleRoster(String iqType) throws NetException {
    Buddy buddy;
    int arrayEnd = plainInput.getChildren().size();
    if (iqType.equalsIgnoreCase("result")) {
      buddies.clear();
    }
    for (int i = 0; i < arrayEnd; i++) {
      buddy = parseRosterItem(i);
      if (iqType.equalsIgnoreCase("result")) {
        buddies.add(buddy);
      } else if (iqType.equalsIgnoreCase("set")) {
        updateBuddy(buddy);
      }
    }
    notifySync();
  }

  private Buddy parseRosterItem(int itemIndex) throws NetException {
    Buddy buddy = new Buddy(this);
    plainInput.setXPath("[" + (itemIndex + 1) + "]");
    if (!isElement("item")){
      String msg = "XML data is invalid: expected \"item\" tag but found \"" + plainInput.getTagName() + "\".";
      throw new NetException(603, msg);
    }
    buddy.jid = parseJid(plainInput.getAttribute("jid"));
    buddy.name = plainInput.getAttribute("name");
    buddy.ask = plainInput.getAttribute("ask");
    buddy.nickname = plainInput.getAttribute("nickname");
    String subscriptionAttr = plainInput.getAttribute("subscription");
    for (int j = 0; j < subscriptionTypes.length; j++) {
      if (subscriptionAttr.equalsIgnoreCase(subscriptionTypes[j])) {
        buddy.subscription = j;
      }
    }
    int arrayEnd = plainInput.getChildren().size();
    for (int j = 1; j <= arrayEnd; j++) { 
      plainInput.setXPath("[" + j + "]");
      if (!isElement("group")){
        String msg = "XML data is invalid: expected \"group\" tag but found \"" + plainInput.getTagName() + "\".";
        throw new NetException(603, msg);
      }
      buddy.groups += (j > 1 ? "," : "") + plainInput.getText();
      plainInput.setXPath("..");
    }
    plainInput.setXPath("..");
    return buddy;
  }

  /**
   * Applies a roster push: adds or replaces the buddy, or removes it when
   * its subscription is "remove".
   */
  private void updateBuddy(Buddy buddy)
  throws NetException {
    int index;
    for (index = 0; index < getBuddyCount() && !getBuddy(index).equals(buddy); index++);
    if (buddy.subscription != 4) {
      if (index == getBuddyCount()) {
        buddies.add(new Buddy(this));
      }
      setBuddy(index, buddy);
      onBuddyUpdate(index);
    }
    else if (index != buddies.size()) {
      setBuddy(index, buddy);
      onBuddyUpdate(index);
      buddies.removeElementAt(index);
    }
  }

  private String computeDigestResponse() throws NetException {
    return TextUtil.bytesToString(TextUtil.convert(8, TextUtil.convert(7, TextUtil.toBytes(this.streamId + password))));
  }

  /**
   * Decompresses incoming data if needed and feeds it to the stream parser.
   */
  @Override
  public void fireDataIn(byte[] b, boolean truncated) {
    try {
      byte[] data = compressor != null ? compressor.decompress(b, 0, b.length) : b;
	  xmlOutput.parse(textCodec.decode(data));
    }
	catch (NetException ex) {
		reportException(ex);
	}
  }

  /**
   * Handles the opening stream tag from the server.
   */
  public void openStreamRoot(String data) {
    onStatus(1, data);  
    streamId = xmlOutput.getAttribute("id");
    if (xmlOutput.getAttribute("version").equals("1.0")) {
      streamVersion = 1;
    } else {
      advertisedMethods.add("AuthIQ/Plaintext");
      advertisedMethods.add("AuthIQ/Digest");
      featuresParsed = true; // pre-1.0 streams send no features
    }
    rootReceived = true;
  }

  /**
   * Handles the closing stream tag from the server.
   */
  public void handleStreamEnd(String data) {
      onStatus(1, data);  
    closeStream();
  }

  /**
   * Handles a complete top level stanza and wakes up a waiting request when
   * it is the expected response.
   */
  public void handleXmlRoot(String data) {
    this.response = data;
    onStatus(1, data);
    plainInput.load(data, true);
    String tag = plainInput.getTagName();
    String parentName = plainInput.getParentName();
    String namespace = plainInput.getNamespace();
    boolean wasExpected = false;
    if (awaitingResponse) {
      if ((expectedResults != null && expectedResults.length > 0)|| 
          (expectedNamespaces != null && expectedNamespaces.length > 0)) { 
        for (int i = 0; i < expectedNamespaces.length && !wasExpected; i++) {
          if (namespace.equalsIgnoreCase(expectedNamespaces[i])) {
            wasExpected = tag.equalsIgnoreCase(expectedResults[i]);
          }
        }
      } else {
        plainInput.setXPath("/");
        if (isElement("iq")) {
          String iqId = plainInput.getAttribute("id");
          String iqType = plainInput.getAttribute("type");
          wasExpected = (iqId.equalsIgnoreCase(lastId) && iqType.equalsIgnoreCase("result"));
        } else {
          wasExpected = true;
        }
      }
    }

    try {
        if (tag.equalsIgnoreCase("stream:features")) {
			parseFeatures();
        }
        else if (tag.equalsIgnoreCase("presence")) {
			handlePresence();
        }
        else if (tag.equalsIgnoreCase("message")) {
			handleMessage();
        }
        else if (tag.equalsIgnoreCase("iq")) {
			handleIq();
        }
        else if (tag.equalsIgnoreCase("stream:error") && !wasExpected) {
			handleStreamError(false);
        }
        else if (parentName.equalsIgnoreCase("stream:stream")) {
			String msg = "XML data is invalid: encountered unknown root element tag \"" + plainInput.getTagName() + "\".";
			reportException(new NetException(603, msg));
        }
    }
	catch (NetException ex) {
      if (wasExpected) {
		reportException(ex);
      }
      else {
        onError(ex);
      }
	}
	if (awaitingResponse && wasExpected) {
      expectedNamespaces = null;
      expectedResults = null;
      awaitingResponse = false;
	}
	NetUtil.notifyWaiters(lock);
  }

	public void onBuddyUpdate(int index) {
    if (listener != null) {
      listener.fireBuddyUpdate(index);
    }
  }

  @Override
  public void fireConnectionStatus(String connectionEvent, int sourceType, String message, String message2) {
	if (listener != null) {
      listener.fireConnectionStatus(connectionEvent, sourceType, message);
    }
  }

  @Override
  public void fireConnected(int statusCode, String description) {
    if (listener != null) {
      listener.fireConnected(statusCode, description);
    }
  } 

  @Override
  public void fireDisconnected(int statusCode, String description) {
	if (compressor != null) {
		compressor.end();
		compressor = null;
	}
	if (listener != null) {
      listener.fireDisconnected(statusCode, description);
    }
  }

  @Override
  public void fireReadyToSend() {
    if (listener != null) {
      listener.fireReadyToSend();
    }
  }
  
  @Override
  public void fireError(int statusCode, String description) {
    if (listener != null) {
      listener.fireError(statusCode, description);
    }
  }

	public void notifyMessage(String uniqueId, String buddyName, int index, String subject, String threadId, String plainText, String htmlText, String xmlBody) {
		if (listener != null) {
      ParsedAddress pa = new ParsedAddress(buddyName);
      listener.fireMessageIn(uniqueId, pa.user, pa.domain, pa.path, index, subject, threadId, plainText, htmlText, xmlBody);
		}
	}

	@Override
	public void onStatus(int statusCode, String status) {
		if (listener != null) {
			listener.firePITrail(statusCode, status);
		}
	}

	public void notifyIq(String xml, String iqId, String iqFrom, String iqType, boolean[] handled) {
      if (listener != null) {
        listener.fireIQ(xml, iqId, iqFrom, iqType, handled);
      }
  }

    public void notifySync() {
		if (listener != null) {
			listener.fireSync();
		}
    }

	public void notifyPresence(String buddyName, int presence, String status) {
    if (listener != null) {
      ParsedAddress pa = new ParsedAddress(buddyName);
      listener.firePresence(pa.user, pa.domain, pa.path, presence, status);
    }
  }
  
	public void notifySubscriptionRequest(String buddyName, boolean[] accept) {
    if (listener != null) {
      ParsedAddress pa = new ParsedAddress(buddyName);
      listener.fireSubscriptionRequest(pa.user, pa.domain, accept);
    }
  }
  
  public void notifyStartTransfer(int direction, String sessionId, String from, String[] fileName, String modificationDate, long size, boolean[] accept) {
    if (listener != null) {
      ParsedAddress pa = new ParsedAddress(from);
      listener.fireStartTransfer(direction, sessionId, pa.user, pa.domain, pa.path, fileName, modificationDate, size, accept);
    }
  }

  public void notifyTransfer(int direction, String sessionId, 
                  String localFileName, long position, int percentDone, 
                  byte[] content, boolean[] cancel) {
  if (listener != null) {
    listener.fireTransfer(direction, sessionId, localFileName, position, percentDone, content, cancel);
  }
}

  public void notifyEndTransfer(int direction, String sessionId, 
      String localFilename, boolean success) {
    if (listener != null) {
      listener.fireEndTransfer(direction, sessionId, localFilename, success);
    }
  }

    private String escapeXml(String str) {
      StringBuffer buffer = new StringBuffer();
      for (int i = 0; i < str.length(); i++) {
        char ch = str.charAt(i);
        switch (ch) { 
          case '<':
            buffer.append("&lt;");
            break;
          case '>':
            buffer.append("&gt;");
            break;
          case '&':
            buffer.append("&amp;");
            break;
          case '\'':
            buffer.append("&apos;");
            break;
          case '"':
            buffer.append("&quot;");
            break;
          default:
            buffer.append(ch);
        }
      }
	  return buffer.toString();
    }

  private static void appendIfNotNull(StringBuffer o, String s) {
    if (o != null) {
      o.append(s);
    }
  }

  private static void appendCharIfNotNull(StringBuffer o, char ch) {
    if (o != null) {
      o.append(ch);
    }
  }

  /**
   * Collects html text into the html buffer and collapsed plain text into the
   * plain text buffer. Characters 1 to 5 stand for the entities lt, gt, amp,
   * nbsp and quot (see fireEvalEntity).
   */
  @Override
  public void fireCharacters(byte[] cbuf) {
    boolean lastEnd = false;
    if (body.length() > 0) {
      char last = body.charAt(body.length() - 1);
      lastEnd = last == ' ' || last == '\n';
    }
    String text = StringUtil.getUtf8String(cbuf);
    for (int i = 0; i < text.length(); i++) {
        char ch = text.charAt(i);
      switch (ch) {
        case 0x01:
          appendCharIfNotNull(plainTextBuffer, '<');
          appendIfNotNull(htmlBuffer, "&lt;");
          lastEnd = false;
          break;
        case 0x02:
          appendCharIfNotNull(plainTextBuffer, '>');
          appendIfNotNull(htmlBuffer, "&gt;");
          lastEnd = false;
          break;
        case 0x03:
          appendCharIfNotNull(plainTextBuffer, '&');
          appendIfNotNull(htmlBuffer, "&amp;");
          lastEnd = false;
          break;
        case 0x04:
          appendCharIfNotNull(plainTextBuffer, ' ');
          appendIfNotNull(htmlBuffer, "&nbsp;");
          lastEnd = true;
          break;
        case 0x05:
          appendCharIfNotNull(plainTextBuffer, '"');
          appendIfNotNull(htmlBuffer, "&quot;");
          lastEnd = false;
          break;
        case '\n':
        case '\r':
        case ' ':
        case '\t':
          appendCharIfNotNull(htmlBuffer, ch);
          if (preformatted) {
            appendCharIfNotNull(plainTextBuffer, ch);
            lastEnd = true;
          } else {
            if (lastEnd) {
              break;
            } else {
              lastEnd = true;
              appendCharIfNotNull(plainTextBuffer, ' ');
            }
          }
          break;
        default:
          appendCharIfNotNull(plainTextBuffer, ch);
          appendCharIfNotNull(htmlBuffer, ch);
          lastEnd = false;
          break;
      }
    }
  }

  @Override
  public void fireStartPrefixMapping(String prefix, String ns) {
  }

  @Override
  public void fireEndPrefixMapping(String prefix) {
  }

  @Override
  public void fireIgnorableWhitespace(String buf) {
    // whitespace between elements still separates words in the plain text
    if (body.length() > 0) {
      char last = body.charAt(body.length() - 1);
      if (!(last == ' ' || last == '\n')) {
        appendCharIfNotNull(plainTextBuffer, ' ');
      }
    }
	appendIfNotNull(htmlBuffer, buf);
  }

  @Override
  public void fireEvalEntity(String tag, String[] result) {
    if (tag.equalsIgnoreCase("lt")) {
      result[0] = "\u0001";
    } else if (tag.equalsIgnoreCase("gt")) {
      result[0] = "\u0002";
    } else if (tag.equalsIgnoreCase("amp")) {
      result[0] = "\u0003";
    } else if (tag.equalsIgnoreCase("nbsp")) {
      result[0] = "\u0004";
    } else if (tag.equalsIgnoreCase("quot")) {
      result[0] = "\u0005";
    }
  }

  @Override
  public void fireStartElement(String XMLNS, String name, String qName, boolean emptyElement) {
    appendIfNotNull(htmlBuffer, "<" + qName);
    if (qName.equalsIgnoreCase("PRE")) {
      preformatted = true;
    }
    for (int vCount = 0; vCount < xmlInput.attributes.size(); vCount++) {
      XmlAttribute attr = (XmlAttribute)xmlInput.attributes.elementAt(vCount);
      String attrName = attr.getName();
      String originalValue = attr.getValue();
      String deliminator = "";
      char[] valBuf = originalValue.toCharArray();
      appendIfNotNull(htmlBuffer, " " + attrName); 
      if (originalValue.length() > 0) {
        if (originalValue.indexOf("\"") > 0) {
          deliminator = "'";
        } else {
          deliminator = "\"";
        }
        appendIfNotNull(htmlBuffer, "=" + deliminator);
        for (int i = 0; i < valBuf.length; i++) {
          switch (valBuf[i]) {
            case 0x01:
              appendIfNotNull(htmlBuffer, "&lt;");
              break;
            case 0x02:
              appendIfNotNull(htmlBuffer, "&gt;");
              break;
            case 0x03:
              appendIfNotNull(htmlBuffer, "&amp;");
              break;
            case 0x04:
              appendIfNotNull(htmlBuffer, "&nbsp;");
              break;
            case 0x05:
              appendIfNotNull(htmlBuffer, "&quot;");
              break;
            default:
              appendCharIfNotNull(htmlBuffer, valBuf[i]);
              break;
          }
        }
        // close quote
        appendIfNotNull(htmlBuffer, deliminator);
      }
    }
    appendIfNotNull(htmlBuffer, ">");
    if(qName.equalsIgnoreCase("P")) {
      appendIfNotNull(plainTextBuffer,  "\r\n\r\n");
    } else if (qName.equalsIgnoreCase("BR")
        || qName.equalsIgnoreCase("LI")
        || qName.equalsIgnoreCase("DT")
        || qName.equalsIgnoreCase("DD")
        || qName.equalsIgnoreCase("UL")
        || qName.equalsIgnoreCase("H1")
        || qName.equalsIgnoreCase("H2")
        || qName.equalsIgnoreCase("H3")
        || qName.equalsIgnoreCase("H4")
        || qName.equalsIgnoreCase("H5")
        || qName.equalsIgnoreCase("H6")
        || qName.equalsIgnoreCase("H7")
        || qName.equalsIgnoreCase("H8")
        || qName.equalsIgnoreCase("H9")
        || qName.equalsIgnoreCase("DIV")
        || qName.equalsIgnoreCase("OL")
        || qName.equalsIgnoreCase("TR")) {
      appendIfNotNull(plainTextBuffer,  "\r\n");    
    }
    if(qName.equalsIgnoreCase("TD")
        || qName.equalsIgnoreCase("TH")
        || qName.equalsIgnoreCase("LI")
        || qName.equalsIgnoreCase("DT")
        || qName.equalsIgnoreCase("DD")) {
      appendIfNotNull(plainTextBuffer,  "  ");
    }
  }

  @Override
  public void fireEndElement(String XMLNS, String name, String qName, boolean emptyElement) {
    if (qName.equalsIgnoreCase("PRE")) {
      preformatted = false;
    }
    appendIfNotNull(htmlBuffer, "</" + qName + ">");
  }

  @Override
  public void firePI(String data) {
    appendIfNotNull(htmlBuffer, "<?" + data + ">");
  }

  @Override
  public void fireComment(String data) {
    appendIfNotNull(htmlBuffer, "<!--" + data + "-->");
  }

  @Override
  public void fireSpecialSection(String tag, String data) {
    appendIfNotNull(htmlBuffer, "<![ " + tag + " [" + data + "]]>");
  }

  @Override
  public void fireMeta(String data) {
    appendIfNotNull(htmlBuffer, "<!" + data + ">");
  }
}
