package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.pojo.Photo;
import com.Dalritor.smartphone.pojo.PhotoInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads TotalPhoto and one Photo per numbered item (List after BaseParser's rewrite).
 */
public class GetPhotoListParser extends BaseParser<PhotoInfo> {

	private static final String TAG_TOTAL_PHOTO = "TotalPhoto";
	private static final String TAG_LIST = "List";
	private static final String TAG_NAME = "Name";
	private static final String TAG_URI = "URI";
	private static final String TAG_THUMBNAIL = "Thumbnail";
	private static final String TAG_SIZE = "Size";
	private static final String TAG_TIME = "Time";

	private PhotoInfo response = new PhotoInfo();
	private Photo photo;

	@Override
	protected void onElementStart(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (TAG_LIST.equals(localName)) {
			photo = new Photo();
		}
	}

	@Override
	protected void onCharacters(char[] ch, int start, int length) throws SAXException {
		if (TAG_TOTAL_PHOTO.equals(currentTag)) {
			response.setTotalPhoto(getIntValue(ch, start, length));
		} else if (photo == null) {
			return;
		} else if (TAG_NAME.equals(currentTag)) {
			photo.setName(getStringValue(ch, start, length));
		} else if (TAG_URI.equals(currentTag)) {
			photo.setUri(getStringValue(ch, start, length));
		} else if (TAG_THUMBNAIL.equals(currentTag)) {
			photo.setThumbnail(getStringValue(ch, start, length));
		} else if (TAG_SIZE.equals(currentTag)) {
			photo.setSize(getStringValue(ch, start, length));
		} else if (TAG_TIME.equals(currentTag)) {
			photo.setTime(getStringValue(ch, start, length));
		}
	}

	@Override
	protected void onElementEnd(String uri, String localName, String qName) throws SAXException {
		if (TAG_LIST.equals(localName) && photo != null) {
			response.getPhotoList().add(photo);
			photo = null;
		}
	}

	@Override
	protected PhotoInfo getResponse() {
		return response;
	}

}
