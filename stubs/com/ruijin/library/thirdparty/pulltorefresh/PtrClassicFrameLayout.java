/** Stand-in for the ruijin library's PtrClassicFrameLayout: the pull-down frame with a text header. */
package com.ruijin.library.thirdparty.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A {@link PtrFrameLayout} whose header shows the pull state and, once a refresh of the related
 * object has completed, the time of the last update. The header is built in code.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    /** Last update time per related object's class, for this process (main thread only). */
    private static final Map<String, Long> LAST_UPDATES = new HashMap<String, Long>();

    private final TextView mTitle;
    private final TextView mLastUpdate;
    private String mLastUpdateKey;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, pad, 0, pad);

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.GRAY);
        mTitle.setTextSize(14);
        mTitle.setGravity(Gravity.CENTER);
        header.addView(mTitle);

        mLastUpdate = new TextView(context);
        mLastUpdate.setTextColor(Color.GRAY);
        mLastUpdate.setTextSize(12);
        mLastUpdate.setGravity(Gravity.CENTER);
        mLastUpdate.setVisibility(View.GONE);
        header.addView(mLastUpdate);

        setHeaderView(header);
        onPtrUIChange();
    }

    /** The last update time shown in the header is kept per class of this object. */
    public void setLastUpdateTimeRelateObject(Object object) {
        mLastUpdateKey = object.getClass().getName();
        onPtrUIChange();
    }

    @Override
    public void refreshComplete() {
        if (getStatus() == STATUS_LOADING && mLastUpdateKey != null) {
            LAST_UPDATES.put(mLastUpdateKey, System.currentTimeMillis());
        }
        super.refreshComplete();
    }

    @Override
    protected void onPtrUIChange() {
        switch (getStatus()) {
        case STATUS_LOADING:
            mTitle.setText("正在刷新...");
            break;
        case STATUS_COMPLETE:
            mTitle.setText("刷新完成");
            break;
        default:
            mTitle.setText(getCurrentPos() >= getRefreshThreshold() && getCurrentPos() > 0
                    ? "释放立即刷新" : "下拉刷新");
            break;
        }
        Long last = mLastUpdateKey == null ? null : LAST_UPDATES.get(mLastUpdateKey);
        if (last == null) {
            mLastUpdate.setVisibility(View.GONE);
        } else {
            mLastUpdate.setText("上次更新: "
                    + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(last)));
            mLastUpdate.setVisibility(View.VISIBLE);
        }
    }
}
