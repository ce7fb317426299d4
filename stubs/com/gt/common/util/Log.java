// Replaces the outside com.gt.common library's Log: prints through android.util.Log while loggable is set.
package com.gt.common.util;

public class Log {

	public static boolean loggable = true;

	public static void e(String tag, String msg) {
		if (loggable) {
			android.util.Log.e(tag, msg);
		}
	}
}
