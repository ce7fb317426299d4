package AllaRa;

import java.util.Vector;

/**
 * Client for SMPP (protocol 0) and CIMD2 (protocol 1) built on SocksControl. Blocking calls loop
 * in doEvents until fireDataIn delivers the reply. sequenceNumber serves as both SMPP sequence
 * number and CIMD2 packet counter.
 */
public class SmppClient extends SocksControl {
	/**
	 * Indexed by smppVersion, which setSmppVersion keeps in 0..2.
	 */
	public static final byte[] versionCodes = {0x50, 0x34, 0x33};

	/**
	 * Indexed by serviceType. The chosen name is written as service_type.
	 */
	public static final String[] serviceTypeNames = {
        "",
        "CMT",
        "CPT",
        "VMN",
        "VMA",
        "WAP",
        "USSD",
        "CBS"
    };

    public static final int[] bindModes = { 1, 2 };

    /**
     * Indexed by messageType. buildEsmClass ORs the mask into esm_class and parseEsmClass maps it
     * back.
     */
    public static final int[] messageTypeMasks = { 0x00, 0x04, 0x20 };

    private static final byte[] zeroBytes = { 0x00, 0x00, 0x00, 0x00 };

    /** Current pdu being built. */
    private PduBuffer currentPdu;

    /** UserID to use when connecting. */
    private String userId = "";

    /** Password to use when connecting. */
    private String password = "";

    /** Protocol to use for communication: 0 = SMPP, 1 = CIMD2. */
    private int protocol = 0;

    /** SMPP Protocol Version to use for communication (index into versionCodes). */
    private int smppVersion = 0;

    /** Tells whether the component is connected. Initialized to false. */
    private boolean connected = false;

    /** The service type associated with the message (index into serviceTypeNames). */
    private int serviceType = 0;

    /** The system type of the ESME making the connection. */
    private String systemType = "";
    /** The source TON (Type Of Number). */
    private int sourceTon = 0;
    /** The source NPI (Numbering Plan Indicator). */
    private int sourceNpi = 1;
    /** The destination TON (Type Of Number). */
    private int destinationTon = 0;
    /** The destination NPI (Numbering Plan Indicator). */
    private int destinationNpi = 1;

    /** A list of message recipients. */
    private Vector recipients = new Vector();

    /** The message mode to be used for submit_sm. */
    private int messageMode = 0;

    /** Type of message to be used for submit_sm (index into messageTypeMasks). */
    private int messageType = 0;

    /** ANSI specific features to be used for submit_sm. */
    private int ansiSpecificFeatures = 0;

    /** GSM specific features to be used for submit_sm. */
    private int gsmSpecificFeatures = 0;

    /** Used to request an SMSC delivery receipt. */
    private int mcReceipt = 0;

    /** Used to request an SME delivery acknowledgement. */
    private int smeAcknowledgement = 0;

    /** Specifies whether intermediate notification is requested. */
    private boolean intermediateNotification = false;

    /**
     * In CIMD2, written as field 50 when at most 3 characters and field 51 otherwise. An empty
     * value is not written.
     */
    private String callbackAddress = "";

    /**
     * In CIMD2, written as field 53 when at most 3 characters and field 54 otherwise. An empty
     * value is not written.
     */
    private String serviceDescription = "";

    /** The source address of the originator of the message. */
    private String sourceAddress = "";

    /** The address range as defined in the SMPP standard. */
    private String addressRange = "";

    /** The priority level of the message. */
    private int priority = 1;

    /** The protocol_id of the message. */
    private int protocolId = 0;

    /** The data coding of the message. */
    private int dataCoding = 0;

    /** The message Id of the last sent message. */
    private String lastMessageId = "";

    /** The data buffer. */
    private byte[] responseBuffer2 = EMPTY_BYTES;

    /** The PDU currently being read. */
    private byte[] pendingPdu = null;

    /** The SMPP header buffer. */
    private byte[] headerBuffer = new byte[16];

    /** The SMPP header offset. */
    private int readOffset = 0;

    /** The command identifier. */
    private int commandId = 0;

    /** The command status. */
    private int commandStatus = 0;

    /** The response sequence. */
    private int responseSequence = 0;

    /**
     * The read state: 0 reads the SMPP header, 1 reads the rest of the PDU,
     * 2 processes the complete PDU.
     */
    private int readState = 0;

    /** Current sequence number. */
    private int sequenceNumber = 1;

    /**
     * Used to block on synchronous calls.
     * Initialized to true.
     */
    private boolean synchronous = true;

    /** Indicates a blocking call is in progress. Initialized to false. */
    private boolean awaitingResponse = false;

    /** Used to verify received responses. */
    private int expectedSequence = 0;

    /**
     * The SMPP bind mode: 0 = transceiver, 1 = transmitter, 2 = receiver.
     */
    private int bindMode = 0;

    /** The value of service_type of incoming messages. */
    private String messageInServiceType = "";

    /** The value of source_addr_ton of incoming messages. */
    private byte messageInSourceTon = 0;

    /** The value of source_addr_npi of incoming messages. */
    private byte messageInSourceNpi = 0;

    /** The value of source_addr of incoming messages. */
    private String messageInSourceAddress = "";

    /** The value of dest_addr_ton of incoming messages. */
    private byte messageInDestinationTon = 0;

    /** The value of dest_addr_npi of incoming messages. */
    private byte messageInDestinationNpi = 0;

    /** The value of dest_addr of incoming messages. */
    private String messageInDestinationAddress = "";

    /** The value of esm_class of incoming messages. */
    private byte messageInEsmClass = 0;

    /** The value of protocol_id of incoming messages. */
    private byte messageInProtocolId = 0;

    /** The value of priority_flag of incoming messages. */
    private byte messageInPriority = 0;

    /**
     * The value of schedule_delivery_time of incoming messages.
     */
    private String messageInScheduledDelivery = "";

    /** The value of validity_period of incoming messages. */
    private String messageInValidityPeriod = "";

    /**
     * The value of registered_delivery of incoming messages.
     */
    private byte messageInRegisteredDelivery = 0;

    /** The value of replace_if_present_flag of incoming messages. */
    private boolean messageInReplaceIfPresent = false;

    /** The value of data_coding of incoming messages. */
    private byte messageInDataCoding = 0;

    /**
     * The value of sm_default_msg_id of incoming messages.
     */
    private byte messageInSmDefaultMsgId = 0;

    /** The value of short_message of incoming messages. */
    private String messageInMessage = "";

    /**
     * The error to send back in the response to an incoming message.
     */
    private int messageInError = 0;

    /** The time stamp received with the current message. */
    private String messageInTimestamp = "";

    /** The receipted message id. */
    private String receiptedMessageId = "";

    /** Custom optional parameter. */
    private String customTlv = "";

    /**
     * Whether the component sends messages using
     * multiple PDUs when the message text is longer than max size.
     * Initialized to false.
     */
    private boolean splitLargeMessages = false;

    /**
     * The method used when sending long messages: 0 = UDH, 1 = SAR.
     */
    private int splitMessageMethod = 0;

    /**
     * A counter used as reference number when a long message is sent.
     */
    private int segmentCounter = 0;

    /**
     * Indicates whether the SubmitPDU is sent. Initialized to true.
     */
    private boolean sendSubmitPdu = true;

    /**
     * Holds the SAR parameters of the last long message sent.
     */
    private byte[] lastUdhHeader = EMPTY_BYTES;

    /**
     * Sub address sent with the CIMD2 login.
     */
    private int subAddress = 0;

    /** Temporary pdu to build incoming Cimd packets into. */
    private ByteBuilder pduAssembler = new ByteBuilder();

    /** Queue for incoming Cimd packets that were not handled immediately. */
    private Vector incomingQueue = new Vector();

    /** The string to wait for before CIMDProtocol login (none by default). */
    private String waitForBanner = "";

    /**
     * Status Report Request.
     */
    private int statusReportRequest = 0;

    /**
     * The listener used to propagate events.
     */
    private MessageListener listener = null;


    /**
     * Creates a new instance of SmppClient.
     */
    public SmppClient(Object eventListener, Object socket) {
        super(eventListener, socket);

        // A failure in initialize is ignored, so construction always succeeds with whatever
        // defaults were applied.
        try {
            initialize();
        } catch (NetException ex) { }
        // Events are forwarded only to a MessageListener. Any other listener is left to the base
        // class.
        if (eventListener instanceof MessageListener) {
            this.listener = (MessageListener) eventListener;
        }
    }

    @Override
    public void setListener(Object eventListener) {
        if (eventListener instanceof MessageListener) {
            this.listener = (MessageListener) eventListener;
        }
        // The base class receives every listener, including ones this class cannot forward to.
        super.setListener(eventListener);
    }

    /**
     * Connects or disconnects the component.
     * @param newConnected Tells the component whether to connect or disconnect.
     */
    @Override
    public void setConnected(boolean newConnected) {
        // connect does nothing when already connected, so this only reconnects when the connection
        // is down.
        if (newConnected) {
            connect(userId, password);
        } else if (isConnected()) {
            disconnect();
        }
    }

    /**
     * Returns whether no blocking call is in progress.
     */
    public boolean isIdle() {
        return !awaitingResponse;
    }

    /**
     * Returns the UserID.
     * In the SMPP protocol UserID is used as the login.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Sets the UserID.
     * See {@link #getUserId() getUserId} for details.
     */
    public void setUserId(String userId) throws NetException {
        // The UserID is sent only in the bind or login, so it cannot change while connected.
        if (connected) {
            throw new NetException(621,
                "You cannot change UserId while connected.");
        }
        this.userId = userId;
    }

    /**
     * Returns the Password used for login.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the Password used when connecting.
     */
    public void setPassword(String password) throws NetException {
        if (connected) {
            throw new NetException(621,
                "You cannot change Password while connected.");
        }
        this.password = password;
    }

    /**
     * Sets the SMSC host.
     */
     public void setHost(String host) throws NetException {
           setRemoteHost(host);
      } // setHost

    /**
     * Returns the SMSC host.
     */
     public String getHost() {
           return getRemoteHost();
      }

    /**
     * Sets the SMSC port.
     */
     public void setPort(int port) throws NetException {
           setRemotePort(port);
      }

    /**
     * Returns the SMSC port.
     */
     public int getPort() {
           return getRemotePort();
      }

    /**
     * Returns whether the component binds as transmitter.
     */
    public boolean getBindAsTransmitter() {
        return (bindMode == 1);
    }

    /**
     * Sets whether to bind as transmitter; otherwise binds as transceiver.
     */
    public void setBindAsTransmitter(boolean bindAsTransmitter) {
        // Clearing either flag resets to transceiver, even when the other mode was the one
        // selected.
        if (bindAsTransmitter) {
            bindMode = 1;
        } else {
            bindMode = 0;
        }
    }

    /**
     * Returns whether the component binds as receiver.
     */
    public boolean getBindAsReceiver() {
        return (bindMode == 2);
    }

    /**
     * Sets whether to bind as receiver; otherwise binds as transceiver.
     */
    public void setBindAsReceiver(boolean bindAsReceiver) {
        if (bindAsReceiver) {
            bindMode = 2;
        } else {
            bindMode = 0;
        }
    }

    /**
     * Indicates the SMPP protocol version that the ESME supports.
     */
    public int getSmppVersion() {
        return smppVersion;
    }

    /**
     * Sets the SMPP protocol version that the ESME is to support.
     */
    public void setSmppVersion(int smppVersion) throws NetException {
        if (connected) {
            throw new NetException(621,
                "You cannot change SMPPVersion while connected.");
        }
        // The range matches the three entries of versionCodes that sendBindRequest indexes with
        // it.
        if (smppVersion < 0 || smppVersion > 2) {
            throw new NetException(624,
                "Unsupported SMPPVersion.");
        }

        this.smppVersion = smppVersion;
    }

    /**
     * Returns whether an MC delivery receipt is requested.
     */
    public int getMcReceipt() {
        return mcReceipt;
    }

    /**
     * Specifies whether an MC delivery receipt is requested (0 to 3).
     */
    public void setMcReceipt(int mcReceipt) throws NetException {
        if (mcReceipt < 0 || mcReceipt > 3) {
            throw new NetException(623,
                "MC receipt must be between 0 and 3.");
        }
        this.mcReceipt = mcReceipt;
    }

    /**
     * Returns whether an SME acknowledgement is requested.
     */
    public int getSmeAcknowledgement() {
        return smeAcknowledgement;
    }

    /**
     * Specifies whether an SME acknowledgement is requested.
     *
     * <pre>
     * 0 - No SME acknowledgement requested
     * 1 - SME delivery acknowledgement requested
     * 2 - SME manual/user acknowledgement requested
     * 3 - SME delivery and manual/user acknowledgement requested
     * </pre>
     */
    public void setSmeAcknowledgement(int smeAcknowledgement) throws NetException {
        if (smeAcknowledgement < 0 || smeAcknowledgement > 3) {
            throw new NetException(623,
                "SME acknowledgement receipt must be between 0 and 3.");
        }
        this.smeAcknowledgement = smeAcknowledgement;
    }

