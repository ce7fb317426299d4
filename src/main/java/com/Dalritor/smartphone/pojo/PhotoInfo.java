package com.Dalritor.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a photo list and the camera's total; the list starts empty.
 */
public class PhotoInfo extends BaseResponse {

	private int totalPhoto;
	private List<Photo> photoList = new ArrayList<Photo>();

	public int getTotalPhoto() {
		return totalPhoto;
	}

	public void setTotalPhoto(int totalPhoto) {
		this.totalPhoto = totalPhoto;
	}

	public List<Photo> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<Photo> photoList) {
		this.photoList = photoList;
	}

	@Override
	public String toString() {
		return "PhotoInfo [totalPhoto=" + totalPhoto + ", photoList=" + photoList
				+ ", resultStatus=" + resultStatus + "]";
	}

}
