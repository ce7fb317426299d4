/*
 * Describes one VideoRevolution entry as an int index, a name and an icon URL string. The empty
 * constructor leaves the index at 0 and both strings null.
 */
package com.Dalritor.smartphone.pojo;

public class VideoRevolution {
	private int videoRIndex;
	private String videoRName;
	private String videoRIconUrl;
	
	public VideoRevolution(){
		
	}

	public int getVideoRIndex() {
		return videoRIndex;
	}


	public void setVideoRIndex(int videoRIndex) {
		this.videoRIndex = videoRIndex;
	}
	

	public String getVideoRName() {
		return videoRName;
	}

	public void setVideoRName(String videoRName) {
		this.videoRName = videoRName;
	}

	public String getVideoRIconUrl() {
		return videoRIconUrl;
	}

	public void setVideoRIconUrl(String videoRIconUrl) {
		this.videoRIconUrl = videoRIconUrl;
	}
	
	/**
	 * Strings that were never set print as the text null here.
	 */
	@Override
	public String toString() {
		return "VideoRList [videoRIndex=" + videoRIndex
				+ ", videoRName=" + videoRName + ", videoRIconUrl=" + videoRIconUrl
				 + "]";
	}
}
