package com.fenrotia.video.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the original-video page (details and comments). The page calls only the plain
 * ViewPager members, so it adds nothing; ViewPager already leaves horizontal drags to children
 * that can scroll, such as HorizontalListView.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
