package AllaRa;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * DNS client that sends queries over UDP or TCP and parses the responses.
 */
public class DnsResolver extends DnsResolver2 {

  private String dnsServer = "";
  private String queryHost = "";
  private int sentId = -1;
  private int queryType = 1;
  private boolean recursionDesired = true;
  private int sequence = 1;
  private int recordSource = 0;
  private int responseCode = 0;
  private String responseStatus = "";
  private ByteBuilder responseBuffer = new ByteBuilder();
  private Vector[] recordLists = new Vector[3];
  private boolean processing = false;
  private boolean logEnabled = false;  // DNSProtocolLog
  private StringBuffer logBuffer = new StringBuffer();
  private ResponseListener listener = null;
  private SocksControl connection = null;
  private FramedReceiver sender = null;
  private boolean tcpMode = false;  // query over the TCP connection
  private int connectionMode = 1;   // toggle from user ConnectionMode property
  private int autoClose = 1;        // the transports close once a response is in


  public DnsResolver(Object eventTarget, Object context) {
    super(eventTarget, context);
    connection = new SocksControl(null, context);
    sender = new FramedReceiver(this, connection);
    connection.setListener(sender);
    if (eventTarget instanceof ResponseListener) {
      listener = (ResponseListener) eventTarget;
    }
    for (int i = 0; i < recordLists.length; i++) {
      recordLists[i] = new Vector();
    }
    setRecursionDesired(true);
    reset2();
    try {
      setDataInEnabled(true);
    } catch (NetException x) {
    }
  }

  private void reset2() {
    responseCode = 0;
    responseStatus = "";
    sequence = 1;
    for (int i = 0; i < recordLists.length; i++) {
      recordLists[i].clear();
    }
    if (logEnabled) {
      logBuffer.setLength(0);
    }
  }

  @Override
  public void setServerAddress(String dnsServer1) throws NetException {
    if (isActive()) setActive(false);
    super.setServerAddress(dnsServer1);
  }

  /**
   *  Provides functions to access an array of records from the DnsResolver.
   *
   *  <p>Each record is a <i>DnsRecord</i> object. This method returns a
   *  <i>Vector</i> of the records selected with the <i>RecordSource</i>
   *  property. </p>
   */
  public Vector getRecords() {
    return recordLists[recordSource];
  }

  /**
   * Provides access to the fields of a record.
   *
   * <p>Records are kept in an array of <i>DnsRecord</i> objects.
   * Each <i>DnsRecord</i> can be seen as a table with two columns, field
   * name and field value. This method returns the field value given
   * an index and the name of a field. </p>
   *
   * <p>The values of 'index' selects the element from the current Records array.
   * The 'fname' argument names one of the fields in the record. </p>
   *
   * @param index The index of the DnsRecord from which to get the field.
   * @param fname The name of the field for which to get the field value.
   *
   * @see #getRecords
   */
  public String getRecordField(int index, String fname) {
    Vector records = getRecords();
    if ((index < 0) || (index >= records.size())) {
      throw new NetException(220, "Invalid record index (out of range).");
    }
    return StringUtil.safeString(((DnsRecord) records.elementAt(index)).getFieldValue(
        fname));
  }

  /**
   * The type of query to run.
   *
   * <p>Selects the type of query to perform. Set it to one of the values below.</p>
   * <p>One of the following:</p>
   * <ul class="half"><li>100   Performs a reverse DNS query.
   * </li><li>1   (default) Performs a query of regular DNS address records.
   * </li><li>2   Performs a query of name server reference records.
   * </li><li>5   Performs a query of canonical nickname records.
   * </li><li>6   Performs a query of start of authority records.
   * </li><li>12   Performs a query of pointer records.
   * </li><li>15   Performs a query of mail server reference records.
   * </li></ul>
   * All other values are sent as raw DNS query type numbers, for example 33
   * for a service (SRV) query.
   *
   */
  public void setQueryType(int queryType1) {
    queryType = queryType1;
  }

  /**
   * The type of query to run.
   *
   * <p>Selects the type of query to perform. Set it to one of the values below.</p>
   * <p>One of the following:</p>
   * <ul class="half"><li>100   Performs a reverse DNS query.
   * </li><li>1   (default) Performs a query of regular DNS address records.
   * </li><li>2   Performs a query of name server reference records.
   * </li><li>5   Performs a query of canonical nickname records.
   * </li><li>6   Performs a query of start of authority records.
   * </li><li>12   Performs a query of pointer records.
   * </li><li>15   Performs a query of mail server reference records.
   * </li></ul>
   * All other values are sent as raw DNS query type numbers, for example 33
   * for a service (SRV) query.
   *
   */
  public int getQueryType() {
    return queryType;
  }

