package AllaRa;

import java.util.StringTokenizer;
import java.util.Vector;

/**
	class provides a client-side LDAP protocol implementation<br>
	<br>
*/

public class LdapConnection  extends ConnectionBase {
	private static final byte[] pagedResultsOid = StringUtil.getBytes("1.2.840.113556.1.4.319");
	private static final byte[] sortRequestOid = StringUtil.getBytes("1.2.840.113556.1.4.473");
	private static final byte[] startTlsOid = StringUtil.getBytes("1.3.6.1.4.1.1466.20037");


	private int tlsState = 0; // 0 - no StartTLS, 1 - StartTLS request sent, 2 - StartTLS accepted
	private byte[] bindToken = null;
	private DigestMd5Auth saslClient = null;

	/**
		LdapConnection constructor.<br>
	*/
	public LdapConnection(Object socketManager, Object urlMgr) {
		super(socketManager, urlMgr);

		if (socketManager instanceof LdapClientListener)
			listener = (LdapClientListener)socketManager;

		try {
		     // Port 636 for implicit SSL, otherwise 389; the default port (position) stays 389 either way.
		     setRemotePort(getSslMode() == 1 ? 636 : 389);
	    } catch (NetException e) {
		}

	    setIdleTimeout(60);

	    this.position = 389;
	}

	//*********************************************
	// Variables
	//*********************************************
	/** The LDAP protocol version. */
	private int ldapVersion = 2;

	/** The operation in progress, 0 if none. */
	private int pendingOp = 0;

	/** The message id of the request to abandon. */
	private int abandonId = 0;

	/** The message id of the next request. */
	private int nextMessageId = 1;

	/** The maximum number of attributes kept from a search entry, -1 for no limit. */
	private int maxAttributes = -1;

	/**
		                        An array of attributes returned from the search operation.<br>
		                        This property is populated when a Search operation successfully finds a matching entry.<br>
		                        Further values of an attribute are stored as attributes with an empty name.<br>
		*/
	private Vector attributes = new Vector();

	/** A collection of attribute names to request during a search operation. */
	private Vector requestAttributes = new Vector();

	/** References returned with the last response. */
	private Vector results = new Vector();

	/** If true, search result references are also reported as search results. */
	private boolean followReferences = false;

	/** bool value to find out whether  to use request attributes or not */
	private boolean useRequestAttributes = false;

	/** The distinguished name of the object to which this operation applies. */
	private String dn = "";

	/** The new relative distinguished name to assign to this entry. */
	private String newRdn = "";

	/** 				                    Indicates when the old relative distinguished name (RDN) for an entry is to be deleted.<br>This property applies for the		                    ModifyDn operation.<br>If <b>true</b>, the old name is deleted.  If <b>false</b>, the old name is maintained as an		                    attribute of the entry. */
	private boolean deleteOldRdn = true;

	/**                     indicates the name of the container to which the entry is to be moved. */
	private String newSuperior = "";

	/**
		                        A String containing the password to be used during the bind operation.<br>
							*/
	private String password = "";

	/** The result code of the last response. */
	private int resultCode = 0;

	/** A human readable error description sent from the server. */
	private String errorMessage = "";

	/** The matched DN of the last response. */
	private String matchedDn = "";

	/**                     A value indicating how aliases should be dereferenced during the operation. */
	private int derefAliases = 0;

	/** A value used to specify a filter for results of this search.  */
	private String filter = "";

	/** Sent inverted as the typesOnly flag of search requests. */
	private boolean typesOnly = true;

	/**  Indicates the scope (depth) of the search. */
	private int searchScope = 2;

	/** The maximum number of search results to return. */
	private int sizeLimit = 0;

	/** The time limit of a search. */
	private int timeLimit = 0;

	/** An object that represents the input buffer for LDAP data. */
	private DerWriter inputBuffer = new DerWriter(EMPTY_BYTES);

	/** 				                    Determines the list of attributes to use to sort the search results.<br>							    This must be a space separated string.<br>													Each key can optionally be prefixed with a minus sign (-) to indicate descending order. */
	private String sortKeys = "";

	/** An object that represents the sort control for a search results operation. */
	private DerWriter sortControl = new DerWriter();

	/** The paging cookie received from the server. */
	private byte[] pagingCookie = EMPTY_BYTES;

	/** An object that represents the paged control for a search results operation. */
	private DerWriter pagedControl = new DerWriter();

	/** The request name of an extended request, or the response name of an extended response. */
	private byte[] responseName = EMPTY_BYTES;

	/** The request value of an extended request, or the response value of an extended response. */
	private byte[] responseValue = EMPTY_BYTES;

	/** If <b>true</b>, responses that do not match the pending request stop the processing of the received data. */
	private boolean ignoreUnidentified = false;

	/** Vector which holds response controls oids */
	private Vector responseControlOids = new Vector();

	/** Vector which holds  response controls values */
	private Vector responseControlValues = new Vector();

	/** Vector which holds  request controls oids */
	private Vector requestControlOids = new Vector();

	/** Vector which holds  request controls values */
	private Vector requestControlValues = new Vector();

	private LdapClientListener listener = null;

	/** The response the request being sent waits for, null when it does not wait. */
	private PendingResponse pendingResponse = null;

	//*********************************************
	// Public Functions
	//*********************************************

	@Override
	public void setListener(Object s) {
		if (s instanceof LdapClientListener)
			listener = (LdapClientListener)s;
		super.setListener(s);
	}

	/**
		Returns the value of the first attribute with the given name as text.<br>

		@return the attribute value, or an empty string if there is no such attribute.
	*/
	public String getAttributeValue(String name) {
		String ret = "";

		for (int i = 0; i < attributes.size(); i++) {
			if (((LdapAttribute)attributes.elementAt(i)).getName().equals(name)) {
				ret = StringUtil.getString(((LdapAttribute)attributes.elementAt(i)).getValue());
				break;
			}

		}
		return ret;
	}

	/**
	    Abandons the request with the given message id.<br>
	*/
	public void abandon(int messageId) throws NetException {

		abandonId = messageId;

		execute(9);
	}

