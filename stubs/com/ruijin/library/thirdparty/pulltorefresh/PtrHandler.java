/** Stand-in for the ruijin library's pull-to-refresh handler interface. */
package com.ruijin.library.thirdparty.pulltorefresh;

import android.view.View;

/**
 * Decides whether a pull may start and is told when a refresh begins.
 */
public interface PtrHandler {

    /** True when a downward drag may pull the content down now. */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /** A refresh has started; call {@link PtrFrameLayout#refreshComplete()} when it ends. */
    void onRefreshBegin(PtrFrameLayout frame);
}
