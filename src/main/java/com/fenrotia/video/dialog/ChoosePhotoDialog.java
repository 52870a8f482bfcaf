/*
 * Offers two photo sources plus a cancel action in a dimmed, full-width dialog. onCreate sets up
 * the window, then init inflates the layout and routes all three text views to onClick. onClick
 * forwards the chosen source to CallBackListener and then closes the dialog.
 */
package com.fenrotia.video.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenrotia.video.R;

public class ChoosePhotoDialog extends AlertDialog implements View.OnClickListener {
	private TextView tv_location,tv_takePhoto,tv_cancle;
	/**
	 * Must be non-null, since onClick invokes it for both source choices without checking.
	 */
	private CallBackListener mCallBackListener;
	public ChoosePhotoDialog(Context context, 
			CallBackListener mCallBackListener) {
		super(context);
		this.mCallBackListener = mCallBackListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBlurEffect();
		init();
	}

	private void init() {
		setContentView(R.layout.dialog_choose_photo);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_takePhoto = (TextView) findViewById(R.id.tv_takePhoto);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_location.setOnClickListener(this);
		tv_takePhoto.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
	}


	/**
	 * 给窗口背景设置变暗效果
	 */
	protected void setBlurEffect() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1f;
		lp.dimAmount = 0.4f;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Full width with wrap-content height, applied after the window attributes and the dim
		// flag are set.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_location:
			mCallBackListener.clickLocation();
			// Closing follows the callback for each source, and the cancel view closes without
			// calling back.
			cancel();
			break;
		case R.id.tv_takePhoto:
			mCallBackListener.clickTackPhoto();
			cancel();
			break;
		case R.id.tv_cancle:
			cancel();
			break;
		default:
			break;
		}
	}

	public interface CallBackListener {
		void clickLocation();
		void clickTackPhoto();
	}
}
