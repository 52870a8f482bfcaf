/** Stand-in for the ruijin library's default pull-to-refresh check. */
package com.ruijin.library.thirdparty.pulltorefresh;

import android.view.View;

/**
 * Helpers for {@link PtrHandler} implementations.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    /** True when the content is scrolled to its top, so pulling down may start a refresh. */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }
}
