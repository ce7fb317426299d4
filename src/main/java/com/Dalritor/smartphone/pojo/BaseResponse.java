/*
 * Base of the response types, holding a resultStatus string that subclasses read directly in their
 * toString methods.
 */
package com.Dalritor.smartphone.pojo;

public class BaseResponse {

	public static final String STATUS_OK = "OK";
	public static final String STATUS_FAIL = "FAIL";

	/**
	 * Null until setResultStatus runs; nothing here checks the value against STATUS_OK or
	 * STATUS_FAIL.
	 */
	protected String resultStatus;

	public BaseResponse() {
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public void setResultStatus(String resultStatus) {
		this.resultStatus = resultStatus;
	}

}
