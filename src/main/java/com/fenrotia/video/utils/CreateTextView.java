package com.fenrotia.video.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrotia.video.R;

/**
 * Builds the tag chips that are laid out in a view.FlowLayout.
 */
public class CreateTextView {

	/** A tag chip (equipment tags of an original video). */
	public static TextView createTextView(Context context, String text) {
		return create(context, text, R.drawable.textview_shape);
	}

	/** A hot-word chip of the search page. */
	public static TextView createTextViewHot(Context context, String text) {
		return create(context, text, R.drawable.textview_shape_hot);
	}

	private static TextView create(Context context, String text, int background) {
		float density = context.getResources().getDisplayMetrics().density;
		int padH = (int) (10 * density + 0.5f);
		int padV = (int) (5 * density + 0.5f);
		int margin = (int) (5 * density + 0.5f);
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(context.getResources().getColor(R.color.text_gray));
		tv.setBackgroundResource(background);
		tv.setPadding(padH, padV, padH, padV);
		tv.setSingleLine(true);
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(margin, margin, margin, margin);
		tv.setLayoutParams(lp);
		return tv;
	}
}
