/*
 * Static get/set pairs over the application's default SharedPreferences, fetched through
 * MyApplication.getInstance() on every call.
 */
package com.fenrotia.video.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenrotia.video.application.MyApplication;

/**
 * Reads and writes the app's settings in the application's default SharedPreferences.
 */
public class SharedPreferencesUtil {

	private static SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
	}

	public static String getPrefString(String key, String defaultValue) {
		return getPrefs().getString(key, defaultValue);
	}

	public static void setPrefString(String key, String value) {
		// commit() writes before returning and reports success, which these setters ignore.
		getPrefs().edit().putString(key, value).commit();
	}

	public static boolean getPrefBoolean(String key, boolean defaultValue) {
		return getPrefs().getBoolean(key, defaultValue);
	}

	public static void setPrefBoolean(String key, boolean value) {
		getPrefs().edit().putBoolean(key, value).commit();
	}
}