	//      Public Methods
	//************************************

	/**
		Sends an add request.<br>
	*/
	public void add() throws NetException {
		execute(6);
	}

	/**
		Binds to the server, connecting first if needed.<br>
	*/
	public void bind() throws NetException {
		execute(1);
	}

	/**
	    Sends a compare request.<br>
	*/
	public void compare() throws NetException {
		execute(8);
	}

	/**
		Sends a delete request.<br>
	*/
	public void delete() throws NetException {
		execute(7);
	}

	/**
		Sends a modify request.<br>
	*/
	public void modify() throws NetException {
		execute(4);
	}

	/**
		Assigns a new relative distinguished name to the entry.<br>
	*/
	public void rename(String newName) throws NetException {
		this.newRdn = newName;
		// A rename clears any superior so the entry stays under its current parent.
		this.newSuperior = "";
		this.deleteOldRdn = true;

		execute(5);
	}

	/**
		Moves the entry below the given superior, keeping its relative distinguished name.<br>
	*/
	public void move(String newPath) throws NetException {
		this.newSuperior = newPath;
		// The entry keeps its own relative name under the new parent; newSuperior is cleared
		// afterwards so later renames are not also moves.
		this.newRdn = firstRdn(this.dn);
		this.deleteOldRdn = true;

		try {
			execute(5);
		} finally {
			newSuperior = "";
		}
	}

	/**
		Searches the server.<br>
		@param f the search filter; it is enclosed in parentheses if needed.<br>
	*/
	public void search(String f) throws NetException {
		// For example, "cn=a" becomes "(cn=a)", a filter already in parentheses is kept, and null
		// gives an empty filter.
		if (f == null)
			filter = "";
		else if (f.startsWith("(") && f.endsWith(")"))
			filter = f;
		else
			filter = "(" + f + ")";

		execute(3);
	}

	/**
		Sends an unbind request and closes the connection.<br>
	*/
	public void unbind() throws NetException {
		execute(2);
	}


	/**
		Used for sending requests to the ldap server.<br>
		@param requestName oid of the client request
		@param requestValue request data
	*/
	public void extended(String requestName, byte[] requestValue) throws NetException {
		// The extended request reuses responseName and responseValue as the outgoing name and
		// value; the response then overwrites them.
		responseName = StringUtil.toBytes(requestName);
		responseValue = requestValue;
		execute(10);
	}

	//***********************
	// Properties
	//********************

	/**
		                        Returns the version of the protocol used to exchange messages with the server.<br>
		*/
	public int getVersion() {
		return ldapVersion;
	}

	public void setVersion(int v) {
		ldapVersion = v;
	}

	/**
		handle options for ldap.<br>
		<b>IgnoreUnidentifiedPackets</b><br>
		- set to true or false whether to ignore responses that do not match the pending request.<br>
		<br>
		<b>RequestControls</b><br>
		- the list of the request controls.<br>
		<br>
		<b>ResponseControls</b><br>
		- the list of the response controls.<br>
		<br>
		<b>MaxAttributes</b><br>
		- define the max number of attributes to proccess.<br>
	*/
	@Override
	protected String property(NameValueParam param) throws NetException {
		String ret = "";
		if (param.nameEquals("IgnoreUnidentifiedPackets")) {
			if (!param.isNoValue()) {
				ignoreUnidentified = param.getBoolean();
			} else {
				ret = "" + ignoreUnidentified;
			}
		} else if (param.nameEquals("RequestControls")) {
			if (!param.isNoValue()) {
				parseControlString(param.getRawValue(), requestControlOids, requestControlValues);
			} else {
				ret = formatControls(requestControlOids, requestControlValues);
			}
		} else if (param.nameEquals("ResponseControls")) {
			if (!param.isNoValue()) {
				parseControlString(param.getRawValue(), responseControlOids, responseControlValues);
			} else {
				ret = formatControls(responseControlOids, responseControlValues);
			}
		} else if (param.nameEquals("MaxAttributes")) {
			if (!param.isNoValue()) {
				maxAttributes = param.getInt();
			} else {
				ret = maxAttributes + "";
			}
		} else if (param.nameEquals("AuthMechanism") || param.nameEquals("AuthScheme")) {
			if (!param.isNoValue()) {
				setTimeout(param.getInt());
			} else {
				ret = getTimeout() + "";
			}
		} else
			ret = super.property(param);

		return ret;
	}


	/**
		Enables or disables the processing of received data; buffered data is processed when enabled.<br>
	*/
	@Override
	public void setReadEnabled(boolean value) {
		super.setReadEnabled(value);
		if (getReadEnabled())
			fireDataIn(EMPTY_BYTES, false);
	}
	

	/**
	                        Returns <b>true</b> if no operation is in progress.<br>
	*/
	public boolean isIdle() {
		return pendingOp==0;
	}



	// Protocol functions
	//****************************************

	/**
		Connects; if the SSL mode is 2, sends an LDAP StartTLS request and waits for the server response.<br>
		@throws NetException
	*/
	void startTls() throws NetException {
		connect(true);
		// Mode 2 sends the StartTLS extended request over the plain connection and reads until
		// fireDataIn moves tlsState past 1, either when the handshake starts or when an error ends
		// the connection.
		if (getSslMode() == 2) { // StartTLS
			responseName = startTlsOid;
			responseValue = EMPTY_BYTES;
			tlsState = 1;
			setReadEnabled(true);
			try {
				sendRequest(10);
			} catch (NetException e) {
				// A 336 failure while sending is rethrown with a StartTLS-specific message; other
				// codes pass through unchanged.
				if (e.getCode() == 336)
					throw new NetException(336, "Explicit SSL Failed. Protocol Error.");
				throw e;
			}
			while (tlsState == 1) {
				if (!isConnected())
					throw new NetException(336, "Explicit SSL Failed. Protocol Error.");
				processEvents(); // wait for server response
			}
		}
	}

	@Override
	void resetSslState() {
		super.resetSslState();
		sslState = 0;
	}
	/**
		Performs the given operation; 0 processes pending events.<br>

		@param op the operation to perform.<br>
	*/
	public void execute(int op) throws NetException {
		performAction(op);
	}

