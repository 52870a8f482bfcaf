/*
 * Turns RoundImageView's fields on for circle mode and fills the ring width and colour from the
 * CircularImage attributes; drawing is left to the parent.
 */
package com.fenrotia.video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.fenrotia.video.R;

/**
 * ImageView cropped to a circle, with an optional ring. Attributes (R.styleable.CircularImage):
 * border_width and border_color.
 */
public class CircleImageView extends RoundImageView {

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCircle = true;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImage, defStyle, 0);
		// Without the attribute the ring width is 0 and the colour is opaque white.
		mBorderWidth = a.getDimension(R.styleable.CircularImage_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircularImage_border_color, 0xFFFFFFFF);
		a.recycle();
	}
}
