/*
 * Wraps a list of VideoRevolution entries with the inherited resultStatus. The list starts empty
 * and non-null, and the getter and setter share it by reference rather than copying it.
 */
package com.Dalritor.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

public class VideoRList extends BaseResponse {
	private List<VideoRevolution> videoRevolutionList = new ArrayList<VideoRevolution>();

	public List<VideoRevolution> getVideoRevolutionList() {
		return videoRevolutionList;
	}

	public void setVideoRevolutionList(
			List<VideoRevolution> videoRevolutionList) {
		this.videoRevolutionList = videoRevolutionList;
	}

	@Override
	public String toString() {
		return "VideoRList [videoRevolutionList=" + videoRevolutionList
				+ " resultStatus=" + resultStatus + "]";
	}

}