	/**
	 * Operation codes: 0 processes pending events, 1 bind, 2 unbind and close, 3 search, 4 modify,
	 * 5 modify DN, 6 add, 7 delete, 8 compare, 9 abandon, 10 extended. Only one operation may be
	 * pending at a time.
	 */
	private void performAction(int op) throws NetException {
		if (op == 0)
			doEvents();
		else {
			synchronized (owner) {
				// A second operation started while one is pending fails with 334 instead of
				// interleaving requests on the same connection.
				if (pendingOp != 0)
					throw new NetException(334, "Busy performing current action.");
				resetSslState();
				if (blockingTimeout == 0)
					updateBlockingMode();
				if (!isConnected()) {
					// Every operation except bind and close connects first through a nested bind,
					// so an unconnected search first binds with the current dn, password and
					// mechanism. The nested call also sets and clears pendingOp, which is why
					// pendingOp is assigned only after it.
					if (op!=1) {
						if (op!=2) { // auto-connect
							performAction(1);
						}
					}
				}
				// Must be set before sending, because buildAttributeList checks pendingOp to drop
				// empty delete values in a modify.
				pendingOp = op;
			}
			// The result fields are cleared before each operation so that values left from an
			// earlier response are not reported as the outcome of this one.
			matchedDn = "";
			errorMessage = "";
			resultCode = 0;
			// Any cookie from an earlier paged search is discarded; a new search always starts at
			// the first page.
			pagingCookie = EMPTY_BYTES;

			try {
				buildPagedControl();
				switch (op) {

					case 1: { // Bind
								boolean tmpDataInEnabled = false;
								tmpDataInEnabled = getReadEnabled();
								try {

									if (!isConnected())
										startTls();
									setReadEnabled(true);

									bindToken = null;
									// SASL binds repeat while the server answers 14 (bind in
									// progress), each round feeding the server token from the last
									// response into nextBindToken. A simple bind (mechanism 0)
									// leaves the result code other than 14, so it loops once.
									do {
										nextBindToken();
										sendRequest(op);
									} while (isConnected() && resultCode == 14); // 14 = sasl bind in progress
								} finally {
									// Restores the caller's read setting even if the bind fails,
									// since reading had to be forced on to receive the bind
									// responses.
									setReadEnabled(tmpDataInEnabled);
								}

								break; // Bind
							}

					case 2: // Close
						if (isConnected()) {
							sendRequest(op);
							// Unbind has no response, so the connection is closed right after the
							// request is written. sendMessage does not wait for operation 2.
							disconnect();
						}

						break;

					case 3: // Generic Sends
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
						sendRequest(op);
						break;
				}

			} finally {
				// Runs on success and failure alike. An error with code 201 also closes the
				// connection before the error is rethrown, and pendingOp is cleared last so the
				// connection is never left busy.
				synchronized (owner) {
					try {
						if (lastError != null) {
							if (lastError.getCode() == 201) {
								try {
									changeConnection(false, true);
								} catch (NetException e) {
								}
							}
							throwLastError();
						}
					} finally {
						pendingOp = 0;
						// Blocking mode is refreshed here only when a timeout is set; with a zero
						// timeout it was refreshed before the request instead.
						if (blockingTimeout != 0)
							updateBlockingMode();
					}
				}
			}
		}

	}


	/**
	 * Computes the next client token for a SASL bind from bindToken, which holds the server's last
	 * challenge, or null on the first round. The mechanism comes from getTimeout: 0 simple, 1
	 * DIGEST-MD5, 2 GSS-SPNEGO, 3 GSSAPI.
	 */
	private void nextBindToken() throws NetException {

		String inToken = StringUtil.encodeToken(bindToken == null ? EMPTY_BYTES : bindToken);
		String token = null;
		String scp = "";
		String target = getRemoteHost();
		String targetSpn = null;
		String realm = null;
		switch (getTimeout()) {
			case 0:
				token = null;
				break;
			case 1:
				// The DIGEST-MD5 client is created on the first round only; later rounds must
				// reuse it, so bindToken has to be reset to null before a new bind starts.
				if (bindToken == null) {
					saslClient = new DigestMd5Auth();
					saslClient.setMode(1);
					saslClient.setDigestUri("ldap/" + target);
					saslClient.setChallenge(inToken);
					String authzId = "u:" + getDn();
					token = saslClient.createResponse(getDn(), getPassword(), authzId);
				} else {
					saslClient.setChallenge(inToken);
					token = saslClient.createNextResponse();
				}
				break;
			case 2: {// GSS-SPNEGO
					scp = "Negotiate";
					targetSpn = target;
					token = createNtlmMessage(scp, getDn(), getPassword(), targetSpn, inToken);
					break;
				}
			case 3: {// GSSAPI
					scp = "Kerberos";
					realm = getKerberosSpn();
					// Without a service principal the target becomes "ldap/" plus the remote host,
					// e.g. "ldap/dir.example" for host dir.example.
					targetSpn = realm == null || realm.length() == 0 ? "ldap/" + target : realm;
					token = createNtlmMessage(scp, getDn(), getPassword(), targetSpn, inToken);
					break;
				}
		}
		// A null token leaves bindToken null, so the bind request is sent without SASL
		// credentials.
		if (token != null)
			bindToken = StringUtil.decodeToken(StringUtil.getBytes(token));
		else
			bindToken = null;
	}

	/**
	 * Only with a nonzero blocking timeout is a PendingResponse created, keyed to the message id
	 * about to be used; sendMessage then waits for it. With a zero timeout the call returns as
	 * soon as the request is written.
	 */
	private void sendRequest(int op) throws NetException {
		pendingResponse = null;
		if (blockingTimeout != 0)
			pendingResponse = new PendingResponse(nextMessageId);
		sendMessage(op, pendingResponse);
	}


