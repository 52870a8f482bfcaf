package com.fenrotia.video.dialog;

import android.content.Context;

/**
 * One shared loading dialog (progressBar) for the whole app.
 */
public class DialogUtils {

	private static progressBar mProgressDialog;
	private static Context mDialogContext;

	/** Shows the loading dialog over the given screen, closing one left on another screen. */
	public static void startProgressDialog(Context context) {
		if (mProgressDialog != null && mDialogContext != context) {
			DismissProgressDialog();
		}
		if (mProgressDialog == null) {
			mProgressDialog = new progressBar(context);
			mDialogContext = context;
		}
		mProgressDialog.show();
	}

	public static void DismissProgressDialog() {
		if (mProgressDialog != null) {
			try {
				mProgressDialog.dismiss();
			} catch (RuntimeException e) {
				// The screen that showed it is gone, and its window with it.
			}
			mProgressDialog = null;
			mDialogContext = null;
		}
	}
}
