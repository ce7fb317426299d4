package com.Dalritor.smartphone.pojo;

/**
 * An access point the camera found by scanning; every field is the reply's text.
 */
public class AP3 {

	private String ssid;
	private String rssi;
	private String cipher;
	private String mode;

	public String getSSID() {
		return ssid;
	}

	public void setSSID(String ssid) {
		this.ssid = ssid;
	}

	public String getRSSI() {
		return rssi;
	}

	public void setRSSI(String rssi) {
		this.rssi = rssi;
	}

	public String getCipher() {
		return cipher;
	}

	public void setCipher(String cipher) {
		this.cipher = cipher;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	@Override
	public String toString() {
		return "AP3 [ssid=" + ssid + ", rssi=" + rssi + ", cipher=" + cipher + ", mode=" + mode
				+ "]";
	}

}
