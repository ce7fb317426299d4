/*
 * Pairs one CxxGSetting with the inherited resultStatus. The field starts as a new CxxGSetting, so
 * getCxxGeneralSetting returns a usable object before any setter runs.
 */
package com.Dalritor.smartphone.pojo;

public class CxxGeneralSetting extends BaseResponse {
	private CxxGSetting gSetting = new CxxGSetting();

	public CxxGeneralSetting() {
		super();
	}

	public CxxGSetting getCxxGeneralSetting() {
		return gSetting;
	}

	public void setCxxGeneralSetting(CxxGSetting gSetting) {
		this.gSetting = gSetting;
	}

	@Override
	public String toString() {
		return "CxxGeneralSetting [gSetting=" + gSetting + ", resultStatus="
				+ resultStatus + "]";
	}

}
