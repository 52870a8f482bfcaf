package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Weibo SDK's SsoHandler: there is no Weibo to hand over to, so authorize ends
 * in onCancel(), delivered on the main looper. Only tests set authorizeAnswer.
 */
public class SsoHandler {
    /** Test hook; main code never sets it. When set, authorize completes with it instead of cancelling. */
    public static Bundle authorizeAnswer;

    private final AuthInfo mAuthInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mAuthInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle answer = authorizeAnswer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == null) {
                    listener.onCancel();
                } else {
                    listener.onComplete(answer);
                }
            }
        });
    }

    /** No Weibo screen is ever started, so there is no result to read. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
