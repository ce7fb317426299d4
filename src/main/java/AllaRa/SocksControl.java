package AllaRa;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocket;

/**
 * Implements ResourceListener so that certificate and message notifications can be filtered here
 * and then passed on to another ResourceListener, or queued for the main thread.
 */
public class SocksControl extends AdapterBase
    implements ResourceListener
{
    /**
     * Index 0 is empty because reply code 0 means success and is handled before this table is
     * read. processSocks5Response indexes it directly by the reply byte, so code 5 gives
     * "Connection refused.". A code above 8 or a negative byte throws
     * ArrayIndexOutOfBoundsException, and the message then reads "Unassigned". identdErrors is
     * indexed by the SOCKS4 reply minus 90, so 92 maps to index 2.
     */
    private final static String[] socksErrors = { "", //SOCKS5 reply codes
	"General SOCKS server failure.", "Connection not allowed by ruleset.", "Network unreachable.",
	"Host unreachable.", "Connection refused.", "TTL expired.", "Command not supported.",
	"Address type not supported." },
	identdErrors = { "", //SOCKS4 reply codes 90-93
	"Request rejected or failed.", "Request rejected because SOCKS server cannot connect to identd on the client.",
	"Request rejected because the client program and identd report different user-ids." };
    /**
     * notifyData compares the client certificate's data with these bytes; on a match the presented
     * server certificate is accepted without comparing hashes.
     */
    private final static byte[] wildcardBytes = ByteUtil.toBytes("*");

    /* Connection/control information */
    private boolean singleLineMode;
    //0 disconnected, 1 connecting, 2 connected, 3 disconnecting
    private int state = 0;
    //connectMode: 1 waits for the state change, 2 does not
    private int proxyStep = 0, connectMode = 0;
    /**
     * The read setting the caller asked for. It reaches the socket at once only while connected;
     * otherwise completeConnection applies it after negotiation, during which reading is switched
     * by the proxy and SSL steps.
     */
    private boolean readEnabled = true;
    /**
     * Line delimiter for received data. It is kept as a copy and given to the socket by setPayload
     * while connected, or by applyOptions when a connection completes.
     */
    private byte[] payload = emptyBytes;
    /**
     * Read buffer size for normal traffic. The proxy handlers shrink the socket's read buffer to
     * 2, 5 or 8 bytes to read fixed-size replies, and applyOptions restores this value once the
     * connection completes.
     */
    private int maxLineLength = 2048;
    /**
     * Target port. With a firewall it goes into the proxy request while the socket itself connects
     * to the firewall port; a SOCKS5 BIND overwrites it with the peer's port.
     */
    private int remotePort = 0;
    private String remoteHost = "";
    /**
     * Filled from the first SOCKS5 BIND reply. getLocalPort returns it only while connected and
     * non-zero, and falls back to the socket's own local port otherwise.
     */
    protected int localPort = 0;
    protected String localHost = "";
    /**
     * Null means no SOCKS5 address is being collected. Otherwise its form tells
     * handleSocks5Address which address type follows: a trailing "." for IPv4, an empty string for
     * a domain name, and a hex byte plus ":" for IPv6.
     */
    private String pendingAddress = "";
    protected TcpConnection socket = null;
    /**
     * Passed as the domain argument to the NTLM authenticator when a token is built.
     */
    protected String domain = "";
    /**
     * Created on first use by createNtlmMessage and kept, so the challenge answer is built by the
     * same authenticator that built the first message.
     */
    private NtlmAuthenticator ntlm = null;
    protected boolean useSystemSspi = false;
    private String kerberosSpn = "";
    /**
     * A null value or type 0 means a direct connection; any other type sends the socket to the
     * firewall host and port and starts the matching negotiation in onConnected.
     */
    protected FirewallSettings firewall = new FirewallSettings();
    /**
     * Extra bytes written after the HTTP or NTLM CONNECT request. Setters copy them into a new
     * array so the caller's array can change freely.
     */
    private byte[] firewallData = emptyBytes;

    /* Variables related to the responses */
    private ByteBuilder lineBuffer = new ByteBuilder(), response = new ByteBuilder();
    /**
     * Count the body bytes of a 401/407 proxy response, so that the NTLM challenge is answered
     * only after the whole body has been read.
     */
    private int contentLength = 0, bytesRead = 0;
    private boolean chunked = false;
    /**
     * For the HTTP firewall type this is null until the first status line is complete; after that
     * it holds that line without its trailing carriage return.
     */
    private byte[] socksBuffer = emptyBytes;
    /**
     * When true, the SOCKS5 negotiation sends BIND instead of CONNECT and learns the local and
     * remote addresses from the two replies.
     */
    private boolean firewallListening = false;

    private EventQueue eventQueue = null;
    /**
     * When true, fireStatusEvent posts status events raised on other threads to the event queue,
     * so they fire on the main thread.
     */
    private boolean fireStatusInMainThread = false;
    
    /**
     * Receives data that arrives while connected and no synchronous line read is waiting; see
     * onDataReceived.
     */
    private OutputStream outputStream = null;
    protected boolean closeStreamAfterTransfer = true;

    /**
     * When true, turning on single-line mode also turns reading off, so lines are taken one at a
     * time through sendAndReadLine.
     */
    private boolean singleLineFireFlag = true;
    private boolean useIPv6 = false;

    //file uploading
	 private boolean storingInput = false; //* for uploading files - lets us know whether we're uploading or sending some bytes
	 /**
	  * When true, getBytesAvailable reports fileBytesRead, the count of file bytes handed to the
	  * socket, instead of the socket's own written count.
	  */
	 private boolean keepOpen = false;
	 private int fileBytesRead = 0; //* for uploading files
 
	 //SSL variables
	 private SslConnection ssl = null;
	 /**
	  * Provider name used by performSslHandshake when no provider object exists yet; "*" is the
	  * starting value.
	  */
	 public String sslProviderStr = "*";
	 private CertificateStore sslCert = null;
	 protected CertificateStore sslValidateCert = null;
	 //3 means the SSL handshake has completed
	 protected int sslState = 0;
	 private int sslMode = 3;
	 /**
	  * The mode used for the current connection, copied from sslMode by applySslMode at each
	  * connect, with 0 mapped to 1.
	  */
	 protected int realSslMode = 3;
	 private boolean sslClientMode = true, useDefaultCreds = false;
	 /**
	  * sslAlwaysTrustServer makes notifyData mark every presented server certificate as trusted
	  * before any listener sees it.
	  */
	 private boolean sslReuseSession = false, sslIncludeCertChain = false, sslAlwaysTrustServer = false;
	 private boolean sslRenegotiate = true;

	 //Property Helpers
	 private ResourceListener resourceHelper = null;
	 /**
	  * When set, it is reset at each connect and receives messages and certificate data before
	  * resourceHelper; for certificate data it replaces resourceHelper.
	  */
	 private MatchingFilter matchingFilter = null;
	 /**
	  * The field is initially an empty string, so received data goes to outputStream.
	  * sendAndReadLine sets it to null to collect one line, and onDataReceived sets it again when
	  * the line ends.
	  */
	 protected String line = "";	
	 
	 //Java Implementation-specific Interfaces
	 private ConnectionListener2 fireHelper = null;
	 /**
	  * True when the listener given to setListener implements ResourceListener; the constructor
	  * then sets sslMode to 0, so applySslMode selects an SSL handshake right after connecting.
	  */
	 protected boolean isRemoteMachine = false;
	 protected boolean acceptSslHostMismatch = false;

    //constructor/destructor stuff follows
 	 public SocksControl(Object reference,Socket socket,Object eventTarget) {
 		super(eventTarget);

		setListener(reference);
		// setListener has already run, so isRemoteMachine reflects the reference passed in here.
		if (isRemoteMachine) sslMode = 0;
		
	   eventQueue = new EventQueue(this);		
		
	   this.socket = new TcpConnection(this,socket,eventTarget) {
		   @Override
		   public void onException(NetException e) {
		     	SocksControl.this.onConnected(e);
			}
			@Override
			public void onDisconnect(NetException e) {
				SocksControl.this.onDisconnected(e);
			}
			@Override
			public void onDataReceived(byte[] b,boolean eof) {			
				SocksControl.this.onDataReceived(b,eof);
			} 
			@Override
			public void onError(NetException e) {
				SocksControl.this.onError(e);
			}
			@Override
			public void onClosed() {
				SocksControl.this.checkReadyToSend();
			}
			@Override
			public void onDataSent(int available,byte[] b) {
				SocksControl.this.fireRawData(available,b);
			}
	   };
		// This is the constructor parameter, not the field: for an already open socket the peer
		// address and port are recorded so getRemoteHost and getRemotePort report them.
		if (socket!=null) {
			remoteHost=NetUtil.socketAddress(socket);
			remotePort=NetUtil.socketPort(socket);
		} 
	 }
	 
	 public SocksControl(Object reference,Object eventTarget) {
		 this(reference,(Socket)null,eventTarget);
	 }	 

    /**
     * Each interface is checked on its own, so an object implementing both sets both helpers. An
     * object implementing neither leaves the earlier helpers in place but clears isRemoteMachine.
     */
    public void setListener(Object o) {
		if (o instanceof ConnectionListener2) fireHelper=(ConnectionListener2)o;
		if (o instanceof ResourceListener) resourceHelper=(ResourceListener)o;
		isRemoteMachine=o instanceof ResourceListener;
	} 

	/*
	 * closes the connection, ignoring errors on the way,
	 * and then releases the socket
	 */
	@Override
	public void closeConnection(boolean quiet) { 
		if (!closed) {
			try {
				this.changeConnection(false,false);
			} catch (Exception e) {}
		}
		if (socket!=null) socket.shutdown();
		super.closeConnection(quiet);
	}

	public void setSingleLineFireFlag(boolean value) { singleLineFireFlag=value; }

	/**
	* gets or sets a configuration setting by name
	*/
	@Override
	protected String property(NameValueParam pp) throws NetException {
		if (pp.nameEquals("Domain")) {
			if (pp.isNoValue()) return domain;
			domain = pp.getRawValue();
		}
		else if (pp.nameEquals("LocalHost")) {
			if (pp.isNoValue()) return getLocalHost();
			setLocalHost(pp.getValue());
		}
		else if (pp.nameEquals("LocalPort")) {
			if (pp.isNoValue()) return ""+getLocalPort();
			setLocalPort(pp.getInt());
		}
		else if (pp.nameEquals("FirewallData")) {
			if (pp.isNoValue()) return ByteUtil.toText(getFirewallData());
			setFirewallData(ByteUtil.toBytes(pp.getRawValue()));
		}
		else if (pp.nameEquals("FirewallListener")) {
			if (pp.isNoValue()) return ""+getFirewallListener();
			setFirewallListener(pp.getBoolean());
		}
		else if (pp.nameEquals("SingleLineMode")) {
			if (pp.isNoValue()) return ""+getSingleLineMode();
			setSingleLineMode(pp.getBoolean());
		}
		else if (pp.nameEquals("TcpNoDelay")) {
			if (pp.isNoValue()) return ""+getTcpNoDelay();
			setTcpNoDelay(pp.getBoolean());
		}
		else if (pp.nameEquals("InBufferSize")) {
			if (pp.isNoValue()) return ""+getInBufferSize();
			setInBufferSize(pp.getInt());
		}
		else if (pp.nameEquals("OutBufferSize")) {
			if (pp.isNoValue()) return ""+getOutBufferSize();
			setOutBufferSize(pp.getInt());
		}
		else if (pp.nameEquals("MaxLineLength")) {
			if (pp.isNoValue()) return ""+getMaxLineLength();
			setMaxLineLength(pp.getInt());
		}
		else if (pp.nameEquals("UseHTTPPolicyFileMethod")) {
			if (pp.isNoValue()) return ""+isUseHTTPPolicyFileMethod();
			setUseHTTPPolicyFileMethod(pp.getBoolean());
		}
		else if (pp.nameEquals("hf13FireConnectionStatusFromMainThread")) {
			if (pp.isNoValue()) return ""+fireStatusInMainThread;
			fireStatusInMainThread=pp.getBoolean();
		}
		else if (pp.nameEquals("HF12FireFromMasterThread")) {
			if (pp.isNoValue()) return ""+getFireFromMasterThread();
			setFireFromMasterThread(pp.getBoolean());	
		}
		else if (pp.nameEquals("UseIPv6")) {
			if (pp.isNoValue()) return ""+getUseIPv6();
			setUseIPv6(pp.getBoolean());
		}
		else if (pp.nameEquals("MaxTransferRate")) {
			if (pp.isNoValue()) return ""+getMaxTransferRate();
			setMaxTransferRate(pp.getLong());
		}
		else if (pp.nameEquals("SSLIncludeCertChain")) {
			if (pp.isNoValue()) return ""+getSSLIncludeCertChain();
			setSSLIncludeCertChain(pp.getBoolean());
		}
		else if (pp.nameEquals("SSLProtocol")||pp.nameEquals("SSLContextProtocol")) {
			if (pp.isNoValue()) return getSSLProtocol();
		   setSSLProtocol(pp.getRawValue());		   
		}	
		else if (pp.nameEquals("SSLEnabledCipherSuites")) {
			if (pp.isNoValue()) return getSSLEnabledCipherSuites();
			setSSLEnabledCipherSuites(pp.getRawValue());			
		}	
		else if (pp.nameEquals("ReuseSSLSession")) {
			if (pp.isNoValue()) return ""+getReuseSslSession();
			setReuseSslSession(pp.getBoolean());
		}
		else if (pp.nameEquals("SSLProvider")) {
			if (pp.isNoValue()) return ""+getSSLProvider();
			setSSLProvider(pp.getValue());
		}
		else if (pp.nameEquals("SSLCipherStrength")) {
			if (pp.isNoValue()) return ""+getSSLCipherStrength();
			setSSLCipherStrength(pp.getInt());
		}
		else if (pp.nameEquals("SSLEnabledProtocols")) {
			if (pp.isNoValue()) return ""+getSSLEnabledProtocols();
			setSSLEnabledProtocols(pp.getInt());
		}
		else if (pp.nameEquals("SSLClientMode")) {
			if (pp.isNoValue()) return ""+getSSLClientMode();
			setSSLClientMode(pp.getBoolean());
		}
		else if (pp.nameEquals("UseDefaultCredentials")) {
			if (pp.isNoValue()) return ""+getUseDefaultCredentials();
			setUseDefaultCredentials(pp.getBoolean());
		}		
		else if (pp.nameEquals("AcceptAnyServerCert")) {
			if (pp.isNoValue()) return ""+getAcceptAnyServerCert();
			setAcceptAnyServerCert(pp.getBoolean());
		}
		else if (pp.nameEquals("SSLEnableRenegotiation")) {
			if (pp.isNoValue()) return ""+getSslRenegotiation();
			setSslRenegotiation(pp.getBoolean());
		}
		else if (pp.nameEquals("FirewallAutoDetect")) {
			// The firewall can be null after setFirewall(null), so each firewall branch first
			// creates default settings before reading or writing them.
			if (firewall==null) firewall=new FirewallSettings();
			if (pp.isNoValue()) return ""+firewall.getAutoDetect();
			firewall.setAutoDetect(pp.getBoolean());
		}
		else if (pp.nameEquals("FirewallType")) {
			if (firewall==null) firewall=new FirewallSettings();
			if (pp.isNoValue()) return ""+firewall.getType();
			firewall.setType(pp.getInt());
		}
		else if (pp.nameEquals("FirewallHost")) {
			if (firewall==null) firewall=new FirewallSettings();
			if (pp.isNoValue()) return firewall.getHost();
			firewall.setHost(pp.getValue());
		}
		else if (pp.nameEquals("FirewallPort")) {
			if (firewall==null) firewall=new FirewallSettings();
			if (pp.isNoValue()) return ""+firewall.getPort();
			firewall.setPort(pp.getInt());
		}
		else if (pp.nameEquals("FirewallUser")) {
			if (firewall==null) firewall=new FirewallSettings();
			if (pp.isNoValue()) return firewall.getUser();
			firewall.setUser(pp.getValue());
		}
		else if (pp.nameEquals("FirewallPassword")) {
			if (firewall==null) firewall=new FirewallSettings();
			if (pp.isNoValue()) return firewall.getPassword();
			firewall.setPassword(pp.getValue());
		}
		else if (pp.nameEquals("FirewallAuthorization")) {
			if (firewall==null) firewall=new FirewallSettings();
			if (pp.isNoValue()) return firewall.getAuthorization();
			firewall.setAuthorization(pp.getValue());
		}
		else if (pp.nameEquals("CloseStreamAfterTransfer")) {
			if (pp.isNoValue()) return ""+closeStreamAfterTransfer;
			closeStreamAfterTransfer=pp.getBoolean();
		}
		else if (pp.nameEquals("UseSystemSSPI")) {
			if (pp.isNoValue()) return ""+useSystemSspi;
			useSystemSspi=pp.getBoolean();
		}
		else if (pp.nameEquals("KerberosSPN")) {
			if (pp.isNoValue()) return kerberosSpn;
			kerberosSpn=pp.getValue();
		}
		else if (pp.nameEquals("TCPKeepAlive")) {
			if (pp.isNoValue()) return ""+getTCPKeepAlive();
			setTCPKeepAlive(pp.getBoolean());
		}
		else if (pp.nameEquals("KeepAliveTime")) {
			if (pp.isNoValue()) return ""+getKeepAliveTime();
			setKeepAliveTime(pp.getInt());
		}
		else if (pp.nameEquals("KeepAliveInterval")) {
			if (pp.isNoValue()) return ""+getKeepAliveInterval();
			setKeepAliveInterval(pp.getInt());
		}
		else if (pp.nameEquals("LingerTime")) {
			if (pp.isNoValue()) return ""+getLingerTime();
			setLingerTime(pp.getInt());
		}
		else if (pp.nameEquals("Linger")) {
			if (pp.isNoValue()) return ""+isLinger();
			setLinger(pp.getBoolean());
		}
		else return super.property(pp);
      return "";
	}

	public void setUseIPv6(boolean b) { this.useIPv6 = b; }
	public boolean getUseIPv6() { return this.useIPv6; }

	 //EVENT methods - forwarded to the listener, if any
	 public void fireConnected(int statusCode, String description){ 
		 if (fireHelper!=null) fireHelper.fireConnected(statusCode,description); 
		}
	 /**
	  * Only the event name, code and description reach the listener; the parameters argument is
	  * not passed on.
	  */
	 public void fireConnectionStatus(String connectionEvent, int statusCode, String description, String parameters) {
		if (fireHelper!=null) fireHelper.fireConnectionStatus(connectionEvent,statusCode,description); 
	 }
	 public void fireDataIn(byte[] text, boolean EOL) { 
	 	if (fireHelper!=null) fireHelper.fireDataIn(text,EOL); 
	 }
	 public void fireDisconnected(int statusCode, String description) {
	 	if (fireHelper!=null) fireHelper.fireDisconnected(statusCode,description); 
		}
	 @Override
	 public void fireError(int errorCode, String description){
	 	if (fireHelper!=null) fireHelper.fireError(errorCode,description); 
		}
	 public void fireReadyToSend(){ 
	 	if (fireHelper!=null) fireHelper.fireReadyToSend(); 
		}
	 /**
	  * Called by the socket wrapper each time data is sent, with the size and bytes; its body is
	  * empty.
	  */
	 public void fireRawData(int dataSize, byte[] b) {}

   //EVENT methods
	@Override
	void ensureEvents() {
		super.ensureEvents();
		if (mainThread==null) eventQueue.dispatch();
	}

	@Override
	void pumpEvents(int to) throws NetException {
		try {
			super.pumpEvents(to);
		} 
		finally {
			if (NetUtil.currentThread()==mainThread) {
				eventQueue.dispatch();
				dispatchPending();
			}
		}
	}

    public boolean getCloseStreamAfterTransfer() { return closeStreamAfterTransfer; }
    public void setCloseStreamAfterTransfer(boolean value) { closeStreamAfterTransfer=value; }

	public boolean getSingleLineMode() { return singleLineMode; }

	/**
	 * The socket gets line mode at once only while connected; otherwise applyOptions applies
	 * singleLineMode when the connection completes.
	 */
	public void setSingleLineMode(boolean value) {
		synchronized(lock) {
			singleLineMode=value;
			if (singleLineMode&&singleLineFireFlag) setReadEnabled(false);
			if (state==2) socket.setLineMode(value);
		}
	}

	/**
	 * Refused while connecting or connected (state 1 or 2), because sendSocks5Request reads this
	 * flag during negotiation.
	 */
	public void setFirewallListener(boolean value) 
		throws NetException {
		synchronized(lock) {
			if (state!=0&&state!=3)
				throw new NetException(211,"Action impossible in control's present state.");
			
	      firewallListening=value;
		}
	}
	public boolean getFirewallListener() { return firewallListening; }
    public String getKerberosSpn() { return kerberosSpn; }
	public boolean getSSLIncludeCertChain() { return sslIncludeCertChain; }	
	public void setSSLIncludeCertChain(boolean value) {	sslIncludeCertChain=value; }	
	public boolean getReuseSslSession() { return sslReuseSession; }
	public void setReuseSslSession(boolean value) { sslReuseSession=value; }
			
	public void setSslMode(int v) 
		throws NetException {
		synchronized(lock) {
			if (state==1||state==2)
				throw new NetException(212,"Action impossible while connected.");
			sslMode=v;
		}
	}
	public int getSslMode() { return sslMode; }
	/**
	 * Example: sslMode 0 gives realSslMode 1, so completeConnection runs the handshake right after
	 * the proxy step. Mode 2 defers it through sslState, and the default 3 falls into
	 * completeConnection's default branch with no handshake.
	 */
	void applySslMode() { realSslMode = (sslMode==0?1:sslMode); }

	public boolean getSSLClientMode() { return sslClientMode; }	
	public void setSSLClientMode(boolean value) {	sslClientMode=value; }

	public boolean getSslRenegotiation() { return sslRenegotiate; }
	public void setSslRenegotiation(boolean value) { sslRenegotiate = value;	}

	public boolean getUseDefaultCredentials() { return useDefaultCreds; }
	public void setUseDefaultCredentials(boolean value) { useDefaultCreds=value; }

	//SSL
	public void startSsl() 
		throws NetException {
		startSslWithDefault();
	}

   /**
    * True only after a handshake has finished (sslState 3) and the provider holds an SSL socket.
    */
   boolean isSslConnected() { return sslState==3&&ssl!=null&&ssl.sslSocket!=null; }

	/**
	 * Closes the provider's plain socket if it has one, otherwise the given fallback; the SSL
	 * socket is closed only when a handshake has completed.
	 */
	void closeConnectionSockets(boolean keepPlain, Socket fallback) 
		throws IOException {
		Socket plainSocket = null;
		SSLSocket secureSocket = ssl!=null?ssl.sslSocket:null;
		if (ssl!=null) plainSocket = ssl.socket;
		closeSocketsIfNeeded(keepPlain,secureSocket,plainSocket!=null?plainSocket:fallback);
	}

	/**
	 * When the plain socket closed is the provider's own, the provider's reference is cleared so
	 * later calls no longer see it.
	 */
	void closeSocketsIfNeeded(boolean keepPlain, Socket secureSocket, Socket plainSocket) 
		throws IOException {
		if (secureSocket!=null&&isSslConnected()) secureSocket.close();
		if (plainSocket!=null&&!keepPlain) {
			plainSocket.close();
			if (ssl!=null&&plainSocket==ssl.socket) ssl.socket=null;
		}
	}

	/**
	 * Points the wrapper back at the plain socket while reads are paused, then closes the SSL
	 * layer but keeps the plain socket open. It sets a 100 ms read timeout and resets sslState to
	 * 0 so a new handshake can run on the same TCP connection.
	 */
	void renegotiateSsl() 
		throws NetException {
		if (isSslConnected()) {
			Socket original=socket.getSocket();
			socket.setReadPaused(true);
			socket.setSocket(ssl.socket);

			if (ssl.isSsl(original)) {
				try {
					closeSocketsIfNeeded(true,original,ssl.socket);
				} catch (IOException e) {}
			}
 			socket.setReadPaused(false);
			try {
   		   ssl.socket.setSoTimeout(100);
   		} catch (Exception e) {}
			sslState=0;
		}
	}

	/**
	 * Uses the configured timeout only while a timer is running (timeoutStart non-zero); otherwise
	 * it waits up to 20 seconds for the handshake.
	 */
	void startSslWithDefault() 
		throws NetException {
		startSslWithTimeout(timeoutStart!=0L?timeout:20);
	}

	//starts SSL on a connection
	void startSslWithTimeout(int timeout) 
		throws NetException {
		synchronized(lock) {
			if (!isConnected()) throw new NetException(211,"StartSSL can only be invoked while the control is connected.");
			
			try {			
				performSslHandshake(timeout);
			} 
			catch (NetException e) {
				try {
					changeConnection(false,false);
				} catch (NetException f) {}
				throw e;
			}
		}
	}
	
	/**
	 * Certificate data is relayed only while connecting or connected; in any other state the
	 * accept array is left as the caller set it.
	 */
	public void authorizeData(byte[] b, String server_host, String cert_encoded, String cert_subject, boolean[] accept) {
		synchronized(lock) {
			if (state==1||state==2)
				relayEventData(b,server_host,cert_encoded,cert_subject,accept);
		}
		
	}

	public void notifyMessageSync(String message) { 
		synchronized(lock) {			
			logMessage(message);
		}
	}

	public void onSslHandshake(NetException e, Object socketObject, Object sslSocketObject) {
		synchronized(lock) {			
			onSslHandshakeEvent(e,socketObject,sslSocketObject);
		} 
	}
	
	/**
	 * Returns false when the inherited sslDisabled flag is set, so every SSL setter below becomes
	 * a no-op. Otherwise it creates the provider on first use and throws 13001 when none can be
	 * created.
	 */
	protected boolean ensureSslProvider() 
		throws NetException {
		if (sslDisabled) return false;
		if ((ssl==null)) {
			ssl=SslProviders.create(this,lock);
			if (ssl==null) throw new NetException(13001,"Cannot find SSL security provider.");
		}
		return true;
	}

	 public void setSSLCipherStrength(int value) 
	 	throws NetException {
		if (ensureSslProvider()) ssl.setMinimumStrength(value);
	 }
	 /**
	  * Until a provider exists, these getters return 0 or an empty string rather than creating
	  * one.
	  */
	 public int getSSLCipherStrength() { return ssl!=null?ssl.getMinimumStrength():0; }	 

	 public void setSSLProtocol(String value) 
	 	throws NetException {
		if (ensureSslProvider()) ssl.setProtocol(value);
	 }
	 public String getSSLProtocol() { return ssl!=null?ssl.getProtocol():""; }

	 public void setSSLEnabledCipherSuites(String value) 
	 	throws NetException {
		if (ensureSslProvider()) ssl.setCipherSuites(value);
	 }	
	 public String getSSLEnabledCipherSuites() { return ssl!=null?ssl.getCipherSuites():""; }
		
	 public void setSSLEnabledProtocols(int value) 
	 	throws NetException {
		if (ensureSslProvider()) ssl.setEnabledProtocols(value);
	 }
	 public int getSSLEnabledProtocols() { return ssl!=null?ssl.getEnabledProtocols():0; }

   //does nothing
   public void setPolicyFileMode(int value) {}
	public int getPolicyFileMode() { return 0; }

	 public CertificateStore getProviderCertificate() { 
		return ssl!=null?ssl.getServerKey():null;
	 }

	 public void setClientCertificate(CertificateStore value)
	 	throws NetException {
		sslCert=value;
	 }	 
	 public CertificateStore getClientCertificate() { return sslCert; }	 	 
	 public CertificateStore getServerCertificate() { return sslValidateCert; }
	 /**
	  * Null clears the certificate. A non-null one must carry both a private key and an X509
	  * certificate; performSslHandshake later passes it to the provider as the trusted
	  * certificates.
	  */
	 public void setServerCertificate(CertificateStore cert) {
		 if (cert!=null) {
			 if (!cert.hasPrivateKey()) throw new NetException(223,"SSLCert must have a private key.");
			if (cert.getX509Certificate()==null) throw new NetException(281,"SSLCert must have an X509 certificate.");
		}
		sslValidateCert=cert;
	}	 
	 
	 /**
	  * The normalized name is stored for later, but the provider is created and renamed only for a
	  * non-empty value, and then with the raw value. Once a provider exists, getSSLProvider
	  * reports its name instead.
	  */
	 public void setSSLProvider(String valueStr) 
	 	throws NetException {
		synchronized(lock) {
			sslProviderStr=ByteUtil.normalize(valueStr);
			if (valueStr.length()>0&&ensureSslProvider()) ssl.setProviderName(valueStr);
		}
	 }
	  public String getSSLProvider() {  
	 	return ssl!=null?ssl.getProviderName():sslProviderStr;
	 }

 	public void setAcceptAnyServerCert(boolean bln) { sslAlwaysTrustServer=bln; }
	public boolean getAcceptAnyServerCert() { return sslAlwaysTrustServer; }

	/*****
	 * These methods are not used by this class
	 *****/
	public void handleIdle(boolean isComputer) {}
	public boolean isBusy() {  return false; }
	/**
	 * Allowed only when fully disconnected; unlike the endpoint setters, state 3 is refused too.
	 */
	public void setSocket(Socket value) 
		throws NetException {
		synchronized(lock) {
			if (state!=0)
				throw new NetException(211,"Action impossible in control's present state.");

			socket.setSocketObject(value);
		}
	}

	/*
	 * initiate a connection
	 *
	 * @param remoteHost connect to the remote Host
	 * @param remotePort
	 */
	public void connectTo(String remoteHost, int remotePort) 
		throws NetException {
			setRemoteHost(remoteHost);
			setRemotePort(remotePort);
			connect(true);
	}
	
	/*
	 * disconnect now
	 */
	public void disconnect() 
		throws NetException {
			connect(false);
	}

	/*
	 * read a line, synchronous
	 */
	public String sendAndReadLineSync() 
		throws NetException {
		synchronized(lock) {
			if (state!=2)
				throw new NetException(1117,"Action impossible while not connected.");

			resetSslState();
			try {
				return sendAndReadLine();
			} finally {
				if (eventsPending) ensureEvents();
			}
		}
	}

	/**
	 * Setting line to null makes onDataReceived gather bytes into lineBuffer until the end of a
	 * line. It then stores the line and turns reading off again, so each call yields exactly one
	 * line. If the connection drops while waiting, the recorded error is thrown, or 32000 when
	 * none was recorded.
	 */
	String sendAndReadLine() 
		throws NetException {
		if (state!=2)
			throw new NetException(1117,"Action impossible while not connected.");

		line = null;
		lineBuffer.reset();
		lineBuffer.setEncoding(textCodec.getCharset());
		//we need to reactivate the reads and the events
		setReadEnabled(true);
		while (line==null) {
			if (!isConnected()) throw lastError==null?new NetException(32000,"Connection closed."):lastError;
			doEvents();		
		}
		return line;
	 }
	/*
	 * just send some bytes
	 * @param data to send
	 */
	public void sendBytes(byte[] bytes) 
		throws NetException {
		sendData(bytes);
	}
	/*
	 * just send a line of text
	 * @param text send this text with CrLf appended
	 */
	public void sendLine(String text) 
		throws NetException {
		// CRLF is appended before encoding with the inherited textCodec, so the line ending uses
		// the same charset as the text.
		sendData(textCodec.encode(text+"\r\n"));
	}

   /**
	* access to firewall settings
	*/
	public FirewallSettings getFirewall() { return firewall; }
	/**
	 * Stores a clone so later changes to the caller's object have no effect; if cloning fails, the
	 * caller's object itself is stored. Its connected flag is reset in both cases.
	 */
	public void setFirewall(FirewallSettings valueFirewall)
		throws NetException {
		synchronized(lock) {
			if (state!=0&&state!=3)
				throw new NetException(211,"Action impossible in control's present state.");
			
			if (valueFirewall!=null) {
				try {
					this.firewall = (FirewallSettings)valueFirewall.clone();
				} catch (Exception e) {
					this.firewall = valueFirewall;
				}
				this.firewall.setConnected(false);
			}
			else this.firewall=null;
		}
	}

	/**
	 * extra data sent after the firewall request
	 */	
	 public byte[] getFirewallData() { return firewallData; }
	 /**
	  * Copies length bytes starting at offset into a new array; a null array gives empty data, and
	  * a range outside the array throws from System.arraycopy.
	  */
	 public void setFirewallDataRange(byte[] data, int offset, int length) 
	 	throws NetException {
		synchronized(lock) {
			if (state!=0&&state!=3)
				throw new NetException(211,"Action impossible in control's present state.");

			if (data==null) firewallData=emptyBytes;
			else {
				firewallData = new byte[length];
				System.arraycopy(data, offset, firewallData, 0, length);
			}
		}
	 }
	public void setFirewallData(byte[] b) 
		throws NetException { setFirewallDataRange(b,0,b==null?0:b.length); }

	/**
	 * The raw value is kept for getLocalHost, while the socket receives the normalized form.
	 */
	public void setLocalHost(String value) 
		throws NetException { 
		synchronized(lock) {
			if (state!=0&&state!=3)
				throw new NetException(107,"Cannot change the LocalHost at this time. A connection is in progress.");

			localHost = value;
			socket.setLocalHost(ByteUtil.normalize(value));
		}
	}
	/**
	 * While connected, a local host learned from a SOCKS5 BIND reply takes precedence; in every
	 * other case the socket's own local host is returned.
	 */
	public String getLocalHost() { synchronized(lock) { return (state!=2||localHost.length()<=0)?socket.getLocalHost():localHost; } }

	public void setLocalPort(int value) 
		throws NetException {
		synchronized(lock) {
			if (state!=0&&state!=3)
				throw new NetException(106,"Cannot change the LocalPort at this time. A connection is in progress.");

			socket.setLocalPort(value);
		}
	}
	public int getLocalPort() { synchronized(lock) { return (state!=2||localPort==0)?socket.getLocalPort():localPort; } }

	public void setRemoteHost(String value) 
		throws NetException {
		synchronized(lock) {
			if (state!=0&&state!=3)
	            throw new NetException(101,"Cannot change the RemoteHost at this time. A connection is in progress.");
				
				this.remoteHost = ByteUtil.normalize(value);
		}
	}
	public String getRemoteHost() {
		return this.remoteHost;
	}

	public void setRemotePort(int value)
		throws NetException {
		synchronized(lock) {
			if (state!=0&&state!=3)
				throw new NetException(100,"Cannot change the RemotePort at this time. A connection is in progress.");
				
				this.remotePort = value;
		}
	}
	public int getRemotePort() {
		return this.remotePort;
	}

	@Override
	void resetSslState() 
	{
		super.resetSslState(); 
		sslState=0;
	}

	//initializes a connection	
	public void connect(boolean turnOn) 
		throws NetException {
		synchronized(lock) {
		   boolean startedTimer = timeout>0&&timeoutStart==0L;

		   if (turnOn) {
				if (state==1) throw new NetException(1105,"Already connecting. If you want to reconnect, close the current connection first.");
				if (state==2) throw new NetException(104,"Already connected. If you want to reconnect, close the current connection first.");

				if (startedTimer) resetSslState();
				else sslState=0;
		   }			
			try {				
				changeConnection(turnOn,timeout!=0);
			} finally {
				if (startedTimer) { 
					timeoutStart=0L;
					if (eventsPending) ensureEvents();
				}
			}
		}
	}

	/**
	 * Opening points the socket at the firewall when one is configured, moves to state 1, restarts
	 * the proxy steps and clears the previous error. Closing from state 0 only deactivates the
	 * socket; otherwise the state becomes 3. In wait mode (asynch true) the loop pumps events
	 * until a callback moves the state away from the value set here. For example, a connect waits
	 * until finishConnect sets 2 or 0.
	 */
	void changeConnection(boolean make, boolean asynch) 
		throws NetException {
		if (make) {
			this.applySslMode();
			if (firewall!=null && firewall.getType() != 0) {
				socket.setRemoteHost(firewall.getHost());
				socket.setRemotePort(firewall.getPort());
			}
			else {
				socket.setRemoteHost(this.remoteHost);
				socket.setRemotePort(this.remotePort);
			}

			//we now configure the MatchingFilter, if present
			if (matchingFilter!=null) matchingFilter.reset();
			state=1;
		 	this.proxyStep=0;
			lineBuffer.reset();
			setError(null);

			socket.setReadEnabled(true);
		}
		else if (state==0) {
			socket.setActive(false,false);
			return;
		}
		else {
			state=3;
		}
		connectMode=asynch?1:2;
		int previous = state;
		try {
			// If activation throws, the state drops to 0 so later connect calls are not refused as
			// already connecting.
			socket.setActive(make,asynch);
		} catch (NetException e) {
			state=0;
			throw e;
		}
		if (connectMode==1) { //wait until the state changes
			while (previous==state) { 
				try {
					doEvents();
				} catch (NetException e) { 
					state=0;
					socket.setActive(false,false);
					throw e;
				}
			}	
		}
	}

	public boolean isKeepOpen() { return keepOpen; }
	public void setKeepOpen(boolean value) { keepOpen=value; }

	 /**
	 * reports the current state of this client
	 */
	public boolean isDisconnected() { return state==0; }
	public boolean isConnecting() { return state==1; }
	public boolean isConnected() { return state==2; }

	/**
	 * The value is always remembered, but it is applied to the socket only while connected;
	 * completeConnection applies it at the end of negotiation.
	 */
	public void setReadEnabled(boolean value) {
		synchronized(lock) {
			this.readEnabled=value;
			if (state==2) socket.setReadEnabled(value);
		}
	}
	public boolean getReadEnabled() { return this.readEnabled; }

	/*
	 * sets the line delimiter
	 *
	 * @param value the new payload value to set
	 */
	public void setPayload(byte[] value) {
		synchronized(lock) {
			//keep a copy of the value
			this.payload=ByteUtil.copy(value);
			if (state==2) socket.setDelimiter(payload);
		}
	}
	public void setPayloadRange(byte[] value,int offset,int length) 
	{ setPayload(ByteUtil.copyRange(value,offset,length)); }	
	public byte[] getPayload() { return payload; }

	/*
	* send a file to the remote host
	*
	* @param name path to a file that may exist locally
	*/
	public void sendFile(String name) 
	throws NetException {
		try {
			storingInput = true;
			fileBytesRead = 0;
			/* next, we open up a stream to send the file */
			sendStreamInternal(new BufferedInputStream(new FileInputStream( name)), true);
		} catch (IOException e) {
			String msg = "Could not open file: "+NetException.describe(e);
			throw new NetException(303,msg);
		}
	}

	/*
	* send a stream to the remote host
	*
	* @param inputStream the stream to send to the remote host
	*/
	public void sendStream(InputStream inputStream)
		throws NetException {
		storingInput = false;
		sendStreamInternal(inputStream, closeStreamAfterTransfer);
	}

	/*
	* general purpose function to send a stream
	*
	* @param inputStream - the stream to send to the remote host
	* @param closeSourceOnEOF - to close the stream after completed
	*/
	public void sendStreamInternal(InputStream inputStream, boolean closeSourceOnEOF) 
		throws NetException {
			try {
				boolean startedTimer = timeout>0&&timeoutStart==0L;
				if (startedTimer) resetSslState();
				try {				
				 	byte[] bytes = new byte[getOutBufferSize()==0?65536:getOutBufferSize()];
					int bytesSent;
				   while ((bytesSent=inputStream.read(bytes,0,bytes.length))>0)	{
						synchronized(lock) {
							sendRange(bytes, 0, bytesSent, 1);
							if (storingInput) fileBytesRead += bytesSent;
						}
					}
				} finally {
					if (startedTimer) {
						timeoutStart=0L;
						if (eventsPending) ensureEvents();
					}
				}
		} catch (IOException e) {
			throw new NetException(305,("Cannot read from stream: "+NetException.describe(e)));
		} finally {
			if (closeSourceOnEOF && (inputStream!=null)) {
				try {
					inputStream.close();
				} catch (IOException ignored) {}
			}
		}
	}

	/*
	* sets the output stream to write output to
	*
	* @param value the output stream to be written to
	*/
	public void setOutputStream(OutputStream value) 
		throws NetException {
		outputStream = value;
	}

	protected void closeQuietly() {
		try {
			changeConnection(false,false);
		} catch (NetException e) {}
	}

	/*
	 * send data to socket stream immediately
	 */
	 public void sendRaw(byte[] byteData)
		 throws NetException {
		if (byteData!=null&&byteData.length>0) socket.sendUrgent(byteData);
	 }

	/**
	*
	* sends data directly to the Socket
	*
	* @param byteData - data to send directly
	*/
	public void sendData(byte[] byteData)
		throws NetException {
		if (byteData==null||byteData.length==0) return;
		else sendDataRange(byteData,0,byteData.length);
	}

	void sendData(byte[] bytes, int inputType) 
		throws NetException {
		writeRaw(bytes,0,bytes.length,inputType);
	}

	void writeRaw(byte[] bytes, int offset, int length, int inputType) 
		throws NetException {
		sendDataRange(bytes,offset,length);
	}

	/**
	* allows data in the middle of a byte[] to be sent
	*
	* @param byteData - data to be written
	* @param offset - beginning offset into the byteData
	* @param length - how much of the byteData to be sent (relative to offset)
	*/
	public void sendDataRange(byte[] byteData, int offset, int length)
		throws NetException {
    	storingInput = false;
		if (byteData==null||length==0) return;
 		synchronized(lock) {
			if (state!=2)
				throw new NetException(1117,"Action impossible while not connected.");

			boolean startedTimer = timeout>0&&timeoutStart==0L;
			if (startedTimer) resetSslState();
			try {				
				socket.write(byteData,offset,length);
			} finally {
				if (startedTimer) { 
					timeoutStart=0L;
					if (eventsPending) this.ensureEvents();
				}
			}
		}
	 }

	/*
	 * send data blocks
	 * @param data array to send bytes in
	 * @param offset starting offset in data array
	 * @param count bytes to send from data array
	 * @param chunkSize breaks up the data into chunks of this size
	 */
	void sendBlocks(byte[] data, int offset, int count, int timeout, int chunkSize) 
		throws NetException {
		int bytesToWrite;
		synchronized(lock) {
			while (count>0) {
				if (state!=2)
					throw new NetException(1117,"Action impossible while not connected.");
				
				bytesToWrite=count>chunkSize?chunkSize:count;
				socket.writeBlocking(data,offset,bytesToWrite,timeout);				
				offset+=bytesToWrite;
				count-=bytesToWrite;
			}
		}	
	}
	
	void sendAll(byte[] bytes, int timeout) 
		throws NetException {
		sendBlocks(bytes,0,bytes.length,timeout,65536);
	}

	void sendRange(byte[] bytes,int start, int bytesToWrite, int timeout) 
		throws NetException {
		sendBlocks(bytes,start,bytesToWrite,timeout,65536);
	}

     /*
     * for file transfers, this will let the user know how much was sent
     *
     * @return - number of bytes written so far
     */
    public int getBytesAvailable()
    {
        synchronized(lock)
        {
            if (state!=2)
				return 0;
			else
				return (storingInput?fileBytesRead:socket.getBytesWritten());
        }
    }

	/**
	 * The new size reaches the socket's read buffer at once and again through applyOptions when a
	 * connection completes.
	 */
	public void setMaxLineLength(int value) {
		synchronized(lock) {
			this.maxLineLength=value;
			socket.setReadBufferSize(value);
		}
	}
	public int getMaxLineLength() { return this.maxLineLength; }

    public boolean isUseHTTPPolicyFileMethod() { return false; }
    public void setUseHTTPPolicyFileMethod(boolean value) {
		synchronized(lock) {
		// setting this has no effect
		}
	}
	
	public void setLinger(boolean linger)
	throws NetException {
		synchronized(lock) {
			socket.setLinger(linger);
		}
	}
	public boolean isLinger() { return socket.isLingerEnabled(); }

	public void setLingerTime(int lingerTime)
	throws NetException {
		synchronized(lock) {
			socket.setLingerTime(lingerTime);
		}
	}
	public int getLingerTime() { return socket.getLingerTime(); }
	
	public void setOobInline(boolean oobinline)
	throws NetException {
		synchronized(lock) {
			socket.setOOBInline(oobinline);
		}
	}
	public void setTcpNoDelay(boolean tcpNoDelay)
	throws NetException {
		synchronized(lock) {
			socket.setTcpNoDelay(tcpNoDelay);
		}
	}
	public boolean getTcpNoDelay() { return socket.isTcpNoDelay(); }

	public void setTCPKeepAlive(boolean tcpKeepAlive)
	throws NetException {
		synchronized(lock) {
			socket.setKeepAlive(tcpKeepAlive);
		}
	}
	public boolean getTCPKeepAlive() { return socket.isKeepAlive(); }

	/**
	 * KeepAliveTime is stored as the socket's timeout and KeepAliveInterval as its idle timeout.
	 */
	public void setKeepAliveTime(int keepAliveTime)
	throws NetException {
		synchronized(lock) {
			socket.setTimeout(keepAliveTime);
		}
	}
	public int getKeepAliveTime() { return socket.getTimeout(); }

	public void setKeepAliveInterval(int keepAliveInterval)
	throws NetException {
		synchronized(lock) {
			socket.setIdleTimeout(keepAliveInterval);
		}
	}
	public int getKeepAliveInterval() { return socket.getIdleTimeout(); }

	public void setInBufferSize(int inBufferSize)
	throws NetException {
		synchronized(lock) {
			socket.setSendBufferSize(inBufferSize);
		}
	}
	public int getInBufferSize() { return socket.getSendBufferSize(); }

	public void setOutBufferSize(int outBufferSize)
	throws NetException {
		synchronized(lock) {
			socket.setReceiveBufferSize(outBufferSize);
		}
	}
	public int getOutBufferSize() { return socket.getReceiveBufferSize(); }

	void setMaxTransferRate(long maxRateValue)
	throws NetException {
		synchronized(lock) {
			socket.setMaxRate(maxRateValue);
		}
	}
	long getMaxTransferRate() { return socket.getMaxRate(); }

	/**
	* sets the timeout value
	*
	* @param socketTimeout
	*/
	@Override
	public void setTimeout(int socketTimeout) {
		super.setTimeout(socketTimeout);
	}

	/*specific methods for control*/

	private void sendHttpConnectRequest() 
		throws NetException {
		String output = "CONNECT "+remoteHost+":"+remotePort+" HTTP/1.0\r\n";
		//use custom authorization
		String firewallAuth = firewall.getAuthorization();
		if (firewallAuth.length() > 0)
			output += "Proxy-Authorization: Basic "+firewallAuth+"\r\n";
		socket.send(ByteUtil.toBytes(output.toString()));
		if (firewallData.length > 0) socket.send(firewallData);	
		socket.send(crlf);	
	}

	/**
	 * While socksBuffer is null, bytes are gathered until the first end of line and stored without
	 * a trailing carriage return. After that, only the blank line ending the headers is acted on.
	 */
	private void handleHttpStatus(byte[] data, boolean eol) 
		throws NetException {
		if (socksBuffer==null) {
			if (eol) {
				response.appendRange(data,0,data.length);
				int z=response.size();
				z=response.byteAt(z-1)==13?z-1:z;
				socksBuffer=response.subArray(0,z);
			}
			else response.assignOrAppend(data);
		}
        else if (eol)
        {
            // In "HTTP/1.0 200 Connection established", index 9 holds '2', so the connection
            // finishes, while '4' gives error 118. Any other first digit neither finishes nor
            // fails here. A status line shorter than 10 bytes throws IndexOutOfBoundsException,
            // which becomes error 118.
            if (data.length==0||data[0]==13)
            {
                //the status code starts at index 9 of the status line
                //try/catch in case they send us junk data
                try
                {
                    if (socksBuffer[9]==50)
                    {
                        finishFirewallConnect();
                    }
                    //status code 4xx
                    else if (socksBuffer[9]==52)
                    {
                        throw new NetException(118,"Firewall error. "+ByteUtil.toText(socksBuffer)+".");
                    }
                }
                catch (IndexOutOfBoundsException e)
                {
                    throw new NetException(118,"Firewall error. "+ByteUtil.toText(socksBuffer)+".");
                }
            }
        }	
	}

	/**
	 * Type 4 uses the NTLM scheme name; any other type, in practice 5, uses Negotiate.
	 */
	private String getAuthMethodName() {
		return (firewall.getType()==4)?"NTLM":"Negotiate";
	}
	
	/**
	 * The challenge text is base64-decoded and given with the credentials and domain to the
	 * authenticator. Its token is base64-encoded with CRLF line breaks removed, so it fits on one
	 * header line. The first call passes an empty challenge. A null token yields "", and any
	 * failure becomes a NetException with code 0.
	 */
	String createNtlmMessage(String packageName, String asUser, String inPassword, String targetHost, String queryChallengeResponse) {
		//* first we create the NTLMAuthenticator
		if (ntlm==null) ntlm=new NtlmAuthenticator(false,useSystemSspi);
			
		//* next, we process the initial message or build the next one from the challenge
		try {
			byte[] message = ByteUtil.base64Decode(ByteUtil.toAsciiBytes(queryChallengeResponse));
			byte[] processed = ntlm.buildToken(packageName,asUser,domain,inPassword,targetHost,message);
			return processed==null?"":ByteUtil.asciiText(ByteUtil.base64Encode(processed)).replaceAll("\r\n","");
		} 
		catch (Exception e) {
			throw new NetException(0,NetException.describe(e));
		}
	}	
	
	/**
	 * final_ is a one-element array passed through to the authenticator as an out-parameter.
	 * Without an authenticator the result is "".
	 */
	String unwrapNtlmMessage(String value, int query, boolean[] final_) {
	   String str;
	  	if (ntlm==null) str = "";
	  	else {
	  		try {
	  			byte[] processed = ntlm.processBytesFlagged(ByteUtil.base64Decode(ByteUtil.toAsciiBytes(value)),query,final_);
	        	str = ByteUtil.asciiText(ByteUtil.base64Encode(processed));
	  		} catch (Exception e) {
				throw new NetException(0,NetException.describe(e));
	  		} 
	  	}
		return str;
	 }		

	String createNtlmSignature(byte[] signMessage, int query, boolean sign) { 
	  	if (ntlm==null) return "";
	  	try {
	  		byte[] processed = ntlm.processBytes(signMessage,query,sign);
	        return ByteUtil.asciiText(ByteUtil.base64Encode(processed)).replaceAll("\r\n","");
	  	} catch (Exception e) {
			throw new NetException(0,NetException.describe(e));
	  	} 
	 }		 
	 
	 /**
	  * The payload is first processed by the authenticator and its result discarded. The text then
	  * gets a 4-byte prefix whose first byte is 1; for example, 3 text bytes become a 7-byte
	  * message starting 1, 0, 0, 0, which is signed and returned as base64.
	  */
	 String buildNtlmNegotiate(String payloadString, String textRange) {
	   String signedMessage = "";
		if (ntlm==null) return signedMessage; 
	
	   //* first we process the payload
	   unwrapNtlmMessage(payloadString,0,new boolean[1]);

		//now sign the text
	   byte[] message = ByteUtil.toBytes(textRange);
	   byte[] signMessage = new byte[message.length+4];
	   signMessage[0] = 0x01;
	   System.arraycopy(message,0,signMessage,4,message.length);
		signedMessage = createNtlmSignature(signMessage,0,true);
	   return signedMessage;
	 }
 
 	/**
 	 * Sends the first token, built from an empty challenge, with Proxy-Connection Keep-Alive, so
 	 * that the proxy's challenge and this code's answer travel on the same TCP connection.
 	 * proxyStep 1 makes processHttpProxyResponse treat the next line as the status line.
 	 */
 	private void sendNtlmConnectRequest() 
		throws NetException {				
		String ntlmBytesString = "";

		ntlmBytesString = createNtlmMessage(getAuthMethodName(),firewall.getUser(),firewall.getPassword(),getRemoteHost(),ntlmBytesString);
	
		String outstring = "CONNECT "+remoteHost+":"+remotePort+" HTTP/1.0\r\n"+
		 	"Proxy-Authorization: "+getAuthMethodName()+" "+ntlmBytesString+"\r\n"+
			"Proxy-Connection: Keep-Alive\r\n\r\n";

		socket.send(ByteUtil.toBytes(outstring.toString()));
		if (firewallData.length > 0) socket.send(firewallData);	
		proxyStep=1;
	}

	
	/**
	 * Acts only on complete lines, with the socket in line mode. Steps: 1 is the first status
	 * line, 2 the headers of a 401/407, 3 its body, 6 a chunk size, 4 the status of the
	 * authenticated CONNECT, and 5 skips headers until the blank line that finishes the
	 * connection.
	 */
	private void processHttpProxyResponse(byte[] value, boolean eol) {
		lineBuffer.assignOrAppend(value);

		if (eol) {
			switch (proxyStep) {
				case 1: //* status line of the first response
						String status = lineBuffer.toStringWithEncoding();
	            // For "HTTP/1.0 407 Proxy Authentication Required", p1 is 8 and p2 is 12, so
	            // statusNum is "407" and the headers are read next. A 2xx skips authentication;
	            // any other code disconnects, fires error 118 and throws.
	            int p1 = status.indexOf(" ");
	            int p2 = status.indexOf(" ",p1+1);

	            String statusNum = status.substring(p1+1,p2);
	            String statusText = status.substring(p2+1);
	            int statusResultCode = Integer.parseInt(statusNum);
					
			        if (statusNum.charAt(0)=='2') {
							lineBuffer.reset();
							proxyStep=5;
			        }
			        else if (statusResultCode != 401 && statusResultCode != 407) {
					changeConnection(false,false); 
					fireError(118,status);
					throw new NetException(118,"Firewall error: "+statusResultCode+" "+statusText);
	            }
	            else {
							lineBuffer.reset(); 
							proxyStep=2; 
			  }
	 			break;
				case 2: //* processing headers right now
					// This local variable hides the line field, so a synchronous line read is not
					// affected.
					String line = lineBuffer.toStringWithEncoding();
					String headerName = HeaderSet.extractName(line);
					String headerValue = HeaderSet.extractValue(line);

					String toLookFor;
					//now check each header to see which one is present
					if (headerName.equalsIgnoreCase("Content-Length")) {
						contentLength = Integer.parseInt(headerValue);
						bytesRead = 0;
					} else if (headerName.equalsIgnoreCase("Proxy-Authenticate")) { 
						toLookFor = getAuthMethodName();
						// For a value made of the scheme name, a space and a token, only the token
						// is kept in response for the challenge answer.
						if (headerValue.length() > toLookFor.length()+1) {
							//the server sends more data, let's save it for later
							response.assignString(headerValue.substring(toLookFor.length()+1));
						}
					} else if (headerName.equalsIgnoreCase("Transfer-Encoding") && headerValue.length() > 0
							&& headerValue.equalsIgnoreCase("Chunked")) {
						chunked = true;
					}

					// A blank line ends the headers. A chunked body needs its size line first
					// (step 6); otherwise the body is counted against Content-Length in step 3.
					if (eol&&value.length==0) proxyStep=!chunked?3:6;					

					lineBuffer.reset();
					break;
			case 3: //* processing body right now 
                        // Two bytes are added per line for the CRLF the socket strips, so the
                        // count matches the raw body length given by Content-Length.
                        bytesRead = bytesRead + value.length + 2;
                        lineBuffer.reset(); 
                        if (bytesRead >= contentLength) {
                            // When chunked with a non-zero chunk, another size line follows. A
                            // zero-size chunk or a plain body that is fully read leads to the
                            // challenge answer, and the counters reset for the next response.
                            if (chunked && contentLength > 0)
                                proxyStep=6; //a chunk size line follows
                            else {
								//* answer the challenge
								String challengeResponse = createNtlmMessage(getAuthMethodName(),firewall.getUser(),firewall.getPassword(),getRemoteHost(),response.toStringWithEncoding());
								String request = "CONNECT "+getRemoteHost()+":"+getRemotePort()+" HTTP/1.0\r\nProxy-Authorization: "+getAuthMethodName()+" "
									+challengeResponse+"\r\nProxy-Connection: Keep-Alive\r\n\r\n";
								socket.send(ByteUtil.toBytes(request));
								//* reset all appropriate fields for the next response
								chunked=false;
								bytesRead = contentLength = 0; 
								proxyStep=4; 
                            }
                        }
					break;
				case 4: //* status line of the response to the authenticated CONNECT
					// Parsed like step 1. Any code not starting with '2' disconnects and reports
					// error 118 with the stored challenge text.
					String connectionLine = lineBuffer.toStringWithEncoding();
	                p1 = connectionLine.indexOf(" ");
	                p2 = connectionLine.indexOf(" ",p1+1);

	                String connectNumber = connectionLine.substring(p1+1,p2);
	                String connectText = connectionLine.substring(p2+1);

	                //* the result code must be 2xx
					if (connectNumber.charAt(0)=='2') {
						lineBuffer.reset();
						proxyStep=5;
					}
					else {
						changeConnection(false,false); 
						fireError(118,response.toStringWithEncoding());
						String msg = "Firewall error: "+connectNumber+" "+connectText;
						throw new NetException(118,msg);
					}
					break;
				case 5:
					lineBuffer.reset();
					//an empty line ends the headers
					if (eol&&value.length==0) finishFirewallConnect();					
					break;
				case 6:
					// The chunk size is hexadecimal: "1a" gives 26 bytes. A "0" line sets
					// contentLength to 0, so the next line in step 3 triggers the challenge
					// answer.
					if (lineBuffer.size()>0) {
	                	contentLength = Integer.parseInt(lineBuffer.toStringWithEncoding(), 16);
	                	bytesRead = 0;
						proxyStep=3;
					}
					lineBuffer.reset();
					break;
				default:
					break;
			}
		}		
	}


   /**
    * SOCKS4 needs numeric IPv4 bytes, so a host name is resolved first and remoteHost is replaced
    * by the resolved address text. A failed resolution throws 118, which sendSocks4aConnect
    * catches. Layout: version, command, big-endian port, four address bytes, user id, then NUL;
    * port 1080 gives the bytes 4 and 56, and a 3-byte user id makes a 12-byte request.
    */
   private void sendSocks4Connect() 
   	throws NetException {
		byte[] toIp=toSocksAddress(remoteHost);
 
		if (toIp[0]!=1) { 
			//remoteHost is not an IPv4 address
			try {
				remoteHost=NetUtil.resolveHostAddress(remoteHost,getUseIPv6());
				toIp=toSocksAddress(remoteHost);
			}
			catch (Exception e) {
				throw new NetException(118,"Firewall error. Only resolved ip addresses are accepted."); 
			}
		}
      byte[] userId=ByteUtil.toBytes(firewall.getUser());
		byte[] writeBuffer=new byte[userId.length+9];
		
      writeBuffer[0]=4; //* SOCKS version #
      writeBuffer[1]=1; //* connect request
      writeBuffer[2]=(byte)(remotePort>>8); //* high byte
      writeBuffer[3]=(byte)(remotePort&0xFF); //* low byte
      System.arraycopy(toIp,1,writeBuffer,4,4); //skip the first byte because it is the address type
      System.arraycopy(userId,0,writeBuffer,8,userId.length); //* user id that will go into ident
      writeBuffer[writeBuffer.length-1]=0; //* ending null
      socket.send(writeBuffer);
	}

   /**
    * The read buffer is 8 bytes and only byte 1 is checked. Values 91 to 93 index identdErrors
    * after subtracting 90; any other value, including those below 90, fails the lookup and is
    * reported as "<not known>".
    */
   private void handleSocks4Reply(byte[] value, boolean eol) 
      throws NetException {

	  if (value[1]==90) { //connection successful
           finishFirewallConnect();
           return;
       }
       //process the error here (could be 91, 92 or 93)
          String err;
			try {
				err=(int)value[1]+": "+identdErrors[value[1]-90];
			} catch (ArrayIndexOutOfBoundsException e) {
				err=(int)value[1]+": <not known>";
			}
			throw new NetException(118,"Firewall error. "+err+".");
	}

   private void sendSocks4aConnect() 
   	throws NetException {
   	try {
   		sendSocks4Connect();
   	}
		catch (NetException e) {
			//we now assume the remoteHost is some kind of host name
			if (e.getCode()!=118) throw e;
			else { 
	  		   //what gets put into the dstip field is 0 0 0 1
				byte[] userId=ByteUtil.toBytes(firewall.getUser());	
	   		byte[] toAddress = toSocksAddress(this.remoteHost);
	  			int toAddressLength = toAddress.length;
	   		byte[] writeBuffer=new byte[userId.length+8+1+(toAddressLength-2)+1];
		
	      		writeBuffer[0]=4; //* SOCKS version #
	      		writeBuffer[1]=1; //* connect request
	      		writeBuffer[2]=(byte)(remotePort>>8); //* high byte
	      		writeBuffer[3]=(byte)(remotePort&0xFF); //* low byte
	      		writeBuffer[6]=writeBuffer[5]=writeBuffer[4]=0;
	      		writeBuffer[7]=1; //* address 0.0.0.1: the host name follows the user id
	      		System.arraycopy(userId,0,writeBuffer,8,userId.length); //* user id that will go into ident
				writeBuffer[userId.length+8]=0; //* ending null for userId
	      		System.arraycopy(toAddress,2,writeBuffer,userId.length+9,toAddressLength-2); //skip the address type and length bytes
	      		writeBuffer[writeBuffer.length-1]=0; //* ending null
				socket.send(writeBuffer);
			}
		}
	}

   /**
    * Offers two methods, and the 2-byte read buffer set in onConnected receives the version and
    * the chosen method.
    */
   private void sendSocks5Methods() 
      throws NetException {
      byte[] writeBuffer={5,2,0,2}; //version 5, two methods: no authentication, username and password
		socket.send(writeBuffer);
	}

   /**
    * Layout: version 1, user length, user bytes, password length, password bytes; a 5-byte user
    * and an 8-byte password make 16 bytes. The length casts keep only the low 8 bits of longer
    * values.
    */
   private void sendSocks5Authentication() 
      throws NetException {
      //* SOCKS v5 username and password authentication
      
      byte[] user=ByteUtil.toBytes(firewall.getUser());
      byte[] password=ByteUtil.toBytes(firewall.getPassword());
      byte[] writeBuffer=new byte[user.length+3+password.length];
			 
      writeBuffer[0]=1; //1 version #
      writeBuffer[1]=(byte)user.length; //length of user name
      System.arraycopy(user,0,writeBuffer,2,user.length);      
		writeBuffer[user.length+2]=(byte)password.length; //length of password
		System.arraycopy(password,0,writeBuffer,user.length+3,password.length);  
		socket.send(writeBuffer);
	}

   private byte[] toSocksAddress(String address) 
   {
      StringTokenizer ipTokenizer=new StringTokenizer(address,".");
      byte[] returnBytes=new byte[5];
	   returnBytes[0]=1; //* address type 1 (IPv4)
      int tokenIndex=1;
      while (ipTokenizer.hasMoreTokens())
      {
         if (tokenIndex>4)
         {
            tokenIndex=6; //more than four parts
            break;
         }
	      try
         {
            returnBytes[tokenIndex++]=(byte)Integer.parseInt(ipTokenizer.nextToken());
         }
         catch (NumberFormatException e)
         {
	        tokenIndex=6;
         }
      }
      //anything that is not an IPv4 address is sent as a domain name
      if (tokenIndex==1||tokenIndex==6)
      {
         byte hostLength=(byte)address.length();
         returnBytes=new byte[hostLength+2];
         returnBytes[0]=3; //* address type 3 (domain name)
         returnBytes[1]=hostLength; //length of server name to contact
         System.arraycopy(ByteUtil.toBytes(address),0,returnBytes,2,hostLength);
      }
      return(returnBytes);
   }
 
   /**
    * The 5-byte read buffer takes the version, reply code, reserved byte, address type and first
    * address byte. pendingAddress null marks a CONNECT. For BIND, the local and remote fields are
    * emptied so the first reply is recognized as the proxy's listening address.
    */
   private void sendSocks5Request() 
      throws NetException {
			pendingAddress=null;

		  socket.setReadBufferSize(5); //reply header and the first address byte
	  
      //check to see if they are trying to listen here, or trying to connect
      if (firewallListening) { 
			localHost="";
			localPort=0;
			remoteHost="";
			remotePort=0;
			sendSocks5BindRequest();
		}
		else { 
			sendSocks5ConnectRequest();
		}
	}   

   /**
    * Layout: version, command, reserved, SOCKS address, big-endian port; an IPv4 target makes a
    * 10-byte request.
    */
   private void sendSocks5ConnectRequest() 
      throws NetException {
      byte[] toIpAddress=toSocksAddress(remoteHost);
      int toIpLength=toIpAddress.length;
      byte[] hello=new byte[toIpLength+5];
      hello[0]=5; //VERSION #
      hello[1]=1; //CONNECT command
      hello[2]=0; //reserved (should be 0)
      System.arraycopy(toIpAddress,0,hello,3,toIpLength);
      hello[toIpLength+3]=(byte)(remotePort>>8); //* high byte
      hello[toIpLength+4]=(byte)(remotePort&0xFF); //* low byte
      socket.send(hello);
   }

   /**
    * Asks the proxy to listen, with an empty domain name and port 0, giving a 7-byte request.
    */
   private void sendSocks5BindRequest() 
      throws NetException {
      byte[] toIpAddress=toSocksAddress("");
      int toIpLength=toIpAddress.length;
      byte[] hello=new byte[toIpLength+5];
      hello[0]=5; //VERSION #
      hello[1]=2; //BIND command
      hello[2]=0; //reserved (should be 0)
      System.arraycopy(toIpAddress,0,hello,3,toIpLength);
      hello[toIpLength+3]=0;
      hello[toIpLength+4]=0;

      socket.send(hello);
   }

   /**
    * Works out how many bytes remain: for IPv4, 3 address bytes plus a 2-byte port; for a domain
    * name, its length byte plus 2; for IPv6, 15 plus 2. Only BIND keeps the address, in
    * pendingAddress; for CONNECT it stays null, so handleSocks5Address finishes the connection
    * once the rest is read.
    */
   private void handleSocks5Reply(byte addressType, byte firstAddressByte) 
   	throws NetException {
       String addressToReceive;
       byte bytesToRead;

       //start building the address and get the number of bytes that remain
       switch(addressType)
       {
            case 1:
                addressToReceive=(firstAddressByte&0xff)+".";
                bytesToRead=5; //three more address bytes and the port
                break;
            case 3:
                addressToReceive="";
                bytesToRead=(byte)(firstAddressByte+2); //name length plus the port
                break;
            case 4:
                addressToReceive=ByteUtil.toHex(firstAddressByte)+":";
                bytesToRead=17; //fifteen more address bytes and the port
                break;
           default:
	   			throw new NetException(118,"Firewall error. "+ByteUtil.toHexString(socksBuffer)+".");
       }
           
       if (firewallListening) { 
          pendingAddress=addressToReceive;
       }
       
       proxyStep=4;
       //set the buffersize to read the remaining bytes
       socket.setReadBufferSize(bytesToRead);
   }

	private void handleSocks5Address(byte[] value) 
      throws NetException {
		int offset=0;
      if (pendingAddress==null) finishFirewallConnect();
		else {
			int highByte;
			byte lowByte;
			try {
				if (pendingAddress.endsWith(".")) {
					//the rest of an IPv4 address
					pendingAddress=pendingAddress+(value[0]&0xff)+"."+(value[1]&0xff)+"."+(value[2]&0xff);
					offset=3; 
	          } 
				else if (pendingAddress.length()==0) {
					//a domain name, followed by the port
					offset=value.length-2;
					pendingAddress=ByteUtil.toTextRange(value,0,offset);
				}
				else { 
					//the rest of an IPv6 address
					for (;offset<15;offset++)
					{
						pendingAddress=pendingAddress+ByteUtil.toHex(value[offset]);
	                 	if (offset<14) pendingAddress=pendingAddress+":";
					}
				}
				//the two bytes after the address are the port
				highByte=(value[offset]&0xFF)<<8;
				offset++;
				lowByte=value[offset];
			}		
			catch (Exception e) {
				throw new NetException(118,"Firewall error. "+ByteUtil.toHexString(socksBuffer)+".");
			}
			int port=lowByte&0xFF|highByte;
			if (localHost.length()==0) {
				//first bind reply: the address the proxy listens on
    			localHost=pendingAddress;
    			localPort=port;
    			proxyStep=3;
			}
			else {
	   			remoteHost=pendingAddress;
				remotePort=port;
				finishFirewallConnect();
			}
    		pendingAddress=null;
		}
	}

	/**
	 * Step 1 handles the method choice, step 2 the user and password verdict, step 3 the request
	 * reply header, and step 4 the rest of the address.
	 */
	private void processSocks5Response(byte[] value, boolean eol) 
      throws NetException {
      switch (proxyStep) {
			case 1: //* reply to the method selection
	      if (value[1]==2) {
					//* username and password authentication was selected
					proxyStep=2; 
					sendSocks5Authentication();
					break;
	      }
	      if (value[1]==0) {
					//* no authentication required
					proxyStep=3; 
					sendSocks5Request(); 
					break;
	      } 
	      // The signed byte -1 is the value 0xFF, the reply for no acceptable method; step 0 is
	      // restored before throwing.
	      if (value[1]==-1) {
				proxyStep=0;
	            throw new NetException(118,"Firewall error. Authentication method not accepted by server.");	      
	      }
	      throw new NetException(118,"Firewall error. Authentication method not accepted by server.");
		case 2: //* reply to the authentication
	        if (value[1]!=0) {
	            throw new NetException(118,"Firewall error. User "+firewall.getUser()+" not accepted.");
	        }
			proxyStep=3; 
			sendSocks5Request();      
	      break;
 		case 3: {
			//* result of the connect request
	      if (value[1]==0) {
	         handleSocks5Reply(value[3],value[4]);
	         break;
	      }
	      String err;
	      try {
	         // For a reply code of 5 the message contains "5: Connection refused.".
	         err=(int)value[1]+": "+socksErrors[value[1]];
	      } catch (ArrayIndexOutOfBoundsException e) {
	         err=(int)value[1]+": Unassigned";
	      }
		  throw new NetException(118,"Firewall error."+err+".");
		}
		case 4:
			handleSocks5Address(value);
  			break;
		default:
			break;
		}
   }
   
   /**
    * Restores the delimiter, buffer size and line mode that the proxy steps overrode, so normal
    * traffic is read with the caller's settings.
    */
   private void applyOptions() {
   	socket.setDelimiter(payload);
   	socket.setReadBufferSize(maxLineLength);
   	socket.setLineMode(singleLineMode);
   }
   
	/**
	 * On a connect failure the error is recorded, and finishConnect sets state 0 and fires
	 * Connected with the error code. On success it either finishes at once or switches the socket
	 * to the reply format of the firewall type and sends the first request. A failure while
	 * sending records the error and deactivates the socket; in wait mode the state drops to 0,
	 * which ends the loop in changeConnection.
	 */
	void onConnected(NetException e) { 
		if (e!=null) {
			fireStatusEvent("Remote host disconnected.",e);
			setError(e);
			finishConnect(e);
		}
		else {
			markConnected();
			//firewall types: 1 HTTP, 2 SOCKS4, 3 SOCKS5, 4 NTLM, 5 Negotiate, 6 SOCKS4A
			try {
				if (this.firewall==null || firewall.getType() == 0) finishFirewallConnect();
				else {
					socket.setLineMode(false);
					switch(firewall.getType()) {
						case 2:							
						   socket.setDelimiter(emptyBytes);
							socket.setReadBufferSize(8);
							sendSocks4Connect();
							break;
						case 6:
						    socket.setDelimiter(emptyBytes);
							socket.setReadBufferSize(8);
							sendSocks4aConnect();
						    break;
						case 3:  
			                //* 1 means waiting for the authentication method
							this.proxyStep=1;
							socket.setDelimiter(emptyBytes);
							socket.setReadBufferSize(2); //getting just the two bytes (version # and authentication method)
							this.sendSocks5Methods();
							break;
						case 1:
						   socket.setDelimiter(lineEnd);
							response.reset();
							// Null here tells handleHttpStatus that the status line has not
							// arrived yet.
							socksBuffer = null;
							this.sendHttpConnectRequest();
							break;
						case 4: 
						case 5: 
							socket.setLineMode(true);
							response.reset();
							socksBuffer = null;
							this.sendNtlmConnectRequest();
							break;
						default:
							break;
					}
				}
		
			} catch (NetException e2) {
				setError(e2);
				if (connectMode==1) state=0;
				try {
					socket.setActive(false,false);
				} catch (NetException ignored) {}
			}
		}
	}

    /**
     * Nothing is processed once an error has been recorded. While connected, a waiting synchronous
     * read takes the bytes up to the end of a line; otherwise they go to outputStream. Either way,
     * fireDataIn is raised. Before state 2 the bytes belong to the proxy negotiation, and a
     * NetException there records the error and deactivates the socket.
     */
    void onDataReceived(byte[] value, boolean eol) {
		if (lastError==null) {
	    	if (state==2) {
				if (line==null) {
					lineBuffer.assignOrAppend(value);					
					if (eol) {
						line=lineBuffer.toString();
						lineBuffer.reset();
						setReadEnabled(false);
					}
				}
				else  {
					try {
						if (outputStream!=null) outputStream.write(value);
					} catch (Exception e) {
						setError(e);
					}
				}
		   	fireDataIn(value,eol);
	     	}
	     	else {
				try { //* received during the firewall negotiation
					switch(firewall==null?0:firewall.getType()) {
				    		case 0:
				    			//wait until the connection completes, then handle the data
				    			Socket s = this.socket.getSocket();				    		
				    			do {
				    				if (s!=this.socket.getSocket()||state==3) return;
				    				NetUtil.waitFor(lock,100);
				    			} while(state!=2);
			    				onDataReceived(value,eol);
				    		  	break;
							 case 2:
							 case 6: 
								 this.handleSocks4Reply(value,eol);
								 break;
							 case 3:
								 this.processSocks5Response(value,eol);
							    break;
							 case 4:
							 case 5:
								 this.processHttpProxyResponse(value,eol);
								 break;
					    	case 1:
							     this.handleHttpStatus(value,eol);
							     break; 
					    	default:
							     break;
				 	}
				} catch (NetException e) {
					setError(e);
					if (this.connectMode==1) state=0;
					try {
						this.socket.setActive(false,false);
					} catch (NetException ignored) {}
				}		
			}
		}	
    }

    /**
     * A drop while connecting ends the pending connect with the recorded error, or 32000 if none.
     * A drop while connected or disconnecting raises the disconnect event. In state 0 no event
     * fires.
     */
    void onDisconnected(NetException e) {
		if (e!=null) setError(e);
		markDisconnected();
	    sslState=0;	    
		if (state==1)
			finishConnect(lastError==null?new NetException(32000,"Could not establish connection."):lastError);
		else if (state!=0) onDisconnectEvent(lastError);
		if (firewall!=null) firewall.setConnected(false);
    }	
	 
	/**
	 * Errors are reported only while connected; failures during setup arrive through onConnected
	 * and onDisconnected.
	 */
	void onError(NetException e) { 
		if (state==2) reportError(e);
	}

	/**
	 * Called when the socket wrapper reports onClosed. With sslMode 1, readiness depends only on
	 * the handshake having completed (sslState 3), not on the connection state.
	 */
	void checkReadyToSend() {
		boolean cond = state==2;
		if (sslMode==1) cond=sslState==3;
		if (cond) fireReadyToSend();
	}

	/**
	 * Creates the provider if needed and gives it the trusted and client certificates. For a
	 * socket that is not yet SSL, reads are paused and the handshake starts. With a timeout,
	 * events are pumped until sslState reaches 3 or the state changes, within timeout seconds (20
	 * gives 20000 ms). A drop to state 0 throws the provider's error, or 32000. The result is true
	 * when the wrapper now holds the socket returned by the provider, which handleSslHandshake
	 * installs.
	 */
	private boolean performSslHandshake(int sslTimeoutInt) 
		throws NetException {
		synchronized(lock) {
			//the provider may not have been created yet
			if (!(ssl!=null)) setSSLProvider(sslProviderStr);
				 
				ssl.setTrustedCerts(sslValidateCert);
				ssl.setClientKey(sslCert);

			   Socket original = socket.getSocket();
			   boolean secured = ssl.isSsl(original);
				if (!secured) {
					socket.configureSocket(original,true);
					socket.setReadPaused(true);
		
					Socket thisSocket = ssl.connect(original,sslClientMode,false,isBusy(),sslReuseSession,acceptSslHostMismatch);
	
					if (sslTimeoutInt > 0) {
						//* wait for the handshake to complete
						long max = System.currentTimeMillis()+(sslTimeoutInt*1000);
						int check = state;
						while(!(sslState==3)&&state==check)
							pumpEvents((int)(max-System.currentTimeMillis()));
	
						if (state==0) {
							if (ssl.getError()!=null) throw ssl.getError();
							throw new NetException(32000,"Remote host disconnected during SSL negotiation.");
						}
					}

					secured = thisSocket==socket.getSocket();
				}
			return secured;
		}
	}	
	
	/**
	 * The firewall status event is raised only when a proxy was used; the remote completion event
	 * is always raised before completeConnection.
	 */
	private void finishFirewallConnect() {
   	 	if (firewall!=null && firewall.getType() != 0) 
   	 		fireStatusEvent("Firewall connection complete.",null);	
		fireStatusEvent("Remote host connection complete.",null);      
		completeConnection(); 	
	}

	/*
	* Tries to complete the connection
	*/
	private void completeConnection() {
       try {
		int timeOut2 = 20;
   		boolean nowConnected = true;
		socket.setReadEnabled(false); //* turn reading off until SSL, if needed, is set up

		switch (realSslMode) {
        case 1:
				nowConnected=performSslHandshake(timeoutStart!=0L?timeout:timeOut2);
			break;
		case 2:
			  switch (sslState) {
				  case 1:
				  	 sslState=2;
					 socket.setDelimiter(crlf);
					 socket.setReadEnabled(true);
					 return;
				  case 2:
					 nowConnected=performSslHandshake(timeoutStart!=0L?timeout:20);					 	
					 break;
				  default:
					 break;
			  }
			break;
		default:
			break;
       }

       if (nowConnected) {
			applyOptions();
			finishConnect(null); 
			socket.setReadEnabled(readEnabled);
			NetUtil.notifyWaiters(lock); //wake up anyone waiting for the connection
		} 
	} 	
       catch (Exception e) {
				setError(e);
				finishConnect(getError());
				try {
					socket.setActive(false,false);
		    	} catch (NetException ignored) {}
      }
	}

   /**
    * Wakes threads waiting on the lock, then polls every 20 ms until the main thread has drained
    * the queue or an error has been recorded.
    */
   void waitForEvents() 
   {
       NetUtil.notifyWaiters(lock);
       //* wait until the queued events have been handled
       while (lastError==null&&!eventQueue.isEmpty()) NetUtil.waitFor(lock,20);
   }
    
	/**
	* closes the connection and releases the control
	*/
	@Override
	public void close() 
		throws NetException {
		synchronized(lock) {
			try {
				changeConnection(false,false);
			} catch (NetException ignored) {}
			release();
		}
	}

	void logMessage(String messageText) {
		notifyMessage(messageText);
	}

	 @Override
	 public void notifyMessage(String messageText) {
		if (mainThread==null||NetUtil.currentThread()==mainThread) {
			if (matchingFilter!=null) matchingFilter.notifyMessage(messageText);
			if (resourceHelper!=null) resourceHelper.notifyMessage(messageText);
			return;
		}
		 
		//* handled anywhere but in main thread: queue it
		eventQueue.postMessage(messageText);
		waitForEvents();
	}
	
	void relayEventData(byte[] certData, String host, String certiEncoded, String certSubject, boolean[] trusted) {
		notifyData(certData,host,certiEncoded,certSubject,trusted);
	}

	 @Override
	 public void notifyData(byte[] certData, String host, String certiEncoded, String certSubject, boolean[] trusted) {
		if (mainThread==null||NetUtil.currentThread()==mainThread) {
			CertificateStore cert = getClientCertificate();
			CertificateStore validateCert = new CertificateStore(certData);
			
			if (this.sslAlwaysTrustServer) trusted[0]=true;
			else if (cert!=null) {
				byte[] certHash = cert.getCertificateData();
				if (!trusted[0]&&certHash.length>0) {
					if (ByteUtil.bytesEqual(certHash,wildcardBytes)) trusted[0]=true;
					else trusted[0]=ByteUtil.hashEquals(certHash,validateCert.getCertificateData());
				}	  
			}			
			if (matchingFilter!=null) matchingFilter.notifyData(certData,host,certiEncoded,certSubject,trusted);
			else if (resourceHelper!=null) resourceHelper.notifyData(certData,host,certiEncoded,certSubject,trusted);
			
			return;
		}
		
		//* handled anywhere but in main thread: queue it
		eventQueue.postCertificateData(certData,host,certiEncoded,certSubject,trusted);
		waitForEvents();
	}
	
	/**
	 * Success resumes paused reads; failure records the error and disconnects. finishConnect runs
	 * when connected or on failure, and sslState is set to 3 in both cases, which ends the wait
	 * loop in performSslHandshake.
	 */
	void onSslEvent(NetException e) {
		if (mainThread==null||NetUtil.currentThread()==mainThread) {
			if (e==null) {
				fireStatusEvent("SSL handshake complete.",lastError);
	         socket.setReadPaused(false);
			}
			else {
				setError(e);
				fireStatusEvent("SSL connection broken.",lastError);
			   try {
				   changeConnection(false,false);
				} catch (NetException ignored) {}
			}

			if (state==2||e!=null)
				finishConnect(e);
			sslState=3;
		}
		else {
			eventQueue.postSslEvent(e);
			waitForEvents();
		}	
	}
	
	/**
	 * On the main thread, events for a socket that is no longer current are ignored. Other threads
	 * queue the event, wait for the queue to drain, and then call handleSslHandshake themselves
	 * with the same arguments.
	 */
	void onSslHandshakeEvent(NetException e, Object oldSocket, Object newSocket) {
		if (mainThread==null||NetUtil.currentThread()==mainThread) {
	   	if (socket.getSocketObject()==oldSocket) {
				if (e!=null) {
					setError(e);
					fireStatusEvent("SSL connection broken.",lastError);
				}
				else fireStatusEvent("SSL handshake complete.",lastError);
				handleSslHandshake(e,oldSocket,newSocket,false);
		   }
		}	
		else {
			eventQueue.postSslHandshake(e,oldSocket,newSocket);
			waitForEvents();
			handleSslHandshake(e,oldSocket,newSocket,false);
		}
	}
	
	/**
	 * Because cancelStart is true, handleSslHandshake's guard skips its body, so this method only
	 * records the error and raises the status event.
	 */
	void onSslHandshakeDone(NetException e, Object oldSocket, Object newSocket) {
		if (socket.getSocketObject()==oldSocket) {
			if (e!=null) {
				setError(e);
				fireStatusEvent("SSL connection broken.",lastError);
			}
			else fireStatusEvent("SSL handshake complete.",lastError);	
			handleSslHandshake(e,oldSocket,newSocket,true);
		}
	}
	
	/**
	 * Runs only for the current socket and when cancelStart is false. It moves the wrapper onto
	 * the new SSL socket; without an error it resumes reads with a 2-second read timeout, and
	 * after an error it disconnects. sslState 3 then lets isSslConnected return true and ends the
	 * wait in performSslHandshake.
	 */
	void handleSslHandshake(NetException e, Object oldSocket, Object newSocket, boolean cancelStart) {
	   if (socket.getSocketObject()==oldSocket&&!cancelStart) {
	   	if (lastError!=null&&!cancelStart) {
			   try {
					changeConnection(false,false);
				} catch (NetException ignored) {}
			}
	
			Socket s = (Socket)newSocket;
			socket.setSocket(s);
								
			if (lastError==null&&!cancelStart) { 
			   socket.configureSocket(s,false);
               try {
	   			   socket.setReadPaused(false);
                   s.setSoTimeout(2000);
            } catch (Exception y) {}
         }
         else {
		   try {
				changeConnection(false,false);
			} catch (NetException ignored) {}
      }

      if (state==2 || e != null) {
				finishConnect(e);
     	}
     	sslState = 3;
   	}
	}

	/**
	 * Status events move to the main thread only when that option is on and a main thread is
	 * known. Success is reported as code 0 with "OK".
	 */
	public void fireStatusEvent(String message, NetException e) {
		//move to main Thread				
		if (fireStatusInMainThread&&mainThread!=null&&NetUtil.currentThread()!=mainThread) {
			eventQueue.postStatus(message,e);
			waitForEvents();
		}
		else if (e==null) fireConnectionStatus(message,0,"OK","");	
		else fireConnectionStatus(message,e.getCode(),e.getMessage(),"");
	}

	/**
	 * The state becomes 2 on success and 0 on failure, and the firewall's connected flag follows
	 * it. After a proxy connection, ReadyToSend fires right after Connected. Other threads post
	 * the result and wait for the main thread.
	 */
	public void finishConnect(NetException e) {				
		if (mainThread==null||NetUtil.currentThread()==mainThread) {
			state=(e==null?2:0);
		 
			if (firewall!=null) firewall.setConnected(state==2);
			
	    	if (e!=null) fireConnected(e.getCode(),e.getMessage()); 
			else {
				fireConnected(0,"OK");	
				if (firewall!=null && firewall.getType()!=0) fireReadyToSend();
			}
		}		
		else {
			eventQueue.postConnected(e);
			waitForEvents();
		}
	}	

	 /**
	  * Resets both state and sslState to 0 before raising the status and Disconnected events, so
	  * handlers see a fully disconnected object.
	  */
	 public void onDisconnectEvent(NetException e) {
	    if (mainThread==null||NetUtil.currentThread()==mainThread) {
			sslState=0;
			state=0;
	  		if (firewall!=null) firewall.setConnected(false);
			fireStatusEvent("Remote host disconnected.",e);
			if (e!=null) fireDisconnected(e.getCode(),e.getMessage());
			else fireDisconnected(0,"OK");		 	
		}
		else {
			eventQueue.postDisconnected(e);
			waitForEvents();
		}
	 }

	public void setConnected(boolean value) throws NetException
	{
		connect(value);
	}

	// A pending call ends with the connection closed under it.
	@Override
	public void interrupt() throws NetException
	{
		closeQuietly();
	}
}
