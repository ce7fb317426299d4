/*
 * Parses a file-delete response without reading any data: parse only runs the XML through the base
 * checks, so it throws on a parse failure or an ErrorCode and otherwise returns an empty
 * BaseResponse marked OK.
 */
package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.pojo.BaseResponse;

import org.xml.sax.SAXException;

public class FileDeleteParser extends BaseParser<BaseResponse>
{
	private static final String TAG = "parser";

	// ***配對關鍵字業判斷是否需要的TAG．只要特定TAG的值
	private static final String TAG_ = "";


	private BaseResponse response = new BaseResponse();


	/**
	 * Text is ignored because the response has no fields to fill.
	 */
	@Override
	protected void onCharacters(char[] ch, int start, int length) throws SAXException
	{
	}
	
	@Override
	protected BaseResponse getResponse()
	{
		return response;
	}

}
