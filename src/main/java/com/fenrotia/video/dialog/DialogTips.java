/*
 * Builds a two-button confirmation dialog from strings passed to the constructor, and fills the
 * views only in onCreate, which the platform runs on the first show. The two listeners are plain
 * fields read at click time, so they can be set before or after show. onClick picks a branch by
 * view id: the positive button fires the success listener, any other view fires the cancel
 * listener, and both paths then dismiss.
 */
package com.fenrotia.video.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenrotia.video.R;

/**
 * Question dialog with a confirm and a cancel button. An empty title hides the title row.
 * Either button closes the dialog after calling its listener.
 */
public class DialogTips extends Dialog implements View.OnClickListener {

	/**
	 * The constructor captures these and only onCreate reads them, and nothing in the class
	 * changes them after that.
	 */
	private String message, okText, cancelText, title;
	private DialogInterface.OnClickListener onSuccessListener;
	private DialogInterface.OnClickListener onCancelListener;

	/**
	 * @param cancelable whether back or a touch outside may close the dialog
	 */
	public DialogTips(Context context, String message, String okText, String cancelText,
			String title, boolean cancelable) {
		super(context, R.style.alertdialog);
		this.message = message;
		this.okText = okText;
		this.cancelText = cancelText;
		this.title = title;
		// false stops both the back key and a touch outside from closing the dialog, which leaves
		// the two buttons as the only way out.
		setCancelable(cancelable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform rejects window feature requests
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.v2_dialog_base);
		// TextUtils.isEmpty treats null and an empty title alike, so either one hides the whole
		// header row.
		if (TextUtils.isEmpty(title)) {
			findViewById(R.id.dialog_top).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.dialog_title)).setText(title);
		}
		((TextView) findViewById(R.id.dialog_message)).setText(message);
		TextView positive = (TextView) findViewById(R.id.dialog_positivebutton);
		TextView negative = (TextView) findViewById(R.id.dialog_negativebutton);
		positive.setText(okText);
		negative.setText(cancelText);
		positive.setOnClickListener(this);
		negative.setOnClickListener(this);
	}

	public void SetOnSuccessListener(DialogInterface.OnClickListener listener) {
		this.onSuccessListener = listener;
	}

	public void SetOnCancelListener(DialogInterface.OnClickListener listener) {
		this.onCancelListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons have this listener, so the else branch can only be the negative
		// button.
		if (v.getId() == R.id.dialog_positivebutton) {
			if (onSuccessListener != null) {
				// Passes this dialog and BUTTON_POSITIVE, so one DialogInterface listener can
				// serve both buttons and tell them apart.
				onSuccessListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
			}
		} else if (onCancelListener != null) {
			onCancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
		}
		dismiss();
	}
}
