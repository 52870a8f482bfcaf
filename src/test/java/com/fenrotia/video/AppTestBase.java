package com.fenrotia.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotia.video.utils.SharedPreferencesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ApiServer;

/** Runs the app under Robolectric against the API server of stubs/, started on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiServer.start(0);
        System.setProperty("video.api.base", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper and waits for background work until cond holds (10 s at most). */
    protected static boolean waitUntil(BooleanSupplier cond) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        return cond.getAsBoolean();
    }

    /** Runs the main looper for ms of real time, so that background replies arrive. */
    protected static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitUntil(() -> System.currentTimeMillis() >= end);
    }

    /** Lets the main looper's clock run forward, e.g. over a postDelayed. */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the next activity that a started, and starts it as the app would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (next[0] == null || !expected.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next[0]);
        }
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Saves the seed user as a login does. */
    protected static void saveSeedUser() {
        SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.id", "1");
        SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.username", "13800000000");
        SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.mobile", "13800000000");
    }

    /** The text of the newest toast (ToastCustom puts it in a custom view). */
    protected static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() == null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) t.getView().findViewById(R.id.txt)).getText().toString();
    }

    /** The newest verification code that the server logged for account. */
    protected static String codeFor(String account) {
        String code = null;
        Pattern p = Pattern.compile(Pattern.quote(account) + "\\D*(\\d{4,6})");
        for (String line : server.log()) {
            Matcher m = p.matcher(line);
            if (line.contains("code") && m.find()) code = m.group(1);
        }
        return code;
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Every visible text in the view tree, one per line. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence s = ((TextView) v).getText();
            if (s != null && s.length() > 0) sb.append(s).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }
}
