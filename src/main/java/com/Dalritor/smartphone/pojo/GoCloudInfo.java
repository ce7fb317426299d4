/*
 * Carries one status string, initially empty, on top of the fields inherited from BaseResponse;
 * toString reports only that string.
 */
package com.Dalritor.smartphone.pojo;

public class GoCloudInfo extends BaseResponse {

	private String gocloudstatus = "";

	public GoCloudInfo() {
		super();
	}

	public void setGoCloudStatus(String gocloudstatus) {
		this.gocloudstatus = gocloudstatus;
	}
	
	public String getGoCloudStatus() {
		return gocloudstatus;
	}
	
	@Override
	public String toString() {
		return "GoCloudInfo [gocloudstatus=" + gocloudstatus
				+ "]";
	}
	
}