  /**
   * Set to true if a recursive query is desired.
   *
   * <p>Indicates whether or not a recursive query should be run. The default value is: <i>true</i>.</p>
   *
   */
  public void setRecursionDesired(boolean recursionDesired1) {
    recursionDesired = recursionDesired1;
  }

  /**
   * Set to true if a recursive query is desired.
   *
   * <p>Indicates whether or not a recursive query should be run. The default value is: <i>true</i>.</p>
   *
   */
  public boolean isRecursionDesired() {
    return recursionDesired;
  }

  /**
   * The response code that was returned by the DNS server.
   *
   * <p>Contains the DNS server response code. The default value is 0x0 (No error).</p>
   *
   */
  @Override
  public int getResponseCode() {
    return responseCode;
  }

  @Override
  public String getErrorMessage() {
    return responseStatus;
  }

  /**
   * The type of Records currently queried.
   *
   * <p>Indicates which Records are currently processed and is one of the following:</p>
   * <ul class="half"><li>0   (default) Answers.
   * </li><li>1   Authority records.
   * </li><li>2   Additional records.
   * </li></ul>
   *
   */
  public int getRecordSource() {
    return recordSource;
  }

  /**
   * The type of Records currently queried.
   *
   * <p>Indicates which Records are currently processed and is one of the following:</p>
   * <ul class="half"><li>0   (default) Answers.
   * </li><li>1   Authority records.
   * </li><li>2   Additional records.
   * </li></ul>
   *
   */
  public void setRecordSource(int recordSource1) throws NetException {
    if ((recordSource1 < 0) || (recordSource1 > 2)) {
      throw new NetException(222, "Invalid record source.");
    } else {
      recordSource = recordSource1;
    }
  }

  @Override
  public void interrupt() throws NetException {
    reset();
    if (tcpMode && connection.isConnected()) connection.interrupt();
  }

  @Override
  void applySetting(int seq) throws NetException {
    super.applySetting(seq);
    connection.applySetting(seq);
  }

  private void prepareConnection() {
    connection.setError((Exception) null);
    if (tcpMode) {
      if (!connection.isConnected()) {
        connection.setTimeout(getTimeout());
        connection.setRemoteHost(getRemoteHost());
        connection.setRemotePort(getRemotePort());
        connection.changeConnection(true, true);
      }
    } else if (!isActive()) {
      setActive(true);
    }
  }

  private void stopQuery() {
    setActive(false);
    connection.changeConnection(false, true);
  }

  private void sendQuery2(String host) {
    synchronized (lock) {
      // Waits until the response to the previous query has been delivered, so reset2 does not
      // clear records the listener is still reading.
      while (processing) {
        doEvents();
      }
      reset2();

      // The ID in the header is the value of requestId before it is bumped at the end of this
      // method.
      int transaction_id = requestId;
      sentId = transaction_id & 0xFFFF;
      dnsServer = StringUtil.trim(host);
      queryHost = dnsServer;

      // A blank host sends nothing and only closes the UDP and TCP transports.
      if (dnsServer.length() == 0) stopQuery();
      else {
        if (getServerAddress().length() == 0) {
          throw new NetException(224, "Could not determine DNS Server address. Please supply in DNSServer property.");
        }

        prepareConnection();

        int qtype = queryType;

        switch (qtype) {
          case 100:
            dnsServer = toReverseName(dnsServer);
            qtype = 12;
            break;
        }

        ByteBuilder query = new ByteBuilder();
        query.appendByte((byte) ((transaction_id & 0xFF00) >> 8));
        query.appendByte((byte) (transaction_id & 0xFF));

        //Flags
        query.appendByte((byte) (recursionDesired ? 1 : 0));
        query.appendByte((byte) 0);

        //Questions
        query.appendByte((byte) 0);
        query.appendByte((byte) 1);

        //Answer RRs
        query.appendByte((byte) 0);
        query.appendByte((byte) 0);

        // Authority RRs
        query.appendByte((byte) 0);
        query.appendByte((byte) 0);

        // Additional RRs
        query.appendByte((byte) 0);
        query.appendByte((byte) 0);

        // Queries

        // Name in Query
        byte[] arr = StringUtil.toBytes(dnsServer);
        // These indexes are bytes, so a name over 127 bytes overflows them; each label length is
        // written as one byte.
        byte start = 0, end = 0;

        // Writes each dot-separated part with its length in front, for example "a.bc" becomes 1
        // 'a' 2 'b' 'c', then a closing 0 byte.
        while (start < arr.length) {

          // Find a part
          for (end = start; end < arr.length && arr[end] != '.'; end++);

          // Write the label length
          query.appendByte((byte) (end - start));

          // Write substring
          query.appendRange(arr, start, end);

          // Next? Otherwise terminate.
          if (end < arr.length) {
            start = (byte) (end + 1);
          } else {
            start = end;
          }
        }
        query.appendByte((byte) 0);

        // Type
        query.appendByte((byte) 0);
        // Only the low byte of the type is written, so query types above 255 do not survive.
        query.appendByte((byte) qtype);

        // Class IN
        query.appendByte((byte) 0);
        query.appendByte((byte) 1);

        requestId++;
        // Keeps the next ID in 0 to 32767.
        requestId &= 0x7fff;

        resetBuffers();
        connection.resetBuffers();

// Send query, wait in syncronous mode for response

        dispatch(query.toByteArray());

        // With a positive timeout the call blocks until deliverData sets a status and the listener
        // callback has returned; with timeout 0 it returns straight after sending.
        if (getTimeout() > 0) {
          while ((responseStatus.length() == 0) || processing) {
            doEvents();
          }
        }

      }
    }
  }

