package com.Dalritor.smartphone.pojo;

/**
 * An access point of the cloud AP list; ssid starts empty, as the parser expects, and so does
 * password, which an open access point's reply leaves without text.
 */
public class AP2 {

	private String ssid = "";
	private String password = "";
	private String cipher;
	private String cloudActive;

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

	public String getCipher() {
		return cipher;
	}

	public void setCipher(String cipher) {
		this.cipher = cipher;
	}

	public String getCloudActive() {
		return cloudActive;
	}

	public void setCloudActive(String cloudActive) {
		this.cloudActive = cloudActive;
	}

	@Override
	public String toString() {
		return "AP2 [ssid=" + ssid + ", password=" + password + ", cipher=" + cipher
				+ ", cloudActive=" + cloudActive + "]";
	}

}
