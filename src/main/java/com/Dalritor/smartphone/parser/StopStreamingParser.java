/*
 * Reads nothing from the reply: onCharacters is empty, so the BaseResponse that getResponse
 * returns stays as constructed, and this class never sets its resultStatus.
 */
package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.pojo.BaseResponse;

import org.xml.sax.SAXException;

public class StopStreamingParser extends BaseParser<BaseResponse> {

	private static final String TAG = "parser";
	private static final String TAG_ = "";

	private BaseResponse response = new BaseResponse();

	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	protected BaseResponse getResponse() {
		return response;
	}

}