  private void dispatch(byte[] data) {
    if (tcpMode) {
      // Over TCP the message goes through FramedReceiver; over UDP it is sent as one datagram.
      sender.sendFramed(data);
    } else {
      sendData(data);
    }
  }

  /**
   * This method sends a DNS query to the configured DNS server.
   *
   * <p>Sends a DNS query for the given host, using the type selected with the
   * <i>QueryType</i> property.
   * <p>Responses are reported through the response event and kept in three
   * record arrays (Answers [0], AuthorityRecords [1] and AdditionalRecords [2]);
   * the <i>RecordSource</i> property selects which of them <i>getRecords</i>
   * returns. With ConnectionMode 2 the query is sent over TCP.
   *
   * @param host The query host.
   * @see #getRecords
   */
  public void query(String host) throws NetException {
    tcpMode = false;
    // ConnectionMode 2 always uses TCP; in mode 0 each query starts on UDP, and deliverData may
    // switch to TCP.
    if (connectionMode == 2) tcpMode = true;

    sendQuery2(host);
  }

  private String toReverseName(String host) throws NetException {
    StringTokenizer st = new StringTokenizer(host, ".");
    String reverseHost = "";
    int octet = 0;

    try {
      // Needs exactly four dot-separated tokens; fewer makes nextToken throw, and the IPv6 parse
      // is tried next.
      while (octet < 4) {
        reverseHost = StringUtil.normalizeNumber(st.nextToken()) + "." + reverseHost;
        octet++;
      }
      reverseHost += "in-addr.arpa";
    } catch (Exception x) {
      reverseHost = "";
    }

    // Each hex digit becomes one label in reverse order, with 4-digit groups padded with zeros,
    // for example "::1" becomes 31 "0." labels before "1." and then "ip6.arpa".
    if (reverseHost.length() == 0) {  /* Try to parse it as ipv6 */
      String[] ds = StringUtil.split(host, ":", true, true);
      try {
        int pc = 0;
        for (int i = 0; i < ds.length; i++) {
          if (ds[i].length() > 0) pc++;
        }
        for (int i = 0; i < ds.length; i++) {
          String part = ds[i];
          if (part.length() == 0) {
            // An empty part stands for the omitted groups ("::"), and 8 minus the count of
            // non-empty groups is filled with "0.0.0.0." each.
            if ((i != 0) && (i < (ds.length - 1))) {
              for (int j = 0; j < (8 - pc); j++) reverseHost = "0.0.0.0." + reverseHost;
            }
          } else {
            for (int j = 4 - part.length(); j > 0; j--) reverseHost = "0."+reverseHost;
            for (int j = 0; j < part.length(); j++) {
              reverseHost = part.charAt(j) + "." + reverseHost;
            }
          }
        }
        reverseHost += "ip6.arpa";
      } catch (Exception x) {
        reverseHost = "";
      }
    }

    if (reverseHost.length() == 0) {
      throw new NetException(225, "Could not parse address <" + host + ">.");
    }
    return reverseHost;
  }

  // Parses a packet arriving from the server.

