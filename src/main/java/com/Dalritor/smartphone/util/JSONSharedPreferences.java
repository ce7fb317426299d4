package com.Dalritor.smartphone.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps a JSONArray as its text under a key of the named preferences; a missing key loads as an
 * empty array.
 */
public class JSONSharedPreferences {

	public static JSONArray loadJSONArray(Context context, String prefName, String key) throws JSONException {
		SharedPreferences settings = context.getSharedPreferences(prefName, 0);
		return new JSONArray(settings.getString(key, "[]"));
	}

	public static void saveJSONArray(Context context, String prefName, String key, JSONArray array) throws JSONException {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefName, 0).edit();
		editor.putString(key, array.toString());
		editor.commit();
	}

	public static void remove(Context context, String prefName, String key) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefName, 0).edit();
		editor.remove(key);
		editor.commit();
	}
}
