package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the push SDK's JPushInterface: nothing is registered or received, it only keeps
 * whether push is stopped (stopPush) or running (init, resumePush).
 */
public class JPushInterface {
    private static boolean sStopped;

    public static void init(Context context) {
        sStopped = false;
    }

    public static void resumePush(Context context) {
        sStopped = false;
    }

    public static void stopPush(Context context) {
        sStopped = true;
    }

    public static boolean isPushStopped(Context context) {
        return sStopped;
    }
}
