package com.Dalritor.smartphone.pojo;

import com.Dalritor.smartphone.Constants;

/**
 * An access point in the cloud AP list screen, like CameraAP but with the cloud states.
 */
public class CloudAP extends BaseResponse {

	private String ssid;
	private String password;
	private String mac;
	private String auth;
	private String cipher;
	private int rssi;
	private boolean star;
	private Constants.CLOUD_AP_TYPE type;
	private Constants.CLOUD_AP_STATE state;
	private Constants.CLOUD_AP_ACTIVE_STATE activeState;

	public String getSSID() {
		return ssid;
	}

	public void setSSID(String ssid) {
		this.ssid = ssid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public boolean getStar() {
		return star;
	}

	public void setStar(boolean star) {
		this.star = star;
	}

	public Constants.CLOUD_AP_TYPE getType() {
		return type;
	}

	public void setType(Constants.CLOUD_AP_TYPE type) {
		this.type = type;
	}

	public Constants.CLOUD_AP_STATE getState() {
		return state;
	}

	public void setState(Constants.CLOUD_AP_STATE state) {
		this.state = state;
	}

	public Constants.CLOUD_AP_ACTIVE_STATE getActiveState() {
		return activeState;
	}

	public void setActiveState(Constants.CLOUD_AP_ACTIVE_STATE activeState) {
		this.activeState = activeState;
	}

	@Override
	public String toString() {
		return "CloudAP [ssid=" + ssid + ", password=" + password + ", mac=" + mac
				+ ", auth=" + auth + ", cipher=" + cipher + ", rssi=" + rssi + ", star=" + star
				+ ", type=" + type + ", state=" + state + ", activeState=" + activeState
				+ ", resultStatus=" + resultStatus + "]";
	}

}
