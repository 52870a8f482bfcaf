package com.fenrotia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.billing.standin.PayClient;
import com.fenrotia.video.common.Constants;
import com.fenrotia.video.dialog.DialogTips;
import com.fenrotia.video.dialog.QualityDialog;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.live.VenvyFragmentActivity;
import com.fenrotia.video.ui.person.PayActivity;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** J13: the live show page opened from an album detail: details by state, buy bar, play. */
public class Issue5Test extends AppTestBase {

    /** The show page, started with the Intent that an album detail builds (onSeleItem). */
    static ActivityController<VenvyFragmentActivity> open(String id, String state) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), VenvyFragmentActivity.class);
        intent.putExtra("video_id", id);
        intent.putExtra("video_url_img", server.baseUrl() + "/files/show" + id + ".png");
        intent.putExtra("video_time", "");
        intent.putExtra("video_type", state);
        ActivityController<VenvyFragmentActivity> c = Robolectric.buildActivity(VenvyFragmentActivity.class, intent).setup();
        TextView title = c.get().findViewById(R.id.title1);
        assertTrue(waitUntil(() -> title.getText().length() > 0));
        return c;
    }

    static JsonObject post(String action, String... kv) {
        Map<String, String> p = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return JsonParser.parseString(RequestDataManagerNew.PostDataNews(
                RequestDataManagerNew.getMediaURL(action), p, null, "UTF-8")).getAsJsonObject();
    }

    static JsonObject detail(String id) {
        return post("Showdetail", "id", id, "custuserid", "1").getAsJsonArray("querry").get(0).getAsJsonObject();
    }

    static String firstPlayed() {
        return post("Playlist", "page", "1", "custuserid", "1").getAsJsonArray("querry").get(0).getAsJsonObject().get("id").getAsString();
    }

    static String newestQualityFile() {
        File newest = null;
        for (File f : new File(Constants.FILE_PATH).listFiles()) {
            if (newest == null || f.getName().compareTo(newest.getName()) > 0) newest = f;
        }
        try {
            return new String(java.nio.file.Files.readAllBytes(newest.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks view and checks the PayActivity Intent that it starts: flg and price. */
    static void assertPays(VenvyFragmentActivity a, View view, String flg, String price) {
        view.performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("3", pay.getStringExtra("type"));
        assertEquals(flg, pay.getStringExtra("flg"));
        assertEquals(price, pay.getStringExtra("view_price"));
    }

    static String page(VenvyFragmentActivity a) {
        return texts(a.getWindow().getDecorView());
    }

    @Test
    public void replayPlaysWithWifiWarningAndReportsPlayAndTime() {
        saveSeedUser();
        SharedPreferencesUtil.setPrefBoolean("com.fenrotia.video.common.SettingInfo.wifi_warn", true);
        ActivityController<VenvyFragmentActivity> c = open("107", "2");
        VenvyFragmentActivity a = c.get();
        assertTrue(page(a), page(a).contains("春季音乐节 Live 回看\n回看\n南京 奥体中心\n直播已结束"));
        assertTrue(newestQualityFile().contains("/files/show107_lc.mp4"));

        click(a, R.id.iv_playbtn);
        DialogTips warn = (DialogTips) ShadowDialog.getLatestDialog();
        warn.findViewById(R.id.dialog_positivebutton).performClick();
        View loading = a.findViewById(R.id.sdk_ijk_progress_bar_layout);
        assertTrue(waitUntil(() -> loading.getVisibility() == View.GONE));
        assertEquals(View.GONE, a.findViewById(R.id.iv_playbtn).getVisibility());
        assertTrue(waitUntil(() -> firstPlayed().equals("107")));

        click(a, R.id.sdk_media_controller_video_mass);
        QualityDialog q = (QualityDialog) ShadowDialog.getLatestDialog();
        RadioGroup group = q.findViewById(R.id.radioGroup);
        ((RadioButton) group.findViewById(3)).performClick();
        assertEquals("流畅", ((TextView) a.findViewById(R.id.sdk_media_controller_video_mass)).getText().toString());
        assertFalse(q.isShowing());

        click(a, R.id.sdk_media_controller_direction);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        a.onBackPressed();
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());

        idleFor(5000);
        c.pause();
        assertTrue(waitUntil(() -> detail("107").get("lasttime").getAsString().equals("5")));
    }

    @Test
    public void buyBarFollowsStateAndPurchase() {
        saveSeedUser();
        // state 0, unpaid: start time on the picture, live right for sale in the details
        VenvyFragmentActivity a = open("104", "0").get();
        assertTrue(page(a), page(a).contains("2025-07-01 20:00 开始"));
        assertEquals(View.GONE, a.findViewById(R.id.iv_playbtn).getVisibility());
        assertTrue(page(a), page(a).contains("购买直播权\n￥12.0"));
        assertPays(a, a.findViewById(R.id.ll_downpay), "0", "12.0");
        // state 0, bought
        a = open("106", "0").get();
        assertTrue(page(a), page(a).contains("购买直播权\n已购买"));
        a.findViewById(R.id.ll_downpay).performClick();
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // state 1, unpaid: the bar on the picture sells the live right
        a = open("103", "1").get();
        assertTrue(page(a), page(a).contains("￥6.0 购买直播权"));
        assertEquals(View.GONE, a.findViewById(R.id.iv_playbtn).getVisibility());
        assertPays(a, a.findViewById(R.id.tv_lookBack), "0", "6.0");
        // state 1, free: play at once
        a = open("102", "1").get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_playbtn).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_lookBack).getVisibility());
        // state 2, unpaid: the replay right at the download price, with its end
        a = open("108", "2").get();
        assertTrue(page(a), page(a).contains("￥5.0 购买回看权\n回看有效期：2025-06-05 22:00"));
        assertPays(a, a.findViewById(R.id.tv_lookBack), "1", "5.0");
        // state 2, bought
        a = open("109", "2").get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_playbtn).getVisibility());
        // state 3, unpaid: waiting on the picture, the replay right for sale at its price
        a = open("110", "3").get();
        assertTrue(page(a), page(a).contains("敬请期待"));
        assertTrue(page(a), page(a).contains("购买回看权\n￥4.0"));
        assertPays(a, a.findViewById(R.id.ll_downpay), "1", "4.0");
        // state 3, bought
        a = open("111", "3").get();
        assertTrue(page(a), page(a).contains("购买回看权\n已购买"));
    }

    @Test
    public void payUnpaidThenPaidReloadsTheShow() {
        saveSeedUser();
        ActivityController<VenvyFragmentActivity> c = open("103", "1");
        VenvyFragmentActivity a = c.get();
        click(a, R.id.tv_lookBack);
        PayActivity pay = follow(a, PayActivity.class);
        assertTrue(texts(pay.getWindow().getDecorView()).contains("爵士之夜 Live\n3\n6.0"));
        click(pay, R.id.bt_ok);
        assertTrue(waitUntil(() -> "未支付".equals(lastToast())));
        assertFalse(pay.isFinishing());
        assertFalse(VenvyFragmentActivity.ispay);

        PayClient.Provider unpaid = PayClient.provider;
        String[] order = new String[2];
        PayClient.provider = (channel, orderInfo) -> {
            order[0] = channel;
            server.paid(order[1] = orderInfo);
            return true;
        };
        try {
            pay.findViewById(R.id.rb_wx).performClick();
            idleFor(1000);
            click(pay, R.id.bt_ok);
            assertTrue(waitUntil(pay::isFinishing));
        } finally {
            PayClient.provider = unpaid;
        }
        assertEquals("wx", order[0]);
        assertEquals("uid=1&pay_id=103&type=3&flg=0&price=6.0", order[1]);
        assertTrue(VenvyFragmentActivity.ispay);
        c.pause().resume();
        assertTrue(waitUntil(() -> a.findViewById(R.id.iv_playbtn).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.findViewById(R.id.ll_lookBack).getVisibility());
        assertFalse(VenvyFragmentActivity.ispay);
        JsonObject bought = post("Buylist", "page", "1", "uid", "1", "count", "10").getAsJsonArray("querry").get(0).getAsJsonObject();
        assertEquals("103", bought.get("id").getAsString());
        assertEquals("6.0", bought.get("payment").getAsString());
    }
}
