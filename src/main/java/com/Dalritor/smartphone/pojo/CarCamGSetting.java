/*
 * Holds nine car-camera setting values as strings, each with a getter and setter. The class does
 * not extend BaseResponse, so it carries no resultStatus and has no status of its own.
 */
package com.Dalritor.smartphone.pojo;

public class CarCamGSetting {

	/**
	 * Values are free text; nothing here limits recordinterval, resolution or lcdTimeOut to a
	 * known set or range.
	 */
	private String autorecording;
	private String motiondetector;
	private String voicerecording;
	private String recordinterval;
	private String delayedshutdown;
	private String resolution;

	private String gsensor;
	private String lcdTimeOut;
	private String time_lapse;

	{
		// Every field starts as an empty string, so the getters return "" rather than null before
		// a setter runs; a setter can still store null later.
		autorecording = "";
		motiondetector = "";
		voicerecording = "";
		recordinterval = "";
		delayedshutdown = "";
		resolution = "";
		gsensor = "";
		lcdTimeOut = "";
		time_lapse = "";
	}

	public String getAutoRecording() {
		return autorecording;
	}

	public void setAutoRecording(String autorecording) {
		this.autorecording = autorecording;
	}

	public String getMotionDetector() {
		return motiondetector;
	}

	public void setMotionDetector(String motiondetector) {
		this.motiondetector = motiondetector;
	}

	public String getVoiceRecording() {
		return voicerecording;
	}

	public void setVoiceRecording(String voicerecording) {
		this.voicerecording = voicerecording;
	}

	public String getRecordInterval() {
		return recordinterval;
	}

	public void setRecordInterval(String recordinterval) {
		this.recordinterval = recordinterval;
	}

	public String getDelayedShutdown() {
		return delayedshutdown;
	}

	public void setDelayedShutdown(String delayedshutdown) {
		this.delayedshutdown = delayedshutdown;
	}

	public String getGsensor() {
		return gsensor;
	}

	public void setGsensor(String Gsensor) {
		this.gsensor = Gsensor;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getLcdTimeOut() {
		return lcdTimeOut;
	}

	public void setLcdTimeOut(String lcdTimeOut) {
		this.lcdTimeOut = lcdTimeOut;
	}
	
	/**
	 * getTime_lapse and setTime_lapse keep the field's underscore, unlike the camel-case names of
	 * the other accessors.
	 */
	public String getTime_lapse() {
		return time_lapse;
	}

	public void setTime_lapse(String time_lapse) {
		this.time_lapse = time_lapse;
	}
	
	/**
	 * Unlike the output of the response classes, this text has no resultStatus part, since this
	 * class has no such field.
	 */
	@Override
	public String toString() {
		return "CarCamGSetting [autorecording=" + autorecording + ", motiondetector="
				+ motiondetector + ", voicerecording=" + voicerecording
				+ ", recordinterval=" + recordinterval + ", delayedshutdown="
				+ delayedshutdown + ",resolution=" + resolution + ",voicerecording=" + voicerecording 
				+ ",lcdTimeOut=" + lcdTimeOut + ", gsensor=" + gsensor + ",time_lapse=" + time_lapse + "]";
	}
}
