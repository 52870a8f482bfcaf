package com.billing.standin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the payment SDKs (channel "zfb" Alipay, "wx" WeChat Pay, "cft" Tenpay): nothing is
 * charged; every payment answers unpaid ("未支付") on the main looper. Only tests set provider.
 */
public class PayClient {

    public interface Callback {
        void onResult(boolean paid, String message);
    }

    /** Decides whether a payment went through. */
    public interface Provider {
        boolean pay(String channel, String orderInfo);
    }

    /** Test hook; main code never sets it. */
    public static Provider provider = new Provider() {
        @Override
        public boolean pay(String channel, String orderInfo) {
            return false;
        }
    };

    public static void pay(Activity activity, String channel, String orderInfo,
            final Callback callback) {
        final boolean paid = provider.pay(channel, orderInfo);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(paid, paid ? "已支付" : "未支付");
            }
        });
    }
}
