/*
 * Collects five general camera settings from XML into one GSetting that is attached to a
 * CameraGeneralSetting. The Sound start creates the setting object, the text of each tag is copied
 * onto it, and the SUPPORT_LANGUAGE end hands it to the response. Sound must therefore come first
 * and SUPPORT_LANGUAGE last. Tags outside that window only update the private fields.
 */
package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.pojo.CameraGeneralSetting;
import com.Dalritor.smartphone.pojo.GSetting;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetCameraGeneralSettingParser extends BaseParser<CameraGeneralSetting> {

	private static final String TAG_SOUND = "Sound";
	private static final String TAG_TV_SYSTEM = "TVSystem";
	private static final String TAG_SD_PERCENT_FOR_CAR = "SDPercentForCar";
	private static final String TAG_LANGUAGE = "LANGUAGE";
	private static final String TAG_SUPPORT_LANGUAGE = "SUPPORT_LANGUAGE";

	private String sound;
	private String tv_system;
	private String sd_percent_for_car;
	private String language;
	private String support_language;

	private CameraGeneralSetting response = new CameraGeneralSetting();
	private GSetting gSetting;
	
	/**
	 * Guards the setter calls, so text read before any Sound start, while gSetting is still null,
	 * is never written to it.
	 */
	boolean inGSetting = false;

	@Override
	protected CameraGeneralSetting getResponse() {
		return response;
	}

	@Override
	protected void onElementStart(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Tag names are compared exactly, so "LANGUAGE" and "SUPPORT_LANGUAGE" are separate
		// branches and neither catches the other.
		if (TAG_SOUND.equals(localName)) {
			gSetting = new GSetting();
			inGSetting = true;
		}
	}

	@Override
	protected void onCharacters(char[] ch, int start, int length) throws SAXException {
		if(TAG_SOUND.equals(currentTag)){
			sound = getStringValue(ch, start, length);
			if (inGSetting) {
				gSetting.setSound(sound);
			}
		}else if(TAG_TV_SYSTEM.equals(currentTag)){
			tv_system = getStringValue(ch, start, length);
			if (inGSetting) {
				gSetting.setTVSystem(tv_system);
			}
		}else if(TAG_SD_PERCENT_FOR_CAR.equals(currentTag)){
			sd_percent_for_car = getStringValue(ch, start, length);
			if (inGSetting) {
				gSetting.setSDPercentForCar(sd_percent_for_car);
			}
		}else if(TAG_LANGUAGE.equals(currentTag)){
			language = getStringValue(ch, start, length);
			if (inGSetting) {
				gSetting.setLanguage(language);
			}
		}else if(TAG_SUPPORT_LANGUAGE.equals(currentTag)){
			support_language = getStringValue(ch, start, length);
			if (inGSetting) {
				gSetting.setSupportLanguage(support_language);
			}
		}

	}

	@Override
	protected void onElementEnd(String uri, String localName, String qName)
			throws SAXException {
		// Closing SUPPORT_LANGUAGE publishes the open setting and clears it; another Sound start
		// is needed before values reach a setting object again.
		if (TAG_SUPPORT_LANGUAGE.equals(localName)) {
			if (inGSetting) {
				response.setCameraGeneralSetting(gSetting);
				gSetting = null;
				inGSetting = false;
			}
		}

	}

}
