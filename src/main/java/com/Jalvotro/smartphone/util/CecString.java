package com.Jalvotro.smartphone.util;

/**
 * Builds the XML elements of the camera's setup requests.
 */
public class CecString {

	public static String makeXmlElement(String tag, String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '&')
				sb.append("&amp;");
			else if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else
				sb.append(c);
		}
		return "<" + tag + ">" + sb + "</" + tag + ">";
	}

	public static String makeXmlElement(String tag, int value) {
		return makeXmlElement(tag, String.valueOf(value));
	}
}
