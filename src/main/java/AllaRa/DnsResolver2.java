package AllaRa;

/**
 * Sends one MX query at a time over UDP and reports each MX record found in the reply to the
 * listener.
 */
public class DnsResolver2 extends DatagramControl {
	private String mailServer = "";
	private String domainName = "";
	/**
	 * Request ids stay in 1..0x7fff; 0 is kept free because pendingState uses it to mean idle.
	 */
	protected int requestId = 1;
	// This is the request id that we're executing now
	// It's 0 if there's no action going on at the moment
	private int pendingState = 0;

	private String errorMessage = "";

	public DnsResolver2(Object eventTarget, Object owner) {
		super(eventTarget, owner);
		if (eventTarget instanceof LdapResponseListener) {
			listener = (LdapResponseListener) eventTarget;
		}
		try {

			setPort(53);
		} catch (NetException e) {
		}

	}

	/**
	 * An empty or null name resets state instead of querying. With timeout 0 the query is
	 * sent and the method returns without waiting for a reply.
	 */
	public void sendQuery(String domainName) throws NetException {

		// Do some parsing on the address
		int i;

		synchronized (lock) {
			// Is this a reset? return early if it is.
			if (domainName == null || domainName.length() == 0) {
				// This is a reset
				mailServer = "";
				errorMessage = "";
				pendingState = 0;
				try {
					setActive(false);
				} catch (NetException e) {
				}
				return;
			}
			// Check the current state
			if (pendingState != 0) {
				throw new NetException(530, "Busy performing current action.");
			}

			// Set the new state since we're all good to go.
			if (timeout > 0)
				pendingState = requestId;
		}
		// These fields are written outside the lock, after the busy check has already claimed the
		// slot.
		mailServer = "";
		errorMessage = "";
		this.domainName = domainName;

		// Build up the query packet.
		byte[] string = StringUtil.toBytes(domainName);
		// The labels start after the last '@', if there is one
		int end = domainName.lastIndexOf('@') + 1;
		// 12 header bytes, one length byte per label (the dots plus one), a zero terminator and 4
		// bytes of type and class. For "example.com": 12 + 13 + 4 = 29, and the array has 30
		// bytes, one more than is written.
		byte[] packet = new byte[13 + domainName.length() - end + 4 + 1];

		int pos = 0;

		// Id
		packet[pos++] = (byte) (requestId >> 8);
		packet[pos++] = (byte) (requestId & 0xff);

		// Flags
		packet[pos++] = 1; // Standard Query
		packet[pos++] = 0;

		// Query Count
		packet[pos++] = 0;
		packet[pos++] = 1;

		// Answers, Authoritiy Records, and Additional Records
		packet[pos++] = 0;
		packet[pos++] = 0;
		packet[pos++] = 0;
		packet[pos++] = 0;
		packet[pos++] = 0;
		packet[pos++] = 0;

		// Query: Standard
		while (true) {
			// Each dot-separated piece is written as a length byte followed by its bytes. A
			// trailing dot leaves an empty final label, so a zero byte goes in before the
			// terminator.
			i = domainName.indexOf('.', end);
			int len;
			if (i == -1)
				len = domainName.length() - end;
			else
				len = i - end;
			packet[pos++] = (byte) len;
			System.arraycopy(string, end, packet, pos, len);
			pos += len;
			end = i + 1;
			if (i == -1)
				break;
		}
		// Terminator
		packet[pos++] = 0;

		// Query Type: MX
		packet[pos++] = 0;
		packet[pos++] = 15;

		// Query Class: IN (Internet)
		packet[pos++] = 0;
		packet[pos++] = 1;

		// increment request id
		requestId = (requestId + 1) & 0x7fff;
		if (requestId == 0)
			requestId++;

		// Try to send the data.
		try {
			long started = System.currentTimeMillis();
			if (!isActive())
				setActive(true);
			sendData(packet);

			// We're done - wait for the response.
			synchronized (lock) {
				// notifyResponse clears pendingState when a reply with the matching id arrives;
				// otherwise the wait runs until the deadline.
				while (isActive() && pendingState != 0) {
					// The deadline is timeout seconds after the send began.
					int timeRemaining = (int) ((started + timeout * 1000L) - System.currentTimeMillis());
					if (timeRemaining > 0) {
						NetUtil.waitFor(lock, timeRemaining);
					} else {
						// Timed out waiting for the response
						NetException e = new NetException(201, "Timeout.");
						throw e;
					}
				}
			}
		} finally {
			synchronized (lock) {
				// Always clears the busy state, even on timeout or send failure, so the next query
				// isn't rejected with 530.
				pendingState = 0;
			}
		}
	}

	@Override
	void reset() {
		sendQuery(null);
	}

	public int getPort() {
		return getRemotePort();
	}

	public void setPort(int value) throws NetException {
		setRemotePort(value);
	}

	public String getServerAddress() {
		return getRemoteHost();
	}

	public void setServerAddress(String value) throws NetException {
		setRemoteHost(value);
	}

	/**
	 * True when no query is waiting for a reply.
	 */
	public boolean isIdle() {
		return pendingState == 0;
	}

	public String getMailServer() {
		return mailServer;
	}

	public int getRequestId() {
		synchronized (lock) {
			return requestId;
		}
	}

