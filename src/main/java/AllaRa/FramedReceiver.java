package AllaRa;

/*package*/ class FramedReceiver implements ConnectionListener2 {

	private DnsResolver handler;
	private SocksControl connection;
	private int remaining;
	private int headerCount;
	
	public FramedReceiver(DnsResolver handler, SocksControl connection) {
		this.handler = handler;
		this.connection = connection;
		
		this.remaining = 0;
		this.headerCount = 0;
	}

	// sends the packet preceded by its two-byte big-endian length
	public void sendFramed(byte[] packet) {
		// Resets the response length state so the next reply is read from a fresh header.
		this.remaining = 0;
		this.headerCount = 0;
		ByteBuilder aByteBuilder = new ByteBuilder();
		aByteBuilder.appendByte((byte) ((packet.length >> 8) & 0xff));
		aByteBuilder.appendByte((byte) ((packet.length)      & 0xff));
		aByteBuilder.appendBytes(packet);
		connection.sendData(aByteBuilder.toByteArray());
	}
	
	@Override
	public void fireConnected(int statusCode, String description) {}
	@Override
	public void fireConnectionStatus(String connectionEvent, int statusCode, String message) {}	
	@Override
	public void fireDataIn(byte[] text, boolean EOL) {
		int i;
		// the first two bytes hold the big-endian length of the response
		for (i = 0; this.headerCount < 2 && i < text.length; i++) {
			this.headerCount++;
			// The first byte shifts by 8 and the second by 0, so bytes 0x01 0x02 give 258.
			this.remaining |= (((int) text[i]) & 0xff) << (8 * (2 - headerCount));			
		}
		
		if (this.headerCount == 2) {
			// A chunk that only finishes the header delivers nothing yet.
			if (i < text.length) {
				// if we have registered anything from the header, need to copy the 
				// passed bytes, and reset the remaining
				if (i > 0) {
					byte[] b = new byte[text.length - i];
					NetUtil.copyBytes(text, i, b, 0, b.length);
					text = b;
				}	
				handler.deliverData(text, connection.getRemoteHost(), connection.getRemotePort());
				this.remaining = this.remaining - text.length;
				// The connection is closed once the announced length has been received; failures
				// while closing are ignored.
				if (remaining <= 0) {					
					try {
						connection.changeConnection(false, false);
					} catch (NetException ne) {}					
				}
			}
		}		
	}
	
	// ConnectionListener2 method.
	@Override
	public void fireDisconnected(int statusCode, String description) {}	
	@Override
	public void fireError(int errorCode, String message) {
		handler.fireError(errorCode, message);				
	}
	@Override
	public void fireReadyToSend() {}
}