	private void sendMessage(int operationID, PendingResponse syncResp) throws NetException {
		// Response controls are cleared per request, so they always describe the latest response
		// only.
		responseControlOids.setSize(0);
		responseControlValues.setSize(0);
		DerWriter request = new DerWriter();
		DerWriter op = new DerWriter();
		DerWriter temp = new DerWriter();

		// The message id is used and then incremented. PendingResponse was created with the value
		// before the increment, so the two must stay in this order.
		request.writeInteger(nextMessageId++);

		switch (operationID) {
			case 1: { // Bind
					op.writeInteger(ldapVersion);
					op.writeOctetString(StringUtil.getUtf8Bytes(dn));

					if (getTimeout() == 0) {

						// Simple bind: the password is written with the context tag 0x80 for
						// simple authentication.
						op.writeOctetString(StringUtil.getUtf8Bytes(password), 128);

					} else {
						DerWriter sasl = new DerWriter();
						String mechanism = null;
						switch (getTimeout()) {
							case 1:
								mechanism = "DIGEST-MD5";
								break;
							case 2:
								mechanism = "GSS-SPNEGO";
								break;
							case 3:
								mechanism = "GSSAPI";
								break;

						}
						sasl.writeOctetString(StringUtil.getUtf8Bytes(mechanism));
						if (bindToken != null)
							sasl.writeOctetString(bindToken);
						// SASL credentials go in context tag 0xA3: the mechanism name followed by
						// the token if one exists.
						op.writeTagged(sasl.toByteArray(), 163);
					}
					op.setTag(96);
					break;
				}

			case 2:
				op.writeNull(66);
				break; // Unbind

			case 3: { // Search
					op.writeOctetString(StringUtil.getUtf8Bytes(dn));
					op.writeEnumerated(searchScope);
					op.writeEnumerated(derefAliases);
					op.writeInteger(sizeLimit);
					op.writeInteger(timeLimit);
					// typesOnly is written inverted, so the default true asks the server for
					// values as well as names.
					op.writeBoolean(!typesOnly);
					op.append(new FilterParser(StringUtil.getUtf8Bytes(filter), 0).getParsedFilter());

					// On automatic follow-up pages the attribute names saved in requestAttributes
					// are used, because parsing the previous page's entries has replaced the
					// attributes vector.
					if (useRequestAttributes) {
						for (int i = 0; i < requestAttributes.size(); i++)
							temp.writeOctetString(StringUtil.getUtf8Bytes((String)requestAttributes.get(i)));
					} else {
						for (int i = 0; i < getAttributeCount(); i++)
							temp.writeOctetString(StringUtil.getUtf8Bytes(getAttribute(i).getName()));
						// When paging is on, the requested names are saved for the follow-up page
						// requests.
						if (pageSize > 0) {
							requestAttributes.clear();
							for (int i = 0; i < getAttributeCount(); i++)
								requestAttributes.add(getAttribute(i).getName());
						}
					}
					temp.wrapSequence();
					op.append(temp);
					op.setTag(99);
					break;
				}

			case 4: { // Modify

					op.writeOctetString(StringUtil.getUtf8Bytes(dn));
					op.append(buildAttributeList(true));
					op.setTag(102);
					break;
				}

			case 5: { // ModifyDN (Rename)
					op.writeOctetString(StringUtil.getUtf8Bytes(dn));
					op.writeOctetString(StringUtil.getUtf8Bytes(newRdn));
					op.writeBoolean(deleteOldRdn);
					if (newSuperior.length() != 0)
						op.writeOctetString(StringUtil.getUtf8Bytes(newSuperior), 128);

					op.setTag(108);
					break;
				}

			case 6: { // Add
					op.writeOctetString(StringUtil.getUtf8Bytes(dn));
					op.append(buildAttributeList(false));
					op.setTag(104);
					break;
				}

			case 7: // Delete
				// Delete is a primitive element whose content is the dn itself, with no wrapping
				// sequence.
				op.writeOctetString(StringUtil.getUtf8Bytes(dn), 74);
				break;

			case 8: { // Compare
					// Compare uses attribute 0 as the assertion; with no attributes getAttribute
					// throws 202 before anything is sent.
					temp.writeOctetString(StringUtil.getUtf8Bytes(getAttribute(0).getName()));
					temp.writeOctetString(getAttribute(0).getValue());
					temp.wrapSequence();
					op.writeOctetString(StringUtil.getUtf8Bytes(dn));
					op.append(temp);
					op.setTag(110);
					break; // CompareRequest

				}

			case 9: {  // Abandon
					op.writeTaggedInteger(abandonId ,80);
					break;
				}
			case 10: {
					op.writeOctetString(responseName, 128);
					if (responseValue.length > 0)
						op.writeOctetString(responseValue, 129);
					op.setTag(119); // ExtendedRequest
					break;
				}

		}

		request.append(op);
		// add controls
		temp = null;
		// The paged and sort controls are added only to search requests. Either one may be empty,
		// in which case appending it adds nothing.
		if (operationID==3 && (pagedControl.getTag()!=0 || sortControl.getTag()!=0)) {
			temp = new DerWriter();
			temp.append(pagedControl);
			temp.append(sortControl);
		}
		if (requestControlOids.size()>0) {
			if (temp == null)
				temp = new DerWriter();
			for (int i=0;i< requestControlOids.size();i++) {
				DerWriter control = new DerWriter();
				control.writeOctetString((byte[])requestControlOids.elementAt(i));
				// Every request control is sent as non-critical; a control with an empty value is
				// sent with no value field.
				control.writeBoolean(false);

				byte[] value = (byte[])requestControlValues.elementAt(i);
				if (value.length>0)
					control.writeOctetString(value);
				control.wrapSequence();
				temp.append(control);
			}
		}
		if (temp!=null) {
			// Controls are sent as the context 0xA0 element after the operation.
			temp.setTag(160);
			request.append(temp);
		}
		request.wrapSequence();

		sendBytesOnly(request.toByteArray());

		// Waits until fireDataIn marks the pending response complete; a dropped connection ends
		// the wait with 336 rather than looping forever.
		if (operationID != 2 && syncResp != null)
			while (syncResp.completed == false) {
				if (!isConnected())
					throw new NetException(336, "Protocol error.");
				processEvents();
			}
	}



