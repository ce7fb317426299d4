/*
 * Holds one received media frame: its payload, a type tag taken from the four constants, a byte
 * length kept apart from the array, and timestamps as both long and BigInteger. setType is the
 * only place that sets the isVideo and isAudio flags, which the list helpers and the player filter
 * on.
 */
package com.Dalritor.smartphone.rtsp;

import java.math.BigInteger;

public class FrameData {
	public static final String VIDEO_I_FRAME = "I";
	public static final String VIDEO_P_FRAME = "P";
	public static final String VIDEO_B_FRAME = "B";
	public static final String AUDIO_FRAME = "A";
	
	private byte[] data = null;
	private String type;
	private long ts;
	private long npt;
	/**
	 * MyThread2 passes this count to the decoder instead of data.length, so it is the number of
	 * bytes of data to decode.
	 */
	private long len;
	private BigInteger bigTS;
	private BigInteger bigNpt;
	private boolean isVideo;
	private boolean isAudio;
	
	public FrameData()
	{
		isVideo = false;
		isAudio = false;
	}
	
	public String getType() {return type;}
	
	public long getLength() {return len;} 
	
	public byte[] getData() {return data;}
	
	public long getTimeStamp() {return ts;}
	
	public BigInteger getBigTS() {return bigTS;}
	
	public long getNPT() {return npt;}
	
	public BigInteger getBigNPT() {return bigNpt;}


	
	/**
	 * I, P and B mark the frame as video and A marks it as audio; any other type sets neither
	 * flag.
	 */
	public void setType(String type) {
		this.type = type;
		if(this.type == VIDEO_I_FRAME || this.type == VIDEO_P_FRAME || this.type == VIDEO_B_FRAME)
			isVideo = true;
		else if(this.type == AUDIO_FRAME)
			isAudio = true;
	}
	
	public void setLength(long length) {this.len = length;} 
	
	public void setData(byte[] data) {this.data = data;}
	
	public void setTimeStamp(long ts) {this.ts = ts;}
	
	public void setBigTS(BigInteger ts) {this.bigTS = ts;}
	
	public void setNPT(long npt) {this.npt = npt;}
	
	public void setBigNPT(BigInteger npt) {this.bigNpt = npt;}
	
	public boolean isVideo() { return isVideo; }
	
	public boolean isAudio() { return isAudio; }

}
