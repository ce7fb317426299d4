package com.Dalritor.smartphone.pojo;

import android.graphics.Bitmap;

/**
 * A camera found on the network or saved by the user. Port and rtspPort start at the
 * camera's usual 80 and 554, so a Camera built from an address alone can be logged in to.
 */
public class Camera extends BaseResponse {

	private String ip;
	private String port = "80";
	private String rtspPort = "554";
	private String name;
	private String mac;
	private String wifiID;
	private String mode;
	private Bitmap bitmap;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getRtspPort() {
		return rtspPort;
	}

	public void setRtspPort(String rtspPort) {
		this.rtspPort = rtspPort;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getWifiID() {
		return wifiID;
	}

	public void setWifiID(String wifiID) {
		this.wifiID = wifiID;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public String toString() {
		return "Camera [ip=" + ip + ", port=" + port + ", rtspPort=" + rtspPort
				+ ", name=" + name + ", mac=" + mac + ", wifiID=" + wifiID + ", mode=" + mode
				+ ", resultStatus=" + resultStatus + "]";
	}

}
