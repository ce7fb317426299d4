/*
 * Holds a list of sites and a list of APs, each with its own total, plus the inherited
 * resultStatus. The totals are set independently, and nothing here keeps them equal to the list
 * sizes.
 */
package com.Dalritor.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

public class CloudModeInfo extends BaseResponse {
	private int totalSite;
	private List<Site> siteList = new ArrayList<Site>();
	private int totalAP;
	private List<AP> apList = new ArrayList<AP>();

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

	/**
	 * Returns the live list rather than a copy, so adding to it changes this object; setAPList
	 * likewise keeps the caller's list by reference.
	 */
	public List<AP> getAPList() {
		return apList;
	}

	public void setAPList(List<AP> apList) {
		this.apList = apList;
	}

	@Override
	public String toString() {
		return "CloudModeInfo [totalSite=" + totalSite + ", siteList="
				+ siteList + ", totalAP=" + totalAP + ", apList=" + apList
				+ ", resultStatus=" + resultStatus + "]";
	}

}
