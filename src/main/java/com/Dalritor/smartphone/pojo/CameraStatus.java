/*
 * Camera status response in which every value is kept as a String, with no parsing or checks. Each
 * field has a plain getter and setter and starts as null. The class only stores the values and
 * formats them in toString together with the inherited resultStatus.
 */
package com.Dalritor.smartphone.pojo;

public class CameraStatus extends BaseResponse {

	/**
	 * Unlike CameraAP, where rssi is an int, this rssi is a String, so a caller must parse it
	 * before comparing values.
	 */
	private String rssi;
	private String adaptor;
	private String battery;
	private String led;
	private String space;
	private String sd;
	/**
	 * sd and sdTotalSpace are separate strings; nothing here relates them to each other or to
	 * space.
	 */
	private String sdTotalSpace;
	private String formatStatus;
	private String recording;
	private String remoteMode;
	private String remainingTime;
	private String recordingTime;
	private String photoResolution;
	private String videoResolution;
	/**
	 * mode is free text here; no enum or constant limits what it holds.
	 */
	private String mode;
	private String audio;
	private String inverter;
	private String loop;
	private String motiondetection;
	private String voicerecording;
	/**
	 * Each zoom value has a ...Max partner; both are strings, so they need parsing before any
	 * range check, and no check is made here.
	 */
	private String opticalZoom;
	private String opticalZoomMax;
	private String digitalZoom;
	private String digitalZoomMax;
	private String gps;
	/**
	 * Date and time are kept as two separate strings, so a caller that needs a single instant must
	 * combine them.
	 */
	private String rtcDate;
	private String rtcTime;
	private String portablecardv;
	
	public String getRssi() {
		return rssi;
	}

	/**
	 * Setters accept null and any text, with no trimming or validation, so an empty value is
	 * stored exactly as given.
	 */
	public void setRssi(String rssi) {
		this.rssi = rssi;
	}

	public String getBattery() {
		return battery;
	}

	public void setBattery(String battery) {
		this.battery = battery;
	}

	public String getLed() {
		return led;
	}

	public void setLed(String led) {
		this.led = led;
	}

	public String getSpace() {
		return space;
	}

	public void setSpace(String space) {
		this.space = space;
	}

	public String getRecording() {
		return recording;
	}

	public void setRecording(String recording) {
		this.recording = recording;
	}

	public String getRemoteMode() {
		return remoteMode;
	}

	public void setRemoteMode(String remoteMode) {
		this.remoteMode = remoteMode;
	}

	/**
	 * remainingTime and recordingTime are both strings, so any arithmetic between them requires
	 * the caller to parse them first.
	 */
	public String getRemainingTime() {
		return remainingTime;
	}

	public void setRemainingTime(String remainingTime) {
		this.remainingTime = remainingTime;
	}

	public String getRecordingTime() {
		return recordingTime;
	}

	public void setRecordingTime(String recordingTime) {
		this.recordingTime = recordingTime;
	}

	public String getOpticalZoom() {
		return opticalZoom;
	}

	public void setOpticalZoom(String opticalZoom) {
		this.opticalZoom = opticalZoom;
	}

	public String getOpticalZoomMax() {
		return opticalZoomMax;
	}

	public void setOpticalZoomMax(String opticalZoomMax) {
		this.opticalZoomMax = opticalZoomMax;
	}

	public String getDigitalZoom() {
		return digitalZoom;
	}

	public void setDigitalZoom(String digitalZoom) {
		this.digitalZoom = digitalZoom;
	}

	public String getDigitalZoomMax() {
		return digitalZoomMax;
	}

	public void setDigitalZoomMax(String digitalZoomMax) {
		this.digitalZoomMax = digitalZoomMax;
	}

	public String getSd() {
		return sd;
	}

	public void setSd(String sd) {
		this.sd = sd;
	}
	
	public String getSdTotalSpace() {
		return sdTotalSpace;
	}

	public void setSdTotalSpace(String sdTotalSpace) {
		this.sdTotalSpace = sdTotalSpace;
	}

	public String getPhotoResolution() {
		return photoResolution;
	}

	public void setPhotoResolution(String photoResolution) {
		this.photoResolution = photoResolution;
	}

	public String getVideoResolution() {
		return videoResolution;
	}

	public void setVideoResolution(String videoResolution) {
		this.videoResolution = videoResolution;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getInverter() {
		return inverter;
	}

	public void setInverter(String inverter) {
		this.inverter = inverter;
	}

	public String getLoop() {
		return loop;
	}

	public void setLoop(String loop) {
		this.loop = loop;
	}

	public String getFormatStatus() {
		return formatStatus;
	}

	public void setFormatStatus(String formatStatus) {
		this.formatStatus = formatStatus;
	}
	
	public String getAdaptor() {
		return adaptor;
	}

	public void setAdaptor(String adaptor) {
		this.adaptor = adaptor;
	}
	/**
	 * Some accessor names differ in case from their fields (getMotionDetection for
	 * motiondetection, getGPS for gps, getRTCDate for rtcDate, getPortableCarDV for
	 * portablecardv), which matters when searching for uses or mapping values by name.
	 */
	public String getMotionDetection() {
		return motiondetection;
	}

	public void setMotionDetection(String motiondetection) {
		this.motiondetection = motiondetection;
	}

	public String getVoiceRecording() {
		return voicerecording;
	}

	public void setVoiceRecording(String voicerecording) {
		this.voicerecording = voicerecording;
	}
	
	public String getGPS() {
		return gps;
	}

	public void setGPS(String gps) {
		this.gps = gps;
	}
	
	public String getRTCDate() {
		return rtcDate;
	}

	public void setRTCDate(String rtcDate) {
		this.rtcDate = rtcDate;
	}

	public String getRTCTime() {
		return rtcTime;
	}

	public void setRTCTime(String rtcTime) {
		this.rtcTime = rtcTime;
	}

	public String getPortableCarDV() {
		return portablecardv;
	}

	public void setPortableCarDV(String portablecardv) {
		this.portablecardv = portablecardv;
	}
	
	/**
	 * The output leaves out photoResolution, videoResolution, mode and the four zoom fields, so
	 * those values do not appear when the object is printed.
	 */
	@Override
	public String toString() {
		return "CameraStatus [rssi=" + rssi + ", adaptor=" + adaptor + ", battery=" + battery + ", led=" + led
				+ ", space=" + space + ", sd=" + sd + ", sdTotalSpace=" + sdTotalSpace +", formatStatus=" + formatStatus + ", recording="
				+ recording + ", remoteMode=" + remoteMode + ", remainingTime=" + remainingTime
				+ ", recordingTime=" + recordingTime + ", audio=" + audio + ", inverter=" + inverter
				+ ", loop=" + loop + ", motiondetection=" + motiondetection + ", voicerecording=" + voicerecording
				+ ", gps=" + gps + ", rtcDate=" + rtcDate + ", rtcTime=" + rtcTime + ", portablecardv=" + portablecardv + ", resultStatus=" + resultStatus + "]";
	}
}
