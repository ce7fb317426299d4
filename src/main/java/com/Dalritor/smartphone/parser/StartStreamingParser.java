/*
 * Fills a StreamingInfo with the videoLink and audioLink texts of a start-streaming reply;
 * getResponse returns the one StreamingInfo created with the parser.
 */
package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.pojo.StreamingInfo;

import org.xml.sax.SAXException;

public class StartStreamingParser extends BaseParser<StreamingInfo> {

	private static final String TAG = "parser";
	private static final String TAG_VIDEOLINK = "videoLink";
	private static final String TAG_AUDIOLINK = "audioLink";

	private StreamingInfo response = new StreamingInfo();

	private String videoLink;
	private String audioLink;

	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
		// These tag names begin in lower case, unlike the other parsers, and equals is
		// case-sensitive, so a reply using VideoLink would set nothing.
		if (TAG_VIDEOLINK.equals(currentTag)) {
			videoLink = getStringValue(ch, start, length);
			response.setVideoLink(videoLink);
		} else if (TAG_AUDIOLINK.equals(currentTag)) {
			audioLink = getStringValue(ch, start, length);

			response.setAudioLink(audioLink);

		}
	}

	@Override
	protected StreamingInfo getResponse() {
		return response;
	}

}
