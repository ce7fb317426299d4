package com.Dalritor.smartphone.http;

import android.content.Context;

import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.exception.ResponseException;
import com.gt.common.http.CommonHttpClient;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Camera HTTP calls: every request writes the reply body to the file path it is given. With
 * withSession the camera session is sent as the cookie "Session=<key>".
 */
public class SmartphoneHttpClient extends CommonHttpClient {

	private static final String FORM = "application/x-www-form-urlencoded";
	private static final String XML = "text/xml";

	public interface OnDownLoadListener2 {
		void onDownLoadData(int dataSize);
	}

	private OnDownLoadListener2 onDownLoadListener2;

	public SmartphoneHttpClient(String url, Context context, boolean withSession, boolean noCache, Integer timeout) {
		super(url, timeout == null ? Constants.CallCameraLinkTimeout : timeout, noCache);
		if (withSession) {
			addHeader("Cookie", "Session=" + ((SmartphoneApplication) context.getApplicationContext()).getSessionKey());
		}
	}

	public void setOnDownLoadListener2(OnDownLoadListener2 listener) {
		onDownLoadListener2 = listener;
	}

	@Override
	protected void onData(int dataSize) {
		if (onDownLoadListener2 != null) {
			onDownLoadListener2.onDownLoadData(dataSize);
		}
	}

	/**
	 * GET with the parameters and a time tag against cached replies.
	 */
	public void get(String filePath) throws ResponseException, ConnectionException, InvalidNetworkException {
		addParam("time", String.valueOf(System.currentTimeMillis()));
		execute("GET", urlWithParams(), null, null, filePath);
	}

	/**
	 * GET with the url as it is, for queries that name the settings to read.
	 */
	public void getNoTimeTag(String filePath) throws ResponseException, ConnectionException, InvalidNetworkException {
		execute("GET", url, null, null, filePath);
	}

	public HttpResponse get2(String filePath) throws ResponseException, ConnectionException, InvalidNetworkException {
		return execute("GET", urlWithParams(), null, null, filePath);
	}

	public void get3(String filePath) throws ResponseException, ConnectionException, InvalidNetworkException {
		get2(filePath);
	}

	public void get4(String filePath) throws ResponseException, ConnectionException, InvalidNetworkException {
		get2(filePath);
	}

	public void getFile(String localPath) throws ConnectionException, InvalidNetworkException {
		execute("GET", url, null, null, localPath);
	}

	public void post(String filePath) throws ResponseException, ConnectionException, InvalidNetworkException {
		execute("POST", url, encodeParams().getBytes(StandardCharsets.UTF_8), FORM, filePath);
	}

	public void post2(String filePath) throws ResponseException, ConnectionException, InvalidNetworkException {
		post(filePath);
	}

	public void post3(String filePath) throws ResponseException, ConnectionException, InvalidNetworkException {
		post(filePath);
	}

	/**
	 * Form POST of the password; returns the session key the camera sets as the cookie Session,
	 * or "" when it sets none.
	 */
	public String postForLogin(String filePath) throws ResponseException, ConnectionException, InvalidNetworkException {
		HttpResponse response = execute("POST", url, encodeParams().getBytes(StandardCharsets.UTF_8), FORM, filePath);
		for (Header header : response.getHeaders("Set-Cookie")) {
			for (String cookie : header.getValue().split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals("Session")) {
					return pair[1];
				}
			}
		}
		return "";
	}

	public void postXML(String filePath, String xml) throws ResponseException, ConnectionException, InvalidNetworkException {
		execute("POST", url, xml.getBytes(StandardCharsets.UTF_8), XML, filePath);
	}

	public void postXML2(String filePath, String xml) throws ResponseException, ConnectionException, InvalidNetworkException {
		postXML(filePath, xml);
	}

	public void postRawData(String filePath, String data) throws ResponseException, ConnectionException, InvalidNetworkException {
		postXML(filePath, data);
	}
}