	// Helpers
	//*************************************

	/**
		Encodes the attributes as an attribute list, or with <code>includeFlags</code> as a modification list.<br>
	*/
	private DerWriter buildAttributeList(boolean includeFlags) throws NetException {
		// Attributes with an empty name are further values of the nearest named attribute before
		// them. Each named attribute starts a new item, and the extra pass at i == count flushes
		// the last one. For example, [cn=a, ""=b, sn=c] gives cn:{a,b} and sn:{c}.
		int flags = -1, i;
		DerWriter temp = null, item = null, result = new DerWriter();
		for (i = 0; i <= getAttributeCount(); i++) {
			if (i == getAttributeCount() || getAttribute(i).getName().length() > 0) {
				if (temp != null) {
					temp.wrapSet();
					item.append(temp);
					item.wrapSequence();
					// For a modify each item is wrapped with its operation flag as an enumerated
					// value; for an add the item is appended as it is.
					if (flags != -1) {
						temp = new DerWriter();
						temp.writeTaggedInteger(flags, 10);
						temp.append(item);
						temp.wrapSequence();
						result.append(temp);
					} else
						result.append(item);
				}
				item = new DerWriter();
				temp = new DerWriter();
				if (i < getAttributeCount()) {
					item.writeOctetString(StringUtil.getUtf8Bytes(getAttribute(i).getName()));
					if (includeFlags) {
						flags = getAttribute(i).getOperation();
					} else
						flags = -1;
				}
			}
			if (i < getAttributeCount()) {
				byte[] temp2 = getAttribute(i).getValue();
				// In a modify, an empty value under operation 1 is left out, so the attribute goes
				// with an empty value set.
				if (pendingOp != 4 || flags!=1 || (temp2!=null && temp2.length>0)) // remove empty value on delete
					temp.writeOctetString(temp2);
			}
		}

		result.wrapSequence();
		return result;
	}

	/**
		Returns the first relative distinguished name of the given DN.<br>
	*/
	private String firstRdn(String dn) throws NetException {
		String ret = "";
		boolean types = true, string=false;
		char c;

		for (int i = 0; i < dn.length(); i++) {
			c = dn.charAt(i);
			if (types) {
				if (c == '=')
					types = false;
				ret += c;
			} else if (string) {
				if (c == '"')
					string = false;
				ret += c;
			} else if (c == '"') {
				ret += c;
				string = true;
			} else if (c == ',')
				break;
			else
				ret += c;
		}
		return ret;
	}
	/**
		Parses the attributes of a search entry.<br>
	*/
	private void parseEntries(DerWriter result) throws NetException {
		DerWriter entry = null,values;
		byte[] value;
		attributes = new Vector();

		for (int i = 0; (entry = result.findElement(i, 447)) != null; i++) {
			values = entry.getElement(1);

			value = EMPTY_BYTES;
			// An attribute with no values is kept with an empty value.
			try {
				value = values.getOctetString(0);
			} catch (NetException pe) {};

			if (maxAttributes==-1 || attributes.size()<maxAttributes)
				attributes.add(new LdapAttribute(StringUtil.getString(entry.getOctetString(0)), value, 0));

			for (int j = 1; (value = values.findOctetString(j, 447)) != null; j++) {
				if (maxAttributes==-1 || attributes.size()<maxAttributes)
					attributes.add(new LdapAttribute("", value, 0));
			}
		}
	}

	/**
		Returns the attribute at the given index.<br>
	*/
	public LdapAttribute getAttribute(int i) throws NetException {
		checkIndex(i);
		return (LdapAttribute)attributes.elementAt(i);
	}
	/**
		Checks that the attribute index is within range.<br>
	*/
	void checkIndex(int i) throws NetException {
		if (i< 0 || i >= attributes.size())
			throw new NetException(202, "Invalid LDAPAttributeIndex.");
	}

	/**
	                                An array of attributes returned from the search operation.<br>
		                            This property is populated when a Search operation successfully returns.<br>
		                            Further values of an attribute are stored as attributes with an empty name.<br>
	*/
	public Vector getAttributes() {
		return attributes;
	}

	/**
            The number attributes that are returned on from the search.<br>
     */
	public int getAttributeCount() {
		return attributes.size();
	}

	public Vector getResults() {
		return results;
	}

	/**
		                        The distinguished name of the object to which the operation applies.<br>
		                        This is a sequence of relative distinguished names separated by commas,
		                        with no spaces in between, from the entry up to the base of the tree.
		*/
	public String getDn() {
		return dn;
	}

	/**
		Sets the distinguished name for the operations.<br>
		@param val The value to assign to the DN property; null is stored as an empty string.<br>
	*/
	public void setDn(String val) {
		dn = (null == val) ? "" : val;
	}

	public boolean isDeleteOldRdn() {
		return deleteOldRdn;
	}

	/**
	                        Sets whether the old relative distinguished name (RDN) of an entry is deleted by the ModifyDN operation.<br>
	*/
	public void setDeleteOldRdn(boolean val) {
		deleteOldRdn = val;
	}
	/**
                The message id of the next request.<br>
     */
	public int getNextMessageId() {
		return nextMessageId;
	}


	public void setNextMessageId(int val) {
		nextMessageId = val;
	}

	public String getPassword() {
		return password;
	}


	public void setPassword(String val) {
		password = (null == val) ? "" : val;
	}


