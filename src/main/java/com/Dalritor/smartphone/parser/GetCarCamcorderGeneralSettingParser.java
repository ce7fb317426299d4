package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.pojo.CarCamGSetting;
import com.Dalritor.smartphone.pojo.CarCamcorderGeneralSetting;

import org.xml.sax.SAXException;

/**
 * Fills the CarCamGSetting the response starts with, in whatever order the fields come.
 */
public class GetCarCamcorderGeneralSettingParser extends BaseParser<CarCamcorderGeneralSetting> {

	private static final String TAG_AUTO_RECORDING = "AUTO_RECORDING";
	private static final String TAG_MOTION_DETECTOR = "MOTION_DETECTOR";
	private static final String TAG_VOICE_RECORDING = "VOICE_RECORDING";
	private static final String TAG_DELAY_SHUTDOWN = "DELAY_SHUTDOWN";
	private static final String TAG_RESOLUTION = "RESOLUTION";
	private static final String TAG_LCD_TIMEOUT = "LCD_TIMEOUT";
	private static final String TAG_TIME_LAPSE = "TIME_LAPSE";
	private static final String TAG_G_SENSOR = "G_SENSOR";

	private CarCamcorderGeneralSetting response = new CarCamcorderGeneralSetting();

	@Override
	protected void onCharacters(char[] ch, int start, int length) throws SAXException {
		CarCamGSetting gSetting = response.getCarCamGeneralSetting();
		if (TAG_AUTO_RECORDING.equals(currentTag)) {
			gSetting.setAutoRecording(getStringValue(ch, start, length));
		} else if (TAG_MOTION_DETECTOR.equals(currentTag)) {
			gSetting.setMotionDetector(getStringValue(ch, start, length));
		} else if (TAG_VOICE_RECORDING.equals(currentTag)) {
			gSetting.setVoiceRecording(getStringValue(ch, start, length));
		} else if (TAG_DELAY_SHUTDOWN.equals(currentTag)) {
			gSetting.setDelayedShutdown(getStringValue(ch, start, length));
		} else if (TAG_RESOLUTION.equals(currentTag)) {
			gSetting.setResolution(getStringValue(ch, start, length));
		} else if (TAG_LCD_TIMEOUT.equals(currentTag)) {
			gSetting.setLcdTimeOut(getStringValue(ch, start, length));
		} else if (TAG_TIME_LAPSE.equals(currentTag)) {
			gSetting.setTime_lapse(getStringValue(ch, start, length));
		} else if (TAG_G_SENSOR.equals(currentTag)) {
			gSetting.setGsensor(getStringValue(ch, start, length));
		}
	}

	@Override
	protected CarCamcorderGeneralSetting getResponse() {
		return response;
	}

}
