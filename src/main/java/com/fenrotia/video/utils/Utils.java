package com.fenrotia.video.utils;

import android.os.SystemClock;

/**
 * Small helpers for the views.
 */
public class Utils {

	/** Clicks closer together than this (ms) count as one. */
	private static final long CLICK_INTERVAL = 500;
	/** Set so that the very first click is never taken as a double click. */
	private static long lastClickTime = -CLICK_INTERVAL;

	/**
	 * Returns true when this click follows the last accepted click within CLICK_INTERVAL,
	 * so the caller ignores it.
	 */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		long delta = time - lastClickTime;
		if (delta > 0 && delta < CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
