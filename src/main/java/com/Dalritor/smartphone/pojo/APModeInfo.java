/*
 * Response pairing a list of AP entries with a totalAP count that is set on its own and never
 * derived from the list.
 */
package com.Dalritor.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

public class APModeInfo extends BaseResponse {

	private int totalAP;

	private List<AP> apList;

	{
		apList = new ArrayList<AP>();
	}

	public int getTotalAP() {
		return totalAP;
	}

	public void setTotalAP(int totalAP) {
		this.totalAP = totalAP;
	}

	/**
	 * Returns the live list, which starts as an empty ArrayList, so callers can add entries to it
	 * directly.
	 */
	public List<AP> getAPList() {
		return apList;
	}

	public void setAPList(List<AP> apList) {
		this.apList = apList;
	}

	@Override
	public String toString() {
		return "APModeInfo [totalAP=" + totalAP + ", apList=" + apList
				+ ", resultStatus=" + resultStatus + "]";
	}

}
