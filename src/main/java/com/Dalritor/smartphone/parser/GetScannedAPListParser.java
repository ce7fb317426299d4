package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.pojo.AP3;
import com.Dalritor.smartphone.pojo.APList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * One AP3 per numbered item of a scan reply; totalAP counts the items.
 */
public class GetScannedAPListParser extends BaseParser<APList> {

	private static final String TAG_LIST = "List";
	private static final String TAG_SSID = "SSID";
	private static final String TAG_RSSI = "RSSI";
	private static final String TAG_CIPHER = "CIPHER";
	private static final String TAG_MODE = "MODE";

	private APList response = new APList();
	private AP3 ap;
	private String ssid;

	@Override
	protected void onElementStart(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (TAG_LIST.equals(localName)) {
			ap = new AP3();
		} else if (TAG_SSID.equals(localName)) {
			ssid = "";
		}
	}

	@Override
	protected void onCharacters(char[] ch, int start, int length) throws SAXException {
		if (ap == null) {
			return;
		} else if (TAG_SSID.equals(currentTag)) {
			ssid += new String(ch, start, length);
			ap.setSSID(ssid.trim());
		} else if (TAG_RSSI.equals(currentTag)) {
			ap.setRSSI(getStringValue(ch, start, length));
		} else if (TAG_CIPHER.equals(currentTag)) {
			ap.setCipher(getStringValue(ch, start, length));
		} else if (TAG_MODE.equals(currentTag)) {
			ap.setMode(getStringValue(ch, start, length));
		}
	}

	@Override
	protected void onElementEnd(String uri, String localName, String qName) throws SAXException {
		if (TAG_LIST.equals(localName) && ap != null) {
			response.getAPList().add(ap);
			response.setTotalAP(response.getAPList().size());
			ap = null;
		}
	}

	@Override
	protected APList getResponse() {
		return response;
	}

}
