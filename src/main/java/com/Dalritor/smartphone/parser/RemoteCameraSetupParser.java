/*
 * Reads no values from the reply: onCharacters ignores all text, so getResponse returns a
 * BaseResponse that this class never fills, and this class never sets its resultStatus.
 */
package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.pojo.BaseResponse;

import org.xml.sax.SAXException;

public class RemoteCameraSetupParser extends BaseParser<BaseResponse> {

	private static final String TAG = "parser";
	private static final String TAG_ = "";

	private BaseResponse response = new BaseResponse();

	public RemoteCameraSetupParser() {
	}

	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	protected BaseResponse getResponse() {
		return response;
	}

}
