/*
 * Draws mCount circles of radius mRadius, spaced mSpace apart and centred in the padded area,
 * giving the dot at mSelection the selected colour. setCount re-measures and redraws because the
 * measured width depends on the count, while setSeletion only redraws.
 */
package com.fenrotia.video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenrotia.video.R;

/**
 * A row of page dots under a banner; the dot of the selected page has its own colour.
 * Attributes (R.styleable.FlowIndicator): count, space (gap between dots), point_size (dot
 * diameter), point_radius (overrides half of point_size), point_seleted_color, point_normal_color.
 */
public class FlowIndicator extends View {

	private int mCount;
	/**
	 * Starts at 0; an index outside 0..mCount-1 leaves every dot in the normal colour.
	 */
	private int mSelection;
	private final float mSpace;
	private final float mRadius;
	private final int mSelectedColor;
	private final int mNormalColor;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlowIndicator(Context context) {
		this(context, null);
	}

	public FlowIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlowIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowIndicator, defStyle, 0);
		mCount = a.getInteger(R.styleable.FlowIndicator_count, 0);
		mSpace = a.getDimension(R.styleable.FlowIndicator_space, 6 * density);
		float size = a.getDimension(R.styleable.FlowIndicator_point_size, 7 * density);
		// An explicit point_radius wins over half of point_size; the defaults give a 3.5dp radius
		// with 6dp gaps.
		mRadius = a.getDimension(R.styleable.FlowIndicator_point_radius, size / 2);
		mSelectedColor = a.getColor(R.styleable.FlowIndicator_point_seleted_color, 0xFFFFFFFF);
		mNormalColor = a.getColor(R.styleable.FlowIndicator_point_normal_color, 0x80FFFFFF);
		a.recycle();
	}

	/** Sets the number of dots. */
	public void setCount(int count) {
		mCount = count;
		requestLayout();
		invalidate();
	}

	/** Marks the dot at index as the selected one. */
	public void setSeletion(int index) {
		mSelection = index;
		invalidate();
	}

	private float dotsWidth() {
		// Three dots of radius 3.5 with gap 6 take 3 * 7 + 2 * 6 = 33; a count of zero or less
		// takes 0.
		return mCount <= 0 ? 0 : mCount * 2 * mRadius + (mCount - 1) * mSpace;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = (int) Math.ceil(dotsWidth()) + getPaddingLeft() + getPaddingRight();
		int h = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
		// resolveSize lets an exact or at-most spec from the parent override the wanted size.
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Starts at the first dot's centre: left padding, plus half the unused width, plus one
		// radius; content width 100 with dots width 33 gives 33.5 + 3.5 = 37 from the padding
		// edge.
		float x = getPaddingLeft() + (contentWidth - dotsWidth()) / 2 + mRadius;
		float y = getPaddingTop() + contentHeight / 2f;
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mSelection ? mSelectedColor : mNormalColor);
			canvas.drawCircle(x, y, mRadius, mPaint);
			// Steps one diameter plus one gap to the next centre.
			x += 2 * mRadius + mSpace;
		}
	}
}
