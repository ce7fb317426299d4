/*
 * Response holding a list of AP3 entries together with a separate totalAP count; nothing here ties
 * totalAP to the list size.
 */
package com.Dalritor.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

public class APList extends BaseResponse {

	private int totalAP;

	private List<AP3> apList;

	{
		// Created up front so that getAPList returns an empty list, not null, until setAPList
		// replaces it.
		apList = new ArrayList<AP3>();
	}

	public APList() {
	}

	public int getTotalAP() {
		return totalAP;
	}

	public void setTotalAP(int totalAP) {
		this.totalAP = totalAP;
	}

	public List<AP3> getAPList() {
		return apList;
	}

	public void setAPList(List<AP3> apList) {
		this.apList = apList;
	}

	@Override
	public String toString() {
		return "APList [totalAP=" + totalAP + ", apList=" + apList
				+ ", resultStatus=" + resultStatus + "]";
	}

}
