/*
 * Response holding the camera's video and photo counts and sizes, all ints, plus a
 * Constants.FileChanged value; TotalFileNumberParser fills it from the reply tags.
 */
package com.Dalritor.smartphone.pojo;

public class CameraFileInfo extends BaseResponse {

	private int totalVideo;
	private int totalPhoto;
	/**
	 * The sizes are kept as int like the counts, so no value above Integer.MAX_VALUE can be held
	 * here.
	 */
	private int totalVideoSize;
	private int totalPhotoSize;

	/**
	 * Null until setFileChanged runs, while the int fields default to 0.
	 */
	private com.Dalritor.smartphone.Constants.FileChanged fileChanged;

	public CameraFileInfo() {
	}

	public int getTotalVideo() {
		return totalVideo;
	}

	public void setTotalVideo(int totalVideo) {
		this.totalVideo = totalVideo;
	}

	public int getTotalPhoto() {
		return totalPhoto;
	}

	public void setTotalPhoto(int totalPhoto) {
		this.totalPhoto = totalPhoto;
	}

	public com.Dalritor.smartphone.Constants.FileChanged getFileChanged() {
		return fileChanged;
	}

	public void setFileChanged(
			com.Dalritor.smartphone.Constants.FileChanged fileChanged) {
		this.fileChanged = fileChanged;
	}

	public int getTotalVideoSize() {
		return totalVideoSize;
	}

	public void setTotalVideoSize(int totalVideoSize) {
		this.totalVideoSize = totalVideoSize;
	}

	public int getTotalPhotoSize() {
		return totalPhotoSize;
	}

	public void setTotalPhotoSize(int totalPhotoSize) {
		this.totalPhotoSize = totalPhotoSize;
	}

	/**
	 * Prints fileChanged before the size fields, and the photo size before the video size.
	 */
	@Override
	public String toString() {
		return "CameraFileInfo [totalVideo=" + totalVideo + ", totalPhoto="
				+ totalPhoto + ",fileChanged=" + fileChanged
				+ ", totalPhotoSize=" + totalPhotoSize + ", totalVideoSize="
				+ totalVideoSize + ", resultStatus=" + resultStatus + "]";
	}
}
