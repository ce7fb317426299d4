package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.pojo.GoCloudInfo;

import org.xml.sax.SAXException;

/**
 * Reads GoCloudStatus: 0 OK, -1 cloud AP unreachable, -2 cloud server unreachable, -3 wrong
 * username or password, -4 username taken.
 */
public class GetGoCloudStatusParser extends BaseParser<GoCloudInfo> {

	private static final String TAG_GOCLOUDSTATUS = "GoCloudStatus";

	private GoCloudInfo response = new GoCloudInfo();

	@Override
	protected void onCharacters(char[] ch, int start, int length) throws SAXException {
		if (TAG_GOCLOUDSTATUS.equals(currentTag)) {
			response.setGoCloudStatus(getStringValue(ch, start, length));
		}
	}

	@Override
	protected GoCloudInfo getResponse() {
		return response;
	}

}