	public void setRequestId(int value) throws NetException {
		synchronized (lock) {
			if (value < 1 || value > 0x7fff)
				throw new NetException(202, "RequestId out of range.");
			requestId = value;
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Reads a possibly compressed DNS name into nameBuffer and returns the offset just past it in
	 * the original data. After the first pointer that offset is fixed at two bytes past the
	 * pointer. Any overrun returns packet.length.
	 */
	private int readName(byte[] packet, int position, StringBuffer nameBuffer) {
		int endPos;
		int jumps = 0;

		if (position >= packet.length)
			return packet.length;

		endPos = 0;

		while (position < packet.length && packet[position] != 0) {
			if ((packet[position] & 0xC0) > 0) {
				// Limiting jumps to the packet length stops pointer loops from running forever.
				if (position + 1 >= packet.length || ++jumps > packet.length)
					return packet.length;
				if (endPos == 0)
					endPos = position + 2;
				position = StringUtil.readInt(packet, position, 2) & 0x3fff;

			} else {
				// Labels are at most 63 bytes, since any length byte with a top bit set was
				// handled above as a pointer.
				int len = packet[position];
				if (position + 1 + len > packet.length)
					return packet.length;
				if (nameBuffer.length() > 0)
					nameBuffer.append('.');
				nameBuffer.append(StringUtil.bytesToString(packet, position + 1, len));
				position += len + 1;
			}
		}

		if (position >= packet.length)
			return packet.length;

		if (endPos > 0)
			return endPos;
		return position + 1;
	}

	@Override
	public void deliverData(byte[] data, String address, int port) {
		String resp = "";
		StringBuffer name = new StringBuffer();

		// Replies shorter than the 12-byte header are dropped without notice.
		if (data.length >= 12) {
			// Read in response parameters from the header.
			int id = StringUtil.readInt(data, 0, 2);
			// rcode is the low 4 bits of the second flags byte.
			int rcode = data[3] & 0xf;

			int pos = 12;

			if (rcode == 0) {

				int qCount = StringUtil.readInt(data, 4, 2);
				int ansCount = StringUtil.readInt(data, 6, 2);
				int authCount = StringUtil.readInt(data, 8, 2);
				int addCount = StringUtil.readInt(data, 10, 2);
				if (ansCount == 0) {
					errorMessage = "No mail servers were found.";
					notifyResponse(id, name.toString(), "", 0, 0, 100, errorMessage, false);
				} else {
					// Step through the questions without doing anything
					for (int i = 0; i < qCount; i++) {
						// Question names are collected into name, so more than one question joins
						// their names with dots.
						pos = readName(data, pos, name);
						pos += 4;
					}

					// Step through each MX record
					int pref = 65535;
					int ttl = 0;
					boolean found = false;
					for (int i = 0; i < ansCount; i++) {
						pos = readName(data, pos, new StringBuffer());
						// 10 bytes cover type, class, ttl and rdlength; a truncated record ends
						// parsing.
						if (pos + 10 > data.length)
							break;

						int type = StringUtil.readInt(data, pos, 2);
						pos += 2;

						int qclass = StringUtil.readInt(data, pos, 2);
						pos += 2;

						ttl = StringUtil.readInt(data, pos, 4);
						pos += 4;

						int rdlength = StringUtil.readInt(data, pos, 2);
						pos += 2;
						if (pos + rdlength > data.length)
							break;

						if (type == 15 && qclass == 1 && rdlength >= 2) {
							int prio = StringUtil.readInt(data, pos, 2);

							StringBuffer exchange = new StringBuffer();
							// The exchange name may point back into earlier parts of the packet,
							// so it is read from the full data.
							readName(data, pos + 2, exchange);

							found = true;
							if (prio < pref) {
								resp = exchange.toString();
								pref = prio;
							}
							notifyResponse(id, name.toString(), exchange.toString(), prio, ttl, rcode, "OK", false);
						}

						pos += rdlength;
					}

					// Process the response
					mailServer = resp;
					errorMessage = "OK";
					if (!found) {
						errorMessage = "No mail servers were found.";
						notifyResponse(id, name.toString(), "", 0, 0, 100, errorMessage, false);
					}
				}
			} else {
				switch (rcode) {
				case 1:
					errorMessage = "Format error";
					break;
				case 2:
					errorMessage = "Server failure";
					break;
				case 3:
					errorMessage = "Name error";
					break;
				case 4:
					errorMessage = "Not implemented";
					break;
				case 5:
					errorMessage = "Refused";
					break;
				default:
					errorMessage = "Unknown Error";
					break;
				}
				name = new StringBuffer();
				// Reads the question name at offset 12 so the error report can name the query.
				pos = readName(data, pos, name);
				notifyResponse(id, name.toString(), "", 0, 0, rcode, errorMessage, false);
			}

		}
	}

	public int getResponseCode() {
		return 0;
	}

	private LdapResponseListener listener = null;

	/**
	 * Clears the pending state only when the id matches the request being waited on; replies with
	 * other ids are still passed to the listener.
	 */
	public void notifyResponse(int requestId, String domainName, String resp, int pref, int ttl, int err, String errorMessage, boolean verified) {

		// A response to the pending request ends the wait
		if (requestId == this.pendingState) {
			this.pendingState = 0;
			NetUtil.notifyWaiters(lock);
		}

		if (listener != null) {
			listener.fireResponse(requestId,domainName, resp, pref, ttl, err, errorMessage, verified);
		}
	}

	@Override
	public void fireError(int errorCode, String description) {
		pendingState = 0;
		if (listener != null) {
			listener.fireError(errorCode, description);
		}
	}
}
