/*
 * Records the text of the APtoStationStatus element into an ApToStationInfo. The flag set at that
 * element's start and cleared at its end limits storing to text read while the element is open. A
 * repeated element overwrites the earlier value.
 */
package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.pojo.ApToStationInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetApToStationStatusParser extends BaseParser<ApToStationInfo> {
	
	private static final String TAG_APTOSTATIONSTATUS = "APtoStationStatus";

	private String aptostationstatus;
    private ApToStationInfo response = new ApToStationInfo();
	
	/**
	 * True only between the start and the end of an APtoStationStatus element.
	 */
	boolean inApToStationInfo = false;

	@Override
	protected ApToStationInfo getResponse() {
		return response;
	}

	@Override
	protected void onElementStart(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (TAG_APTOSTATIONSTATUS.equals(localName)) {
			inApToStationInfo = true;
		}
	}

	@Override
	protected void onCharacters(char[] ch, int start, int length) throws SAXException {
		if(TAG_APTOSTATIONSTATUS.equals(currentTag)){
			aptostationstatus = getStringValue(ch, start, length);
			if (inApToStationInfo) {
				response.setApToStationStatus(aptostationstatus);
			}
		}

	}

	@Override
	protected void onElementEnd(String uri, String localName, String qName) throws SAXException {
		if(TAG_APTOSTATIONSTATUS.equals(localName)){
			inApToStationInfo = false;
		}

	}

}