  @Override
  public void deliverData(byte[] dbuf, String host, int port) {
    if (dbuf.length >= 2 && ((dbuf[0] & 0xFF) * 256 + (dbuf[1] & 0xFF)) != sentId) return;
    try {
      // A non-empty status also marks that the response has arrived for the wait loop in
      // sendQuery2 and for autoClose.
      responseStatus = "OK";
      ByteBuilder qs = new ByteBuilder();
      int offset = 0;

      // Anything shorter than the 12-byte header is ignored, but the status was already set to
      // "OK", so the finally block still runs.
      if (dbuf.length < 12) return;

      append("Got answer:").append("\r\n");
      append("\tHEADER:").append("\r\n");

      // Parse Headerline
      // ID
      int transaction_id = (dbuf[0] & 0xFF) * 256 + (dbuf[1] & 0xFF);

      // Flags
      int tx = (dbuf[2] & 0xFF) * 256 + (dbuf[3] & 0xFF);
      boolean authoritativeAnswer = (tx & 0x0400) != 0;
      responseCode = tx & 0x0F;

      // check if server demands tcp 
      if (connectionMode == 0) {
        // The truncation bit (0x0200) in ConnectionMode 0 makes the finally block send the same
        // query again over TCP.
        if ((tx & 0x0200) != 0) {
          tcpMode = true;
        } else {
          tcpMode = false;
        }
      }

      append("\t\topcode = ").append(opcodeName((tx & 0x7800) >> 11));
      append(", id = ").append(transaction_id + "");
      append(", rcode = ").append(rcodeName(responseCode)).append("\r\n");
      append("\t\theader flags: ").append(headerFlagsText(tx)).append("\r\n");

      int qdcount = (dbuf[4] & 0xFF) * 256 + (dbuf[5] & 0xFF);
      int ancount = (dbuf[6] & 0xFF) * 256 + (dbuf[7] & 0xFF);
      int nscount = (dbuf[8] & 0xFF) * 256 + (dbuf[9] & 0xFF);
      int arcount = (dbuf[10] & 0xFF) * 256 + (dbuf[11] & 0xFF);
      offset = 12;

      append("\t\tquestions = ").append(qdcount + "");
      append(", answers = ").append(ancount + "");
      append(", authority records = ").append(nscount + "");
      append(", additional = ").append(arcount + "").append("\r\n").append("\r\n");

      // Records come in order: answers, then authority, then additional; the index i decides which
      // list each one goes to.
      int[] counts = new int[]{ancount, nscount, arcount};

      responseBuffer.assign(dbuf, dbuf.length);
      for (int i = 0; i < qdcount; i++) {
        offset = readName(responseBuffer, offset, qs);
        if (offset + 4 > dbuf.length) break;
        int qtypeValue = (dbuf[offset++] & 0xFF) * 256 + (dbuf[offset++] & 0xFF);
        int qclassValue = (dbuf[offset++] & 0xFF) * 256 + (dbuf[offset++] & 0xFF);
        if (i == 0) append("\tQUESTIONS:").append("\r\n");
        append("\t\t").append(qs.toString()).append(", type = ").append(
            typeName(qtypeValue));
        append(", class = ").append(className(qclassValue)).append("\r\n");
      }

      if (responseCode != 0) {
        responseStatus = rcodeName(responseCode);
      }

      // A success with no answer and no authority records becomes code 100, even when additional
      // records are present.
      if (responseCode == 0 && ancount + nscount == 0) {
        responseCode = 100;
        responseStatus = "No records were found.";
      }

      // Reads at most 256 records, whatever the counts say; a record that runs past the buffer
      // ends parsing early.
      for (int i = 0; (i < ancount + nscount + arcount) && (i < 256); i++) {
        ByteBuilder name = new ByteBuilder();
        offset = readName(responseBuffer, offset, name);
        if (offset + 10 > dbuf.length) break;
        int type = (dbuf[offset++] & 0xFF) * 256 + (dbuf[offset++] & 0xFF);
        long clz = (dbuf[offset++] & 0xFF) * 256 + (dbuf[offset++] & 0xFF);
        long ttl =
            ((dbuf[offset++] & 0xFF) * 256 * 256 * 256) +
            ((dbuf[offset++] & 0xFF) * 256 * 256) +
            ((dbuf[offset++] & 0xFF) * 256) +
            (dbuf[offset++] & 0xFF);
        int ins = (dbuf[offset++] & 0xFF) * 256 + (dbuf[offset++] & 0xFF);
        if (offset + ins > dbuf.length) break;
        int recordNumber = 0;
        if (i < ancount) {
          recordNumber = 0;
        } else if (i < (ancount + nscount)) {
          recordNumber = 1;
        } else if (i < (ancount + nscount + arcount)) {
          recordNumber = 2;
        }
        int off = offset;
        offset += ins;
        recordLists[recordNumber].add(new DnsRecord(dbuf, off, ins, name.toString(), (int) ttl, type));
      }
      for (int k = 0; (k < 3) && logEnabled; k++) {
        if (recordLists[k].size() > 0) {
          if (k == 0) {
            append("\tANSWERS:").append("\r\n");
          } else if (k == 1) {
            append("\tAUTHORITY RECORDS:").append("\r\n");
          } else if (k == 2) {
            append("\tADDITIONAL RECORDS:").append("\r\n");
          }

          for (int j = 0; j < recordLists[k].size(); j++) {
            this.appendRecord((DnsRecord) recordLists[k].get(j));
          }
        }
      }

      // Marked as processing during the callback so that a query started in the meantime waits in
      // sendQuery2.
      processing = true;
      notifyResponse(transaction_id, qs.toString(), responseCode, responseStatus, authoritativeAnswer);

    } finally {
      if ((autoClose > 0) && (responseStatus.length() > 0)) {
        try {
          stopQuery();
        } catch (NetException x) {
        }
      }

      processing = false;
      // This runs even after a successful TCP answer while tcpMode stays set, and it resends the
      // host as it was given to the query.
      if (connectionMode == 0 && tcpMode) {
        try {
          sendQuery2(queryHost);
        } catch (NetException x) {
          setError(x);
        }
      }
      // Wakes threads waiting on lock once the response has been handled.
      NetUtil.notifyWaiters(lock);
    }
  }

