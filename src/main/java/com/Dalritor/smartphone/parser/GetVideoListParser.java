package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.pojo.Video;
import com.Dalritor.smartphone.pojo.VideoInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads TotalVideo and one Video per numbered item (List after BaseParser's rewrite), which opens
 * and closes the entry.
 */
public class GetVideoListParser extends BaseParser<VideoInfo> {

	private static final String TAG_TOTAL_VIDEO = "TotalVideo";
	private static final String TAG_LIST = "List";
	private static final String TAG_NAME = "Name";
	private static final String TAG_URI = "URI";
	private static final String TAG_THUMBNAIL = "Thumbnail";
	private static final String TAG_SIZE = "Size";
	private static final String TAG_LENGTH = "Length";
	private static final String TAG_RESOLUTION = "Resolution";
	private static final String TAG_TIME = "Time";

	private VideoInfo response = new VideoInfo();
	private Video video;

	@Override
	protected void onElementStart(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (TAG_LIST.equals(localName)) {
			video = new Video();
		}
	}

	@Override
	protected void onCharacters(char[] ch, int start, int length) throws SAXException {
		if (TAG_TOTAL_VIDEO.equals(currentTag)) {
			response.setTotalVideo(getIntValue(ch, start, length));
		} else if (video == null) {
			return;
		} else if (TAG_NAME.equals(currentTag)) {
			video.setName(getStringValue(ch, start, length));
		} else if (TAG_URI.equals(currentTag)) {
			video.setUri(getStringValue(ch, start, length));
		} else if (TAG_THUMBNAIL.equals(currentTag)) {
			video.setThumbnail(getStringValue(ch, start, length));
		} else if (TAG_SIZE.equals(currentTag)) {
			video.setSize(getStringValue(ch, start, length));
		} else if (TAG_LENGTH.equals(currentTag)) {
			video.setLength(getStringValue(ch, start, length));
		} else if (TAG_RESOLUTION.equals(currentTag)) {
			video.setResolution(getStringValue(ch, start, length));
		} else if (TAG_TIME.equals(currentTag)) {
			video.setTime(getStringValue(ch, start, length));
		}
	}

	@Override
	protected void onElementEnd(String uri, String localName, String qName) throws SAXException {
		if (TAG_LIST.equals(localName) && video != null) {
			response.getVideoList().add(video);
			video = null;
		}
	}

	@Override
	protected VideoInfo getResponse() {
		return response;
	}

}
