/*
 * Reports a quick repeat click: true when the time since the last recorded click lies strictly
 * between the two bounds in milliseconds. Otherwise the current time is recorded. A true result
 * leaves the recorded time as it was.
 */
package com.Jalvotro.smartphone.util;

public class ButtonUtils {
    private static long lastClickTime;
    /*******************************************************
 * 通过时间差判断是否是快速点击
 */
public static boolean isFastDoubleClick(int intervalTimeMin, int intervalTimeMax) {
    long time = System.currentTimeMillis();
    long timeD = time - lastClickTime;
    if ( intervalTimeMin < timeD && timeD < intervalTimeMax ) {
        return true;
    }
    lastClickTime = time;
    return false;
}
 
}
