/*
 * Asks a time server for the current time with a single datagram and turns the 32-bit seconds
 * count in its reply into GMT and local date strings. A call to runAction marks the control busy,
 * clears the old results and sends either a 48-byte request (protocol 1) or the bytes of "time?"
 * (protocol 0). It then pumps events until deliverData, which handles the reply, fills gmtString.
 * gmtString also serves as the completion signal, so it must be emptied before each send.
 */
package AllaRa;

import java.text.DecimalFormat;
import java.util.Date;

public class NtpClient extends DatagramControl {
	protected int protocol = 0;
	/**
	 * Nonzero while an action runs; a second nonzero action is rejected with error 1000 until the
	 * finally block in executeAction sets it back to 0.
	 */
	private int pendingAction = 0;
	private String gmtString = "";
	private String localString = "";
	private int port = 37;
	private String host = "clock.nist.gov";
	private boolean returnSecondsFraction = false;

	/**
	 * Set only when the event target implements TimeEventListener; otherwise fireError drops
	 * errors.
	 */
	private TimeEventListener listener = null;

	public NtpClient(Object eventTarget, Object parentControl) {
		super(eventTarget, parentControl);

		if (eventTarget instanceof TimeEventListener) {
			listener = (TimeEventListener)eventTarget;
		}
	}

	public void open() throws NetException {
		runAction(2);
	}

	public void configureSocket() throws NetException {
		runAction(1);
	}

	@Override
	protected String property(NameValueParam property) throws NetException {
		String value;
		if (property.nameEquals("ReturnSecondsFraction")) {
			if (property.isNoValue()) {
				value = "" + returnSecondsFraction;
			} else {
				returnSecondsFraction = property.getBoolean();
				value = "";
			}
		} else {
			value = super.property(property);
		}
		return value;
	}

	@Override
	void resetResults() {
		localString = "";
		gmtString = "";
		super.resetResults();
	}

	@Override
	void reset() {
		synchronized (lock) {
			super.reset();
			localString = "";
			gmtString = "";
			NetUtil.notifyWaiters(lock);
		}
	}

	public boolean isIdle() {
		return (pendingAction == 0);
	}

	/**
	 * Only action 0 is handled differently; any other value is just stored in pendingAction, so
	 * open (2) and configureSocket (1) send the same query.
	 */
	public void runAction(int action) throws NetException {
		executeAction(action);
	}

	private void executeAction(int action) throws NetException {
		// Action 0 skips the busy check, so it can clear results and wake waiters on lock while
		// another action is pending.
		if (action == 0) {
			reset();
			return;
		}

		synchronized (lock) {
			if (pendingAction != 0) {
				throw new NetException(1000, "Control is busy performing current action.");
			}

			resetResults();
			pendingAction = action;
		}

		// Host and port are read again on every action, so setHost, setPort and setProtocol take
		// effect on the next action.
		setRemotePort(port);
		setRemoteHost(host);

		ByteBuilder data = new ByteBuilder();
		try {
			if (protocol == 1) {
				data.appendByte((byte) 0x1b);
				for (int i = 1; i < 48; i++) {
					data.appendByte((byte) 0x00);
				}
			} else
				data.appendBytes(StringUtil.toBytes("time?"));

			setActive(true);
			sendData(data.toByteArray());

			// resetResults emptied gmtString above, so only a new reply from deliverData can end
			// this wait.
			synchronized (lock) {
				while (gmtString.length() == 0)
					doEvents();
			}
		} finally {
			// Runs even when sending throws, so the control is not left marked busy or active.
			pendingAction = 0;
			setActive(false);
		}
	}

	public String getLocalString() {
		return localString;
	}

	public String getGmtString() {
		return gmtString;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port2) throws NetException {
		port = port2;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host2) throws NetException {
		host = host2;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol2) throws NetException {
		// Only 0 and 1 are accepted. Because this method overwrites the port, a custom port must
		// be set after the protocol.
		if (protocol2 < 0 || protocol2 > 1)
			throw new NetException(202, "Invalid Protocol.");
		protocol = protocol2;
		// Protocol 1 uses port 123 and protocol 0 port 37.
		if (protocol == 1)
			setPort(123);
		else
			setPort(37);
	}

	@Override
	public void fireError(int errorCode, String description) {
		if (listener != null) {
			listener.fireError(errorCode, description);
		}
	}

	@Override
	public void deliverData(byte[] data, String remoteHost, int remotePort) {
		try {
			// The reply ends the exchange, so the socket is deactivated first; a failure there is
			// ignored and the reply is still parsed.
			setActive(false);
		} catch (NetException e) {
		}
		// NTP replies carry the seconds at offset 40 and the fraction at offset 44
		int fractionStart = -1;
		int start;
		if (protocol == 1) {
			start = 40;
			fractionStart = 44;
		} else {
			start = 0;
		}

		// The 0xFFFFFFFFL mask reads the four bytes as unsigned, so counts above 2^31 stay
		// positive.
		long seconds = StringUtil.readInt(data, start, 4) & 0xFFFFFFFFL;
		long fractionDigits = 0;

		// The fraction is read only for protocol 1 and only when the reply holds all four of its
		// bytes; otherwise fractionDigits stays 0.
		if (fractionStart > 0 && data.length >= fractionStart + 4) {
			long fraction = StringUtil.readInt(data, fractionStart, 4) & 0xFFFFFFFFL;
			// Scales the fraction to ten-thousandths and rounds by adding half a unit. For
			// example, 0x80000000 is 0.5, plus 0.00005 is 0.50005, times 10000 is 5000.5, which
			// truncates to 5000.
			fractionDigits = (long)(10000d * (5e-5 + fraction / 4.294967296e9));
		}

		// seconds count from 1900; shift to the 1970 epoch
		Date d = new Date(seconds * 1000 - 2208988800000l);
		// A count of 2208988800 maps to millisecond 0, so toGMTString gives "1 Jan 1970 00:00:00
		// GMT" and toString gives the same instant in the JVM's default zone.
		gmtString = d.toGMTString();
		localString = d.toString();

		if (returnSecondsFraction) {
			// Cuts the trailing " GMT" so the four-digit fraction can follow the seconds, as in "1
			// Jan 1970 00:00:00.5000 GMT"; the "0000" pattern pads 42 to "0042".
			gmtString = gmtString.substring(0, gmtString.length() - 4);
			DecimalFormat form = new DecimalFormat("0000");
			gmtString = gmtString + "." + form.format(new Long(fractionDigits)) + " GMT";
		}
	}
}
