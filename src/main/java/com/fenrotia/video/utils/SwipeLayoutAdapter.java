package com.fenrotia.video.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.fenrotia.video.R;

import java.util.List;

/**
 * List adapter whose rows (layout item_swipe) hold a content view as wide as the list and, to its
 * right, an action view. Swiping a row left past half the action view's width opens it; anything
 * less, or a swipe back right, closes it. Subclasses fill both views.
 */
public abstract class SwipeLayoutAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    private int contentViewResourceId;
    private int actionViewResourceId;
    private List<T> objects;

    public SwipeLayoutAdapter(Context context, int contentViewResourceId,
            int actionViewResourceId, List<T> objects) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.contentViewResourceId = contentViewResourceId;
        this.actionViewResourceId = actionViewResourceId;
        this.objects = objects;
    }

    /** Fills the content view of the row at position. */
    public abstract void setContentView(View contentView, int position,
            HorizontalScrollView parent);

    /** Fills the action view of the row at position. */
    public abstract void setActionView(View actionView, int position, HorizontalScrollView parent);

    @Override
    public int getCount() {
        return objects == null ? 0 : objects.size();
    }

    @Override
    public T getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_swipe, parent, false);
            holder = new ViewHolder();
            holder.hsv = (HorizontalScrollView) convertView.findViewById(R.id.hsv);
            LinearLayout contentHolder = (LinearLayout) convertView.findViewById(R.id.ll_left);
            LinearLayout actionHolder = (LinearLayout) convertView.findViewById(R.id.ll_right);
            holder.contentView = mInflater.inflate(contentViewResourceId, contentHolder, false);
            contentHolder.addView(holder.contentView);
            holder.actionView = mInflater.inflate(actionViewResourceId, actionHolder, false);
            actionHolder.addView(holder.actionView);
            holder.hsv.setOnTouchListener(new SwipeTouchListener(actionHolder));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The content fills the row, so the action view starts out of sight on the right.
        int width = parent.getWidth() > 0 ? parent.getWidth()
                : mContext.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams lp = holder.contentView.getLayoutParams();
        if (lp.width != width) {
            lp.width = width;
            holder.contentView.setLayoutParams(lp);
        }
        // A recycled row comes back closed.
        holder.hsv.scrollTo(0, 0);

        setContentView(holder.contentView, position, holder.hsv);
        setActionView(holder.actionView, position, holder.hsv);
        return convertView;
    }

    private static class ViewHolder {
        HorizontalScrollView hsv;
        View contentView;
        View actionView;
    }

    /**
     * Lets the row scroll with the finger and, when the finger lifts, snaps it open or closed.
     */
    private static class SwipeTouchListener implements View.OnTouchListener {
        private View actionHolder;

        SwipeTouchListener(View actionHolder) {
            this.actionHolder = actionHolder;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                HorizontalScrollView hsv = (HorizontalScrollView) v;
                int actionWidth = actionHolder.getWidth();
                if (hsv.getScrollX() > actionWidth / 2) {
                    hsv.smoothScrollTo(actionWidth, 0);
                } else {
                    hsv.smoothScrollTo(0, 0);
                }
                return true;
            }
            return false;
        }
    }
}
