/*
 * Copies the Action and URI element text of a remote-control reply into the single
 * RemoteControlResponse held by the parser, which getResponse returns.
 */
package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.pojo.RemoteControlResponse;

import org.xml.sax.SAXException;

public class RemoteControlParser extends BaseParser<RemoteControlResponse> {

	private static final String TAG = "parser";
	private static final String TAG_ = "";
	private static final String TAG_ACTION = "Action";
	private static final String TAG_URI = "URI";

	private RemoteControlResponse response = new RemoteControlResponse();

	private String action;
	private String uri;

	public RemoteControlParser() {
	}

	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
		// The fields are reassigned on every match, and equals makes the match case-sensitive, so
		// any tag other than exactly Action or URI leaves the response untouched.
		if (TAG_ACTION.equals(currentTag)) {
			action = getStringValue(ch, start, length);
			response.setAction(action);
		} else if (TAG_URI.equals(currentTag)) {
			uri = getStringValue(ch, start, length);
			response.setURI(uri);
		}
	}

	@Override
	protected RemoteControlResponse getResponse() {
		return response;
	}

}