  private int readName(ByteBuilder bb, int offset, ByteBuilder qs) {
    qs.reset();
    return readLabels(bb, offset, qs);
  }

  private int readLabels(ByteBuilder bb, int offset, ByteBuilder qs) {
    return readLabels(bb, offset, qs, offset);
  }

  /**
   * limit is the offset where the current chain of labels began; a pointer is followed only when
   * it points strictly before it, so a pointer loop cannot recurse forever.
   */
  private int readLabels(ByteBuilder bb, int offset, ByteBuilder qs, int limit) {
  	if (offset >= bb.size()) return bb.size();
  	byte[] dbuf = bb.toByteArray();
    if (offset >= dbuf.length) return dbuf.length;
    if (dbuf[offset] == 0) return ++offset;
    // Either of the top two bits marks a two-byte pointer whose 14-bit offset is the top 6 bits
    // times 256 plus the next byte.
    if ((dbuf[offset] & 0xC0) != 0) {
      // compression pointer: continue reading at the referenced offset,
      // which has to lie before the labels read so far
      if (offset + 1 >= dbuf.length) return dbuf.length;
      int loffset = (dbuf[offset++] & 0x3F) * 256 + (dbuf[offset] & 0xFF);
      if (loffset < limit) {
        readLabels(bb, loffset, qs, loffset);
      }
      // After a pointer the name ends, so the returned offset is just past its two bytes, not past
      // the referenced labels.
      return ++offset;
    } else if (dbuf[offset] == 0) {
      return ++offset;
    } else {
      int len = dbuf[offset] & 0xFF;
      // A label that runs past the buffer returns the buffer length, and the caller then breaks
      // out of its loop.
      if (offset + 1 + len > dbuf.length) return dbuf.length;
      if (qs.size() > 0) { qs.appendByte((byte)'.'); }
      qs.appendRange(dbuf, offset + 1, offset + 1 + len);
      return readLabels(bb, offset + 1 + len, qs, limit);
    }
  }

  public void notifyResponse(int requestId, String requestName, int code, String status, boolean authoritative) {
    if (listener != null) {
      listener.fireResponse(requestId, requestName, code, status, authoritative);
    }
  }

  @Override
  public void fireError(int errorCode, String description) {
    if (listener != null) {
      listener.fireError(errorCode, description);
    }
  }

  @Override
  protected String property(NameValueParam value) throws NetException {
    // With no value, DNSProtocolLog returns the log gathered so far; with a value it switches
    // logging on or off.
    if (value.nameEquals("DNSProtocolLog")) {
      if (value.isNoValue()) {
        return logBuffer.toString();
      }
      logEnabled = value.getBoolean();
      return "";
    } else if (value.nameEquals("ConnectionMode")) {
      if (value.isNoValue()) {
        return "" + connectionMode;
      }
      connectionMode = value.getInt();
      return "";
    } else {
      return super.property(value);
    }
  }

