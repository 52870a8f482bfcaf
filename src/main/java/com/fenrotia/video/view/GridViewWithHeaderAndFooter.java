package com.fenrotia.video.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header rows above the items and footer rows below them. The app's adapter is
 * wrapped: each header or footer takes a whole row, its first cell holding the view stretched to
 * the grid's width and the other cells left empty; the last row of items is filled up with empty
 * cells. Item clicks report the position in the app's adapter; header, footer and empty cells are
 * not clickable.
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private final List<View> mHeaders = new ArrayList<View>();
	private final List<View> mFooters = new ArrayList<View>();
	private WrapAdapter mWrapAdapter;
	private int mColumns = 1;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Adds a full-width row above the items. */
	public void addHeaderView(View v) {
		mHeaders.add(fullWidth(v));
		if (mWrapAdapter != null) {
			mWrapAdapter.notifyDataSetChanged();
		}
	}

	/** Adds a full-width row below the items. */
	public void addFooterView(View v) {
		mFooters.add(fullWidth(v));
		if (mWrapAdapter != null) {
			mWrapAdapter.notifyDataSetChanged();
		}
	}

	private View fullWidth(View v) {
		FrameLayout frame = new FullWidthFrame(getContext());
		frame.addView(v, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		return frame;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
		super.setAdapter(mWrapAdapter);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int item = position - mHeaders.size() * mColumns;
				if (mWrapAdapter != null && item >= 0 && item < mWrapAdapter.mInner.getCount()) {
					listener.onItemClick(parent, view, item, id);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The number of columns is known only once the grid has been measured.
		int columns = Math.max(1, getNumColumns());
		if (columns != mColumns) {
			mColumns = columns;
			if (mWrapAdapter != null) {
				mWrapAdapter.notifyDataSetChanged();
			}
		}
	}

	/** Holds a header or footer; measures itself to the grid's inner width, not the column's. */
	private class FullWidthFrame extends FrameLayout {

		FullWidthFrame(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - getListPaddingLeft()
					- getListPaddingRight();
			if (width <= 0) {
				width = MeasureSpec.getSize(widthMeasureSpec);
			}
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/**
	 * Empty cell. It takes the height of the cell before it in the grid, which is the earlier cell
	 * of the same row, because GridView puts the row's last cell's bottom under the next row.
	 */
	private static class EmptyCell extends View {

		EmptyCell(Context context) {
			super(context);
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = 0;
			if (getParent() instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) getParent();
				int index = parent.indexOfChild(this);
				if (index > 0) {
					height = parent.getChildAt(index - 1).getMeasuredHeight();
				}
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	/** Headers, then the items padded to whole rows, then footers. */
	private class WrapAdapter extends BaseAdapter {

		final ListAdapter mInner;

		WrapAdapter(ListAdapter inner) {
			mInner = inner;
		}

		private int headerCells() {
			return mHeaders.size() * mColumns;
		}

		private int itemCells() {
			return (mInner.getCount() + mColumns - 1) / mColumns * mColumns;
		}

		/** Position in the app's adapter, or -1 for a header, footer or empty cell. */
		private int itemPosition(int position) {
			int item = position - headerCells();
			return item >= 0 && item < mInner.getCount() ? item : -1;
		}

		@Override
		public int getCount() {
			return headerCells() + itemCells() + mFooters.size() * mColumns;
		}

		@Override
		public Object getItem(int position) {
			int item = itemPosition(position);
			return item < 0 ? null : mInner.getItem(item);
		}

		@Override
		public long getItemId(int position) {
			int item = itemPosition(position);
			return item < 0 ? -1 : mInner.getItemId(item);
		}

		@Override
		public boolean hasStableIds() {
			return mInner.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mInner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int item = itemPosition(position);
			return item < 0 ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : mInner.getItemViewType(item);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int item = itemPosition(position);
			return item >= 0 && mInner.isEnabled(item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int item = itemPosition(position);
			if (item >= 0) {
				return mInner.getView(item, convertView, parent);
			}
			if (position % mColumns != 0) {
				return new EmptyCell(parent.getContext());
			}
			int row = position / mColumns;
			if (row < mHeaders.size()) {
				return mHeaders.get(row);
			}
			return mFooters.get(row - (headerCells() + itemCells()) / mColumns);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
			mInner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
			mInner.unregisterDataSetObserver(observer);
		}
	}
}
