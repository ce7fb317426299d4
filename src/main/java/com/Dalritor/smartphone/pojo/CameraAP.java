/*
 * Serializable record of one access point: ssid, mac, auth, cipher and rssi, plus two Constants
 * enums for type and state. All members are plain fields with getters and setters, though the SSID
 * accessors use upper case while the field is lower case.
 */
package com.Dalritor.smartphone.pojo;

import com.Dalritor.smartphone.Constants;

import java.io.Serializable;

/**
 * BaseResponse does not implement Serializable, so Java serialization skips resultStatus and runs
 * BaseResponse's public no-argument constructor on deserialization; resultStatus therefore comes
 * back null.
 */
public class CameraAP extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ssid;
	private String mac;
	private String auth;
	private String cipher;
	/**
	 * Stored as a primitive int, so it reads 0 until setRssi is called, whereas the other fields
	 * start as null.
	 */
	private int rssi;
	private Constants.WIFI_AP_TYPE type;
	private Constants.WIFI_AP_STATE state;

	public String getSSID() {
		return ssid;
	}

	public void setSSID(String ssid) {
		this.ssid = ssid;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getCipher() {
		return cipher;
	}

	public void setCipher(String cipher) {
		this.cipher = cipher;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public Constants.WIFI_AP_TYPE getType() {
		return type;
	}

	public void setType(Constants.WIFI_AP_TYPE type) {
		this.type = type;
	}

	public Constants.WIFI_AP_STATE getState() {
		return state;
	}

	public void setState(Constants.WIFI_AP_STATE state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return "CameraAP [ssid=" + ssid + ", mac=" + mac + ", auth=" + auth
				+ ", cipher=" + cipher + ", rssi=" + Integer.toString(rssi)
				+ ", type=" + type + ", state=" + state + ", resultStatus="
				+ resultStatus + "]";
	}

}
