/** Stand-in for the ruijin library's LoadingFooter: the "load more" footer of a list. */
package com.ruijin.library.thirdparty.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list footer showing the paging state: nothing when Idle, a spinner and text while Loading,
 * a text at TheEnd and when the network failed (InvalidateNet). Add {@link #getView()} with
 * ListView.addFooterView.
 */
public class LoadingFooter {

    /** The paging states. */
    public enum State {
        Idle, Loading, TheEnd, InvalidateNet
    }

    private final FrameLayout view;
    private final LinearLayout content;
    private final ProgressBar progress;
    private final TextView text;
    private State state = State.Idle;

    public LoadingFooter(Context context) {
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view = new FrameLayout(context);
        view.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(pad, pad, pad, pad);

        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        content.addView(progress);

        text = new TextView(context);
        text.setTextColor(Color.GRAY);
        text.setTextSize(14);
        text.setPadding(pad / 2, 0, 0, 0);
        content.addView(text);

        view.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setState(State.Idle);
    }

    /** The footer view to add to the list. */
    public View getView() {
        return view;
    }

    public State getState() {
        return state;
    }

    /** Shows the given state. */
    public void setState(State state) {
        this.state = state;
        switch (state) {
        case Loading:
            content.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);
            text.setText("加载中...");
            break;
        case TheEnd:
            content.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            text.setText("已经到底了");
            break;
        case InvalidateNet:
            content.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            text.setText("网络不给力，请稍后重试");
            break;
        default:
            content.setVisibility(View.GONE);
            break;
        }
    }
}
