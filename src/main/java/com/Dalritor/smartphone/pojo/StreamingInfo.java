package com.Dalritor.smartphone.pojo;

/**
 * The video and audio links of a start-streaming reply.
 */
public class StreamingInfo extends BaseResponse {

	private String videoLink;
	private String audioLink;

	public String getVideoLink() {
		return videoLink;
	}

	public void setVideoLink(String videoLink) {
		this.videoLink = videoLink;
	}

	public String getAudioLink() {
		return audioLink;
	}

	public void setAudioLink(String audioLink) {
		this.audioLink = audioLink;
	}

	@Override
	public String toString() {
		return "StreamingInfo [videoLink=" + videoLink + ", audioLink=" + audioLink
				+ ", resultStatus=" + resultStatus + "]";
	}

}
