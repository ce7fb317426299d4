package com.Dalritor.smartphone.util;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toasts; the caller shows the one returned.
 */
public class MyToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
