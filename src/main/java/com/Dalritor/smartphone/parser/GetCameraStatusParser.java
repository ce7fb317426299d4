/*
 * Turns a flat camera status reply into a CameraStatus by matching the current tag's name against
 * a fixed set and passing its text to the matching setter. There is no element start or end
 * handling, so nesting is ignored: any element with one of these names updates the response
 * wherever it sits. Unknown tags are skipped. Fields whose tag never appears keep whatever default
 * the CameraStatus object has.
 */
package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.pojo.CameraStatus;

import org.xml.sax.SAXException;

public class GetCameraStatusParser extends BaseParser<CameraStatus>{

	private static final String TAG_RSSI = "RSSI";
	private static final String TAG_BATTERY = "Battery";
	private static final String TAG_ADAPTOR = "Adaptor";
	private static final String TAG_OPTICALZOOM = "OpticalZoom";
	private static final String TAG_OPTICALZOOMMAX = "OpticalZoomMax";
	private static final String TAG_DIGITALZOOM = "DigitalZoom";
	private static final String TAG_DIGITALZOOMMAX = "DigitalZoomMax";
	private static final String TAG_LED = "LED";
	private static final String TAG = "parser";
	private static final String TAG_SPACE = "Space";
	private static final String TAG_RECORDING = "Recording";
	private static final String TAG_REMOTEMODE = "RemoteStreamMode";
	private static final String TAG_REMAININGTIME = "RemainingTime";
	private static final String TAG_RECORDINGTIME = "RecordingTime";
	private static final String TAG_VIDEORESOLUTION = "VideoResolution";
	private static final String TAG_PHOTORESOLUTION = "PhotoResolution";
	private static final String TAG_SD = "SD";
	private static final String TAG_SD_TOTAL_SPACE = "SDTotalSpace";
	private static final String TAG_AUDIO = "Audio";
	private static final String TAG_INVERTER = "Inverter";
	private static final String TAG_LOOP = "Loop";
	private static final String TAG_FORMATSTATUS = "FormatStatus";
	private static final String TAG_MODE = "Mode";
	private static final String TAG_GPS = "GPS";
	private static final String TAG_RTCTIME = "RTCTime";
	private static final String TAG_RTCDATE = "RTCDate";
	private static final String TAG_PORTABLECARDV = "PortableCarDV";
	private static final String TAG_MOTION_DETECTION = "EnMotionDetection";
	private static final String TAG_VOICE_RECORDING = "VoiceRecording";
	
	/**
	 * Each field holds the last text read for its tag, the same value that was passed to the
	 * response.
	 */
	private String rssi;
	/**
	 * Starts at "0", but that default stays in this field; the response gets a battery value only
	 * when a Battery element supplies text.
	 */
	private String battery = "0";

    private String adaptor;
    private String opticalZoom;
    private String opticalZoomMax;
    private String digitalZoom;
    private String digitalZoomMax;
    private String led;
    private String space;
    private String rtcDate;
    private String rtcTime;
    
    private String recording;
    private String remoteMode;
    private String remainingTime;
    private String recordingTime;
    private String videoResolution;
    private String photoResolution;

    private String sd;
    private String sdTotalSpace;
    private String audio;
    
    private String inverter;
    private String loop;
    private String formatStatus;
    
    private String mode;
    private String gps;
    private String portablecardv;
    private String motiondetection;
    private String voicerecording;

	/**
	 * Created with the parser and filled in place, so getResponse returns the same object however
	 * many tags were seen.
	 */
	private CameraStatus response = new CameraStatus();

	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
		
		// Tag names are compared with equals, so matching is exact and case-sensitive: "Mode" does
		// not catch "RemoteStreamMode", nor "SD" catch "SDTotalSpace". Because the names are
		// distinct, the order of the branches does not change the result.
		if(TAG_RSSI.equals(currentTag)){
			rssi = getStringValue(ch, start, length);
			response.setRssi(rssi);
		}
		
		else if(TAG_ADAPTOR.equals(currentTag)){
			adaptor = getStringValue(ch, start, length);
			response.setAdaptor(adaptor);
		}
		
		else if(TAG_BATTERY.equals(currentTag)){
			// Every branch overwrites its field and its setter with the value returned for this
			// callback, so if an element's text arrives in several callbacks the response keeps
			// only what the last call returns.
			battery = getStringValue(ch, start, length);
			response.setBattery(battery);
		}
		
