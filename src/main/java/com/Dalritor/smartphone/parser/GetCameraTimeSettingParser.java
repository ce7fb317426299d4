package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.pojo.CameraTime;
import com.Dalritor.smartphone.pojo.CameraTimeSetting;

import org.xml.sax.SAXException;

/**
 * Reads Year, Month (1 to 12), Day, Hour and Minute of the Time reply into the response's
 * CameraTime.
 */
public class GetCameraTimeSettingParser extends BaseParser<CameraTimeSetting> {

	private static final String TAG_YEAR = "Year";
	private static final String TAG_MONTH = "Month";
	private static final String TAG_DAY = "Day";
	private static final String TAG_HOUR = "Hour";
	private static final String TAG_MINUTE = "Minute";

	private CameraTimeSetting response = new CameraTimeSetting();

	@Override
	protected void onCharacters(char[] ch, int start, int length) throws SAXException {
		CameraTime time = response.getCameraTimeSetting();
		if (TAG_YEAR.equals(currentTag)) {
			time.setYear(getStringValue(ch, start, length));
		} else if (TAG_MONTH.equals(currentTag)) {
			time.setMonth(getStringValue(ch, start, length));
		} else if (TAG_DAY.equals(currentTag)) {
			time.setDay(getStringValue(ch, start, length));
		} else if (TAG_HOUR.equals(currentTag)) {
			time.setHour(getStringValue(ch, start, length));
		} else if (TAG_MINUTE.equals(currentTag)) {
			time.setMinute(getStringValue(ch, start, length));
		}
	}

	@Override
	protected CameraTimeSetting getResponse() {
		return response;
	}

}
