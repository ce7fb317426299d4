package com.Dalritor.smartphone.pojo;

import android.graphics.Bitmap;

/**
 * A video on the camera. uri is its camera path; a thumbnail equal to uri means it has none.
 * size reads like "12.3MB" and resolution like "1920x1080".
 */
public class Video {

	private String name;
	private String uri;
	private String thumbnail;
	private String size;
	private String length;
	private String resolution;
	private String time;
	private Bitmap bitmap;
	private boolean videoChecked;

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

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean getVideoChecked() {
		return videoChecked;
	}

	public void setVideoChecked(boolean videoChecked) {
		this.videoChecked = videoChecked;
	}

	@Override
	public String toString() {
		return "Video [name=" + name + ", uri=" + uri + ", thumbnail=" + thumbnail
				+ ", size=" + size + ", length=" + length + ", resolution=" + resolution
				+ ", time=" + time + ", videoChecked=" + videoChecked + "]";
	}

}
