/*
 * Response wrapping one GSetting, created at construction so that getCameraGeneralSetting returns
 * an object until it is replaced; toString labels the output GeneralSetting.
 */
package com.Dalritor.smartphone.pojo;

public class CameraGeneralSetting extends BaseResponse {

	private GSetting gSetting;

	{
		gSetting = new GSetting();
	}

	public GSetting getCameraGeneralSetting() {
		return gSetting;
	}

	public void setCameraGeneralSetting(GSetting gSetting) {
		this.gSetting = gSetting;
	}

	@Override
	public String toString() {
		return "GeneralSetting [gSetting=" + gSetting + ", resultStatus="
				+ resultStatus + "]";
	}

}
