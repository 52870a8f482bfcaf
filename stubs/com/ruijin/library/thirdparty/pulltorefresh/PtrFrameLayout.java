/** Stand-in for the ruijin library's PtrFrameLayout: a pull-down-to-refresh frame for one content view. */
package com.ruijin.library.thirdparty.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Holds one content view (and optionally a header set by a subclass above it). A downward drag,
 * when the {@link PtrHandler} allows it, moves the content down; released (or, with
 * pullToRefresh, reached) past headerHeight * ratio it starts a refresh and calls
 * {@link PtrHandler#onRefreshBegin(PtrFrameLayout)}. {@link #refreshComplete()} closes it.
 */
public class PtrFrameLayout extends ViewGroup {

    static final byte STATUS_INIT = 1;
    static final byte STATUS_PREPARE = 2;
    static final byte STATUS_LOADING = 3;
    static final byte STATUS_COMPLETE = 4;

    private View mHeaderView;
    private PtrHandler mPtrHandler;

    private float mResistance = 1.7f;
    private float mRatioOfHeaderHeightToRefresh = 1.2f;
    private int mDurationToClose = 200;
    private int mDurationToCloseHeader = 1000;
    private boolean mKeepHeaderWhenRefresh = true;
    private boolean mPullToRefresh = false;
    private boolean mInterceptEventWhileWorking = false;
    private boolean mDisableWhenHorizontalMove = false;

    private byte mStatus = STATUS_INIT;
    /** How far the content is moved down, in pixels. */
    private int mCurrentPos;
    private int mHeaderHeight;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private boolean mPreventForHorizontal;
    private boolean mMovedVertically;
    private boolean mDragging;

    private final Scroller mScroller;
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                setPos(mScroller.getCurrY());
                postOnAnimation(this);
            } else {
                onScrollFinished();
            }
        }
    };

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
    }

    /** Adds the header shown above the content while it is pulled down. */
    protected void setHeaderView(View header) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = header;
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The content view: the first child that is not the header. */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView) {
                return child;
            }
        }
        return null;
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    /** The drag distance is divided by this. */
    public void setResistance(float resistance) {
        mResistance = resistance;
    }

    /** A refresh needs a pull of this many header heights. */
    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        mRatioOfHeaderHeightToRefresh = ratio;
    }

    /** Time (ms) to go back after a release. */
    public void setDurationToClose(int duration) {
        mDurationToClose = duration;
    }

    /** Time (ms) to close the header after the refresh completes. */
    public void setDurationToCloseHeader(int duration) {
        mDurationToCloseHeader = duration;
    }

    /** Whether the header stays shown while refreshing. */
    public void setKeepHeaderWhenRefresh(boolean keepOrNot) {
        mKeepHeaderWhenRefresh = keepOrNot;
    }

    /** True: refresh as soon as the pull passes the threshold; false: on release past it. */
    public void setPullToRefresh(boolean pullToRefresh) {
        mPullToRefresh = pullToRefresh;
    }

    /** Whether touches are swallowed while the frame scrolls by itself. */
    public void setInterceptEventWhileWorking(boolean yes) {
        mInterceptEventWhileWorking = yes;
    }

    /** Whether a mostly horizontal drag is left to the content. */
    public void disableWhenHorizontalMove(boolean disable) {
        mDisableWhenHorizontalMove = disable;
    }

    /** Ends the refresh started by a pull and closes the header. Does nothing otherwise. */
    public void refreshComplete() {
        if (mStatus != STATUS_LOADING) {
            return;
        }
        mStatus = STATUS_COMPLETE;
        onPtrUIChange();
        scrollToPos(0, mDurationToCloseHeader);
    }

    /** The status or the position changed; subclasses update their header. */
    protected void onPtrUIChange() {
    }

    byte getStatus() {
        return mStatus;
    }

    int getCurrentPos() {
        return mCurrentPos;
    }

    int getRefreshThreshold() {
        return (int) (mHeaderHeight * mRatioOfHeaderHeightToRefresh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (mHeaderView != null) {
            mHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
        View content = getContentView();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + mCurrentPos;
        if (mHeaderView != null) {
            mHeaderView.layout(left, top - mHeaderHeight,
                    left + mHeaderView.getMeasuredWidth(), top);
        }
        View content = getContentView();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(),
                    top + content.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        View content = getContentView();
        if (!isEnabled() || content == null || mPtrHandler == null) {
            return super.dispatchTouchEvent(e);
        }
        if (mInterceptEventWhileWorking && !mScroller.isFinished()) {
            return true;
        }
        switch (e.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = e.getX();
            mDownY = e.getY();
            mLastY = e.getY();
            mPreventForHorizontal = false;
            mMovedVertically = false;
            mDragging = false;
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
                removeCallbacks(mScrollStep);
            }
            super.dispatchTouchEvent(e);
            return true;

        case MotionEvent.ACTION_MOVE:
            float dy = e.getY() - mLastY;
            mLastY = e.getY();
            if (mDisableWhenHorizontalMove && !mPreventForHorizontal && !mMovedVertically) {
                float dx = Math.abs(e.getX() - mDownX);
                float dyTotal = Math.abs(e.getY() - mDownY);
                if (dx > mTouchSlop && dx > dyTotal) {
                    mPreventForHorizontal = true;
                } else if (dyTotal > mTouchSlop) {
                    mMovedVertically = true;
                }
            }
            if (mPreventForHorizontal) {
                return super.dispatchTouchEvent(e);
            }
            boolean moveDown = dy > 0;
            boolean canPull = mCurrentPos > 0
                    || (moveDown && mPtrHandler.checkCanDoRefresh(this, content, mHeaderView));
            if (!canPull) {
                return super.dispatchTouchEvent(e);
            }
            if (!mDragging) {
                mDragging = true;
                MotionEvent cancel = MotionEvent.obtain(e);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            movePos(dy / mResistance);
            return true;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) {
                mDragging = false;
                onRelease();
                return true;
            }
            return super.dispatchTouchEvent(e);

        default:
            return super.dispatchTouchEvent(e);
        }
    }

    private void movePos(float delta) {
        int to = Math.max(0, (int) (mCurrentPos + delta));
        if (mStatus == STATUS_INIT && to > 0) {
            mStatus = STATUS_PREPARE;
        }
        setPos(to);
        if (mPullToRefresh && mStatus == STATUS_PREPARE && mCurrentPos >= getRefreshThreshold()) {
            startRefresh();
        }
    }

    private void onRelease() {
        if (mStatus == STATUS_PREPARE && mCurrentPos >= getRefreshThreshold()) {
            startRefresh();
        }
        if (mStatus == STATUS_LOADING && mKeepHeaderWhenRefresh) {
            if (mCurrentPos > mHeaderHeight) {
                scrollToPos(mHeaderHeight, mDurationToClose);
            }
        } else {
            scrollToPos(0, mDurationToClose);
        }
    }

    private void startRefresh() {
        mStatus = STATUS_LOADING;
        onPtrUIChange();
        mPtrHandler.onRefreshBegin(this);
    }

    private void setPos(int pos) {
        if (pos == mCurrentPos) {
            return;
        }
        int delta = pos - mCurrentPos;
        mCurrentPos = pos;
        if (mHeaderView != null) {
            mHeaderView.offsetTopAndBottom(delta);
        }
        View content = getContentView();
        if (content != null) {
            content.offsetTopAndBottom(delta);
        }
        onPtrUIChange();
        invalidate();
    }

    private void scrollToPos(int to, int duration) {
        removeCallbacks(mScrollStep);
        if (to == mCurrentPos) {
            mScroller.forceFinished(true);
            onScrollFinished();
            return;
        }
        mScroller.startScroll(0, mCurrentPos, 0, to - mCurrentPos, duration);
        postOnAnimation(mScrollStep);
    }

    private void onScrollFinished() {
        if (mCurrentPos == 0 && (mStatus == STATUS_COMPLETE || mStatus == STATUS_PREPARE)) {
            mStatus = STATUS_INIT;
            onPtrUIChange();
        }
    }
}
