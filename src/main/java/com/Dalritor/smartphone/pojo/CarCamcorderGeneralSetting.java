/*
 * Pairs one CarCamGSetting object with the resultStatus inherited from BaseResponse. The field
 * starts as a new instance, so the getter returns a non-null object unless the setter is given
 * null.
 */
package com.Dalritor.smartphone.pojo;

public class CarCamcorderGeneralSetting extends BaseResponse {
	private CarCamGSetting gSetting = new CarCamGSetting();

	public CarCamcorderGeneralSetting() {
		super();
	}

	public CarCamGSetting getCarCamGeneralSetting() {
		return gSetting;
	}

	public void setCarCamGeneralSetting(CarCamGSetting gSetting) {
		this.gSetting = gSetting;
	}

	@Override
	public String toString() {
		return "CarCamGSetting [gSetting=" + gSetting + ", resultStatus="
				+ resultStatus + "]";
	}

}
