/*
 * Response carrying two lists, one of Site entries and one of AP2 entries, each with its own count
 * field, plus an AP status string. The counts are set apart from the lists; toString prints all of
 * these along with the inherited resultStatus.
 */
package com.Dalritor.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

public class APModeInfo2 extends BaseResponse {

	private int totalSite;

	private List<Site> siteList;

	private int totalAP;

	private String apstatus;
	
	private List<AP2> apList;

	{
		// Both lists and apstatus start non-null, so the getters return empty values rather than
		// null before any setter runs.
		siteList = new ArrayList<Site>();
		apList = new ArrayList<AP2>();
		apstatus = "";
	}

	public APModeInfo2() {

	}

	public int getTotalSite() {
		return totalSite;
	}

	public void setTotalSite(int totalSite) {
		this.totalSite = totalSite;
	}

	public List<Site> getSiteList() {
		return siteList;
	}

	public void setSiteList(List<Site> siteList) {
		this.siteList = siteList;
	}

	public int getTotalAP() {
		return totalAP;
	}

	public void setTotalAP(int totalAP) {
		this.totalAP = totalAP;
	}
	
	public List<AP2> getAPList() {
		return apList;
	}

	public void setAPList(List<AP2> apList) {
		this.apList = apList;
	}

	public void setAP_Status(String apstatus) {
		this.apstatus = apstatus;
	}

	public String getAP_Status() {
		return apstatus;
	}
	
	@Override
	public String toString() {
		return "APModeInfo2 [totalSite=" + totalSite + ", siteList=" + siteList
				+ ", totalAP=" + totalAP +",apstatus=" + apstatus 
				+ ", apList=" + apList + ", resultStatus="
				+ resultStatus + "]";
	}



}
