/*
 * Holds a login reply as ten strings on top of the inherited resultStatus. These are the login
 * status, hardware and firmware versions, model, PN, camera ID, mode, camera name, MAC and
 * session. No field has a default, so every getter returns null until its setter is called.
 */
package com.Dalritor.smartphone.pojo;

public class LoginResponse extends BaseResponse {
	private String loginStatus;
	/**
	 * Fields are upper case while accessors use mixed case (HWVER through getHwVer and setHwVer).
	 * The accessor names, not the field names, therefore define the bean properties.
	 */
	private String HWVER;
	private String FWVER;
	private String MODEL;
	private String PN;
	private String CAMERAID;
	private String MODE;
	private String CAMERANAME;
	private String MAC;
	private String session;

	public LoginResponse() {
		super();
	}

	public String getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(String loginStatus) {
		this.loginStatus = loginStatus;
	}

	public String getHwVer() {
		return HWVER;
	}

	public void setHwVer(String hwver) {
		this.HWVER = hwver;
	}

	public String getFwVer() {
		return FWVER;
	}

	public void setFwVer(String fwver) {
		this.FWVER = fwver;
	}

	public String getModel() {
		return MODEL;
	}

	public void setModel(String model) {
		this.MODEL = model;
	}

	public String getPn() {
		return PN;
	}

	public void setPn(String pn) {
		this.PN = pn;
	}

	public String getCameraID() {
		return CAMERAID;
	}

	public void setCameraID(String CameraID) {
		this.CAMERAID = CameraID;
	}

	public String getMode() {
		return MODE;
	}

	public void setMode(String mode) {
		this.MODE = mode;
	}

	public String getCameraName() {
		return CAMERANAME;
	}

	public void setCameraName(String cameraName) {
		this.CAMERANAME = cameraName;
	}

	public String getMAC() {
		return MAC;
	}

	public void setMAC(String MAC) {
		this.MAC = MAC;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	/**
	 * Labels follow the accessor style (hwVer, camId) rather than the field names, and mode is
	 * printed after session, near the end.
	 */
	@Override
	public String toString() {
		return "LoginResponse [loginStatus=" + loginStatus + ", hwVer="
				+ HWVER + ", fwVer=" + FWVER + ", model=" + MODEL
				+ ", pn=" + PN + ", camId=" + CAMERAID + ", camName="
				+ CAMERANAME + ", MAC=" + MAC + ", session=" + session
				+ ", mode=" + MODE + ", resultStatus=" + resultStatus + "]";
	}

}
