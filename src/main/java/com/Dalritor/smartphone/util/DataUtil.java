/*
 * Static helpers: an even pseudo-random number, and conversions between pixels and
 * density-independent pixels using the display density of the given Context.
 */
package com.Dalritor.smartphone.util;

import android.content.Context;

public class DataUtil {
	public static int randomPort() {
		// Math.random() times 15060 truncates to 0..15059; odd results drop by one, giving an even
		// value from 0 to 15058.
		int data = (int) (Math.random() * 10 * 1506);
		if (data % 2 != 0) {
			data = data - 1;
		}
		return data;
	}
	
	public static float px2dip(Context context, int pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (pxValue - 0.5f) / scale;  
    }

	public static float dip2px(Context context, int dipValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return dipValue * scale + 0.5f;  
    } 

	public static float dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dipValue * scale + 0.5f;
    }
}
