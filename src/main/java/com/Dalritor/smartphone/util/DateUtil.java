package com.Dalritor.smartphone.util;

/**
 * Time texts for the preview timers and the album lists. The camera lists give a file's time as
 * "yyyy/MM/dd HH:mm:ss".
 */
public class DateUtil {

	/**
	 * A second count as HH:MM:SS, for example 3725 gives "01:02:05".
	 */
	public static String timeForSecond(int sec) {
		return String.format("%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
	}

	/**
	 * The date part of a camera list time.
	 */
	public static String albumListDate(String camTime) {
		int space = camTime.indexOf(' ');
		return space < 0 ? camTime : camTime.substring(0, space);
	}

	/**
	 * The time-of-day part of a camera list time, "" when it has none.
	 */
	public static String albumListTimeofDate(String camTime) {
		int space = camTime.indexOf(' ');
		return space < 0 ? "" : camTime.substring(space + 1);
	}
}
