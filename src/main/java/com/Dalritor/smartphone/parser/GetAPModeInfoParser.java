/*
 * Builds an APModeInfo from groups of SSID, PASSWORD and ACTIVE elements. The start of an SSID
 * creates a new AP and marks that one is open, the text of the three elements fills its fields,
 * and the end of ACTIVE adds the AP to the list and raises the total. Each access point's SSID
 * must come first and its ACTIVE must come last.
 */
package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.pojo.AP;
import com.Dalritor.smartphone.pojo.APModeInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetAPModeInfoParser extends BaseParser<APModeInfo>
{
	// ***配對關鍵字業判斷是否需要的TAG．只要特定TAG的值
	private static final String TAG_SSID = "SSID";
	private static final String TAG_PASSWORD = "PASSWORD";
	private static final String TAG_ACTIVE = "ACTIVE";

	private String ssid, password, active;
	private AP ap;
	private APModeInfo response = new APModeInfo();
	
	private int totalAP = 0;

	boolean inAPModeInfo = false; // flag

	@Override
	protected void onElementStart(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{

		if (TAG_SSID.equals(localName))
		{
			ap = new AP();
			// Reset so the appended SSID text starts empty for each access point.
			ssid = "";

			inAPModeInfo = true;
		}

	}

	@Override
	protected void onCharacters(char[] ch, int start, int length) throws SAXException
	{	
		if (TAG_SSID.equals(currentTag))
		{
			// SSID text is appended across split chunks and stored untrimmed, unlike the password
			// and active values, which are trimmed.
			ssid += new String(ch, start, length);
			if (inAPModeInfo)
				ap.setSSID(ssid);
		}
		
		else if (TAG_PASSWORD.equals(currentTag))
		{

			password = getStringValue(ch, start, length);
			if (inAPModeInfo)
				ap.setPassword(password);
		}

		else if (TAG_ACTIVE.equals(currentTag))
		{

			active = getStringValue(ch, start, length);
			if (inAPModeInfo)
				ap.setActive(active);
		}
	}

	@Override
	protected void onElementEnd(String uri, String localName, String qName) throws SAXException
	{
		// Closing ACTIVE ends one access point; for
		// "<SSID>a</SSID><PASSWORD>p</PASSWORD><ACTIVE>1</ACTIVE>" one AP is added and the total
		// becomes 1.
		if (TAG_ACTIVE.equals(localName))
		{
			response.getAPList().add(ap);
			ap = null;
			inAPModeInfo = false;
			totalAP++;
			response.setTotalAP(totalAP);
		}
	}

	@Override
	protected APModeInfo getResponse()
	{
		return response;
	}

}
