package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.pojo.VideoRList;
import com.Dalritor.smartphone.pojo.VideoRevolution;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * One VideoRevolution (Index, Name, IconURL) per numbered item of the resolution list.
 */
public class GetVideoRevolutionListParser extends BaseParser<VideoRList> {

	private static final String TAG_LIST = "List";
	private static final String TAG_INDEX = "Index";
	private static final String TAG_NAME = "Name";
	private static final String TAG_ICON_URL = "IconURL";

	private VideoRList response = new VideoRList();
	private VideoRevolution revolution;

	@Override
	protected void onElementStart(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (TAG_LIST.equals(localName)) {
			revolution = new VideoRevolution();
		}
	}

	@Override
	protected void onCharacters(char[] ch, int start, int length) throws SAXException {
		if (revolution == null) {
			return;
		} else if (TAG_INDEX.equals(currentTag)) {
			revolution.setVideoRIndex(getIntValue(ch, start, length));
		} else if (TAG_NAME.equals(currentTag)) {
			revolution.setVideoRName(getStringValue(ch, start, length));
		} else if (TAG_ICON_URL.equals(currentTag)) {
			revolution.setVideoRIconUrl(getStringValue(ch, start, length));
		}
	}

	@Override
	protected void onElementEnd(String uri, String localName, String qName) throws SAXException {
		if (TAG_LIST.equals(localName) && revolution != null) {
			response.getVideoRevolutionList().add(revolution);
			revolution = null;
		}
	}

	@Override
	protected VideoRList getResponse() {
		return response;
	}

}
