package com.fenrotia.video.utils;

import android.content.Context;

/**
 * Fills a string resource's format with a value.
 */
public class StringFormat {

	/** Returns the string resource resId formatted with value, e.g. "%s秒" and "30". */
	public static String stringToFormat(Context context, int resId, String value) {
		return String.format(context.getResources().getString(resId), value);
	}
}
