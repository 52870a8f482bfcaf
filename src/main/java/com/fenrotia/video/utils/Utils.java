package com.fenrotia.video.utils;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ruijin.library.thirdparty.pulltorefresh.LoadingFooter;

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

	/**
	 * Removes the pages that the framework brought back after a recreation, before they show, so
	 * that the screen's own new pages take their place.
	 */
	public static void dropRestoredFragments(FragmentManager fm) {
		if (fm.getFragments() == null) {
			return;
		}
		FragmentTransaction restored = fm.beginTransaction();
		for (Fragment old : fm.getFragments()) {
			if (old != null) {
				restored.remove(old);
			}
		}
		restored.commit();
		fm.executePendingTransactions();
	}

	/**
	 * After a request that brought no page: when it was a next page (the footer is Loading), the
	 * footer shows the failure until it leaves the screen, and the page number goes back so that
	 * the next scroll to the end asks for the same page. Returns the page number to keep.
	 */
	public static int nextPageFailed(LoadingFooter footer, int pageNum) {
		if (footer.getState() != LoadingFooter.State.Loading) {
			return pageNum;
		}
		footer.setState(LoadingFooter.State.InvalidateNet);
		return pageNum - 1;
	}
}