		else if(TAG_OPTICALZOOM.equals(currentTag)){
			opticalZoom = getStringValue(ch, start, length);
			response.setOpticalZoom(opticalZoom);
		}
		
		else if(TAG_OPTICALZOOMMAX.equals(currentTag)){
			opticalZoomMax = getStringValue(ch, start, length);
			response.setOpticalZoomMax(opticalZoomMax);
		}
		
		else if(TAG_DIGITALZOOM.equals(currentTag)){
			digitalZoom = getStringValue(ch, start, length);
			response.setDigitalZoom(digitalZoom);
		}
		
		else if(TAG_DIGITALZOOMMAX.equals(currentTag)){
			digitalZoomMax = getStringValue(ch, start, length);
			response.setDigitalZoomMax(digitalZoomMax);
		}
		
		else if(TAG_LED.equals(currentTag)){
			led = getStringValue(ch, start, length);
			response.setLed(led);
		}
		
		else if(TAG_SPACE.equals(currentTag)){
			space = getStringValue(ch, start, length);
			response.setSpace(space);
		}
		
		else if(TAG_RECORDING.equals(currentTag)){
			recording = getStringValue(ch, start, length);
			response.setRecording(recording);
		}
		
		else if(TAG_REMOTEMODE.equals(currentTag)){
			remoteMode = getStringValue(ch, start, length);
			response.setRemoteMode(remoteMode);
		}
		
		else if(TAG_REMAININGTIME.equals(currentTag)){
			remainingTime = getStringValue(ch, start, length);
			response.setRemainingTime(remainingTime);
		}
		
		else if(TAG_RECORDINGTIME.equals(currentTag)){
			recordingTime = getStringValue(ch, start, length);
			response.setRecordingTime(recordingTime);
		}
		
		else if(TAG_VIDEORESOLUTION.equals(currentTag)){
			videoResolution = getStringValue(ch, start, length);
			response.setVideoResolution(videoResolution);
		}
		
		else if(TAG_PHOTORESOLUTION.equals(currentTag)){
			photoResolution = getStringValue(ch, start, length);
			response.setPhotoResolution(photoResolution);
		}
		
		else if(TAG_SD.equals(currentTag)){
			sd = getStringValue(ch, start, length);
			response.setSd(sd);
		}
		
		else if(TAG_SD_TOTAL_SPACE.equals(currentTag)){
			sdTotalSpace = getStringValue(ch, start, length);
			response.setSdTotalSpace(sdTotalSpace);
		}
		
		else if(TAG_AUDIO.equals(currentTag)){
			audio = getStringValue(ch, start, length);
			response.setAudio(audio);
		}
		
		else if(TAG_INVERTER.equals(currentTag)){
			inverter = getStringValue(ch, start, length);
			response.setInverter(inverter);
		}
		
		else if(TAG_LOOP.equals(currentTag)){
			loop = getStringValue(ch, start, length);
			response.setLoop(loop);
		}
		
		else if(TAG_FORMATSTATUS.equals(currentTag)){
			formatStatus = getStringValue(ch, start, length);
			response.setFormatStatus(formatStatus);
		}
		
		else if(TAG_MODE.equals(currentTag)){
			mode = getStringValue(ch, start, length);
			response.setMode(mode);
		}
		
		else if(TAG_GPS.equals(currentTag)){
			gps = getStringValue(ch, start, length);
			response.setGPS(gps);
		}
		
		else if(TAG_RTCDATE.equals(currentTag)){
			rtcDate = getStringValue(ch, start, length);
			response.setRTCDate(rtcDate);
		}
		
		else if(TAG_RTCTIME.equals(currentTag)){
			rtcTime = getStringValue(ch, start, length);
			response.setRTCTime(rtcTime);
		}
		
		else if (TAG_PORTABLECARDV.equals(currentTag)) {
			portablecardv = getStringValue(ch, start, length);
			response.setPortableCarDV(portablecardv);
		}
		
		else if (TAG_MOTION_DETECTION.equals(currentTag)) {
			motiondetection = getStringValue(ch, start, length);
			response.setMotionDetection(motiondetection);
		}
		
		else if (TAG_VOICE_RECORDING.equals(currentTag)) {
			voicerecording = getStringValue(ch, start, length);
			response.setVoiceRecording(voicerecording);
		}
		
	}

	/**
	 * Returns the shared instance; nothing in this class resets its values, so they stay as last
	 * set.
	 */
	@Override
	protected CameraStatus getResponse() {
		return response;
	}

}
