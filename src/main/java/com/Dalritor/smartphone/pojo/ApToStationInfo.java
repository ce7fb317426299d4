/*
 * Response holding one status string, apToStationStatus, which starts as an empty string rather
 * than null.
 */
package com.Dalritor.smartphone.pojo;

public class ApToStationInfo extends BaseResponse {

	private String apToStationStatus;
	
	
	{
		apToStationStatus = "";
	}

	public ApToStationInfo() {

	}

	public void setApToStationStatus(String apToStationStatus) {
		this.apToStationStatus = apToStationStatus;
	}
	
	public String getApToStationStatus() {
		return apToStationStatus;
	}
	
	/**
	 * The printed text leaves out the inherited resultStatus.
	 */
	@Override
	public String toString() {
		return "ApToStationInfo [apToStationStatus=" + apToStationStatus + "]";
	}

}
