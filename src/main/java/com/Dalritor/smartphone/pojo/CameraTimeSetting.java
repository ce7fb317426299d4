/*
 * Response wrapping one CameraTime, built at construction so that getCameraTimeSetting returns an
 * object until setCameraTimeSetting replaces it, even with null.
 */
package com.Dalritor.smartphone.pojo;

public class CameraTimeSetting extends BaseResponse {

	private CameraTime cameraTime;
	
	{
		cameraTime = new CameraTime();
	}
	
	public CameraTime getCameraTimeSetting() {
		return cameraTime;
	}

	public void setCameraTimeSetting(CameraTime cameraTime) {
		this.cameraTime = cameraTime;
	}
	
	@Override
	public String toString() {
		return "CameraTimeSetting [cameraTime=" + cameraTime + ", resultStatus=" + resultStatus
				+ "]";
	}
}