	/**
		Sets the authentication mechanism; values outside 0 to 3 select 0.<br>
	*/
	@Override
	public void setTimeout(int authToken) {
		// Values outside 0 to 3 fall back to 0, so nextBindToken and the bind encoder always see a
		// known mechanism.
		super.setTimeout(authToken < 0 || authToken >= 4 ? 0 : authToken);
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getMatchedDn() {
		return matchedDn;
	}

	public int getDerefAliases() {
		return derefAliases;
	}

	public void setDerefAliases(int alias) {
		this.derefAliases = alias;
	}

	public boolean isTypesOnly() {
		return typesOnly;
	}

	public void setTypesOnly(boolean b) {
		this.typesOnly = b;
	}

	public int getSearchScope() {
		return searchScope;
	}

	public void setSearchScope(int scope) {
		this.searchScope = scope;
	}

	public int getSizeLimit() {
		return sizeLimit;
	}

	public void setSizeLimit(int limit) {
		this.sizeLimit = limit;
	}

	public int getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(int limit) {
		this.timeLimit = limit;
	}

	/**
              Returns the remote host.<br>
     */
	public String getHost() {
		return getRemoteHost();
	}

	/**
		Sets the remote host.<br>
		@param val The address. <br>
	*/
	public void setHost(String val) throws NetException {
		setRemoteHost(val);
	}

	/**
		Returns the remote port.<br>
	*/
	public int getPort() {
		return getRemotePort();
	}


	public void setPort(int val) throws NetException {
		setRemotePort(val);
	}

	/**
		Parses a space separated list of control oids, each optionally followed by its value.<br>
	*/
	public void parseControlString(String v, Vector oids, Vector values) throws NetException {
		// Tokens come in pairs: an oid, then its value decoded from text by ValueCodec with format
		// 8. A final oid with no value gets an empty value. Earlier contents of both vectors are
		// replaced.
		StringTokenizer tk = new StringTokenizer(v);
		String token;
		byte[] data;
		ValueCodec de = new ValueCodec(null, owner);
		de.setFormat(8);
		oids.setSize(0);
		values.setSize(0);
		while (tk.hasMoreTokens()) {
			token = tk.nextToken();
			data = EMPTY_BYTES;
			if (tk.hasMoreTokens()) {
				de.setText(StringUtil.getBytes(tk.nextToken()));
				de.convert(1);
				data = de.getEncoded();
			}
			oids.addElement(StringUtil.getBytes(token));
			values.addElement(data);
		}
	}

	/**
		Formats control list.<br>
	*/
	public String formatControls(Vector oids, Vector values) throws NetException {
		// Writes each control as its oid, a space and its value text, with "-" for an empty value;
		// controls are separated by a space.
		StringBuffer result = new StringBuffer();
		ValueCodec de = new ValueCodec(null, owner);
		de.setFormat(8);
		for (int i = 0; i<oids.size(); i++) {
			if (i > 0)
				result.append(' ');
			de.setEncoded((byte[])values.elementAt(i));
			de.convert(2);
			result.append(StringUtil.toDisplayString((byte[])oids.elementAt(i)));
			result.append(' ');
			byte[] tmp = de.getText();
			result.append(tmp.length > 0 ? StringUtil.toDisplayString(tmp) : "-");
		}
		return result.toString();
	}

	/**
		Returns the sort keys.<br>
	*/
	public String getSortKeys() {
		return sortKeys;
	}
	
	/**
		Sets the space separated sort keys and builds the sort control.<br>
		A key prefixed with a minus sign sorts in reverse order; a key may name a matching rule after a slash.<br>
		@param val the sort keys.<br>
	*/
	public void setSortKeys(String val) throws NetException {
		sortControl = new DerWriter();
		// Sorting is turned off by an empty string; the control is rebuilt on every call.
		sortKeys = StringUtil.normalize(val);
		String token,mr;
		boolean reverse;
		int pos = 0;

		if (sortKeys.length() != 0) {
			StringTokenizer tk = new StringTokenizer(StringUtil.normalize(sortKeys));
			DerWriter di = new DerWriter();

			while (tk.hasMoreTokens()) {
				mr = null;
				token = tk.nextToken();
				reverse = false;

				// For example, "-cn/caseIgnoreMatch" sorts on cn in reverse order using matching
				// rule caseIgnoreMatch.
				if (token.startsWith("-")) {
					reverse = true;
					token = token.substring(1);
				}
				pos = token.indexOf("/");
				if (pos!= -1) {
					mr = token.substring(pos+1);
					token = token.substring(0,pos);
				}

				DerWriter item = new DerWriter();
				item.writeOctetString(ByteUtil.fromString(token));
				if (mr != null)
					item.writeOctetString(ByteUtil.fromString(mr), 128);
				item.writeBoolean(reverse , 129 /*cTagContextRevOrder*/);
				item.wrapSequence();
				di.append(item);
			}
			di.wrapSequence();
			sortControl.writeOctetString(sortRequestOid);
			sortControl.writeBoolean(false);
			sortControl.writeOctetString(di.toByteArray());
			sortControl.wrapSequence();
		}
	}

	/**
	 * The paged control carries the page size and the current cookie, so it is rebuilt after each
	 * page to send the new cookie. A page size of 0 leaves it empty, which turns paging off.
	 */
	void buildPagedControl() throws NetException {
		pagedControl = new DerWriter();
		if (pageSize != 0) {
			DerWriter temp = new DerWriter();
			temp.writeInteger(pageSize);
			temp.writeOctetString(pagingCookie);
			temp.wrapSequence();

			pagedControl.writeOctetString(pagedResultsOid);
			pagedControl.writeBoolean(false); // not a critical control
			pagedControl.writeOctetString(temp.toByteArray());
			pagedControl.wrapSequence();
		}
	}

	private int pageSize = 0;
	
	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int val) throws NetException {
		pageSize = val;
		// Changing the page size restarts paging from the first page.
		pagingCookie = EMPTY_BYTES;
		buildPagedControl();
	}



