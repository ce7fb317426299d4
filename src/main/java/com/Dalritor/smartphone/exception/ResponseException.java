package com.Dalritor.smartphone.exception;

import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.ErrorResponse;

/**
 * An error the camera reported, or a reply that could not be read (code 1). getErrorResponse()
 * is never null.
 */
public class ResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	private ErrorResponse errorResponse;

	public ResponseException(int errorCode) {
		super("ErrorCode " + errorCode);
		errorResponse = new ErrorResponse();
		errorResponse.setErrorCode(String.valueOf(errorCode));
		errorResponse.setResultStatus(BaseResponse.STATUS_FAIL);
	}

	public ResponseException(ErrorResponse errorResponse) {
		super("ErrorCode " + errorResponse.getErrorCode());
		this.errorResponse = errorResponse;
	}

	public ErrorResponse getErrorResponse() {
		return errorResponse;
	}
}
