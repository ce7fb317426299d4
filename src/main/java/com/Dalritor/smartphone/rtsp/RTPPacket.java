/*
 * Holds one RTP packet's header fields and payload, filled through setters and read back through
 * getters.
 */
package com.Dalritor.smartphone.rtsp;

public class RTPPacket {
	private byte pt;//Payload type
	private short seqNumber;
	private long timeStamp;
	private long ssrc;
	/**
	 * Stays null until setPayload is called; getPayload returns the same array reference that was
	 * stored, not a copy.
	 */
	private byte[] payload = null;
	
	public byte getPT() {
		return pt;
	}
	/**
	 * The short is widened without sign, so sequence numbers run from 0 to 65535.
	 */
	public int getSeqNumber() {
		return seqNumber & 0xFFFF;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public long getSsrc() {
		return ssrc;
	}
	public byte[] getPayload() {
		return payload;
	}

	public void setPT(byte pt) {
		this.pt = pt;
	}
	public void setSeqNumber(short sn) {
		this.seqNumber = sn;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public void setSsrc(long ssrc) {
		this.ssrc = ssrc;
	}
	public void setPayload(byte[] payload) {
		this.payload = payload;
	}
	
}
