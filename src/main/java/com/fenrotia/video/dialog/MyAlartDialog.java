/*
 * Wraps a two-button alert whose texts and listener are fixed at construction and copied into the
 * views in onCreate. Clicks are routed by view id: btn_ok goes to RightBtnOnClick and every other
 * button goes to LeftBtnOnClick. A null listener skips both calls but the dialog still dismisses.
 */
package com.fenrotia.video.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenrotia.video.R;

/**
 * Alert with a title, a message and two buttons. Either button closes the dialog after calling
 * the listener.
 */
public class MyAlartDialog extends Dialog implements View.OnClickListener {

	private String title, message, leftText, rightText;
	private DialogBtnClickListener mListener;

	public MyAlartDialog(Context context, String title, String message, String leftText,
			String rightText, DialogBtnClickListener listener) {
		super(context, R.style.alertdialog);
		this.title = title;
		this.message = message;
		this.leftText = leftText;
		this.rightText = rightText;
		this.mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, the order the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_alert);
		((TextView) findViewById(R.id.tv_title)).setText(title);
		((TextView) findViewById(R.id.tv_content)).setText(message);
		TextView left = (TextView) findViewById(R.id.btn_cancel);
		TextView right = (TextView) findViewById(R.id.btn_ok);
		left.setText(leftText);
		right.setText(rightText);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			// The left view is btn_cancel and the right one is btn_ok, so the callback names
			// follow position on screen rather than the id names.
			if (v.getId() == R.id.btn_ok) {
				mListener.RightBtnOnClick(v);
			} else {
				mListener.LeftBtnOnClick(v);
			}
		}
		dismiss();
	}

	/** Button presses of MyAlartDialog. */
	public interface DialogBtnClickListener {
		/**
		 * Receives the pressed view and runs before the dialog dismisses itself.
		 */
		void LeftBtnOnClick(View view);

		void RightBtnOnClick(View view);
	}
}
