package com.Dalritor.smartphone.pojo;

import com.Dalritor.smartphone.Constants;

/**
 * A camera reached through the cloud tunnel.
 */
public class CloudCamera extends BaseResponse {

	private String id;
	private String ip;
	private String name;
	private String pass;
	private String httpPort;
	private String rtspPort;
	private Constants.CLOUD_CAMERA_STATUS status;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getIP() {
		return ip;
	}

	public void setIP(String ip) {
		this.ip = ip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getHttpPort() {
		return httpPort;
	}

	public void setHttpPort(String httpPort) {
		this.httpPort = httpPort;
	}

	public String getRtspPort() {
		return rtspPort;
	}

	public void setRtspPort(String rtspPort) {
		this.rtspPort = rtspPort;
	}

	public Constants.CLOUD_CAMERA_STATUS getStatus() {
		return status;
	}

	public void setStatus(Constants.CLOUD_CAMERA_STATUS status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "CloudCamera [id=" + id + ", ip=" + ip + ", name=" + name + ", pass=" + pass
				+ ", httpPort=" + httpPort + ", rtspPort=" + rtspPort + ", status=" + status
				+ ", resultStatus=" + resultStatus + "]";
	}

}