	// Event Handlers
	//***********************************************
	static String resultCodeMessage(int resultCode) {
		String res = "";
		switch (resultCode) {
			case 0:
				res = "[ok]";
				break;
			case 1:
				res = "[operations error]";
				break;
			case 2:
				res = "[protocol error]";
				break;
			case 3:
				res = "[time limit exceeded]";
				break;
			case 4:
				res = "[size limit exceeded]";
				break;
			case 5:
				res = "[false]";
				break;
			case 6:
				res = "[true]";
				break;
			case 7:
				res = "[auth method not supported]";
				break;
			case 8:
				res = "[strong auth required]";
				break;
			case 16:
				res = "[no such attribute]";
				break;
			case 17:
				res = "[undefined attribute type]";
				break;
			case 18:
				res = "[inappropriate matching]";
				break;
			case 19:
				res = "[constraint violation]";
				break;
			case 20:
				res = "[attribute or value exists]";
				break;
			case 21:
				res = "[invalid attribute syntax]";
				break;
			case 32:
				res = "[no such object]";
				break;
			case 33:
				res = "[alias problem]";
				break;
			case 34:
				res = "[invalid dn syntax]";
				break;
			case 35:
				res = "[is leaf]";
				break;
			case 36:
				res = "[alias dereferencing problem]";
				break;
			case 48:
				res = "[inappropriate authentication]";
				break;
			case 49:
				res = "[invalid credentials]";
				break;
			case 50:
				res = "[insufficient access rights]";
				break;
			case 51:
				res = "[busy]";
				break;
			case 52:
				res = "[unavailable]";
				break;
			case 53:
				res = "[unwilling to perform]";
				break;
			case 54:
				res = "[loop detect]";
				break;
			case 64:
				res = "[naming violation]";
				break;
			case 65:
				res = "[object class violation]";
				break;
			case 66:
				res = "[not allowed on non leaf]";
				break;
			case 67:
				res = "[not allowed on rdn]";
				break;
			case 68:
				res = "[entry already exists]";
				break;
			case 69:
				res = "[object class mods prohibited]";
				break;
			case 80:
				res = "[other]";
				break;
		}
		return res;
	}

	/**
	 * Reads controls until getElement fails. A control is an oid, an optional criticality flag
	 * (type 1) and an optional value, so the value sits at index 1 or 2. A control that fails to
	 * parse is skipped.
	 */
	void parseResponseControls(DerWriter controls) {
		DerWriter control, controlData = null;
		byte[] value;
		byte[] oid;
		int pos;
		for (int i = 0;; i++) {
			try {
				control = controls.getElement(i);
				oid = control.getOctetString(0);
				pos = 1;
				try {
					controlData = control.getElement(1);
				} catch (NetException e) {}
				// Type 1 here marks a boolean criticality flag, which pushes the value to index 2.
				if (controlData!=null && controlData.getType() == 1) {
					pos = 2;
					try {
						controlData = control.getElement(2);
					} catch (NetException e) {}
				}
				value = controlData != null ? control.getOctetString(pos) : EMPTY_BYTES;
				try {
					// The paged results control supplies the cookie for the next page; it is
					// listed as a response control only when this connection is not paging itself.
					if (ByteBuilder.contentEquals(oid,pagedResultsOid)) {
						controlData.decodeContents();
						pagingCookie = controlData.getOctetString(1);

						// report the paging control only while paging is not in use
						if (pagedControl.getTag() == 0) {
							responseControlOids.addElement(oid);
							responseControlValues.addElement(value);
						}
					} else {
						responseControlOids.addElement(oid);
						responseControlValues.addElement(value);
					}
				} catch (NetException e) {}
			} catch (NetException e) {
				break;
			}
		}
	}
	/**
	 * Replaces results with the references in info. Listeners are notified only for search result
	 * references (0x73), not for referrals inside a result.
	 */
	private void parseSearchReferences(int opCode, DerWriter info,int messageID) {
		String reference;
		results.clear();
		for (int i = 0;; i++) {
			try {
				reference =StringUtil.getString(info.getOctetString(i));
				results.add(new SearchReference(reference));
				if (opCode==115) {
					notifySearchReference(messageID, reference);
					// With followReferences, each reference is also reported as a search entry
					// carrying the reference as its dn.
					if (followReferences)
						notifySearchEntry(messageID, reference);
				}
			} catch (NetException e) {
				break;
			}
		}
	}
	private String decodeValue(byte[] from) {
		// Text is decoded as UTF-8 only for protocol version 3 and above.
		return ldapVersion >= 3 ? StringUtil.getUtf8String(from) : StringUtil.getString(from);
	}

