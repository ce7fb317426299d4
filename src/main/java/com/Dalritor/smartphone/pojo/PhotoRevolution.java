/*
 * Describes one PhotoRevolution entry as an int index, a name and an icon URL string. The empty
 * constructor leaves the index at 0 and both strings null.
 */
package com.Dalritor.smartphone.pojo;

public class PhotoRevolution {
	private int photoRIndex;
	private String photoRName;
	private String photoRIconUrl;
	
	public PhotoRevolution(){
		
	}

	public int getPhotoRIndex() {
		return photoRIndex;
	}


	public void setPhotoRIndex(int photoRIndex) {
		this.photoRIndex = photoRIndex;
	}
	

	public String getPhotoRName() {
		return photoRName;
	}

	public void setPhotoRName(String photoRName) {
		this.photoRName = photoRName;
	}

	public String getPhotoRIconUrl() {
		return photoRIconUrl;
	}

	public void setPhotoRIconUrl(String photoRIconUrl) {
		this.photoRIconUrl = photoRIconUrl;
	}
	
	/**
	 * Strings that were never set print as the text null here.
	 */
	@Override
	public String toString() {
		return "PhotoRevolution [photoRIndex=" + photoRIndex
				+ ", photoRName=" + photoRName + ", photoRIconUrl=" + photoRIconUrl
				 + "]";
	}
}
