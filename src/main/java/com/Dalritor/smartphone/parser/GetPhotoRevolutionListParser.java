package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.pojo.PhotoRList;
import com.Dalritor.smartphone.pojo.PhotoRevolution;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * One PhotoRevolution (Index, Name, IconURL) per numbered item of the resolution list.
 */
public class GetPhotoRevolutionListParser extends BaseParser<PhotoRList> {

	private static final String TAG_LIST = "List";
	private static final String TAG_INDEX = "Index";
	private static final String TAG_NAME = "Name";
	private static final String TAG_ICON_URL = "IconURL";

	private PhotoRList response = new PhotoRList();
	private PhotoRevolution revolution;

	@Override
	protected void onElementStart(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (TAG_LIST.equals(localName)) {
			revolution = new PhotoRevolution();
		}
	}

	@Override
	protected void onCharacters(char[] ch, int start, int length) throws SAXException {
		if (revolution == null) {
			return;
		} else if (TAG_INDEX.equals(currentTag)) {
			revolution.setPhotoRIndex(getIntValue(ch, start, length));
		} else if (TAG_NAME.equals(currentTag)) {
			revolution.setPhotoRName(getStringValue(ch, start, length));
		} else if (TAG_ICON_URL.equals(currentTag)) {
			revolution.setPhotoRIconUrl(getStringValue(ch, start, length));
		}
	}

	@Override
	protected void onElementEnd(String uri, String localName, String qName) throws SAXException {
		if (TAG_LIST.equals(localName) && revolution != null) {
			response.getPhotoRevolutionList().add(revolution);
			revolution = null;
		}
	}

	@Override
	protected PhotoRList getResponse() {
		return response;
	}

}
