package com.Dalritor.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a video list and the camera's total; the list starts empty.
 */
public class VideoInfo extends BaseResponse {

	private int totalVideo;
	private List<Video> videoList = new ArrayList<Video>();

	public int getTotalVideo() {
		return totalVideo;
	}

	public void setTotalVideo(int totalVideo) {
		this.totalVideo = totalVideo;
	}

	public List<Video> getVideoList() {
		return videoList;
	}

	public void setVideoList(List<Video> videoList) {
		this.videoList = videoList;
	}

	@Override
	public String toString() {
		return "VideoInfo [totalVideo=" + totalVideo + ", videoList=" + videoList
				+ ", resultStatus=" + resultStatus + "]";
	}

}
