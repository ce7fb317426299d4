package com.Dalritor.smartphone.pojo;

/**
 * Reply to a remote-control action; uri names a file the camera made, such as the photo
 * sent to the phone.
 */
public class RemoteControlResponse extends BaseResponse {

	private String action;
	private String uri;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getURI() {
		return uri;
	}

	public void setURI(String uri) {
		this.uri = uri;
	}

	@Override
	public String toString() {
		return "RemoteControlResponse [action=" + action + ", uri=" + uri
				+ ", resultStatus=" + resultStatus + "]";
	}

}
