/*
 * Shows ShareDialog with the title from the starting intent and finishes as soon as the dialog is
 * dismissed; the other extras are only read into fields.
 */
package com.fenrotia.video.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fenrotia.video.dialog.ShareDialog;

/**
 * 分享：无界面的透明页面，只显示分享对话框，对话框关闭时结束
 */
public class ShareActivity extends Activity {

    /**
     * Intent extra keys the caller sets; a missing extra reads as null.
     */
    public static final String TAG_TITLE = "com.fenrotia.video.ui.ShareActivity.tag_title";
    public static final String TAG_URL = "com.fenrotia.video.ui.ShareActivity.tag_url";
    public static final String TAG_URL_CONTENT = "com.fenrotia.video.ui.ShareActivity.tag_url_content";
    public static final String TAG_URL_IMG = "com.fenrotia.video.ui.ShareActivity.tag_url_img";
    /** What the caller asked to share; ShareDialog takes only the title and shares fixed content. */
    private String title, url, content, imgUrl;
    private ShareDialog mShareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra(TAG_TITLE);
        url = getIntent().getStringExtra(TAG_URL);
        content = getIntent().getStringExtra(TAG_URL_CONTENT);
        imgUrl = getIntent().getStringExtra(TAG_URL_IMG);

        mShareDialog = new ShareDialog(this, title);
        mShareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing the dialog is this screen's only way to close, since it has no layout
                // of its own.
                finish();
            }
        });
        mShareDialog.show();
    }

    @Override
    protected void onDestroy() {
        // If the screen is destroyed with the dialog still open, the dialog is dismissed first;
        // closeqq is called on it in either case.
        if (mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
        mShareDialog.closeqq();
        super.onDestroy();
    }
}
