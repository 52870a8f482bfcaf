package com.fenrotia.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a rounded track (green when on, grey when off) with a white knob at the right
 * or left end. A tap asks the listener to turn it on or off; the listener then accepts the change
 * with toggleSwitch. Without a listener a tap flips it at once.
 */
public class SwitchView extends View {

	/** Told of a tap: toggleToOn when the switch is off, toggleToOff when it is on. */
	public interface OnStateChangedListener {
		void toggleToOn(View view);

		void toggleToOff(View view);
	}

	private static final int COLOR_ON = 0xFF4CD964;
	private static final int COLOR_OFF = 0xFFD5D5D5;

	private boolean mOpened;
	private OnStateChangedListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mListener = listener;
	}

	/** Shows the given state without telling the listener. */
	public void setState(boolean opened) {
		mOpened = opened;
		invalidate();
	}

	/** Moves the switch to the given state; the listener calls this to accept a tap. */
	public void toggleSwitch(boolean opened) {
		setState(opened);
	}

	@Override
	public boolean performClick() {
		if (mListener == null) {
			setState(!mOpened);
		} else if (mOpened) {
			mListener.toggleToOff(this);
		} else {
			mListener.toggleToOn(this);
		}
		super.performClick();
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int w = (int) (52 * density) + getPaddingLeft() + getPaddingRight();
		int h = (int) (30 * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		if (mRect.width() <= 0 || mRect.height() <= 0) {
			return;
		}
		float r = Math.min(mRect.height(), mRect.width()) / 2;
		mPaint.setColor(mOpened ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		float gap = Math.max(2, r / 8);
		float cx = mOpened ? mRect.right - r : mRect.left + r;
		mPaint.setColor(0xFFFFFFFF);
		canvas.drawCircle(cx, mRect.centerY(), r - gap, mPaint);
	}
}
