package com.Dalritor.smartphone.pojo;

/**
 * The ErrorCode a camera reply carried.
 */
public class ErrorResponse extends BaseResponse {

	private String errorCode;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String toString() {
		return "ErrorResponse [errorCode=" + errorCode + ", resultStatus=" + resultStatus + "]";
	}

}
