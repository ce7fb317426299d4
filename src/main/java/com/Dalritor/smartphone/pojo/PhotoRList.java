/*
 * Wraps a list of PhotoRevolution entries with the inherited resultStatus. The list starts empty
 * and non-null, and the getter and setter share it by reference rather than copying it.
 */
package com.Dalritor.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

public class PhotoRList extends BaseResponse {
	private List<PhotoRevolution> photoRevolutionList = new ArrayList<PhotoRevolution>();

	public List<PhotoRevolution> getPhotoRevolutionList() {
		return photoRevolutionList;
	}

	public void setPhotoRevolutionList(
			List<PhotoRevolution> photoRevolutionList) {
		this.photoRevolutionList = photoRevolutionList;
	}

	@Override
	public String toString() {
		return "VideoRList [photoRevolutionList=" + photoRevolutionList
				+ " resultStatus=" + resultStatus + "]";
	}

}
