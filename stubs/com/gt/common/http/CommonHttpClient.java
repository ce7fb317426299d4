// Replaces the outside com.gt.common library's HTTP client: HttpURLConnection requests whose reply body is written to a file.
package com.gt.common.http;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;

public class CommonHttpClient {

	public interface OnDownLoadListener {
		void onDownLoadData(int dataSize);
	}

	protected String url;
	protected int timeout;
	protected boolean noCache;
	private List<String[]> params = new ArrayList<String[]>();
	private List<String[]> headers = new ArrayList<String[]>();
	private volatile HttpURLConnection connection;

	public CommonHttpClient(String url, int timeout, boolean noCache) {
		this.url = url;
		this.timeout = timeout;
		this.noCache = noCache;
	}

	public void addParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	public void addParam(String name, int value) {
		addParam(name, String.valueOf(value));
	}

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	/**
	 * The parameters as name=value pairs joined by '&', URL-encoded.
	 */
	protected String encodeParams() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * The url with the parameters appended as a query.
	 */
	protected String urlWithParams() {
		String query = encodeParams();
		if (query.length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
	}

	/**
	 * Sends one request and writes the reply body to filePath. A 2xx reply is returned as an
	 * HttpResponse with its status line and headers; any other status throws
	 * ConnectionException(status).
	 */
	protected HttpResponse execute(String method, String requestUrl, byte[] body, String contentType, String filePath)
			throws ConnectionException, InvalidNetworkException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestUrl).openConnection();
			connection = conn;
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setUseCaches(!noCache);
			conn.setRequestMethod(method);
			for (String[] h : headers) {
				conn.addRequestProperty(h[0], h[1]);
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			if (status < 200 || status > 299) {
				throw new ConnectionException(status);
			}
			InputStream in = conn.getInputStream();
			OutputStream file = new FileOutputStream(filePath);
			byte[] buffer = new byte[8192];
			int n;
			try {
				while ((n = in.read(buffer)) > 0) {
					file.write(buffer, 0, n);
					onData(n);
				}
			} finally {
				file.close();
				in.close();
			}
			BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, conn.getResponseMessage());
			for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
				if (field.getKey() != null) {
					for (String value : field.getValue()) {
						response.addHeader(field.getKey(), value);
					}
				}
			}
			return response;
		} catch (UnknownHostException e) {
			throw new InvalidNetworkException(e);
		} catch (NoRouteToHostException e) {
			throw new InvalidNetworkException(e);
		} catch (ConnectException e) {
			throw new InvalidNetworkException(e);
		} catch (IOException e) {
			throw new ConnectionException(-1);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			connection = null;
		}
	}

	/**
	 * Called with the size of each chunk of the reply body as it is written.
	 */
	protected void onData(int dataSize) {
	}

	/**
	 * Aborts the request in progress, if any.
	 */
	public void closeHttpClient() {
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}
}
