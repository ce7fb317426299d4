package com.Dalritor.smartphone.pojo;

/**
 * An access point of the AP-mode reply.
 */
public class AP {

	private String ssid;
	private String password;
	private String active;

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

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	@Override
	public String toString() {
		return "AP [ssid=" + ssid + ", password=" + password + ", active=" + active + "]";
	}

}
