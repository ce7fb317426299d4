package com.Dalritor.smartphone.pojo;

import android.graphics.Bitmap;

/**
 * A photo on the camera; uri is its camera path.
 */
public class Photo {

	private String name;
	private String uri;
	private String thumbnail;
	private String size;
	private String time;
	private Bitmap photoBitmap;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Bitmap getPhotoBitmap() {
		return photoBitmap;
	}

	public void setPhotoBitmap(Bitmap photoBitmap) {
		this.photoBitmap = photoBitmap;
	}

	@Override
	public String toString() {
		return "Photo [name=" + name + ", uri=" + uri + ", thumbnail=" + thumbnail
				+ ", size=" + size + ", time=" + time + "]";
	}

}
