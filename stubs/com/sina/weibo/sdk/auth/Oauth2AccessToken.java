package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the Weibo SDK's Oauth2AccessToken: the token read from a sign-in result
 * (keys uid, access_token, expires_in in seconds, phone_num).
 */
public class Oauth2AccessToken {
    private String mUid;
    private String mToken;
    private String mPhoneNum;
    private long mExpiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        // A null bundle still yields a token here, whereas the Weibo SDK returns null; absent keys
        // stay null, not empty.
        if (values != null) {
            token.mUid = values.getString("uid");
            token.mToken = values.getString("access_token");
            token.mPhoneNum = values.getString("phone_num");
            String expiresIn = values.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn) && TextUtils.isDigitsOnly(expiresIn)) {
                token.mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
            }
        }
        return token;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
    }

    public String getUid() {
        return mUid;
    }

    public String getPhoneNum() {
        return mPhoneNum;
    }
}
