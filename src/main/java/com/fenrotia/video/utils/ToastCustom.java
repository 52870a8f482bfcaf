package com.fenrotia.video.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotia.video.R;

/**
 * The app's toast: layout R.layout.toast (an icon "img" and the text "txt"), shown for the
 * given number of milliseconds. A new toast replaces the one still showing.
 */
public class ToastCustom {

	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private static Toast mToast;
	private static final Runnable CANCEL = new Runnable() {
		@Override
		public void run() {
			if (mToast != null) {
				mToast.cancel();
			}
		}
	};

	/** Shows the text of a string resource for duration milliseconds. */
	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration);
	}

	/** Shows text for duration milliseconds. */
	public static void showToast(Context context, String text, int duration) {
		HANDLER.removeCallbacks(CANCEL);
		if (mToast != null) {
			mToast.cancel();
		}
		View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.toast, null);
		TextView txt = (TextView) view.findViewById(R.id.txt);
		txt.setText(text);
		mToast = new Toast(context.getApplicationContext());
		mToast.setView(view);
		mToast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		mToast.show();
		HANDLER.postDelayed(CANCEL, duration);
	}
}
