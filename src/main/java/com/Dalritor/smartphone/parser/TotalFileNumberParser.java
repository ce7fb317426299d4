/*
 * Turns the file-count reply into a CameraFileInfo. For each of five tags, onCharacters converts
 * the text with getIntValue and passes the number to the matching setter. FileChanged is the one
 * value not stored as a plain int: getByInt first maps it to a Constants.FileChanged. The single
 * CameraFileInfo built with the parser is what getResponse returns.
 */
package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.pojo.CameraFileInfo;

import org.xml.sax.SAXException;

public class TotalFileNumberParser extends BaseParser<CameraFileInfo> {

	private static final String TAG = "parser";
	private static final String TAG_TOTALVIDEO = "TotalVideo";
	private static final String TAG_TOTALPHOTO = "TotalPhoto";
	private static final String TAG_TOTALVIDEOSIZE = "TotalVideoSize";
	private static final String TAG_TOTALPHOTOSIZE = "TotalPhotoSize";
	private static final String TAG_FILECHANGED = "FileChanged";

	private CameraFileInfo response = new CameraFileInfo();

	private int totalVideo;
	private int totalPhoto;
	private int totalVideoSize;
	private int totalPhotoSize;
	private int fileChanged;
	private int totalCarVideo; 

	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
		if (TAG_TOTALVIDEO.equals(currentTag)) {
			totalVideo = getIntValue(ch, start, length);
			response.setTotalVideo(totalVideo);
		} else if (TAG_TOTALPHOTO.equals(currentTag)) {
			totalPhoto = getIntValue(ch, start, length);
			response.setTotalPhoto(totalPhoto);
		}
		else if(TAG_FILECHANGED.equals(currentTag))
		{
			fileChanged = getIntValue(ch, start, length);
			// The raw int stays in the fileChanged field, while the response only receives the
			// enum that getByInt returns for it.
			response.setFileChanged(Constants.FileChanged.getByInt(fileChanged));
		}
		else if(TAG_TOTALVIDEOSIZE.equals(currentTag))
		{
			totalVideoSize = getIntValue(ch, start, length);
			response.setTotalVideoSize(totalVideoSize);
		}
		else if(TAG_TOTALPHOTOSIZE.equals(currentTag))
		{
			totalPhotoSize = getIntValue(ch, start, length);
			response.setTotalPhotoSize(totalPhotoSize);
		}
	}

	@Override
	protected CameraFileInfo getResponse() {
		return response;
	}

}
