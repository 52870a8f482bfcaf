/*
 * Lays out its own row of adapter items. layoutItems first returns every attached child to scrap.
 * It then walks the items from the left padding minus mOffset: items whose remembered width puts
 * them wholly left of view are skipped, and the rest are measured and attached until one would
 * start past the right edge. Remembered widths in mWidths feed an estimate of the total width,
 * which bounds the offset through maxOffset. A GestureDetector turns drags into direct offset
 * changes and flings into Scroller runs read by computeScroll. A tap is mapped to an attached
 * child and its adapter position through mChildPositions.
 */
package com.fenrotia.video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.fenrotia.video.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List whose items stand side by side and scroll sideways (drag and fling). Only the items in
 * view are attached; item views that leave are handed back to the adapter as convertView. A tap
 * on an item goes to the OnItemClickListener. Attribute dividerWidth
 * (R.styleable.HorizontalListView) sets the gap between items.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any item's size may have changed, so every remembered width is dropped; the next
			// layout measures the items in view again.
			mWidths = new int[0];
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};
	private Scroller mScroller;
	private GestureDetector mGesture;
	private int mTouchSlop;
	private int mDividerWidth;
	/** How far the items are scrolled to the left. */
	private int mOffset;
	/** Width of all items: measured ones as measured, the others guessed from them. */
	private int mContentWidth;
	/**
	 * Last measured width for each adapter position, 0 where an item was never measured;
	 * layoutItems resizes it to the adapter's count.
	 */
	private int[] mWidths = new int[0];
	/**
	 * Adapter position of each attached child, at the same index as getChildAt.
	 */
	private final List<Integer> mChildPositions = new ArrayList<Integer>();
	/**
	 * Detached item views keyed by item view type; obtainView reuses them as convertView, most
	 * recently added first.
	 */
	private final SparseArray<List<View>> mRecycled = new SparseArray<List<View>>();
	/**
	 * x of the last ACTION_DOWN, measured against the touch slop to tell a sideways drag from a
	 * tap.
	 */
	private float mDownX;

	public HorizontalListView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView, defStyle, 0);
		mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, 0);
		a.recycle();
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down lets the detector go on to report scroll, fling and tap for
				// this gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Keeps ancestors from intercepting the rest of this drag once it has started
				// scrolling.
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// dx is the last x minus the current x, so it is positive when the finger moves
				// left; adding it to mOffset moves the content with the finger.
				scrollToOffset(mOffset + (int) dx);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// The velocity is negated because the offset grows as the content moves left. For
				// example, a leftward fling of -2000 px/s runs the scroller at +2000, bounded to
				// 0..maxOffset().
				mScroller.fling(mOffset, 0, (int) -vx, 0, 0, maxOffset(), 0, 0);
				// Drawing calls computeScroll, which is what advances the fling.
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Only x is compared because every child sits in one row. A tap in a divider gap
				// or past the last item finds no child and returns false.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = mChildPositions.get(i);
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering the old adapter stops its changes from laying out this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// The old adapter's widths and recycled views do not apply to the new one, so scroll,
		// widths and scrap all start over.
		mOffset = 0;
		mWidths = new int[0];
		mRecycled.clear();
		mScroller.forceFinished(true);
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		// No item is ever selected.
		return null;
	}

	/** Scrolls the item at position to the left edge, as far as the items reach. */
	@Override
	public void setSelection(int position) {
		// Widths not measured yet count as 0, so only their divider is added. For example, widths
		// {100, 120} with divider 8 give x = 108 + 128 = 236 for position 2, and scrollToOffset
		// then clamps it.
		int x = 0;
		for (int i = 0; i < position && i < mWidths.length; i++) {
			x += mWidths[i] + mDividerWidth;
		}
		scrollToOffset(x);
	}

	private int innerWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int maxOffset() {
		return Math.max(0, mContentWidth - innerWidth());
	}

	private void scrollToOffset(int offset) {
		// Clamps to 0..maxOffset(); when the items fit in view, maxOffset() is 0 and the offset is
		// forced to 0.
		mOffset = Math.max(0, Math.min(offset, maxOffset()));
		layoutItems();
		invalidate();
	}

	private View obtainView(int position) {
		// The convertView comes from the scrap of the same view type, so the adapter gets back a
		// view it built for that type.
		List<View> scrap = mRecycled.get(mAdapter.getItemViewType(position));
		View convertView = scrap == null || scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
		return mAdapter.getView(position, convertView, this);
	}

	private void recycle(View child, int position) {
		int type = mAdapter.getItemViewType(position);
		// Negative types, such as AdapterView's ignore and header/footer types, are not kept for
		// reuse.
		if (type < 0) {
			return;
		}
		List<View> scrap = mRecycled.get(type);
		if (scrap == null) {
			scrap = new ArrayList<View>();
			mRecycled.put(type, scrap);
		}
		scrap.add(child);
	}

	/**
	 * A negative height means no limit (used by onMeasure); otherwise height is the row's inner
	 * height.
	 */
	private void measureItem(View child, int height) {
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			child.setLayoutParams(lp);
		}
		// A fixed positive width is used exactly; otherwise the item may be at most as wide as the
		// inner width.
		int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(Math.max(0, innerWidth()), MeasureSpec.AT_MOST);
		int heightSpec;
		if (height < 0) {
			heightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else if (lp.height > 0) {
			// A fixed height is capped by the row, e.g. 200 in a 150 row is measured at exactly
			// 150.
			heightSpec = MeasureSpec.makeMeasureSpec(Math.min(lp.height, height), MeasureSpec.EXACTLY);
		} else {
			// MATCH_PARENT fills the row's height exactly; any other value lets the item be up to
			// that height.
			heightSpec = MeasureSpec.makeMeasureSpec(height, lp.height == LayoutParams.MATCH_PARENT
					? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		}
		// Before the view has any inner width, AT_MOST 0 would squash items that have no fixed
		// width, so their width is left unlimited.
		if (lp.width <= 0 && innerWidth() <= 0) {
			widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
				&& mAdapter.getCount() > 0) {
			// without a fixed height the view is as tall as its first item
			View child = obtainView(0);
			// With height -1 the item is measured at its natural height, which then sets this
			// view's height.
			measureItem(child, -1);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			// The measuring view goes to scrap, so the first layout can reuse it for position 0.
			recycle(child, 0);
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// layoutItems also refreshes mContentWidth, on which maxOffset() depends, so the offset
		// check has to follow it.
		layoutItems();
		if (mOffset > maxOffset()) {
			// fewer or narrower items than before
			mOffset = maxOffset();
			layoutItems();
		}
	}

	/** Attaches and places the items in view for the current offset. */
	private void layoutItems() {
		// Every child goes back to scrap before the row is rebuilt, using the position recorded
		// for it in the last pass.
		for (int i = 0; i < getChildCount(); i++) {
			recycle(getChildAt(i), mChildPositions.get(i));
		}
		// The InLayout variants change children without requesting another layout pass, because
		// this runs during layout and during scrolling.
		removeAllViewsInLayout();
		mChildPositions.clear();
		if (mAdapter == null) {
			mContentWidth = 0;
			return;
		}
		int count = mAdapter.getCount();
		if (mWidths.length != count) {
			// Arrays.copyOf keeps the widths of positions still present and pads new positions
			// with 0, or drops the extra ones.
			mWidths = Arrays.copyOf(mWidths, count);
		}
		int left = getPaddingLeft(), right = getWidth() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// x is the left edge of item i in this view's coordinates.
		int x = left - mOffset;
		// Items starting at or past the right edge are neither created nor measured.
		for (int i = 0; i < count && x < right; i++) {
			// An item already known to lie wholly left of view is passed over without creating a
			// view; only its width and divider advance x.
			if (mWidths[i] > 0 && x + mWidths[i] <= left) {
				x += mWidths[i] + mDividerWidth;
				continue;
			}
			View child = obtainView(i);
			addViewInLayout(child, -1, child.getLayoutParams() != null ? child.getLayoutParams()
					: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
			// Math.max guards against a negative height before the view has been given a size.
			measureItem(child, Math.max(0, height));
			int w = child.getMeasuredWidth();
			mWidths[i] = w;
			// An item that turns out, once measured, to lie wholly left of view is detached and
			// recycled at once.
			if (x + w <= left) {
				removeViewInLayout(child);
				recycle(child, i);
			} else {
				// Items are top-aligned at the top padding and keep their measured height.
				child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
				mChildPositions.add(i);
			}
			x += w + mDividerWidth;
		}
		// total width, guessing unmeasured items from the measured ones
		int known = 0, sum = 0;
		for (int w : mWidths) {
			if (w > 0) {
				known++;
				sum += w;
			}
		}
		// Unmeasured items are counted at the integer average width. For example, 10 items with 4
		// measured summing 400 give 400 + 6 × 100 + 9 dividers. With none measured the width is 0,
		// so nothing can scroll.
		mContentWidth = known == 0 ? 0
				: sum + (count - known) * (sum / known) + (count - 1) * mDividerWidth;
	}

	@Override
	public void computeScroll() {
		// While the fling runs, scrollToOffset invalidates, which brings computeScroll back on the
		// next frame until the scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollToOffset(mScroller.getCurrX());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The detector sees every event that passes through here, including ACTION_DOWN, before
		// any child can consume it.
		mGesture.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			// A new touch stops a running fling where it is.
			mScroller.forceFinished(true);
			return false;
		case MotionEvent.ACTION_MOVE:
			// a sideways drag is taken from the item under the finger
			return Math.abs(ev.getX() - mDownX) > mTouchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// ACTION_DOWN has already been given to the detector in onInterceptTouchEvent
		if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
			mGesture.onTouchEvent(ev);
		}
		// Returning true keeps the rest of the gesture coming here, even when the down lands in a
		// gap between items.
		return true;
	}

	@Override
	protected int computeHorizontalScrollRange() {
		// Never smaller than the extent, so the range is valid even when the items are narrower
		// than the view.
		return Math.max(mContentWidth, innerWidth());
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		return mOffset;
	}

	@Override
	protected int computeHorizontalScrollExtent() {
		return innerWidth();
	}
}