    /**
     * Returns whether an intermediate notification is requested.
     */
    public boolean getIntermediateNotification() {
        return intermediateNotification;
    }

    /**
     * Specifies whether an intermediate notification is requested.
     */
    public void setIntermediateNotification(boolean intermediateNotification) {
        this.intermediateNotification = intermediateNotification;
    }

    public String getCallbackAddress() {
        return callbackAddress;
    }

    public void setCallbackAddress(String callbackAddress) {
        this.callbackAddress = callbackAddress;
    }

    public String getServiceDescription() {
        return serviceDescription;
    }

    public void setServiceDescription(String serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    /**
     * Returns the current message priority.
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Sets the message priority.
     *
     * <pre>
     * 0 = Lowest
     * 1 = Low
     * 2 = Normal
     * 3 = High.
     * </pre>
     * Initialized to 1.
     */
    public void setPriority(int priority) throws NetException {
        if (priority < 0 || priority > 3) {
            throw new NetException(623,
                "Message Priority must be between 0 and 3.");
        }
        this.priority = priority;
    }

    /**
     * Returns the message ID of the last sent message.
     */
    public String getLastMessageId() {
        return lastMessageId;
    }

    /**
     * Returns the current service type.
     */
    public int getServiceType() {
        return serviceType;
    }

    /**
     * Sets the service type used for subsequent messages.
     */
    public void setServiceType(int serviceType) throws NetException {
        // The range is checked against serviceTypeNames because the value is used directly as an
        // index into it.
        if (serviceType < 0 || serviceType >= serviceTypeNames.length) {
            String message = "Service type must be between 0 and "
                + (serviceTypeNames.length - 1) + ".";
            throw new NetException(623, message);
        }
        this.serviceType = serviceType;
    }

    /**
     * The system type of the ESME.
     */
    public String getSystemType() {
        return systemType;
    }

    /**
     * Sets the system type of the ESME.
     * SystemType must not be longer than 12 bytes.
     */
    public void setSystemType(String systemType) throws NetException {
        // A null value throws from length() instead of being stored.
        if (systemType.length() > 12) {
            throw new NetException(623,
                "System type cannot be longer than 12 bytes.");
        }
        this.systemType = systemType;
    }

    /**
     * Returns a recipient from the list of message recipients.
     */
    public Recipient getRecipient(int index) throws NetException {
        ensureRecipient(index);
        return (Recipient) (recipients.elementAt(index));
    }


    /**
     * Checks the index and lazily replaces a null slot with a default Recipient. This can happen
     * only when the list was changed through getRecipients.
     */
    void ensureRecipient(int index) throws NetException {
        if (index < 0 || index >= recipients.size()) {
            throw new NetException(202, "Invalid SMPPRecipientIndex.");
        }
        if (recipients.elementAt(index) == null) {
            recipients.setElementAt(new Recipient(), index);
        }
    }

    /**
     * Returns the list of message recipients.
     */
    public Vector getRecipients() {
        // The list itself is returned, not a copy. Entries added through it skip the 255 limit of
        // addRecipient.
        return recipients;
    }

    /**
     * The message mode to be used when sending.
     */
    public int getMessageMode() {
        return messageMode;
    }

    /**
     * Sets the message mode to be used when sending.
     */
    public void setMessageMode(int messageMode) throws NetException {
        if (messageMode < 0 || messageMode > 3) {
            throw new NetException(623,
                    "MessageMode must be between 0 and 3.");
        }
        this.messageMode = messageMode;
    }

    /**
     * Returns the type of message to be used when sending.
     */
    public int getMessageType() {
        return messageType;
    }

    /**
     * Sets the type of message to be used when sending.
     */
    public void setMessageType(int messageType) throws NetException {
        if (messageType < 0 || messageType > 2) {
            throw new NetException(623,
                    "MessageType must be between 0 and 2.");
        }
        this.messageType = messageType;
    }

    /**
     * Returns the GSM specific features used when sending.
     */
    public int getGsmSpecificFeatures() {
        return gsmSpecificFeatures;
    }

    /**
     * Sets the GSM specific features used when sending.
     */
    public void setGsmSpecificFeatures(int gsmSpecificFeatures) {
        if (gsmSpecificFeatures < 0 || gsmSpecificFeatures > 3) {
            throw new NetException(623,
                    "GSMSpecificFeatures must be between 0 and 3.");
        }
        this.gsmSpecificFeatures = gsmSpecificFeatures;
    }

    /**
     * Returns the ANSI specific features used when sending.
     */
    public int getAnsiSpecificFeatures() {
        return ansiSpecificFeatures;
    }

    /**
     * Sets the ANSI specific features used when sending.
     */
    public void setAnsiSpecificFeatures(int ansiSpecificFeatures) {
        if (ansiSpecificFeatures < 0 || ansiSpecificFeatures > 3) {
            throw new NetException(623,
                    "ANSISpecificFeatures must be between 0 and 3.");
        }
        this.ansiSpecificFeatures = ansiSpecificFeatures;
    }

    /**
     * The source address; "localhost" is replaced by the local host.
     */
    public String getSourceAddress() {
        return sourceAddress.equalsIgnoreCase("localhost") ? getLocalHost() : sourceAddress;
    }

    /**
     * Specifies the source address. Null is stored as an empty string.
     */
    public void setSourceAddress(String sourceAddress) throws NetException {
        this.sourceAddress = sourceAddress == null ? "" : sourceAddress;
    }

    /**
     * The address range as defined in the SMPP standard.
     */
    public String getAddressRange() {
        return addressRange;
    }

    /**
     * Address Range for the bind command.
     */
    public void setAddressRange(String addressRange) throws NetException {
        this.addressRange = addressRange;
    }

    /**
     * The source TON (Type Of Number).
     */
    public int getSourceTon() {
        return sourceTon;
    }

    public void setSourceTon(int sourceTon) throws NetException {
        this.sourceTon = sourceTon;
    }

    /**
     * The source NPI (Numbering Plan Indicator).
     */
    public int getSourceNpi() {
        return sourceNpi;
    }

    public void setSourceNpi(int sourceNpi) throws NetException {
        this.sourceNpi = sourceNpi;
    }

    /**
     * The destination TON (Type Of Number).
     */
    public int getDestinationTon() {
        return destinationTon;
    }

    public void setDestinationTon(int destinationTon) throws NetException {
        this.destinationTon = destinationTon;
    }

    /**
     * The destination NPI (Numbering Plan Indicator).
     */
    public int getDestinationNpi() {
        return destinationNpi;
    }

    public void setDestinationNpi(int destinationNpi) throws NetException {
        this.destinationNpi = destinationNpi;
    }

    /**
     * The data coding of outgoing messages.
     */
    public int getDataCoding() {
        return dataCoding;
    }

    public void setDataCoding(int dataCoding) throws NetException {
        this.dataCoding = dataCoding;
    }

    /**
     * The protocol_id of outgoing messages.
     */
    public int getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(int protocolId) throws NetException {
        this.protocolId = protocolId;
    }

    /**
     * Tells the protocol which is used (0 = SMPP, 1 = CIMD2).
     */
    public int getProtocol() {
        return protocol;
    }

    /**
     * Sets the protocol which is used (0 = SMPP, 1 = CIMD2).
     */
    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    /**
     * GETs or SETs the component's properties.
     */
    @Override
    protected String property(NameValueParam param) throws NetException {
        // AddressRange
        if (param.nameEquals("AddressRange")) {
            if (param.isNoValue()) {
                return getAddressRange();
            } else {
                setAddressRange(param.getValue());
            }
        // SourceTON
        } else if (param.nameEquals("SourceTON")) {
            if (param.isNoValue()) {
                return java.lang.Integer.toString(getSourceTon());
            } else {
                setSourceTon(param.getInt());
            }
        // SourceNPI
        } else if (param.nameEquals("SourceNPI")) {
            if (param.isNoValue()) {
                return java.lang.Integer.toString(getSourceNpi());
            } else {
                setSourceNpi(param.getInt());
            }
        // DestinationTON
        } else if (param.nameEquals("DestinationTON")) {
            if (param.isNoValue()) {
                return java.lang.Integer.toString(getDestinationTon());
            } else {
                setDestinationTon(param.getInt());
            }
        // DestinationNPI
        } else if (param.nameEquals("DestinationNPI")) {
            if (param.isNoValue()) {
                return java.lang.Integer.toString(getDestinationNpi());
            } else {
                setDestinationNpi(param.getInt());
            }
        // ANSISpecificFeatures
        } else if (param.nameEquals("ANSISpecificFeatures")) {
            if (param.isNoValue()) {
                return java.lang.Integer.toString(getAnsiSpecificFeatures());
            } else {
                setAnsiSpecificFeatures(param.getInt());
            }
        // GSMSpecificFeatures
        } else if (param.nameEquals("GSMSpecificFeatures")) {
            if (param.isNoValue()) {
                return java.lang.Integer.toString(getGsmSpecificFeatures());
            } else {
                setGsmSpecificFeatures(param.getInt());
            }
        // MessageInError
        } else if (param.nameEquals("MessageInError")) {
            if (param.isNoValue()) {
                return java.lang.Integer.toString(messageInError);
            } else {
                // This is normally set from a MessageIn handler. The next reply uses it once and
                // then clears it.
                messageInError = param.getInt();
            }
        // MessageMode
        } else if (param.nameEquals("MessageMode")) {
            if (param.isNoValue()) {
                return java.lang.Integer.toString(getMessageMode());
            } else {
                setMessageMode(param.getInt());
            }
        // MessageType
        } else if (param.nameEquals("MessageType")) {
            if (param.isNoValue()) {
                return java.lang.Integer.toString(getMessageType());
            } else {
                setMessageType(param.getInt());
            }
        // ProtocolId
        } else if (param.nameEquals("ProtocolId")) {
            if (param.isNoValue()) {
                return java.lang.Integer.toString(getProtocolId());
            } else {
                setProtocolId(param.getInt());
            }
        // DataCoding
        } else if (param.nameEquals("DataCoding")) {
            if (param.isNoValue()) {
                return java.lang.Integer.toString(getDataCoding());
            } else {
                setDataCoding(param.getInt());
            }
        // HEXString
        } else if (param.nameEquals("HexString")) {
          if (param.isNoValue()) {
            return "";
          } else {
              // The message is sent as binary, with splitting, and the message id or encoded PDU
              // is returned as the property value.
              return(splitAndSubmit(ByteUtil.decode(8, ByteUtil.stringToBytes(param.getValue())), true));
          }
        // MCReceipt
        } else if (param.nameEquals("MCReceipt")) {
            if (param.isNoValue()) {
                return java.lang.Integer.toString(getMcReceipt());
            } else {
                setMcReceipt(param.getInt());
            }
        // SMEAcknowledgement
        } else if (param.nameEquals("SMEAcknowledgement")) {
            if (param.isNoValue()) {
                return java.lang.Integer.toString(getSmeAcknowledgement());
            } else {
                setSmeAcknowledgement(param.getInt());
            }
        // IntermediateNotification
        } else if (param.nameEquals("IntermediateNotification")) {
            if (param.isNoValue()) {
                return java.lang.Boolean.toString(getIntermediateNotification());
            } else {
              setIntermediateNotification(param.getBoolean());
            }
        // BindAsTransmitter
        } else if (param.nameEquals("BindAsTransmitter")) {
            if (param.isNoValue()) {
                return java.lang.Boolean.toString(getBindAsTransmitter());
            } else {
              setBindAsTransmitter(param.getBoolean());
            }
        // BindAsReceiver
        } else if (param.nameEquals("BindAsReceiver")) {
            if (param.isNoValue()) {
                return java.lang.Boolean.toString(getBindAsReceiver());
            } else {
              setBindAsReceiver(param.getBoolean());
            }
          // SynchronousSendMessage / SynchronousSendCommand
          } else if (param.nameEquals("SynchronousSendMessage") ||
            param.nameEquals("SynchronousSendCommand")
           ) {
              if (param.isNoValue()) {
                  return java.lang.Boolean.toString(synchronous);
              } else {
                // Both property names control the same flag, which covers message submits and
                // sendRawPdu alike.
                synchronous = param.getBoolean();
              }
        // MessageIn* values are read-only; setting them is passed on to the base class.
        // MessageInServiceType
        } else if (param.nameEquals("MessageInServiceType") && param.isNoValue()) {
                return messageInServiceType;
        // MessageInSourceAddressTON
        } else if (param.nameEquals("MessageInSourceAddressTON") && param.isNoValue()) {
                return java.lang.Integer.toString(messageInSourceTon);
        // MessageInSourceAddressNPI
        } else if (param.nameEquals("MessageInSourceAddressNPI") && param.isNoValue()) {
                return java.lang.Integer.toString(messageInSourceNpi);
        // MessageInSourceAddress
        } else if (param.nameEquals("MessageInSourceAddress") && param.isNoValue()) {
                return messageInSourceAddress;
        // MessageInDestinationAddressTON
        } else if (param.nameEquals("MessageInDestinationAddressTON") && param.isNoValue()) {
                return java.lang.Integer.toString(messageInDestinationTon);
        // MessageInDestinationAddressNPI
        } else if (param.nameEquals("MessageInDestinationAddressNPI") && param.isNoValue()) {
                return java.lang.Integer.toString(messageInDestinationNpi);
        // MessageInDestinationAddress
        } else if (param.nameEquals("MessageInDestinationAddress") && param.isNoValue()) {
                return messageInDestinationAddress;
        // MessageInESMClass
        } else if (param.nameEquals("MessageInESMClass") && param.isNoValue()) {
                return java.lang.Integer.toString(messageInEsmClass);
        // MessageInProtID
        } else if (param.nameEquals("MessageInProtID") && param.isNoValue()) {
                return java.lang.Integer.toString(messageInProtocolId);
        // MessageInPriority
        } else if (param.nameEquals("MessageInPriority") && param.isNoValue()) {
                return java.lang.Integer.toString(messageInPriority);
        // messageInScheduledDelivery
        } else if (param.nameEquals("messageInScheduledDelivery") && param.isNoValue()) {
                return messageInScheduledDelivery;
        // MessageInValidityPeriod
        } else if (param.nameEquals("MessageInValidityPeriod") && param.isNoValue()) {
                return messageInValidityPeriod;
        // MessageInRegisteredDelivery
        } else if (param.nameEquals("MessageInRegisteredDelivery") && param.isNoValue()) {
                return java.lang.Integer.toString(messageInRegisteredDelivery);
        // MessageInReplaceIfPresent
        } else if (param.nameEquals("MessageInReplaceIfPresent") && param.isNoValue()) {
                return java.lang.Boolean.toString(messageInReplaceIfPresent);
        // MessageInDataCoding
        } else if (param.nameEquals("MessageInDataCoding") && param.isNoValue()) {
                return java.lang.Integer.toString(messageInDataCoding);
        // MessageInSMDefaultMsgId
        } else if (param.nameEquals("MessageInSMDefaultMsgId") && param.isNoValue()) {
                return java.lang.Integer.toString(messageInSmDefaultMsgId);
        // MessageInMessage
        } else if (param.nameEquals("MessageInMessage") && param.isNoValue()) {
                return messageInMessage;
        // MessageInTimestamp
        } else if (param.nameEquals("MessageInTimestamp") && param.isNoValue()) {
                return messageInTimestamp;
        // MessageInReceiptedMessageId
        } else if (param.nameEquals("MessageInReceiptedMessageId") && param.isNoValue()) {
                return receiptedMessageId;
        // CustomTLV
        } else if (param.nameEquals("CustomTLV")) {
            if (param.isNoValue()) {
                return customTlv;
            } else {
                customTlv = param.getValue();
            }
        // SplitLargeMessages
        } else if (param.nameEquals("SplitLargeMessages")) {
            if (param.isNoValue()) {
                return java.lang.Boolean.toString(splitLargeMessages);
            } else {
                splitLargeMessages = param.getBoolean();
            }
        // SplitMessageMethod
        } else if (param.nameEquals("SplitMessageMethod")) {
            if (param.isNoValue()) {
                return java.lang.Integer.toString(splitMessageMethod);
            } else {
                splitMessageMethod = param.getInt();
            }
        // ParseIncomingMessagePDU
        } else if (param.nameEquals("ParseIncomingMessagePDU")) {
            if (!param.isNoValue()) {
                // The value is decoded with ByteUtil.decode(8, ...) and parsed as an incoming PDU,
                // firing MessageIn, but no response PDU is sent.
                parseDeliverSm(ByteUtil.decode(8, ByteUtil.stringToBytes(param.getValue())));
            }
        // SendSubmitPDU
        } else if (param.nameEquals("SendSubmitPDU")) {
            if (param.isNoValue()) {
                return java.lang.Boolean.toString(sendSubmitPdu);
            } else {
                sendSubmitPdu = param.getBoolean();
            }
        // SubAddr
        } else if (param.nameEquals("SubAddr")) {
            if (param.isNoValue()) {
                return java.lang.Integer.toString(subAddress);
            } else {
                subAddress = param.getInt();
            }
        // WaitForBanner
        } else if (param.nameEquals("WaitForBanner")) {
            if (param.isNoValue()) {
                return waitForBanner;
            } else {
                waitForBanner = param.getValue();
            }
        // StatusReportRequest
        } else if (param.nameEquals("StatusReportRequest")) {
            if (param.isNoValue()) {
                return java.lang.Integer.toString(statusReportRequest);
            } else {
                statusReportRequest = param.getInt();
            }
        } else {
            // Names not matched above, including assignments to MessageIn* values, go to the base
            // class.
            return super.property(param);
        }
        // Assignments return an empty string.
        return "";
    }

    /**
     * Adds a destination address to the list of message recipients.
     *
     * @param destinationType The destination type of the recipient.
     * @param destinationAddress The address of the recipient.
     * @see Recipient#getType() Type
     * @see Recipient#getAddress Address
     */
    public void addRecipient(int destinationType, String destinationAddress) throws NetException {
        // The limit matches submit_multi's one-octet destination count.
        if (recipients.size() >= 255) {
            throw new NetException(623, "Cannot add recipient: already reached max recipient count.");
        }

        Recipient r = new Recipient(destinationAddress, destinationType);
        recipients.add(r);
    }

    /**
     * Connects to the SMSC.
     * The connect method initiates network connection
     * to the SMSC and sends the initial commands
     * to authenticate the sender.
     *
     * @param userId Your UserID for the server.
     * @param password Your Password for the server.
     * Note that performing multiple calls to the connect method
     * while the component is already connected has no effect.
     */
    public void connect(String userId, String password) throws NetException {
        // This stores userId and password directly, so unlike setUserId it does not throw while
        // connected. When already connected the new values are kept but no new login is made.
        checkProtocol(-1);

        this.userId = userId;
        this.password = password;

        synchronized (lock)
        {
            if (!connected) {
                if (!isConnected()) {
                    // Sequence numbers restart only when a new socket is opened, not when
                    // rebinding on an existing one.
                    sequenceNumber = 1;
                    super.setConnected(true);
                }

                // Send the login commands.
                if (protocol == 0) {
                    sendBindRequest();
                } else if (protocol == 1) {
                    sendLogin();
                }

                // connected is set before fireConnected because fireConnected only notifies when
                // connected is true.
                connected = true;
                fireConnected(0, "OK.");

            }
        }
    }

    /**
     * Sends bind request.
     */
    public void sendBindRequest() throws NetException {
        checkProtocol(0);
        currentPdu = new PduBuffer();

        currentPdu.writeString(userId);
        currentPdu.writeString(password);
        currentPdu.writeString(systemType);
        currentPdu.writeByte(versionCodes[smppVersion]);
        currentPdu.writeOctet(sourceTon);
        currentPdu.writeOctet(sourceNpi);
        currentPdu.writeString(addressRange);

        // The bind command follows bindMode: 0 sends 9 (transceiver), 1 sends 2 (transmitter), 2
        // sends 1 (receiver). Any other value sends no bind at all.
        switch (bindMode) {
            case 0:
                sendRequest(9, currentPdu);
                break;
            case 1:
                sendRequest(2, currentPdu);
                break;
            case 2:
                sendRequest(1, currentPdu);
                break;
        }
    }

    /**
     * Sends unbind request.
     */
    public void sendUnbind() throws NetException {
        checkProtocol(0);

        // Sent with bothersomeExceptions set, so an SMSC closing the link instead of answering
        // unbind does not throw.
        sendRequest(6, null, true);
    }

    /**
     * Disconnects from the SMSC.
     *
     * The disconnect method sends the unbind/logout request
     * and terminates the TCP/IP connection to the SMSC.
     */
    @Override
    public void disconnect() throws NetException {
        checkProtocol(-1);

        synchronized (lock)
        {
            try {
                // Unbind or logout is sent only after a successful login. The socket is closed in
                // the finally block regardless.
                if (connected) {
                    // Send unbind/logout commands first.
                    if (protocol == 0) {
                        sendUnbind();
                    } else if (protocol == 1) {
                        sendCimdLogout();
                    }
                }
            } finally {
                if (isConnected()) {
                connected = false;
                super.setConnected(false);
            }
        }
    }
    }

    /**
     * Sends an enquire_link (SMPP) or alive (CIMD2) request.
     */
    public void sendEnquireLink() throws NetException {
        checkProtocol(-1);

        synchronized (lock)
        {
            if (protocol == 0) {
                // enquire_link has no body, so a header-only PDU is sent.
                sendRequest(21, (PduBuffer) null);
            } else if (protocol == 1) {
                sendCimdKeepAlive();
            }
        }
    }

    /**
     * Method for advanced users who wish to create and send their own PDUs.
     * In synchronous mode the response is returned.
     */
    public byte[] sendRawPdu(int commandId, byte[] pdu) throws NetException {
        checkProtocol(-1);

        if (protocol == 0) {
        // Synchronous SMPP returns the full response PDU with header. Asynchronous SMPP returns
        // EMPTY_BYTES after sending.
        if (synchronous) {
            return(sendRequest(commandId, new PduBuffer(pdu)).toByteArray());
        }
        sendNoResponse(commandId, new PduBuffer(pdu));
        } else if (protocol == 1) {
            return sendCimdRaw(commandId, pdu);
        }

        return EMPTY_BYTES;
    }

    /**
     * Sends a request and returns the response.
     * @param currentPdu The pdu currently being sent.
     */
    protected PduBuffer sendRequest(int commandId, PduBuffer currentPdu) throws NetException {
        return sendRequest(commandId, currentPdu, false);
    }

    /**
     * Sends a request and returns the response.
     * If bothersomeExceptions is false, an exception is thrown when the
     * server disconnects before responding.
     */
    protected PduBuffer sendRequest(int commandId, PduBuffer currentPdu, boolean bothersomeExceptions) throws NetException {
        checkProtocol(0);

        awaitingResponse = true;
        // Despite its name, expectedSequence holds the response command id, the request id with
        // the high bit set. Example: 4 expects 0x80000004.
        expectedSequence = 0x80000000 | commandId;

        resetSslState();

        // This clears any stale match, so a response stored before this request cannot end the
        // wait.
        responseSequence = -1;

        // The sequence number is captured before sendWithSequence increments it, so localSeq is
        // exactly the number this request carries.
        int localSeq = this.sequenceNumber;

        sendWithSequence(commandId, 0, currentPdu);

        synchronized (lock) {
            // The wait ends only when fireDataIn records a PDU with this request's sequence
            // number, or when the connection drops. awaitingResponse is recomputed on each pass.
            while (awaitingResponse && isConnected()) {
                doEvents();
                awaitingResponse = (this.responseSequence != localSeq);
                NetUtil.notifyWaiters(lock);
            }

            // With bothersomeExceptions set (unbind), a disconnect is tolerated instead. The
            // buffer returned is then whatever responseBuffer2 last held, which is empty if
            // nothing was ever stored.
            if (!isConnected() && !bothersomeExceptions) {
                throw new NetException(622,
                "Server disconnected before responding.");
            }
        }
        // The response includes its 16-byte header, just as fireDataIn assembled it.
        return new PduBuffer(responseBuffer2);
    }

    /**
     * Sends a request and returns immediately without waiting
     * for the response.
     */
    protected void sendNoResponse(int commandId, PduBuffer currentPdu) throws NetException {
        writePdu(commandId, sequenceNumber++, 0, currentPdu);
    }

    /**
     * Sends a PDU with the given status and assigns it the next sequence number.
     */
    protected void sendWithSequence(int commandId, int commandStatus, PduBuffer currentPdu) throws NetException {
        writePdu(commandId, sequenceNumber++, commandStatus, currentPdu);
    }

    /**
     * Composes the PDU header and sends it.
     */
    protected void writePdu(int commandId, int sequenceNumber, int commandStatus, PduBuffer currentPdu) throws NetException {
        byte[] pdu = null;

        // The header fields are written over the first 16 bytes of the array, so those bytes must
        // be room reserved for the header. A null body yields a header-only PDU of exactly 16
        // bytes.
        if (currentPdu != null) {
            pdu = currentPdu.toByteArray();
        } else {
            pdu = new byte[16];
        }

        // command_length is the whole array length, header included. Example: a 5-byte body gives
        // 21.
        ByteUtil.writeNumber((long) pdu.length, pdu, 0, 4);
        ByteUtil.writeNumber((long) commandId, pdu, 4, 4);
        ByteUtil.writeNumber((long) commandStatus, pdu, 8, 4);
        ByteUtil.writeNumber((long) sequenceNumber, pdu, 12, 4);

        String commandIdDesc = describeCommand(commandId);
        String commandStatusDesc = describeError(commandStatus);
        firePduTrail(0, pdu, pdu.length, commandId, commandIdDesc,
            commandStatusDesc, sequenceNumber);

        sendData(pdu, 2);
    }

    /**
     * Sends a text message, connecting with UserID and Password if needed.
     *
     * @param message The text of the message you want to send.
     */
    public String sendText(String message) throws NetException {
        return splitAndSubmit(ByteUtil.stringToBytes(message), false);
    }

    /**
     * Splits the message into segments if necessary and calls submitMessage.
     */
    private String splitAndSubmit(byte[] message, boolean isBinary) throws NetException {
        checkProtocol(-1);

        // One segment holds 140 bytes for SMPP and 160 for CIMD2. Only messages longer than this
        // are split.
        int smppLongMessageSize = protocol == 1 ? 160 : 140;
        String smsc = "";
        // Cleared on every call so a previous long message's SAR parameters are never appended to
        // an unrelated single submit.
        lastUdhHeader = EMPTY_BYTES;

        // Splitting only happens when the PDU is actually sent. With SendSubmitPDU off, the whole
        // message goes to a single submit, which enforces its own length cap.
        if (splitLargeMessages && sendSubmitPdu && message.length > smppLongMessageSize) {
            int oldGsmSpecificFeatures = gsmSpecificFeatures;
            if (protocol == 0 && splitMessageMethod == 0) {
                // For SMPP with the UDH method, GSM feature 1 sets esm_class bit 6 (1 << 6 in
                // buildEsmClass) for every segment. The old value is put back after the loop.
                setGsmSpecificFeatures(1);
            }
            // The reference is shared by all segments of this message and differs between
            // consecutive long messages.
            byte segmentRef = (byte) nextSegmentRef();
            // CIMD2 always uses an in-body header. SMPP uses one only for method 0, while method 1
            // carries SAR TLVs and leaves the full 140 bytes for text.
            boolean longMsgInSegments = ((protocol == 1) || (splitMessageMethod == 0));
            int udhSize = longMsgInSegments ? 6 : 0;
            // This is a ceiling division by the bytes left for text in each segment. Example: 300
            // bytes with a 6-byte header gives (300 + 133) / 134 = 3 segments of 134, 134 and 32
            // text bytes. With SAR it gives (300 + 139) / 140 = 3 segments of 140, 140 and 20.
            int messageSegments = ((message.length + (smppLongMessageSize - udhSize) - 1) / (smppLongMessageSize - udhSize));

            // The segment count and segment number each travel in one byte, so 255 is the ceiling.
            if (messageSegments > 255) {
                throw new NetException(625,
                    "Message part count cannot be longer than 0x0FF.");
            }
            // This builds the three SAR TLVs once. The header is 16 bytes, and its last byte is
            // the sar_segment_seqnum value, which is overwritten for each segment below.
            if (!longMsgInSegments) {
                ByteBuilder udh = new ByteBuilder();

                // sar_msg_ref_num: tag, length 2, reference number.
                udh.appendBytes(ByteUtil.intToBytes(524, 2));
                udh.appendBytes(ByteUtil.intToBytes(2, 2));
                udh.appendBytes(ByteUtil.intToBytes(segmentRef, 2));
                // sar_total_segments: tag, length 1, number of segments.
                udh.appendBytes(ByteUtil.intToBytes(526, 2));
                udh.appendBytes(ByteUtil.intToBytes(1, 2));
                udh.appendBytes(ByteUtil.intToBytes(messageSegments, 1));
                // sar_segment_seqnum: tag, length 1, segment number (set per segment).
                udh.appendBytes(ByteUtil.intToBytes(527, 2));
                udh.appendBytes(ByteUtil.intToBytes(1, 2));
                udh.appendBytes(ByteUtil.intToBytes(0, 1));
                lastUdhHeader = udh.toByteArray();
            }

            StringBuilder smscBuilder = new StringBuilder();
            for (int i = 0; i < messageSegments; i++) {
                // Each segment is its text slice plus the header size. Example: the last of 3
                // SMPP/UDH segments of a 300-byte message is min(300 - 268, 134) + 6 = 38 bytes.
                byte[] msg = new byte[Math.min(message.length - ((smppLongMessageSize - udhSize) * i),
                (smppLongMessageSize - udhSize)) + udhSize];

                if (longMsgInSegments) {
                    // The first byte is the count of header bytes that follow (5, giving 6 in
                    // all). Bytes 3 to 5 hold the reference, the segment total and the 1-based
                    // part number. parseDeliverSm recognises the same six-byte prefix.
                    msg[0] = 0x05;
                    msg[1] = 0x00;
                    msg[2] = 0x03;
                    msg[3] = segmentRef;
                    msg[4] = (byte) messageSegments;
                    msg[5] = (byte) (i + 1);
                } else {
                    // Increase segment number
                    lastUdhHeader[lastUdhHeader.length - 1] = (byte) (i + 1);
                }

                // The text of segment i starts at i times the per-segment text size in the source
                // and after the header in the segment.
                NetUtil.copyBytes(message, (smppLongMessageSize - udhSize) * i, msg, udhSize,
                    msg.length - udhSize);

                // submitMessage runs once per segment. Without an open connection, each segment
                // therefore gets its own connect and disconnect.
                smsc = submitMessage(msg, isBinary);
                smscBuilder.append(smsc);
                if (i != messageSegments - 1) {
                    smscBuilder.append(" ");
                }
            }
            smsc = smscBuilder.toString();
            // The message id of a split message is the space-separated ids of all its segments, in
            // order.
            lastMessageId = smsc;
            gsmSpecificFeatures = oldGsmSpecificFeatures;
        } else {
            smsc = submitMessage(message, isBinary);
        }

        return smsc;
    }

    /**
     * Used to generate custom reference number in order
     * to differetiate between long messages.
     */
    private int nextSegmentRef() {
        synchronized (lock)
        {
            // The counter runs 1, 2, ..., 255, then 0, then 1 again, so only 256 distinct
            // references exist before one repeats.
            segmentCounter++;
        if (segmentCounter > 255) {
                segmentCounter = 0;
        }
        return segmentCounter;
        }
    }

    /**
     * Connects if needed and submits the message with the current protocol.
     */
    private String submitMessage(byte[] message, boolean isBinary) throws NetException {
        checkProtocol(-1);

        boolean createdConnection = false;

        try {
            // A connection is opened only if none exists, and then only when the PDU is really
            // sent. With SendSubmitPDU off, the message is just encoded and nothing goes on the
            // wire.
            if (!connected)
            {
                createdConnection = true;
            }
              if (createdConnection && sendSubmitPdu) {
                connect(userId, password);
            }

            if (protocol == 0) {
                return submitShortMessage(message);
            } else if (protocol == 1) {
                return submitCimdMessage(message, isBinary);
            } else {
                return "";
            }
        } finally {
            // The client disconnects only if this call opened the connection, so a connection
            // opened by the caller stays up.
            if (createdConnection && sendSubmitPdu) {
                disconnect();
            }
           }
    }

    /**
     * Creates a submit_sm or submit_multi packet and sends it to the SMSC.
     */
    private String submitShortMessage(byte[] message) throws NetException {
        checkProtocol(0);

        // The body is capped at 254 bytes. Longer text needs SplitLargeMessages or sendBinaryData.
        if (message.length > 254) {
            throw new NetException(625,
                "Message body too long: cannot be longer than 254.");
        }

        currentPdu = new PduBuffer();

        currentPdu.writeString(serviceTypeNames[serviceType]);
        currentPdu.writeOctet(sourceTon);
        currentPdu.writeOctet(sourceNpi);
        currentPdu.writeString(getSourceAddress());

        int send_command;
        // Exactly one recipient of type 0 uses submit_sm. Any other list uses submit_multi,
        // including an empty list, which is then sent with zero destinations.
        boolean nonDL =  (recipients.size() == 1)
            && (getRecipient(0).getType() == 0);

        if (nonDL) {
            // A single SME address is sent with submit_sm.
            currentPdu.writeOctet(destinationTon);
            currentPdu.writeOctet(destinationNpi);
            currentPdu.writeString(getRecipient(0).getAddress());
            send_command = 4;
        } else {
            // number_of_dests is one octet, which is why addRecipient stops at 255.
            currentPdu.writeOctet(recipients.size());
            for (int i = 0; i < recipients.size(); i++) {
                if (getRecipient(i).getType() == 0) {
                    // Flag 1 marks an SME address with the configured destination TON and NPI.
                    // Flag 2 marks a distribution list given by name only.
                    currentPdu.writeOctet(1);
                    currentPdu.writeOctet(destinationTon);
                    currentPdu.writeOctet(destinationNpi);
                    currentPdu.writeString(getRecipient(i).getAddress());
                } else {
                    currentPdu.writeOctet(2);
                    currentPdu.writeString(getRecipient(i).getAddress());
                }
            }
            send_command = 33;
        }

        currentPdu.writeOctet(buildEsmClass());
        currentPdu.writeOctet(getProtocolId());
        currentPdu.writeOctet(priority); // priority
        currentPdu.writeString(serviceDescription);
        currentPdu.writeString(callbackAddress);
        // The registered_delivery byte combines MCReceipt, SMEAcknowledgement and
        // IntermediateNotification (see buildRegisteredDeliveryFlags).
        currentPdu.writeByte(buildRegisteredDeliveryFlags());
        currentPdu.writeBoolean(false);
        currentPdu.writeOctet(dataCoding);
        currentPdu.writeOctet(0);

        currentPdu.writeShortMessage(message);
        // SAR TLVs follow the short message only for split method 1. lastUdhHeader is empty unless
        // splitAndSubmit just built it.
        if (splitMessageMethod == 1 && lastUdhHeader != null && lastUdhHeader.length > 0) {
            currentPdu.writeRaw(lastUdhHeader);
        }

        // CustomTLV is decoded by ByteUtil.decodeString(8, ...) and appended as raw bytes after
        // all other parameters.
        if (customTlv.length() > 0) {
            currentPdu.writeRaw(ByteUtil.stringToBytes(ByteUtil.decodeString(8, customTlv)));
        }

        String msgId = "";
        if (!sendSubmitPdu) {
            // Return the encoded PDU instead of sending it.
            byte[] p = currentPdu.toByteArray();
            ByteUtil.writeNumber((long) p.length, p, 0, 4);
            ByteUtil.writeNumber((long) send_command, p, 4, 4);
            // Encoding without sending still consumes a sequence number. The returned string uses
            // ByteUtil.encode(8, ...), the same scheme HexString and ParseIncomingMessagePDU
            // decode.
            ByteUtil.writeNumber((long) this.sequenceNumber++, p, 12, 4);
            msgId = ByteUtil.bytesToString(ByteUtil.encode(8, p));
        } else if (!synchronous) {
            // In asynchronous mode the returned id is the sequence number the PDU went out with,
            // not an SMSC message id.
            int sequence = this.sequenceNumber;
            sendWithSequence(send_command, 0, currentPdu);
            msgId = "" + Integer.toString(sequence);
        } else {
            PduBuffer pBuf = sendRequest(send_command, currentPdu);

            // An empty buffer means no response PDU was stored before the wait ended.
            if (pBuf.size() == 0) {
                throw new NetException(622,
                    "Server disconnected before responding.");
            }

            /* The response contains the message id assigned by the SMSC. */
            lastMessageId = pBuf.readString();

            // submit_multi responses list failed destinations after the message id. Each failure
            // raises an error event, and the method still returns the id.
            if (send_command == 33) {
                int noOfUnsuccessfulDeliveries = pBuf.readByte();
                for (int i = 0; i < noOfUnsuccessfulDeliveries; i++) {
                    pBuf.readByte(); // destination TON
                    pBuf.readByte(); // destination NPI
                    String destinationAddress = pBuf.readString();
                    int errorCode = pBuf.readInt();

                    String message2 = "Message submission failed for \""
                        + destinationAddress + "\": " + describeError(errorCode) + ".";
                    fireError(620, message2);
                }
            }

            msgId = lastMessageId;
        }
        return msgId;
    }

    /**
     * Sends binary data to the MC, connecting first if needed.
     */
    public String sendBinaryData(byte[] data) throws NetException {
        checkProtocol(-1);

        String messageId;
        synchronized (lock)
        {
            boolean created = false;

            try {
            // The lock is held across connect, submit and disconnect, so no other locked operation
            // runs while a temporary connection exists.
            if (!connected)
            {
                created = true;
            }
                if (created) {
                connect(userId, password);
            }
            if (protocol == 0) {
                messageId = submitDataSm(data);
            } else if (protocol == 1) {
                messageId = submitSynchronously(data);
            } else {
                messageId = "";
            }
            } finally {
                if (created) {
                disconnect();
            }
        }
        }

        return messageId;
    }

    /**
     * Sends a data_sm request with the data as message payload.
     */
    private String submitDataSm(byte[] data) throws NetException {
        // The payload travels in a TLV whose length field is 2 bytes, so 65535 is the largest
        // value it can express.
        if (data.length > 65535) {
            throw new NetException(625,
                "Data body too long: cannot be longer than 65535.");
        }

        synchronized (lock)
        {
            currentPdu = new PduBuffer();

            currentPdu.writeString(serviceTypeNames[serviceType]);

            currentPdu.writeOctet(sourceTon);
            currentPdu.writeOctet(sourceNpi);
            currentPdu.writeString(getSourceAddress());

            currentPdu.writeOctet(destinationTon);
            currentPdu.writeOctet(destinationNpi);
            // Only the first recipient is used. With no recipients, getRecipient throws 202.
            currentPdu.writeString(getRecipient(0).getAddress());

            currentPdu.writeOctet(buildEsmClass());
            currentPdu.writeByte(buildRegisteredDeliveryFlags());
            // data_coding is fixed here at 2, independent of the DataCoding property.
            currentPdu.writeOctet(2);

            if (customTlv.length() > 0) {
                currentPdu.writeRaw(ByteUtil.stringToBytes(ByteUtil.decodeString(8, customTlv)));
            }
            // The payload goes in tag 1060, the same tag parseDeliverSm reads as the message text.
            // CustomTLV comes before it.
            currentPdu.writeTlv(1060, data);

            // 259 is 0x103, Data SM in describeCommand.
            PduBuffer fResponsePdu = sendRequest(259, currentPdu);
            lastMessageId = fResponsePdu.readString();
            return lastMessageId;
        }
    }

    /**
     * Submits binary data synchronously with data coding 245,
     * restoring DataCoding and Synchronous afterwards.
     */
    private String submitSynchronously(byte[] data) throws NetException {
        int oldDataCoding = this.dataCoding;
        boolean oldSync = this.synchronous;

        try {
            // The CIMD2 binary path needs data coding 245 and a blocking call so a message id can
            // be returned. The caller's settings come back in the finally block even on failure.
            this.dataCoding = 245;
            this.synchronous = true;
            return submitMessage(data, true);
        } finally {
            this.dataCoding = oldDataCoding;
            this.synchronous = oldSync;
        }
    }

    /**
     * Queries the MC for a message's delivery status.
     */
    public void queryMessage(String messageId) throws NetException {
        int error = 0;
        checkProtocol(-1);

        synchronized (lock)
        {
            int messageStatus = 0;
            String doneDate = "";

            if (protocol == 0) {
        currentPdu = new PduBuffer();

        currentPdu.writeString(messageId);
        currentPdu.writeOctet(sourceTon);
        currentPdu.writeOctet(sourceNpi);
        currentPdu.writeString(getSourceAddress());

        PduBuffer pBuf = sendRequest(3, currentPdu);

        // SMPP query_sm_resp carries message_id, final_date, message_state and error_code in that
        // order. The event reports the id returned by the SMSC.
        messageId = pBuf.readString();
            doneDate = pBuf.readString();
        messageStatus = pBuf.readByte();
            error = pBuf.readByte();
             } else if (protocol == 1) {
              int operation = 4;
              // The id must have at least one character before a colon. Only the first colon
              // splits it, so the timestamp part may itself contain colons.
              if (messageId == null || messageId.indexOf(":") <= 0) {
                  throw new NetException(628,
                      "Invalid CIMD2 message id. Format is " +
                         "<Destination address>:<Service centre time stamp>.");
              }
              int sequence = nextCimdSequence();
              CimdMessage packet = new CimdMessage(operation, sequence);
              int colonIndex = messageId.indexOf(":");
                packet.writeStringParam(21,
                messageId.substring(0, colonIndex));
                packet.writeStringParam(60,
                    messageId.substring(colonIndex + 1));

                CimdMessage response2 = exchangeCimd(packet, false);
                checkResponse(response2, true);

                while (response2.hasMoreFields()) {
                    int fieldId = response2.readFieldId();
                    if (fieldId == 61) {
                        messageStatus = response2.readIntField();
                    } else if (fieldId == 62) {
                        error = response2.readIntField();
                    } else if (fieldId == 63) {
                        doneDate = response2.readStringField();
                    } else {
                        response2.skipField();
                    }

                }
            }

            // MessageStatus is fired for both protocols. Values left unset by the reply stay 0 or
            // empty.
            fireMessageStatus(messageId, messageStatus, error, doneDate);
            return;
        }
    }

    /**
     * Sends a cancel request to the MC to cancel the previously sent message.
     */
    public void cancelMessage(String messageId) throws NetException {
        checkProtocol(-1);

        synchronized (lock)
        {
            if (protocol == 0) {
        currentPdu = new PduBuffer();
            currentPdu.writeString(serviceTypeNames[serviceType]);

        currentPdu.writeString(messageId);
                currentPdu.writeOctet(sourceTon);
                currentPdu.writeOctet(sourceNpi);
                currentPdu.writeString(getSourceAddress());
            currentPdu.writeOctet(destinationTon);
            currentPdu.writeOctet(destinationNpi);
            currentPdu.writeString(getRecipient(0).getAddress());
            sendRequest(8, currentPdu);
            } else if (protocol == 1){
                // For CIMD2 the request is sent as a status query, not a cancel.
                sendCimdStatusQuery(messageId);
            }
        }
    }

    /**
     * Sends a replace_sm request to replace the body of a previously sent message.
     */
    public void replaceMessage(String messageId, String messageBody) throws NetException {
        checkProtocol(0);

        // The limit counts characters of messageBody, not encoded bytes.
        if (messageBody.length() > 255) {
            throw new NetException(625,
                "Message body too long: cannot be longer than 255.");
        }

        synchronized (lock)
        {
        currentPdu = new PduBuffer();
        currentPdu.writeString(messageId); // Message id

            currentPdu.writeOctet(sourceTon);
            currentPdu.writeOctet(sourceNpi);
            currentPdu.writeString(getSourceAddress());

        currentPdu.writeString(""); // Schedule delivery time
        currentPdu.writeString(""); // Validity period.
            currentPdu.writeByte(buildRegisteredDeliveryFlags());
        currentPdu.writeBoolean(false); // Default message Id.

            currentPdu.writeShortMessage(ByteUtil.stringToBytes(messageBody));

        // 7 is Replace SM in describeCommand. The replacement text is not split, whatever
        // SplitLargeMessages is.
        sendRequest(7, currentPdu);
        }
    }

    /**
     * Initializes the SmppClient.
     */
    private void initialize() throws NetException {
        setPayload(EMPTY_BYTES);
        setHost("");
        // 2775 is the well-known SMPP port.
        setPort(2775);
        incomingQueue.clear();
    }

    /**
     * Processes incoming data: CIMD2 packets or SMPP PDUs.
     *
     * @param data The received data.
     */
    @Override
    public void fireDataIn(byte[] data, boolean bothersomeExceptions) {
        // A PDU body can span several calls, so the buffer being filled is picked up from
        // pendingPdu rather than started fresh.
        byte[] responseBuffer = pendingPdu;
        int inputLength = data.length;
        int offset = 0;

        // CIMD2 input is scanned byte by byte. A byte of 3 closes a packet and a byte of 2 opens
        // one. Bytes stay in pduAssembler across calls until their packet closes.
        if (protocol == 1 && inputLength > 0) {
            CimdMessage response;

            do {
                pduAssembler.appendByte(data[offset]);

                if (data[offset] == 3) {
                    response = new CimdMessage(pduAssembler.toByteArray());

                    firePduTrail(1, pduAssembler.toByteArray(), pduAssembler
                        .size(), response.getOperation(), response.getDescription(), response
                        .getErrorMessage(), response.getSequence());

                    pduAssembler.reset();

                    // Queue any incoming messages that we weren't expecting.
                    if (!handleCimdPacket(response)) {
                        // Packets handleCimdPacket does not consume here, replies above all, are
                        // queued for receiveCimd.
                        incomingQueue.addElement(response);
                    }

                } else if (data[offset] == 2) {
                    // The opening byte is already appended, so flushPendingData reports and drops
                    // only the stray bytes before it.
                    flushPendingData();
                }

                offset++;
                inputLength--;
            } while (inputLength > 0);
        } else {
        // SMPP framing is a three-state machine that persists across calls. State 0 collects the
        // 16-byte header, state 1 collects the rest of the PDU, and state 2 dispatches it.
        // readOffset counts bytes of the current PDU in both states, so a PDU can arrive split at
        // any byte. Example: a 21-byte PDU arriving as 10 + 11 bytes. The first call stores 10
        // header bytes. The second call adds 6 to complete the header, allocates 21 bytes, and
        // copies the last 5 in, which reaches readOffset 21.
        while (inputLength > 0) {                                 //loop until data is used up
            if (readState == 0) {                                 //read the fixed size header first
                if (inputLength > 0) {
                int size = Math.min(headerBuffer.length - readOffset, inputLength);//calculate bytes to read
                System.arraycopy(data, offset, headerBuffer, readOffset, size); //copy those bytes to header buffer
                readOffset = readOffset + size;                //increase readOffset
                offset += size;
                inputLength -= size;

                if (readOffset == headerBuffer.length) {     //header buffer contains entire header
                    int pduLength = ByteUtil.readNumber(headerBuffer, 0, 4);
                    // command_length counts the header itself, so anything below 16 cannot be a
                    // PDU. Framing is reset and the rest of this chunk is dropped, because no
                    // boundary can be trusted after it.
                    if (pduLength < headerBuffer.length) {   //command_length must cover the header
                        setError((Exception) new NetException(620,
                            "SMPP protocol error: invalid command length."));
                        readState = 0;
                        readOffset = 0;
                        return;
                    }
                    responseBuffer = new byte[pduLength];
                    pendingPdu = responseBuffer;
                    // The allocated buffer holds the whole PDU, header included. This is why body
                    // bytes continue at readOffset 16 and why parseDeliverSm receives the full
                    // PDU.
                    System.arraycopy(headerBuffer, 0, responseBuffer, 0, readOffset);         //buffer now starts with the header
                    readState = 1;
                }
                }
            }
            if (readState == 1) {
                if (inputLength > 0) {                            //there is leftover data, use for remainder of PDU
                int size = Math.min(responseBuffer.length - readOffset, inputLength);//calculate bytes to read
                System.arraycopy(data, offset, responseBuffer, readOffset, size);//copy the bytes
                readOffset = readOffset + size;
                inputLength -= size;
                offset += size;
                }
            }
            // Completion is checked outside the state-1 block so that a PDU with no body
            // (command_length 16) moves to state 2 in the same call its header completes.
            if (readState == 1 && readOffset == responseBuffer.length) {
                readState = 2;
            }
            if (readState == 2) {

                int commandLength = ByteUtil.readNumber(responseBuffer, 0, 4);
                commandId = ByteUtil.readNumber(responseBuffer, 4, 4);
                commandStatus = ByteUtil.readNumber(responseBuffer, 8, 4);
                int sequenceNumber = ByteUtil.readNumber(responseBuffer, 12, 4);

                String commandIdDesc = describeCommand(commandId);
                String commandStatusDesc = describeError(commandStatus);

                firePduTrail(1, responseBuffer, commandLength, commandId, commandIdDesc, commandStatusDesc, sequenceNumber);

                // Handle protocol errors displayed in the command status field.
                try {
                    // A non-zero command_status is only recorded through setError. Such a PDU is
                    // neither stored as a response nor answered.
                    if (commandStatus != 0) {
                        String message = "SMPP protocol error: "
                            + describeError(commandStatus) + ".";
                        setError((Exception) new NetException(620, message));
                    } else if (awaitingResponse
                        && commandId == expectedSequence
                        && sequenceNumber == (this.sequenceNumber - 1)) {

                        // Store the response and return control back to the waiting call.
                        responseSequence = sequenceNumber;
                        // This branch needs the response command id held in expectedSequence and
                        // the sequence number of the last request sent. sendWithSequence
                        // post-increments, so that number is sequenceNumber - 1.
                        responseBuffer2 = responseBuffer;
                        NetUtil.notifyWaiters(lock);
                    } else if (commandId == 5) {
                        // Stash esm_class value, it is overwritten while parsing deliver_sm.
                        int esm_class = buildEsmClass();

                        try {
                            // parseDeliverSm fires MessageIn before returning. The listener can
                            // therefore set MessageInError, and that value is honoured in the
                            // reply below.
                            int errorToReportBack = parseDeliverSm(responseBuffer);
                            // The deliver_sm_resp body is a single zero octet, an empty message_id
                            // string. currentPdu is the same field used to build outgoing
                            // requests.
                            currentPdu = new PduBuffer();
                            currentPdu.writeOctet(0);

                            if (this.messageInError == 0 && errorToReportBack == 0) {
                                // The reply reuses the incoming PDU's sequence number, which is
                                // how the SMSC pairs it with its deliver_sm.
                                writePdu(0x80000005,
                                    sequenceNumber, 0, currentPdu);
                            } else {
                                // A MessageInError set by the listener takes precedence over the
                                // code parseDeliverSm returned. It is cleared so it applies to
                                // this one reply only.
                                int iii = this.messageInError;
                                this.messageInError = 0;
                                if (iii != 0) { // if user changed this value in an event
                                    errorToReportBack = iii;
                                }
                                writePdu(0x80000005,
                                    sequenceNumber, errorToReportBack, currentPdu);
                            }
                            setError((Exception) null);
                        } finally {
                            // parseDeliverSm overwrites messageMode, messageType and the ANSI and
                            // GSM feature settings from the incoming esm_class. Restoring the
                            // value stashed above keeps later submits using the configured
                            // settings, even if parsing throws.
                            parseEsmClass(esm_class);
                        }
                    } else if (commandId == 21) {
                        // enquire_link is answered at once with a header-only response carrying
                        // the same sequence number. A null body makes writePdu send just the
                        // 16-byte header.
                        writePdu(0x80000015,
                            sequenceNumber, 0, null);
                    } else {
                        // Store any other PDU as the latest response.
                        responseSequence = sequenceNumber;
                        // Any PDU not handled above is stored as the latest response. sendRequest
                        // compares only sequence numbers, so a PDU with a different command id but
                        // the awaited sequence number also ends its wait.
                        responseBuffer2 = responseBuffer;
                    }
                } catch (NetException ex) {
                    setError((Exception) ex);
                }

                // Framing is reset after every dispatched PDU, including failed ones, so the next
                // byte is read as the start of a new header.
                readState = 0; // Go back to default state.
                readOffset = 0; // Reset the offset to 0.
                }
            }
        }
    }



    /**
     * Takes a binary incoming message, parses it and fires the MessageIn event.
     */
    private int parseDeliverSm(byte[] pduBytes) {
        // Fields are read in deliver_sm order from the full PDU buffer, and every MessageIn value
        // is overwritten on each call.
        PduBuffer pBuf = new PduBuffer(pduBytes);
        messageInServiceType = pBuf.readString();
        messageInSourceTon = pBuf.readByte();
        messageInSourceNpi = pBuf.readByte();
        messageInSourceAddress = pBuf.readString();
        messageInDestinationTon = pBuf.readByte();
        messageInDestinationNpi = pBuf.readByte();
        messageInDestinationAddress = pBuf.readString();
        messageInEsmClass = pBuf.readByte();
        messageInProtocolId = pBuf.readByte();
        messageInPriority = pBuf.readByte();
        messageInScheduledDelivery = pBuf.readString();
        messageInValidityPeriod = pBuf.readString();
        messageInRegisteredDelivery = pBuf.readByte();
        messageInReplaceIfPresent = pBuf.readBoolean();
        messageInDataCoding = pBuf.readByte();
        messageInSmDefaultMsgId = pBuf.readByte();

        int partNumber = 0;
        int partTotal = 0;
        int partRef = 0;

        // This is applied before the body is read, so gsmSpecificFeatures now reflects the
        // incoming esm_class, not the outgoing setting.
        parseEsmClass(messageInEsmClass);

        // GSM feature 1 marks a user data header at the start of the short message.
        if (gsmSpecificFeatures == 1) {
            byte[] data = pBuf.readShortMessageBytes();

            // The six-byte concatenation prefix supplies reference, total and part number, and the
            // text starts after it.
            if (data != null && data.length >= 6 && data[0] == 0x05 && data[1] == 0x00 && data[2] == 0x03) {
                partRef = data[3];
                partTotal = data[4];
                partNumber = data[5];

                messageInMessage = ByteUtil.toTextRange(data, 6, data.length - 6);
            } else if (data != null && data.length > 0 && (data[0] & 0xFF) < data.length) {
                // Any other header is skipped by its length byte plus one. Example: data[0] = 7
                // skips 8 bytes. A length byte not shorter than the data yields empty text.
                messageInMessage = ByteUtil.toTextRange(data, (data[0] & 0xFF) + 1,
                    data.length - (data[0] & 0xFF) - 1);
            } else {
                messageInMessage = "";
            }
        } else {
            messageInMessage = pBuf.readShortMessage();
        }

        while (pBuf.hasRemaining()) {
            short tagId = pBuf.readShort();
            short length = pBuf.readShort();
            // message_payload is used only when the short message was empty.
            if (messageInMessage.length() == 0 && tagId == 1060) {
                messageInMessage = ByteUtil.bytesToString(pBuf
                    .readBytes(length));
            } else if (tagId == 0x1e /* receipted_message_id */) {
                receiptedMessageId = ByteUtil.bytesToString(pBuf.readBytes(length));
            } else if (tagId == 0x020c /* sar_msg_ref_num */) {
                // The SAR TLVs replace any part values taken from a user data header.
                partRef = pBuf.readShort();
            } else if (tagId == 0x020f /* sar_segment_seqnum */) {
                partNumber = pBuf.readByte();
            } else if (tagId == 0x020e /* sar_total_segments */) {
                partTotal = pBuf.readByte();
            } else {
                pBuf.skip(length);
            }
        }

        int[] errorToReportBack = {0};

        // A pending error reports 254, which describeError lists as "delivery failure". The
        // listener can still change it through the array.
        if (lastError != null) {
            errorToReportBack[0] = 254; // Delivery failure.
        }

        fireMessageIn(messageInSourceAddress, messageInScheduledDelivery,
            messageInValidityPeriod, messageInMessage, partNumber, partTotal,
            partRef, messageInDestinationAddress, errorToReportBack);

        // The returned code is what fireDataIn reports back, unless MessageInError overrides it.
        return errorToReportBack[0];
    }

    /**
     * Notifies the listener of a connection status change.
     */
    @Override
    public void fireConnectionStatus(String connectionEvent, int statusCode, String description,
                    String extraInfo) {
        // extraInfo is not forwarded to the listener.
        if (listener != null) {
            listener.fireConnectionStatus(connectionEvent, statusCode,
            description);
        }
    }

    /**
     * Fired in response to an outgoing connection, once logged in.
     *
     * @param statusCode An integer status code used as event parameter.
     * @param description A textual description of the event used as event parameter.
     */
    @Override
    public void fireConnected(int statusCode, String description) {
        // Fires only after login has set connected, so a call before then is ignored.
        if (listener != null && connected) {
            listener.fireConnected(statusCode, description);
        }
    }

    /**
     * Indicates a connection is terminated.
     *
     * @param statusCode An integer status code used as event parameter.
     * @param description A textual description of the status code used as event parameter.
     */
      @Override
      public void fireDisconnected(int statusCode, String description) {
        // Cleared first so a later connect rebinds instead of treating the link as still logged
        // in.
        connected = false;

        if (listener != null) {
            listener.fireDisconnected(statusCode, description);
        }
      }

    /** Indicates the component is ready to send data. */
    @Override
    public void fireReadyToSend() {
        if (listener != null) {
            listener.fireReadyToSend();
        }
    }

    /**
     * This event fires when an asynchronous error occurs.
     * @param errorCode An integer error code used as event parameter.
     * @param description A textual description of the error used as event parameter.
     */
    @Override
    public void fireError(int errorCode, String description) {
        if (listener != null) {
            listener.fireError(errorCode, description);
        }
    }

    /**
     * This event fires when a Protocol Data Unit (PDU) is sent/received.
     *
     * @param direction 0 for sent, 1 for received data.
     * @param data A binary string containing the PDU.
     * @param length Length of the data.
     * @param commandId The command id.
     * @param description Contains a description of the command id.
     * @param errorMessage Contains the error message from the status code, if any.
     * @param sequence The sequence number of the PDU.
     */
     public void firePduTrail(int direction, byte[] data, int length,
         int commandId, String description,
         String errorMessage, int sequence) {
          if (listener != null) {
            listener.firePITrail(direction, data, length,
                    commandId, description, errorMessage, sequence);
        }
      }

    /**
     * Fires when a message is received from the network.
     *
     * @param from The sender's address.
     * @param date The scheduled delivery time.
     * @param serviceCentreAddress The validity period.
     * @param textReader The text of the message.
     * @param messagePart The message part number.
     * @param totalMessageParts Total number of message parts for the current message.
     * @param messageRef The message reference.
     * @param to The recipient's address.
     * @param processed The error code to report back; a non-zero value is sent in the response.
     */
    public void fireMessageIn(String from, String date,
                String serviceCentreAddress, String textReader,
                int messagePart, int totalMessageParts, int messageRef,
                String to, int[] processed) {
        if (listener != null) {
            listener.fireMessageIn(from, date, serviceCentreAddress, textReader,
                         messagePart, totalMessageParts, messageRef, to, processed);
            }
    }

    /**
     * This event fires to notify the application of a message status.
     *
     * @param messageId Message ID of the message.
     * @param status The message status.
     * @param errorCode The error code.
     * @param doneDate The date reported with the status.
     */
    public void fireMessageStatus(String messageId, int status, int errorCode, String doneDate) {
        if (listener != null) {
            listener.fireMessageStatus(messageId, status, errorCode, doneDate);
        }
    }

    /**
     * Logs in with CIMD2 Protocol.
     */
    private void sendLogin() {
        checkProtocol(1);

        if (waitForBanner != null && waitForBanner.length() > 0) {
            // The banner is looked for in pduAssembler, which holds the bytes received since the
            // last packet end or flush. The loop has no other exit.
            while (pduAssembler.indexOf(StringUtil.toBytes(waitForBanner)) < 0) {
                doEvents();
            }
        }

        // Packets left over from an earlier session must not be taken as the login reply.
        incomingQueue.clear();

        int operation = 1;
        int sequence = nextCimdSequence();

        CimdMessage packet = new CimdMessage(operation, sequence);
        packet.writeStringParam(10, userId);
        packet.writeStringParam(11, password);
        packet.writeIntParam(12, subAddress);

        CimdMessage response = exchangeCimd(packet, false);
        checkResponse(response, true);
    }

    /**
     * Checks to see if the response was successful,
     * if the response was empty it will throw an exception.
     */
    private void checkResponse(CimdMessage response, boolean checkErrorMessage) throws NetException {

        // throwLastError comes first so an error recorded asynchronously, such as one from an
        // error packet, is raised before the reply is examined.
        throwLastError();

        if (response == null) {
            throw new NetException(620, "No response from server.");
        }

        if (checkErrorMessage && response.hasError()) {
            throw new NetException(620, response.getErrorCode() + ": "
                + response.getErrorMessage());
        }   }

    /**
     * Logs out with CIMD2 Protocol.
     */
    private void sendCimdLogout() {
        checkProtocol(1);

        int operation = 2;
        // The logout reply may never come when the server closes at once. A disconnect is
        // tolerated and the reply is checked only if one arrived.
        CimdMessage response = sendCimdRequest(operation, true);

        if (response != null) {
            checkResponse(response, true);
        }
    }

    /**
     * Keeps conenction alive with CIMD2 Protocol.
     */
    private void sendCimdKeepAlive() {
        checkProtocol(1);

        int operation = 40;
        CimdMessage response = sendCimdRequest(operation, false);

        checkResponse(response, true);
    }

    /**
     * Reports and removes data received before the start of a CIMD2 packet.
     */
    private void flushPendingData() {
        // This runs only when something precedes the opening byte. Example: "ab" followed by byte
        // 2 reports "ab" as Other Data and leaves just the 2 in pduAssembler.
        if (pduAssembler.size() > 1 && pduAssembler.byteAt(0) != 2) {
        int i = 0;
        while (i < pduAssembler.size()) {
            if (pduAssembler.byteAt(i) == 2) {
            break;
            }
            i++;
        }

        // Direction 1 with command id and sequence -1 marks data that is not a CIMD2 packet.
        firePduTrail(1, pduAssembler.subArray(0, i), i, -1,
            "Other Data", "", -1);

        pduAssembler.removeRange(0, i);
        }
    }

    /**
     * Returns the next odd CIMD packet number; the counter restarts at 1 above 128.
     */
    private int nextCimdSequence() {
        // The CIMD2 packet number shares sequenceNumber with SMPP, wrapping it into 1..128 first.
        if (this.sequenceNumber > 128 || this.sequenceNumber < 1) {
            this.sequenceNumber = 1;
        }

        // This maps counter n to packet number 2n - 1. Example: 1 gives 1, 2 gives 3, and 128
        // gives 255, after which the counter restarts at 1.
        return (this.sequenceNumber++ * 2) - 1;
    }

    /**
     * Checks that the protocol is valid and matches the expected one.
     */
    private void checkProtocol(int expectedProtocol) throws NetException {
        if (protocol < -1 || protocol >= 2) {
           throw new NetException(626,
              "Invalid protocol.");
        }

        // -1 can be used to allow both SMPP and CIMD2 protocols.
        if ((expectedProtocol != -1) && (protocol != expectedProtocol)) {
            throw new NetException(626,
              "This feature is not supported for current protocol.");
        }
    }

    /**
     * Returns esm_class parameter.
     */
    private int buildEsmClass() {
        // esm_class layout: messageMode in bits 0-1, the messageType mask (0x04 or 0x20), ANSI
        // features in bits 3-4, and GSM features in bits 6-7. Example: mode 3, type 1, ANSI 0, GSM
        // 1 gives 0x03 | 0x04 | 0x40 = 0x47.
        return messageMode | messageTypeMasks[messageType]
            | ansiSpecificFeatures << 3
            | gsmSpecificFeatures << 6;
    }

    /**
     * Parses esm_class parameter.
     */
    private void parseEsmClass(int esm_class) {
        // This is the inverse of buildEsmClass. Example: 0x47 gives GSM 1, ANSI 0, type 1 and mode
        // 3.
        gsmSpecificFeatures = (esm_class & 0xC0) >>> 6 ;
        ansiSpecificFeatures = (esm_class & 0x18) >>> 3;
        // Only the two type bits are compared. A value with both set (0x24) matches no mask and
        // leaves messageType unchanged.
        int typeMask = (esm_class & 0x24);

        int i;
        for (i = 0; i < messageTypeMasks.length; i++) {
            if (typeMask == messageTypeMasks[i]) {
                messageType = i;
                break;
            }
        }
        messageMode = esm_class & 0x3;
    }

    private byte buildRegisteredDeliveryFlags() {
        byte registeredDeliveryFlags = 0;
        // registered_delivery layout: MC receipt in bits 0-1, SME acknowledgement in bits 2-3, and
        // intermediate notification in bit 4. Example: receipt 1, acknowledgement 2 and
        // notification on give 0x01 | 0x08 | 0x10 = 0x19.
        registeredDeliveryFlags |= (byte) (mcReceipt & 0x3);
        registeredDeliveryFlags |= (byte) ((smeAcknowledgement & 0x3) << 2);
        registeredDeliveryFlags |= (byte) ((intermediateNotification ? 1 : 0) << 4);
        return registeredDeliveryFlags;
    }

    /** Returns a description of the specified error code. */
    private String describeError(int errorCode) {
        String errorCodeDesc;

        switch (errorCode) {
            case 0x000:
                errorCodeDesc = "no error";
                break;
            case 0x001:
                errorCodeDesc = "message length is invalid";
                break;
            case 0x002:
                errorCodeDesc = "command length is invalid";
                break;
            case 0x003:
                errorCodeDesc = "command id is invalid";
                break;
            case 0x004:
                errorCodeDesc = "invalid bind status";
                break;
            case 0x005:
                errorCodeDesc = "already bound";
                break;
            case 0x006:
                errorCodeDesc = "invalid priority value";
                break;
            case 0x007:
                errorCodeDesc = "invalid registered delivery value";
                break;
            case 0x008:
                errorCodeDesc = "MC error (system unavailable)";
                break;
            case 0x00A:
                errorCodeDesc = "invalid source address";
                break;
            case 0x00B:
                errorCodeDesc = "invalid destination address";
                break;
            case 0x00C:
                errorCodeDesc = "invalid message id";
                break;
            case 0x00D:
                errorCodeDesc = "bind operation failed";
                break;
            case 0x00E:
                errorCodeDesc = "invalid password";
                break;
            case 0x00F:
                errorCodeDesc = "invalid user id";
                break;
            case 0x011:
                errorCodeDesc = "cancel operation failed";
                break;
            case 0x013:
                errorCodeDesc = "replace operation failed";
                break;
            case 0x014:
                errorCodeDesc = "message queue full";
                break;
            case 0x015:
                errorCodeDesc = "invalid service type";
                break;
            case 0x033:
                errorCodeDesc = "invalid number of recipients";
                break;
            case 0x034:
                errorCodeDesc = "invalid distribution list name";
                break;
            case 0x040:
                errorCodeDesc = "invalid recipient type";
                break;
            case 0x042:
                errorCodeDesc = "submit with replace option invalid";
                break;
            case 0x043:
                errorCodeDesc = "invalid esm class";
                break;
            case 0x044:
                errorCodeDesc = "cannot submit to distribution list";
                break;
            case 0x045:
                errorCodeDesc = "submit operation failed";
                break;
            case 0x048:
                errorCodeDesc = "invalid source TON (Type Of Number)";
                break;
            case 0x049:
                errorCodeDesc = "invalid source NPI (Numbering Plan Indicator)";
                break;
            case 0x050:
                errorCodeDesc = "invalid destination TON (Type Of Number)";
                break;
            case 0x051:
                errorCodeDesc = "invalid destination NPI (Numbering Plan Indicator)";
                break;
            case 0x053:
                errorCodeDesc = "invalid system type";
                break;
            case 0x054:
                errorCodeDesc = "invalid replace if present value";
                break;
            case 0x055:
                errorCodeDesc = "invalid number of messages";
                break;
            case 0x058:
                errorCodeDesc = "message throttled (exceeded message limit)";
                break;
            case 0x061:
                errorCodeDesc = "invalid scheduled delivery value";
                break;
            case 0x062:
                errorCodeDesc = "invalid expiration date";
                break;
            case 0x063:
                errorCodeDesc = "invalid message id";
                break;
            case 0x064:
                errorCodeDesc = "receiver temporary application error (retry message)";
                break;
            case 0x065:
                errorCodeDesc = "receiver permanent application error (do not retry message)";
                break;
            case 0x066:
                errorCodeDesc = "receiver reject errpr (message rejected)";
                break;
            case 0x067:
                errorCodeDesc = "query operation failed";
                break;
            case 0x100:
                errorCodeDesc = "unauthorized use of service type";
                break;
            case 0x101:
                errorCodeDesc = "operation prohibited due to use";
                break;
            case 0x102:
                errorCodeDesc = "service type unavailable";
                break;
            case 0x103:
                errorCodeDesc = "service type denied due to use";
                break;
            case 0x104:
                errorCodeDesc = "invalid data coding scheme";
                break;
            case 0x105:
                errorCodeDesc = "invalid source address sub unit";
                break;
            case 0x106:
                errorCodeDesc = "invalid destination address sub unit";
                break;
            case 0x107:
                errorCodeDesc = "invalid broadcast frequency interval";
                break;
            case 0x108:
                errorCodeDesc = "invalid broadcast alias name";
                break;
            case 0x109:
                errorCodeDesc = "invalid broadcast area format";
                break;
            case 0x10A:
                errorCodeDesc = "invalid number of broadcast areas";
                break;
            case 0x10B:
                errorCodeDesc = "invalid broadcast content type";
                break;
            case 0x10C:
                errorCodeDesc = "invalid broadcast message class";
                break;
            case 0x10D:
                errorCodeDesc = "broadcast operation failed";
                break;
            case 0x10E:
                errorCodeDesc = "query broadcast operation failed";
                break;
            case 0x10F:
                errorCodeDesc = "cancel broadcast operation failed";
                break;
            case 0x0C0:
                errorCodeDesc = "error in TLV options";
                break;
            case 0x0C1:
                errorCodeDesc = "TLV not allowed for this PDU";
                break;
            case 0x0C2:
                errorCodeDesc = "invalid TLV length";
                break;
            case 0x0C3:
                errorCodeDesc = "missing an expected TLV";
                break;
            case 0x0C4:
                errorCodeDesc = "invalid TLV value";
                break;
            case 0x0FE:
                errorCodeDesc = "delivery failure";
                break;
            case 0x0FF:
                errorCodeDesc = "unknown error";
                break;
            default:
                errorCodeDesc = "no error description available";
                break;
          }
          return errorCodeDesc;
    }

    /** Returns a description of the specified command id. Internal use.*/
    private String describeCommand(int commandCode) {
        String pduType;
        String commandCodeDesc = "";
        // The high bit marks a response. It is stripped before lookup and " Response" is appended,
        // so 0x80000004 reads "Submit SM Response".
        boolean isResponse = ((commandCode & 0x80000000) == 0x80000000);

        if (isResponse) {
            pduType = " Response";
            commandCode = commandCode & 0x7FFFFFFF;
        } else {
            pduType = "";
        }

        switch (commandCode) {
            case 0x00000004:
                commandCodeDesc = "Submit SM";
                break;
            case 0x00000009:
                commandCodeDesc = "Bind As Transceiver";
                break;
            case 0x00000008:
                commandCodeDesc = "Cancel SM";
                break;
            case 0x00000000:
                commandCodeDesc = "No Operation";
                break;
            case 0x00000006:
                commandCodeDesc = "Unbind";
                break;
            case 0x00000005:
                commandCodeDesc = "Deliver SM";
                break;
            case 0x00000001:
                commandCodeDesc = "Bind As Receiver";
                break;
            case 0x000007:
                commandCodeDesc = "Replace SM";
                break;
            case 0x00000015:
                commandCodeDesc = "Enquire Link";
                break;
            case 0x00000003:
                commandCodeDesc = "Query SM";
                break;
            case 0x00000002:
                commandCodeDesc = "Bind As Transmitter";
                break;
            case 0x00000021:
                commandCodeDesc = "Submit Multi";
                break;
            case 0x00000103:
                commandCodeDesc = "Data SM";
                break;
            default:
                commandCodeDesc = "Unrecognized command";
                break;
        }

        commandCodeDesc = commandCodeDesc + pduType;
        return commandCodeDesc;
    }

    /**
     * Sends raw binary CIMD message.
     */
    private byte[] sendCimdRaw(int operation, byte[] message) throws NetException {
        int sequence = nextCimdSequence();

        CimdMessage packet = new CimdMessage(operation, sequence);
          if (message != null) {
            packet.writeRaw(message);
          }

        int cimdLogOff = 2;

          // Only a logout tolerates the server closing before it answers.
          if (synchronous) {
            // A disconnect is tolerated while waiting for the logout response.
            CimdMessage response = exchangeCimd(packet, operation == cimdLogOff);

              // A null reply, which happens only after a tolerated disconnect during logout, gives
              // EMPTY_BYTES.
              if (response != null) {
                  return response.toByteArray();
              }
          } else {
              sendCimd(packet);
        }

        return EMPTY_BYTES;
    }

    /**
     * Sends a CIMD2 request with the specified operation and sequence.
     */
    private CimdMessage sendCimdRequest(int operation, boolean bothersomeExceptions) throws NetException {
        CimdMessage packet = new CimdMessage(operation, nextCimdSequence());
        return exchangeCimd(packet, bothersomeExceptions);
    }

    /**
     * Sends a Cimd packet and waits for its response, handling other packets meanwhile.
     */
    private CimdMessage exchangeCimd(CimdMessage request, boolean bothersomeExceptions) throws NetException {
        awaitingResponse = true;
        CimdMessage response = null;

        resetSslState();
        sendCimd(request);

        synchronized (lock)
        {
            try {
                // Replies are matched with isResponseTo. Any other packet here was already passed
                // over by handleCimdPacket in fireDataIn, so the second call below normally drops
                // it.
                while (awaitingResponse) {
                    response = receiveCimd(bothersomeExceptions);

                    // A null comes back only on a tolerated disconnect, and receiveCimd has then
                    // cleared awaitingResponse, so the loop ends.
                    if (response == null) {
                      continue;
                }

                    if (request.isResponseTo(response)) {
                        break;
                }

                    handleCimdPacket(response);
            }
        } finally {
          // awaitingResponse is cleared and waiters are woken even when receiveCimd throws, so
          // isIdle reports true again.
          awaitingResponse = false;
          NetUtil.notifyWaiters(lock);
        }
        }

        return response;
    }

    /**
     * Send a Cimd packet to the server.
     */
    private void sendCimd(CimdMessage packet) {
        // Append the checksum.
        packet.appendChecksum();

        byte[] data = packet.toByteArray();

        flushPendingData();

        firePduTrail(0, data, data.length, packet
            .getOperation(), packet.getDescription(), packet
            .getErrorMessage(), packet.getSequence());

        // Send the packet.
        sendData(data, 2);
    }

    /**
     * Reads a single Cimd packet which was received from the network
     * and handles error checking.
     */
    private CimdMessage receiveCimd(boolean bothersomeExceptions) throws NetException {
        synchronized (lock)
        {
            while (true) {
                // Wait for a reply.
                while (incomingQueue.size() == 0) {
                    doEvents();

                    if (!isConnected()) {
                        if (!bothersomeExceptions) {
                            throw new NetException(622,
                                "Server disconnected before responding.");
            }
            // Clearing the flag here lets exchangeCimd's loop end when the null comes back.
            awaitingResponse = false;
                        return null;
                    }
                }

                CimdMessage response = null;

                try {
                    // The head of the queue is removed even if the cast fails, so a bad entry
                    // cannot block every later read.
                    response = (CimdMessage) incomingQueue.elementAt(0);
                } finally {
                    // Remove queue item.
                    incomingQueue.removeElementAt(0);
                }

                return response;
            }
        }
    }

    /**
     * Adds the priority field to the packet.
     *
     * @param packet CIMD message.
     */
    private void addPriorityField(CimdMessage packet) {
        // Priority 1, the default, adds no priority field.
        switch (getPriority()) {
            case 0:
                packet.writeIntParam(67, 9);
                break;
            case 2:
                packet.writeIntParam(67, 3);
                break;
            case 3:
                packet.writeIntParam(67, 1);
                break;
        }
      }

    /**
     * Adds the service description to the packet (field 53 if at most
     * 3 characters long, otherwise field 54).
     *
     * @param packet CIMD message.
     */
    private void addSourceAddressField(CimdMessage packet) {
         if (getServiceDescription() != null && getServiceDescription().length() > 0) {
             if (getServiceDescription().length() <= 3) {
                  packet.writeStringParam(53, getServiceDescription());
              } else {
                  packet.writeStringParam(54, getServiceDescription());
              }
          }
      }

    /**
     * Adds the callback address to the packet (field 50 if at most
     * 3 characters long, otherwise field 51).
     *
     * @param packet CIMD message.
     */
    private void addDestinationField(CimdMessage packet) {
        if (getCallbackAddress() != null && getCallbackAddress().length() > 0) {
            if (getCallbackAddress().length() <= 3) {
                packet.writeStringParam(50, getCallbackAddress());
              } else {
                  packet.writeStringParam(51, getCallbackAddress());
              }
          }
      }

    /**
     * Sends a message using CIMD2 protocol.
     */
    private String submitCimdMessage(byte[] message, boolean isBinary) throws NetException {
        boolean hexEncode = true;
        checkProtocol(1);

        int operation = 3;
        int sequence = nextCimdSequence();

        CimdMessage request = new CimdMessage(operation, sequence);

        if (this.getSourceAddress() != null && this.getSourceAddress().length() > 0) {
            request.writeStringParam(23, this.getSourceAddress());
        }

        for (int i = 0; i < recipients.size(); i++) {
            if (getRecipient(i).getType() == 0) {
            request.writeStringParam(
                21, getRecipient(i).getAddress());
            }
        }

        request.writeIntParam(52, getProtocolId());

        addPriorityField(request);

        addSourceAddressField(request);

        addDestinationField(request);

        //CIMD2 set the Status Report Request parameter.
          request.writeIntParam(56, statusReportRequest);

        // A leading user data header is sent in its own field.
          boolean hasUdh = message.length > message[0] && message[0] > 0;

          // The check fires only when message[0] is between 1 and 127 and shorter than the
          // message. An empty message throws here because message[0] is read.
          if (hasUdh) {
              int i = 1;
              byte[] udh;

              // Walk the information elements up to the header length.
              while (i < message[0]) {
                  // Each information element is id, length and data, so the walk steps length + 2.
                  // Example: 05 00 03 r t n moves i from 1 to 6. The later --i gives 5, which
                  // equals message[0], so the header is accepted.
                  i = i + (message[i + 1] & 0xFF) + 2;
              }

              // If wrong size then treat as unknown Udh and send
              // message as is.
              hasUdh = --i >= 2 && i == message[0];

              // The header, with its length byte, goes in its own field, and only the remaining
              // bytes are sent as the message.
              if (hasUdh) {
                  udh = new byte[message[0] + 1];
                  NetUtil.copyBytes(message, 0, udh, 0, udh.length);
                  byte[] body = new byte[message.length - udh.length];

                  NetUtil.copyBytes(message, udh.length, body, 0,
                      body.length);

                  // Send the full udh header.
                  request.writeBinaryParam(32,
                    ByteUtil.encode(8, udh));

                  // Mark whether this is the last segment of a concatenated message.
                  for (i = 1; i < udh.length; i++) {
                      // For an element with id 0x00, offsets +3 and +4 are the segment total and
                      // the part number. Equal values mark the last segment.
                      if (udh[i] == 0x00) {
                          // Using 8 bit references.
                          if (udh[i + 3] == udh[i + 4]) {
                        request.writeIntParam(44, 1);
                          } else {
                        request.writeIntParam(44, 0);
                          }
                          break;
                      }

                      // The loop's i++ supplies the remaining step, so i moves length + 2 in total
                      // to the next element id.
                      i += udh[i + 1] + 1; // Advance one more
                  }

                  // Send message without udh header.
                  message = body;
              }
        }

          // A non-zero DataCoding is sent explicitly and always uses the encoded binary field.
          // With 0, only binary input is encoded and text goes out as is.
          if (dataCoding != 0) {
              request.writeIntParam(30, dataCoding);
          } else {
              hexEncode = isBinary;
          }

          if (hexEncode) {
              request.writeBinaryParam(34, ByteUtil.encode(8, message));
          } else {
              request.writeBinaryParam(33, message);
          }

          if (customTlv.length() > 0) {
              request
                      .writeRaw(ByteUtil.stringToBytes(ByteUtil.decodeString(8, customTlv)));
          }

        String msgId = "";

        // Encoding without sending still uses up a packet number.
        if (!sendSubmitPdu) {
            // Return the encoded packet instead of sending it.
            msgId = ByteUtil.bytesToString(ByteUtil.encode(8, request.toByteArray()));
        }
        else if (!synchronous) {
            // In asynchronous mode the returned id is the packet number, not an SMSC id.
            int sequence2 = request.getSequence();
            sendCimd(request);
            msgId = "" + Integer.toString(sequence2);
        } else {
            CimdMessage response = exchangeCimd(request, false);
            checkResponse(response, false);

            // Collect message ids from the response packet.
            // The response may contain more than one message id.
            lastMessageId = "";

            // The reply can list several destinations. Each address is followed by either an error
            // field or a timestamp.
            while (response.hasMoreFields()) {
                int fieldId = response.readFieldId();

                if (fieldId == 21) {
                    // Check whether it is a success message.
                    String address = response.readStringField();
                    fieldId = response.readFieldId();

                    // A failure for one destination only raises an error event. A reply-level
                    // error field aborts the whole call.
                    if (fieldId == 900) {
                        fireError(620,
                            "Message submission failed for \"" + address + "\": "
                            + CimdMessage.lookupErrorText(response.readIntField())
                            + ".");
                    } else if (fieldId == 60) {
                        // Ids are built as "address:timestamp" and separated by spaces. This is
                        // the format queryMessage and sendCimdStatusQuery split at the first
                        // colon.
                        lastMessageId = lastMessageId + address + ":"
                            + response.readStringField() + " ";
                    } else {
                        response.skipField();
                    }
                } else if (fieldId == 900) {
                    throw new NetException(620, response.getErrorCode() + ": " + response.getErrorMessage());
                } else {
                    response.skipField();
                }
            }

            if (lastMessageId.length() > 0) {
                lastMessageId = lastMessageId.trim();
            }
            msgId = lastMessageId;
        }
        return msgId;
    }

    private void sendCimdStatusQuery(String messageId) throws NetException {
        // The status request type depends on the id. "address:timestamp" sends both parts, an id
        // without a colon is sent as an address, and a null or empty id sends no address at all.
        CimdMessage request = new CimdMessage(6, nextCimdSequence());

        if (messageId != null && messageId.length() > 0) {
            if (messageId.indexOf(":") > 0) {
                //CIMD2 set the Status Request Type parameter.
                request.writeIntParam(59, 2);
                int fieldId = messageId.indexOf(":");

                String serviceTimeStamp = messageId.substring(fieldId + 1);
                String destinationAddress = messageId.substring(0, fieldId);

                request.writeStringParam(21,
                    destinationAddress);
                request.writeStringParam(60,
                    serviceTimeStamp);
            } else {
                //CIMD2 set the Status Request Type parameter.
                request.writeIntParam(59, 0);
                request.writeStringParam(21, messageId);
            }
        } else {
            //CIMD2 set the Status Request Type parameter.
            request.writeIntParam(59, 1);
        }

        CimdMessage response = exchangeCimd(request, false);
        checkResponse(response, true);
    }

    /**
     * Handles incoming messages, status reports and error packets.
     * Returns false if the packet was not handled.
     */
    private boolean handleCimdPacket(CimdMessage response) {
        boolean handled = true;

        switch (response.getOperation()) {
        case 20:

            // Reset per packet because the data coding field is optional and a previous message's
            // coding must not leak in.
            messageInDataCoding = 0;

            byte[] userData = null;
            int messagePart = 0;
            int totalMessageParts = 0;
            int messageRef = 0;

            while (response.hasMoreFields()) {
                int fieldId = response.readFieldId();

                if (fieldId == 21) {
                    messageInDestinationAddress = response.readStringField();
                } else if (fieldId == 23) {
                    messageInSourceAddress = response.readStringField();
                } else if (fieldId == 60) {
                    messageInTimestamp = response.readStringField();
                } else if (fieldId == 32) {
                    byte[] udh = response.readBinaryField();

                    // Only the last three header bytes are read, as reference, total and part. A
                    // concatenation element placed anywhere else in the header is not recognised.
                    if (udh != null && udh.length >= 6
                        && udh[udh.length - 4] == 0x03) {
                        messageRef = udh[udh.length - 3];
                        totalMessageParts = udh[udh.length - 2];
                        messagePart = udh[udh.length - 1];
                    }
                } else if (fieldId == 33) {
                    messageInMessage = response.readStringField();
                } else if (fieldId == 34) {
                    userData = response.readBinaryField();
                } else if (fieldId == 52) {
                    messageInProtocolId = (byte) response.readIntField();
                } else if (fieldId == 30) {
                    messageInDataCoding = (byte) response.readIntField();
                } else {
                    response.skipField();
                }
            }

            // Binary user data, when present, overrides any text field. With data coding 8 it is
            // read as UTF-16.
            if (userData != null) {
                if (messageInDataCoding == 8) {
                    messageInMessage = ByteUtil.decodeText(userData, "UTF-16");
                } else {
                    messageInMessage = ByteUtil.bytesToString(userData);
                }
            }

            int[] errorToReport = {0};

            fireMessageIn(messageInSourceAddress, "", "", messageInMessage, messagePart,
                totalMessageParts, messageRef, messageInDestinationAddress, errorToReport);

            CimdMessage ack = response.createResponse();

            // MessageInError set by the listener wins over the value left in errorToReport. Either
            // one adds an error field to the acknowledgement.
            if (this.messageInError != 0 || errorToReport[0] != 0) {
                int iii = this.messageInError;
                this.messageInError = 0;
                ack.writeIntParam(900,
                    iii == 0 ? errorToReport[0] : iii);
            }

            sendCimd(ack);
            break;
        case 23:
            String toFull = "";
            int statusCode = 0;
            int errorCode = 0;
            String timeStamp = "";

            while (response.hasMoreFields()) {
                int fieldId = response.readFieldId();

                if (fieldId == 21) {
                    // Each address is prefixed with a space and each timestamp with ":", then the
                    // whole string is trimmed. One address gives "address:timestamp", matching the
                    // submit id format.
                    toFull = toFull + " " + response.readStringField();
                } else if (fieldId == 60) {
                    toFull = toFull + ":" + response.readStringField();
                } else if (fieldId == 61) {
                    statusCode = response.readIntField();
                } else if (fieldId == 62) {
                    errorCode = response.readIntField();
                } else if (fieldId == 63) {
                    timeStamp = response.readStringField();
                } else {
                    response.skipField();
                }
            }

            fireMessageStatus(toFull.trim(), statusCode, errorCode, timeStamp);

            CimdMessage ack3 = response.createResponse();

            // The status-report acknowledgement carries only MessageInError. It is cleared after
            // one use.
            if (this.messageInError != 0) {
                ack3.writeIntParam(900, this.messageInError);
                this.messageInError = 0;
            }

            sendCimd(ack3);
            break;
        case 98:
            // Error and nack packets clear awaitingResponse and record an error, which
            // checkResponse raises through throwLastError.
            awaitingResponse = false;
            setError((Exception) new NetException(620, response.getErrorCode() + ": " + response.getErrorMessage()));
            break;
        case 99:
            awaitingResponse = false;
            setError((Exception) new NetException(620, "Nack error: " + response.readStringField()));
            break;
        default:
            // Unhandled operations return false so fireDataIn queues them as possible replies.
            handled = false;
        break;
        }

        return handled;
    }
}
