/*
 * Collects six camera setting values from XML into one CxxGSetting that is attached to a
 * CxxGeneralSetting. The RESOLUTION start creates the setting object, the text of each tag is
 * copied onto it, and the SELF_TIMER end hands it to the response. The flow therefore expects
 * RESOLUTION first and SELF_TIMER last. Values that arrive outside that window are kept only in
 * the private fields.
 */
package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.pojo.CxxGSetting;
import com.Dalritor.smartphone.pojo.CxxGeneralSetting;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetCXXGeneralSettingParser extends BaseParser<CxxGeneralSetting> {

	private static final String TAG_RESOLUTION = "RESOLUTION";
	private static final String TAG_LIGHT = "LIGHT";
	private static final String TAG_SLOW_MOTION = "SLOW_MOTION";
	private static final String TAG_NIGHT_MODE = "NIGHT_MODE";
	private static final String TAG_TIME_LAPSE = "TIME_LAPSE";
	private static final String TAG_SELF_TIMER = "SELF_TIMER";
	
	private String resolution = "";
	private String light = "";
	private String slow_motion = "";
	private String night_mode = "";
	private String time_lapse = "";
	private String self_timer = "";
	
	private CxxGeneralSetting response = new CxxGeneralSetting();
	private CxxGSetting gSetting;

	/**
	 * Guards the setter calls, so text read before any RESOLUTION start, while gSetting is still
	 * null, is never written to it.
	 */
	boolean inGSetting = false;


	@Override
	protected CxxGeneralSetting getResponse() {
		return response;
	}

	@Override
	protected void onElementStart(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// A second RESOLUTION start replaces an unfinished setting object with a fresh one,
		// dropping any values already set on it.
		if (TAG_RESOLUTION.equals(localName)) {
			gSetting = new CxxGSetting();
			inGSetting = true;
		}
	}

	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
		if(TAG_RESOLUTION.equals(currentTag)){
			resolution = getStringValue(ch, start, length);
			if (inGSetting) {
				gSetting.setResolution(resolution);
			}
		}else if(TAG_LIGHT.equals(currentTag)){
			light = getStringValue(ch, start, length);
			if (inGSetting) {
				gSetting.setLight(light);
			}
		}else if(TAG_NIGHT_MODE.equals(currentTag)){
			night_mode = getStringValue(ch, start, length);
			if (inGSetting) {
				gSetting.setNight_mode(night_mode);
			}
		}else if(TAG_SLOW_MOTION.equals(currentTag)){
			slow_motion = getStringValue(ch, start, length);
			if (inGSetting) {
				gSetting.setSlow_motion(slow_motion);
			}
		}else if(TAG_TIME_LAPSE.equals(currentTag)){
			time_lapse = getStringValue(ch, start, length);
			if (inGSetting) {
				gSetting.setTime_lapse(time_lapse);
			}
		}else if(TAG_SELF_TIMER.equals(currentTag)){
			self_timer = getStringValue(ch, start, length);
			if (inGSetting) {
				gSetting.setSelf_timer(self_timer);
			}
		}


	}

	@Override
	protected void onElementEnd(String uri, String localName, String qName)
			throws SAXException {
		// Only a SELF_TIMER end while a setting is open passes it to the response; after that,
		// another RESOLUTION start is needed before values reach a setting object again.
		if (TAG_SELF_TIMER.equals(localName)) {
			if (inGSetting) {
				response.setCxxGeneralSetting(gSetting);
				gSetting = null;
				inGSetting = false;
			}
		}

	}

}
