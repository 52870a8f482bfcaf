package com.fenrotia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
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

    /** Each test starts with no click remembered from an earlier test's clock. */
    @Before
    public void noEarlierClick() {
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", -1000L);
    }

    /** Each test ends with the app pointed at the server again. */
    @After
    public void serverAgain() {
        useApi(server.baseUrl());
    }

    /** Sends the app's requests to base. */
    protected static void useApi(String base) {
        System.setProperty("video.api.base", base);
    }

    /** An address where nothing answers, so that each request fails with no reply. */
    protected static String deadApi() {
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + free.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** An address that answers each request with an HTML error page, as a proxy in the way does. */
    protected static String errorPageApi() {
        try {
            HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            page.createContext("/", ex -> {
                byte[] html = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, html.length);
                ex.getResponseBody().write(html);
                ex.close();
            });
            page.start();
            return "http://127.0.0.1:" + page.getAddress().getPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The next page of the list fails with no reply; then, with the server back, the list is scrolled
     * up and to its end again, as a user retries.
     */
    protected static void failNextPageThenRetry(AbsListView list) {
        useApi(deadApi());
        flingToEnd(list);
        assertTrue(waitUntil(() -> texts(list).contains("网络不给力")));
        useApi(server.baseUrl());
        scrollToTop(list);
        flingToEnd(list);
    }

    /** A pull that the server refuses, then, with the server back, a pull again. */
    protected static void refusedPullThenPull(View frame, AbsListView list) {
        useApi(server.baseUrl() + "/moved");
        scrollToTop(list);
        idleFor(1500);
        pull(frame);
        assertTrue(waitUntil(() -> lastToast() != null && lastToast().startsWith("unknown path")));
        useApi(server.baseUrl());
        idleFor(1500);
        pull(frame);
    }

    /** Shows the list's first row and stops scrolling there. */
    protected static void scrollToTop(AbsListView list) {
        list.setSelection(0);
        idleFor(50);
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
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

    /** Clicks after the app's double-click guard has passed. */
    protected static void tap(Activity a, int id) {
        idleFor(600);
        click(a, id);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String pref(String key) {
        return SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo." + key, "");
    }

    /** The activity that a started next, which must be of class c. */
    protected static Intent started(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** A Member action on the server, posted as the app posts it. */
    protected static JsonObject member(String action, String... kv) {
        return post(RequestDataManagerNew.getMemberURL(action), kv);
    }

    /** A Media action on the server, posted as the app posts it. */
    protected static JsonObject media(String action, String... kv) {
        return post(RequestDataManagerNew.getMediaURL(action), kv);
    }

    /** The querry array of a Media action. */
    protected static JsonArray list(String action, String... kv) {
        return media(action, kv).getAsJsonArray("querry");
    }

    private static JsonObject post(String url, String... kv) {
        Map<String, String> p = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return JsonParser.parseString(RequestDataManagerNew.PostDataNews(url, p, null, "UTF-8")).getAsJsonObject();
    }

    /** Shows the last row and flings on, as a user reaching the end of the list does. */
    protected static void flingToEnd(AbsListView list) {
        list.setSelection(list.getCount() - 1);
        idleFor(50);
        list.fling(2000);
        idleFor(500);
    }

    /**
     * Shows the list's last item and stops scrolling there, as a fling to the end does. The window
     * lays the list out at its own size, as on a device.
     */
    protected static void scrollToEnd(ListView lv) {
        lv.setSelection(lv.getCount() - 1);
        assertTrue(waitUntil(() -> laidOut(lv) && lv.getLastVisiblePosition() == lv.getCount() - 1));
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** True once the window has laid the list out since it last changed (its rows, its selection). */
    protected static boolean laidOut(ListView lv) {
        return lv.getHeight() > 0 && !lv.isLayoutRequested();
    }

    /** Drags a pull-to-refresh frame down by 600 px and lets go. */
    protected static void pull(View frame) {
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 70; y <= 650; y += 20) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 650, 0));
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
