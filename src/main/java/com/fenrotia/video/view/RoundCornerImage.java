package com.fenrotia.video.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ImageView with rounded corners: a RoundImageView always of the rounded-rectangle type
 * (corner radius from borderRadius, default 10dp).
 */
public class RoundCornerImage extends RoundImageView {

	public RoundCornerImage(Context context) {
		this(context, null);
	}

	public RoundCornerImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundCornerImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCircle = false;
	}
}