  /**
   * Appends only while logging is on, so the log calls in deliverData cost little when it is off.
   */
  private DnsResolver append(String s) {
    if (logEnabled) logBuffer.append(s);
    return this;
  }

  private DnsResolver appendRecord(DnsRecord r) {
    append("\t->\t").append(r.getHostName()).append("\r\n");
    append("\t\ttype\t= ").append("" + r.getTypeName()).append("\r\n");
    append("\t\tttl\t= ").append("" + r.getTtl()).append("\r\n");
    for (int i = 0; i < r.getFieldCount(); i++) {
      r.setCurrentField(i);
      append("\t\t").append(r.getFieldName()).append("\t= ");
      append(r.getCurrentFieldText()).append("\r\n");
    }
    return this;
  }

  private static String opcodeName(int code) {
    String retval;
    switch (code) {
      case 0:
        retval = "QUERY";
        break;
      case 1:
        retval = "IQUERY";
        break;
      case 2:
        retval = "STATUS";
        break;
      default:
        retval = "UNKNOWN";
        break;
    }  // switch

    return retval;
  }

  private static String rcodeName(int code) {
    String retval;
    switch (code) {
      case 0:
        retval = "No error";
        break;
      case 1:
        retval = "Format error";
        break;
      case 2:
        retval = "Server failure";
        break;
      case 3:
        retval = "Name error";
        break;
      case 4:
        retval = "Not implemented";
        break;
      case 5:
        retval = "Refused";
        break;
      default:
        retval = "Unknown Error";
    }  // switch

    return retval;
  }

  private static String headerFlagsText(int flags) {
    String retval = "";
    // The QR bit set means a response in DNS, so these two labels are the other way round.
    if ((flags & 0x8000) != 0) retval = "query";
    else retval = "response";
    if ((flags & 0x0400) != 0) retval += ", authoritative answer";
    // Bit 0x0200 is the truncation bit that deliverData uses to switch to TCP.
    if ((flags & 0x0200) != 0) retval += ", truncated cation";
    if ((flags & 0x0100) != 0) retval += ", recursion desired";
    if ((flags & 0x0080) != 0) retval += ", recursion available";
    retval += ".";
    return retval;
  }

  private static String typeName(int code) {
    String retval;
    switch (code) {
      case 1:
        retval = "A";
        break;
      case 2:
        retval = "NS";
        break;
      case 3:
        retval = "MD";
        break;
      case 4:
        retval = "MF";
        break;
      case 5:
        retval = "CNAME";
        break;
      case 6:
        retval = "SOA";
        break;
      case 7:
        retval = "MB";
        break;
      case 8:
        retval = "MG";
        break;
      case 9:
        retval = "MR";
        break;
      case 10:
        retval = "NULL";
        break;
      case 11:
        retval = "WKS";
        break;
      case 12:
        retval = "PTR";
        break;
      case 13:
        retval = "HINFO";
        break;
      case 14:
        retval = "MINFO";
        break;
      case 15:
        retval = "MX";
        break;
      case 16:
        retval = "TXT";
        break;
      case 17:
        retval = "RP";
        break;
      case 18:
        retval = "AFSDB";
        break;
      case 19:
        retval = "X25";
        break;

      case 20:
        retval = "ISDN";
        break;
      case 21:
        retval = "RT";
        break;
      case 28:
        retval = "AAAA";
        break;
      case 33:
        retval = "SRV";
        break;
      case 35:
        retval = "NAPTR";
        break;
      case 37:
        retval = "CERT";
        break;
      case 38:
        retval = "A6";
        break;
      case 39:
        retval = "DNAME";
        break;
      case 252:
        retval = "AXFR";
        break;
      case 253:
        retval = "MAILB";
        break;
      case 254:
        retval = "MAILA";
        break;
      case 255:
        retval = "*";
        break;
      default:
        retval = "UNKNOWN";
    }
    return retval;
  }

  private static String className(int code) {
    String retval;
    switch (code) {
      case 1:
        retval = "IN";
        break;
      case 2:
        retval = "CS";
        break;
      case 3:
        retval = "CH";
        break;
      case 4:
        retval = "HS";
        break;
      case 255:
        retval = "*";
        break;
      default:
        retval = "UNKNOWN";
    }  // switch

    return retval;
  }

}