	@Override
	public void fireDataIn(byte[] p1, boolean p2) {
		DerWriter seq, info;
		int id;
		// Data may arrive in pieces; the buffer keeps partial elements until they are complete,
		// and compact at the end drops the elements already read.
		inputBuffer.append(p1);
		try {
			while (inputBuffer.hasElement()) { // every entry
				// When reading is disabled, elements stay buffered; setReadEnabled(true) calls
				// back in with empty data to process them.
				if (!getReadEnabled())
					return;
				seq = inputBuffer.readElement();

				id = seq.getInteger(0);

				// With IgnoreUnidentifiedPackets set, the first response not matching the pending
				// id, or arriving after completion, stops processing; it stays buffered.
				if (ignoreUnidentified && pendingResponse!= null
						&& (pendingResponse.messageId != id || pendingResponse.completed)) {
					return;
				}

				info = seq.getElement(1);
				// response
				switch (info.getTag()) {
					case 0x60: // Bind Response
					case 0x65: // Search Result Done
					case 0x67: // Modify Response
					case 0x69: // Add Response
					case 0x6B: // Delete Response
					case 0x6D: // Modify DN Response
					case 0x6F: { // Compare Response
								resultCode = info.getInteger(0);
								matchedDn = decodeValue(info.getOctetString(1));
								errorMessage = decodeValue(info.getOctetString(2));
								if (errorMessage.length() == 0)
									errorMessage = resultCodeMessage(resultCode);

								// Result 14 keeps the server challenge for the next SASL round and
								// completes only this round.
								if (resultCode == 14) { // SASL bind
									bindToken = info.getOctetString(3);
									if (pendingResponse != null) {
										pendingResponse.completed = true;
									}
								} else {
									try {
										parseSearchReferences(0x65, info.getElement(3), id); // referrals
									} catch (Exception pe) {};

									// Search done (0x65) is reported in the second switch, after
									// its controls are read, because its paging cookie decides
									// whether another page follows.
									if (info.getTag() != 0x65) {
										notifyResult(id, matchedDn, resultCode, errorMessage);
										results = new Vector();
										if (pendingResponse != null) {
											pendingResponse.completed = true;
										}
									}
								}
								break;
							}
					case 0x64: { // Search Result Entry
								matchedDn = decodeValue(info.getOctetString(0));
								parseEntries(info.getElement(1));
								notifySearchEntry(id, matchedDn);
								break;
							}

					case 0x73: // Search Result Reference
						parseSearchReferences(0x73, info, id);
						break;

					case 0x78: // Extended Response

						resultCode = info.getInteger(0);
						matchedDn = decodeValue(info.getOctetString(1));
						errorMessage = decodeValue(info.getOctetString(2));
						if (errorMessage.length() == 0)
							errorMessage = resultCodeMessage(resultCode);
						try {
							responseName = info.getOctetString(3);
						} catch (NetException pe) {
							responseName = EMPTY_BYTES;};
						try {
							responseValue = info.getOctetString(4);
						} catch (NetException pe) {
							responseValue = EMPTY_BYTES;};
						// During StartTLS the extended response is consumed here and not passed to
						// listeners. An empty or matching response name with result 0 starts the
						// TLS handshake, and setting tlsState to 2 ends the wait loop in startTls.
						if (tlsState == 1) { // StartTLS handshake
							if (responseName.length == 0 || ByteBuilder.contentEquals(responseName, startTlsOid)) {
								if (resultCode == 0) { // Connected
									startSsl();
									tlsState = 2;
								} else {
									String errorText = "Cannot establish secure connection. Server error code [" + resultCode + "]";
									reportError(new NetException(336, errorText));
								}
							} else
								reportError(new NetException(336, "Protocol error."));
							responseName = EMPTY_BYTES;
							responseValue = EMPTY_BYTES;
						} else
							notifyExtended(id, matchedDn, resultCode, errorMessage, ByteUtil.toText(responseName), responseValue);

						if (pendingResponse != null) {
							pendingResponse.completed = true;
						}

						break;

					default:
						// An unknown response tag sets the result to 336 and reports a protocol
						// error.
						resultCode = 336;
						errorMessage = "unknown response type: " + info.getTag() + ".";
						reportError(new NetException(336, "LDAP protocol error. " + errorMessage));
						handleException(lastError);

						break;
				}
				switch (info.getTag()) {
					case 0x60: // Bind Response
					case 0x67: // Modify Response
					case 0x69: // Add Response
					case 0x6B: // Delete Response
					case 0x6D: // Modify DN Response
					case 0x6F: { // Compare Response
								try {
									parseResponseControls(seq.getElement(2));
								} catch (NetException e) {};

								break;
							}
						// Search Result Done
					case 0x65: {
							// The cookie is cleared before reading controls, so a response with no
							// paged control ends the search.
							pagingCookie = EMPTY_BYTES;
							try {
								parseResponseControls(seq.getElement(2));
							} catch (NetException e) {};

							if (pagingCookie.length <= 0) { // Search Done
								notifySearchDone(id, matchedDn, resultCode, errorMessage);
								results = new Vector();
								if (pendingResponse != null) {
									pendingResponse.completed = true;
								}
								break;
							}

							// The listener may set complete[0] to stop paging after this page.
							boolean[] complete = new boolean[]{false};
							notifySearchPage(id, matchedDn, resultCode, errorMessage, complete);
							if (pagedControl.getTag() == 0 || complete[0]) { // Last Page
								if (pendingResponse != null) {
									pendingResponse.completed = true;
								}
								break;
							}

							// The next page request is sent from inside the receive handler with
							// no wait object, and the same pending response stays open until the
							// last page.
							buildPagedControl();
							if (pendingResponse != null)
								pendingResponse.messageId = nextMessageId;

							try {
								useRequestAttributes = true;
								sendMessage(3, null); // automatically get next page
							} finally {
								useRequestAttributes = false;
							}
							break;
						}
					default: // ignore all other responses
						break;
				}
			}
		} catch (NetException e) {
			handleException(e);
		}
		// Runs after errors too, since handleException does not rethrow.
		inputBuffer.compact();
	}

	/**
		Passes the Connected event to the listener.<br>
	*/
	@Override
	public void fireConnected(int p1, String p2) {
		if (listener!=null)
			listener.fireConnected(p1, p2);
	}


	@Override
	public void fireConnectionStatus(String p1,int p2,String p3,java.lang.String AuthScheme) {
		if (listener!=null)
			listener.fireConnectionStatus(p1,p2,p3);
	}

	/**
		Passes the Disconnected event to the listener.<br>
	*/
	@Override
	public void fireDisconnected(int p1, String p2) {
		if (listener!=null)
			listener.fireDisconnected(p1, p2);
	}

	/**
		Passes the Error event to the listener.<br>
	*/
	@Override
	public void fireError(int p1, String p2) {
		if (listener!=null)
			listener.fireError(p1, p2);
	}

	/**
		Passes the result of an operation to the listener.<br>
	*/
	public void notifyResult(int ID, String dn, int resultCode, String returnMessage) {
		if (listener!=null)
			listener.fireResult(ID,dn,resultCode,returnMessage);
	}	

	/**
		Passes a search entry to the listener.<br>
	*/
	public void notifySearchEntry(int ID, String dn) {
		if (listener!=null)
			listener.fireSearchResult(ID,dn);
	}

	public void notifySearchReference(int ID, String ref) {
		if (listener!=null)
			listener.fireSearchResultReference(ID,ref);
	}

	/**
		Notifies that the search is done.<br>
		@param ID message id of the search.<br>
		@param dn matched dn of the response.<br>
	*/
	public void notifySearchDone(int ID, String dn, int rc, String msg) {
		if (listener!=null)
			listener.fireSearchComplete(ID, dn, rc, msg);
	}

	public void notifySearchPage(int ID, String dn, int rc, String msg,boolean[] complete) {
		if (listener!=null)
			listener.fireSearchPage(ID, dn, rc, msg,complete);
	}

	/**
		Passes an extended response to the listener.<br>
	*/
	public void notifyExtended(int messageId,String matchedDn,int resultCode,String errorMessage,java.lang.String responseType,byte[] responseData) {
		if (listener!=null)
			listener.fireExtendedResponse(messageId,matchedDn,resultCode,errorMessage,responseType,responseData);
	}


}
