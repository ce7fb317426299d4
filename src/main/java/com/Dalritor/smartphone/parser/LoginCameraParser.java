/*
 * Maps the text of a camera login reply onto a LoginResponse, one tag at a time. Each onCharacters
 * call compares the inherited currentTag with nine tag names and copies the text into both a
 * private field and the matching LoginResponse setter. The parser creates one response object, and
 * getResponse returns that same object on every call, so one parser instance fills one response.
 */
package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.pojo.LoginResponse;

import org.xml.sax.SAXException;

public class LoginCameraParser extends BaseParser<LoginResponse> {

	private static final String TAG = "parser";
	private static final String TAG_LOGIN_STATUS = "Login";
	private static final String TAG_HWVER = "HWVER";
	private static final String TAG_FWVER = "FWVER";
	private static final String TAG_MODEL = "MODEL";
	private static final String TAG_PN = "PN";
	private static final String TAG_CameraID = "CameraID";
	private static final String TAG_MODE = "Mode";
	private static final String TAG_CameraName = "CameraName";
	private static final String TAG_MAC = "MAC";

	private String loginStatus;
	private String model;
	private String pn;
	private String mac;
	private String hwver;
	private String fwver;
	private String cameraid;
	private String mode;

	private String cameraname;

	private LoginResponse response = new LoginResponse();

	public LoginCameraParser() {
		// Starting from an empty string matters because the CameraName branch appends with +=;
		// starting from null, the first chunk would come out as "null" followed by the text.
		cameraname = "";
	}

	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
		// Tag names are compared with equals, so matching is case-sensitive, and text under any
		// tag not listed here is dropped.
		if (TAG_LOGIN_STATUS.equals(currentTag)) {
			loginStatus = getStringValue(ch, start, length);
			response.setLoginStatus(loginStatus);
		} else if (TAG_HWVER.equals(currentTag)) {
			hwver = getStringValue(ch, start, length);
			response.setHwVer(hwver);
		} else if (TAG_FWVER.equals(currentTag)) {
			fwver = getStringValue(ch, start, length);
			response.setFwVer(fwver);
		} else if (TAG_MODEL.equals(currentTag)) {
			model = getStringValue(ch, start, length);
			response.setModel(model);
		} else if (TAG_PN.equals(currentTag)) {
			pn = getStringValue(ch, start, length);
			response.setPn(pn);
		} else if (TAG_CameraID.equals(currentTag)) {
			cameraid = getStringValue(ch, start, length);
			response.setCameraID(cameraid);
		} else if (TAG_MODE.equals(currentTag)) {
			mode = getStringValue(ch, start, length);
			response.setMode(mode);
		} else if (TAG_CameraName.equals(currentTag)) {
			// the name may arrive in several character chunks
			cameraname += (new String(ch, start, length));
			// The setter runs again after each append, so the response always holds the whole name
			// read so far; for example, the chunks "Cam" and "01" give "Cam01".
			response.setCameraName(cameraname);
		} else if (TAG_MAC.equals(currentTag)) {
			mac = getStringValue(ch, start, length);
			response.setMAC(mac);
		}
	}

	/**
	 * Returns false in place of the inherited answer; of the parsers here, only this one overrides
	 * it.
	 */
	@Override
	protected boolean hasRootElement() {
		return false;
	}

	@Override
	protected LoginResponse getResponse() {
		return response;
	}

}
