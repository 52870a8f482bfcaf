/*
 * Builds one TextView tab per pager page in a single horizontal LinearLayout. One
 * OnPageChangeListener keeps three things in step with the pager: the strip's scroll position, the
 * indicator bar and the tab text colours. mCurrent and mOffset are written on every page scroll,
 * and onDraw reads them to place the indicator between the current tab and the next. Taps on tabs
 * go back to the pager through setCurrentItem. Tabs are made from the adapter the pager has when
 * setViewPager is called; with no adapter there are none.
 */
package com.fenrotia.video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrotia.video.R;

/**
 * A scrollable row of tab titles for a ViewPager (titles from PagerAdapter.getPageTitle). A tap
 * on a tab shows its page; the current tab is drawn in the selected colour with an indicator bar
 * that follows the pager while it scrolls. Attributes used (R.styleable.PagerSlidingTabStrip):
 * pstsIndicatorColor, pstsIndicatorHeight, pstsUnderlineColor, pstsUnderlineHeight,
 * pstsTabPaddingLeftRight, pstsScrollOffset, pstsShouldExpand, selectedTabTextColor.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/** Told the position of each page that becomes the current one. */
	public interface CallbackListener {
		void onPageSelected(int position);
	}

	private static final int TEXT_COLOR = 0xFF666666;

	private LinearLayout mTabs;
	private final Paint mPaint = new Paint();
	private ViewPager mPager;
	private CallbackListener mCallback;
	private int mCurrent;
	private float mOffset;

	private int mIndicatorColor;
	private int mIndicatorHeight;
	private int mUnderlineColor;
	private int mUnderlineHeight;
	private int mTabPadding;
	private int mScrollOffset;
	private boolean mShouldExpand;
	private int mSelectedColor;

	public PagerSlidingTabStrip(Context context) {
		super(context);
		init(context, null, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// fillViewport stretches the tab row to at least the strip's width, so expanded tabs with
		// weights can share it.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; the underline and indicator are drawn there.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip, defStyle, 0);
		// Size defaults scale with density; at density 2 they are 6 px for the indicator, 2 px for
		// the underline, 24 px for the tab padding and 104 px for the scroll offset.
		mIndicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, 0xFFE53935);
		mIndicatorHeight = a.getDimensionPixelSize(
				R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, (int) (3 * density));
		mUnderlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, 0x1A000000);
		mUnderlineHeight = a.getDimensionPixelSize(
				R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, (int) (1 * density));
		mTabPadding = a.getDimensionPixelSize(
				R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, (int) (12 * density));
		mScrollOffset = a.getDimensionPixelSize(
				R.styleable.PagerSlidingTabStrip_pstsScrollOffset, (int) (52 * density));
		mShouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, false);
		// With no selected colour given, selected text takes the indicator colour.
		mSelectedColor = a.getColor(R.styleable.PagerSlidingTabStrip_selectedTabTextColor, mIndicatorColor);
		a.recycle();
	}

	public void setOnCallbackListener(CallbackListener callback) {
		mCallback = callback;
	}

	/** Makes one tab per page of the pager's adapter and follows the pager from now on. */
	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// setOnPageChangeListener replaces any listener already on the pager; mCallback is how
		// other code still hears page selections.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				// position is the page at the left of the visible area, and offset (0 to 1) is how
				// far the pager has moved toward the next page.
				mCurrent = position;
				mOffset = offset;
				scrollToTab(position, offset);
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				// Colours change when a page is selected, not continuously while dragging.
				updateTabColors(position);
				if (mCallback != null) {
					mCallback.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// When scrolling stops, the strip settles on the current page with no
					// fractional offset.
					scrollToTab(mPager.getCurrentItem(), 0);
				}
			}
		});

		// Tabs are rebuilt from scratch, so calling this again picks up a changed page count or
		// titles.
		mTabs.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Expanded tabs share the width equally (width 0, weight 1); otherwise each tab is as
			// wide as its text plus padding.
			mTabs.addView(tab, mShouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// The indicator and colours start on the pager's current page.
		mCurrent = pager.getCurrentItem();
		mOffset = 0;
		updateTabColors(mCurrent);
		invalidate();
	}

	private void updateTabColors(int selected) {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			((TextView) mTabs.getChildAt(i)).setTextColor(i == selected ? mSelectedColor : TEXT_COLOR);
		}
	}

	/** Scrolls so that the tab at position (plus the pager's offset) stays in view. */
	private void scrollToTab(int position, float offset) {
		View tab = mTabs.getChildAt(position);
		if (tab == null) {
			return;
		}
		int x = tab.getLeft() + (int) (offset * tab.getWidth());
		// Only the first tab at rest scrolls to 0; otherwise the tab sits mScrollOffset pixels in
		// from the left edge. For example, a tab at left 300 and width 100 with offset 0.5 at
		// density 2 gives 350 - 104 = 246, and HorizontalScrollView clamps that to its range.
		if (position > 0 || offset > 0) {
			x -= mScrollOffset;
		}
		scrollTo(x, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		mPaint.setColor(mUnderlineColor);
		// Drawn in content coordinates, which move with the scroll, so the underline stays under
		// the whole tab row.
		canvas.drawRect(0, height - mUnderlineHeight, mTabs.getWidth(), height, mPaint);

		View tab = mTabs.getChildAt(mCurrent);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft(), right = tab.getRight();
		View next = mTabs.getChildAt(mCurrent + 1);
		// The indicator slides between the current tab and the next. For example, tabs at 0–100
		// and 100–250 with offset 0.4 give left 40 and right 160.
		if (mOffset > 0 && next != null) {
			left += (next.getLeft() - left) * mOffset;
			right += (next.getRight() - right) * mOffset;
		}
		mPaint.setColor(mIndicatorColor);
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
	}
}
