/*
 * Reads a camera's id from an ID element into a Camera as its wifi id. Since the base parser wraps
 * any ID text in CDATA while adding the root element, the trimmed text reaching onCharacters is
 * the bare id.
 */
package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.pojo.Camera;

import org.xml.sax.SAXException;

public class FindCameraIdParser extends BaseParser<Camera>
{
	private static final String TAG = "parser";
	
	// ***配對關鍵字業判斷是否需要的TAG．只要特定TAG的值
	private static final String TAG_ID = "ID";
	
	private String id;
	private Camera response = new Camera();
	

	@Override
	protected void onCharacters(char[] ch, int start, int length) throws SAXException
	{
		// Matching is case-sensitive, so only an element named exactly ID is read; if its text
		// comes in several chunks, the last chunk wins.
		if (TAG_ID.equals(currentTag))
		{
			id = getStringValue(ch, start, length);
			
			response.setWifiID(id);
		}
	}

	@Override
	protected Camera getResponse()
	{
		return response;
	}

}
