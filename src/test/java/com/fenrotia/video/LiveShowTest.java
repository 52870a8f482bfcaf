/*
 * Exercises the live show screen as an album detail opens it. The shared open helper builds the
 * same extras and waits for the title to load. Tests cover how the play button, price bars and
 * details text follow the show's state string and its purchase. Payment goes through a swappable
 * PayClient.provider that can mark orders paid on the test server. The comments page, voting and
 * recreation are covered too. Server-side effects are confirmed by calling media actions on the
 * test server rather than by reading the screen alone.
 */
package com.fenrotia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.billing.standin.PayClient;
import com.fenrotia.video.common.Constants;
import com.fenrotia.video.dialog.DialogTips;
import com.fenrotia.video.dialog.QualityDialog;
import com.fenrotia.video.dialog.VoteImgDetailDialog;
import com.fenrotia.video.dialog.progressBar;
import com.fenrotia.video.jsonbean.VideoCommentData;
import com.fenrotia.video.ui.ReportActivity;
import com.fenrotia.video.ui.ShareActivity;
import com.fenrotia.video.ui.live.VenvyFragmentActivity;
import com.fenrotia.video.ui.person.PayActivity;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The live show page opened from an album detail: details by state, buy bar, play. */
public class LiveShowTest extends AppTestBase {

    /** The show page, started with the Intent that an album detail builds (onSeleItem). */
    static ActivityController<VenvyFragmentActivity> open(String id, String state) {
        // The picture URL points at the test server so that it loads. video_time is left empty,
        // and video_type carries the state string under test.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), VenvyFragmentActivity.class);
        intent.putExtra("video_id", id);
        intent.putExtra("video_url_img", server.baseUrl() + "/files/show" + id + ".png");
        intent.putExtra("video_time", "");
        intent.putExtra("video_type", state);
        ActivityController<VenvyFragmentActivity> c = Robolectric.buildActivity(VenvyFragmentActivity.class, intent).setup();
        TextView title = c.get().findViewById(R.id.title1);
        // The title filling in marks that the show's details have arrived, so callers can assert
        // on the page at once.
        assertTrue(waitUntil(() -> title.getText().length() > 0));
        return c;
    }

    static JsonObject detail(String id) {
        // The server's current record for the show as user 1 sees it. It is used to confirm that
        // praise and play-time changes reached the server.
        return media("Showdetail", "id", id, "custuserid", "1").getAsJsonArray("querry").get(0).getAsJsonObject();
    }

    static String firstPlayed() {
        // The id first in user 1's play list, page 1. The replay test expects the show it played
        // to appear there.
        return media("Playlist", "page", "1", "custuserid", "1").getAsJsonArray("querry").get(0).getAsJsonObject().get("id").getAsString();
    }

    static String newestQualityFile() {
        File newest = null;
        // Keeps the file whose name compares greatest as a string. The replay test expects that
        // file to reference the show's stream.
        for (File f : new File(Constants.FILE_PATH).listFiles()) {
            if (newest == null || f.getName().compareTo(newest.getName()) > 0) newest = f;
        }
        try {
            return new String(java.nio.file.Files.readAllBytes(newest.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            // An unreadable file fails the test instead of being read as empty.
            throw new AssertionError(e);
        }
    }

    /** Clicks view and checks the PayActivity Intent that it starts: flg and price. */
    static void assertPays(VenvyFragmentActivity a, View view, String flg, String price) {
        view.performClick();
        // Reads the Intent the click started. Type 3 is expected for every show purchase. flg is 0
        // for the live right and 1 for the replay right in the buy-bar cases.
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("3", pay.getStringExtra("type"));
        assertEquals(flg, pay.getStringExtra("flg"));
        assertEquals(price, pay.getStringExtra("view_price"));
    }

    /** Tells the list's scroll listener that its last row is shown and the scroll has come to rest. */
    static void reportEnd(ListView list) {
        // The listener is read from ListView's private field because the framework offers no
        // getter. Calling it directly needs no real layout or fling.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        int n = list.getAdapter().getCount();
        // A first visible row of 0 and a visible count equal to the total n means every row, the
        // last included, is on screen.
        l.onScroll(list, 0, n, n);
        // The idle state is sent after the position, in the order a real fling ends, so the
        // listener sees the end at rest.
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static VideoCommentData comment(ListView list, int i) {
        return (VideoCommentData) list.getAdapter().getItem(i);
    }

    static void send(EditText et, String text) {
        et.setText(text);
        // Fires the send action on the comment box rather than clicking a button.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /** The vote page of the show, opened from its details. */
    static ListView votePage(VenvyFragmentActivity a) {
        click(a, R.id.tv_vote);
        ListView list = a.findViewById(R.id.listview);
        // More than one item means candidates have loaded, since the first item is the vote's
        // picture.
        assertTrue(waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        return list;
    }

    /** The row of candidate i (the list starts with the vote's picture). */
    static View row(ListView list, int i) {
        // Adds one to skip the picture row, so candidate 0 sits at adapter position 1.
        return list.getAdapter().getView(i + 1, null, list);
    }

    static String text(View row, int id) {
        View v = row.findViewById(id);
        // A view that is not visible reads as an empty string, so assertions can tell a hidden
        // button from a labelled one.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    static JsonObject voteShow(String show, String uid) {
        // The server's vote data for a show as a given user id. An empty uid asks as nobody.
        return media("VoteShow", "mid", show, "uid", uid).getAsJsonObject("querry");
    }

    static String page(VenvyFragmentActivity a) {
        return texts(a.getWindow().getDecorView());
    }

    @Test
    public void replayPlaysWithWifiWarningAndReportsPlayAndTime() {
        saveSeedUser();
        // With the Wi-Fi warning setting on, tapping play asks first, and the test confirms
        // through the dialog's positive button.
        SharedPreferencesUtil.setPrefBoolean("com.fenrotia.video.common.SettingInfo.wifi_warn", true);
        ActivityController<VenvyFragmentActivity> c = open("107", "2");
        VenvyFragmentActivity a = c.get();
        assertTrue(page(a), page(a).contains("春季音乐节 Live 回看\n回看\n南京 奥体中心\n直播已结束"));
        // The quality file saved for the show must already name show 107's stream file.
        assertTrue(newestQualityFile().contains("/files/show107_lc.mp4"));

        click(a, R.id.iv_playbtn);
        DialogTips warn = (DialogTips) ShadowDialog.getLatestDialog();
        warn.findViewById(R.id.dialog_positivebutton).performClick();
        View loading = a.findViewById(R.id.sdk_ijk_progress_bar_layout);
        // The loading view hiding marks the start of playback, and the play button must be hidden
        // by then.
        assertTrue(waitUntil(() -> loading.getVisibility() == View.GONE));
        assertEquals(View.GONE, a.findViewById(R.id.iv_playbtn).getVisibility());
        // The server records the play, which puts show 107 first in user 1's play list.
        assertTrue(waitUntil(() -> firstPlayed().equals("107")));

        click(a, R.id.sdk_media_controller_video_mass);
        QualityDialog q = (QualityDialog) ShadowDialog.getLatestDialog();
        RadioGroup group = q.findViewById(R.id.radioGroup);
        ((RadioButton) group.findViewById(3)).performClick();
        assertEquals("流畅", ((TextView) a.findViewById(R.id.sdk_media_controller_video_mass)).getText().toString());
        assertFalse(q.isShowing());

        // The seed user already has this show collected, so collecting again only toasts. The
        // praise box starts checked, and unchecking it must reach the server as praisetype 0.
        assertTrue(a.findViewById(R.id.iv_collect).isSelected());
        click(a, R.id.iv_collect);
        assertEquals("已收藏过该视频", lastToast());
        android.widget.CheckBox favor = a.findViewById(R.id.cb_favor);
        assertTrue(favor.isChecked());
        favor.performClick();
        assertTrue(waitUntil(() -> detail("107").get("praisetype").getAsString().equals("0")));
        assertFalse(favor.isChecked());

        click(a, R.id.iv_share);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("春季音乐节 Live 回看", share.getStringExtra("com.fenrotia.video.ui.ShareActivity.tag_title"));
        assertTrue(share.getStringExtra("com.fenrotia.video.ui.ShareActivity.tag_url").contains("id=107"));

        // The back presses are ordered. The first closes the guide. The next, with the lock on,
        // must keep landscape. The last, after unlocking, returns to portrait.
        click(a, R.id.sdk_media_controller_direction);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        a.onBackPressed(); // closes the gesture guide
        click(a, R.id.sdk_media_controller_video_lock);
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        click(a, R.id.sdk_media_controller_video_lock);
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());

        // Five seconds of playback followed by a pause must leave lasttime at 5 on the server.
        idleFor(5000);
        c.pause();
        assertTrue(waitUntil(() -> detail("107").get("lasttime").getAsString().equals("5")));
    }

    @Test
    public void buyBarFollowsStateAndPurchase() {
        // Each case opens a new screen for a show whose state and purchase are fixed by the
        // server's data. The details bar ll_downpay and the picture bar tv_lookBack are the two
        // places a right is sold.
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
        // A right already bought starts nothing when its bar is clicked.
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
        click(a, R.id.iv_playbtn); // no Wi-Fi warning asked for: plays at once
        // The loading view shows straight away, since no dialog stands in the way.
        assertEquals(View.VISIBLE, a.findViewById(R.id.sdk_ijk_progress_bar_layout).getVisibility());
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
        // Signed in as user 2, who has not bought show 103. The first attempt therefore goes
        // through the default provider and comes back unpaid.
        SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.id", "2");
        ActivityController<VenvyFragmentActivity> c = open("103", "1");
        VenvyFragmentActivity a = c.get();
        click(a, R.id.tv_lookBack);
        PayActivity pay = follow(a, PayActivity.class);
        assertTrue(texts(pay.getWindow().getDecorView()).contains("爵士之夜 Live\n3\n6.0"));
        click(pay, R.id.bt_ok);
        assertTrue(waitUntil(() -> "未支付".equals(lastToast())));
        assertFalse(pay.isFinishing());
        assertFalse(VenvyFragmentActivity.ispay);

        // The provider is swapped for one that records the channel and order text and marks the
        // order paid on the server. The finally block restores the default, so later tests see it
        // again.
        PayClient.Provider unpaid = PayClient.provider;
        String[] order = new String[2];
        PayClient.provider = (channel, orderInfo) -> {
            order[0] = channel;
            server.paid(order[1] = orderInfo);
            return true;
        };
        try {
            // Selecting the wx option is what makes the recorded channel wx. The idle lets the
            // selection apply before confirming.
            pay.findViewById(R.id.rb_wx).performClick();
            idleFor(1000);
            click(pay, R.id.bt_ok);
            assertTrue(waitUntil(pay::isFinishing));
        } finally {
            PayClient.provider = unpaid;
        }
        assertEquals("wx", order[0]);
        // The order text carries the user, the show, type 3, flg 0 and the price the show screen
        // passed.
        assertEquals("uid=2&pay_id=103&type=3&flg=0&price=6.0", order[1]);
        // The static ispay flag is set by payment and cleared once the show screen resumes and
        // reloads, so it is read before the pause and resume.
        assertTrue(VenvyFragmentActivity.ispay);
        c.pause().resume();
        assertTrue(waitUntil(() -> a.findViewById(R.id.iv_playbtn).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.findViewById(R.id.ll_lookBack).getVisibility());
        assertFalse(VenvyFragmentActivity.ispay);
        // The server's buy list for user 2 now starts with show 103 at 6.0.
        JsonObject bought = media("Buylist", "page", "1", "uid", "2", "count", "10").getAsJsonArray("querry").get(0).getAsJsonObject();
        assertEquals("103", bought.get("id").getAsString());
        assertEquals("6.0", bought.get("payment").getAsString());
    }

    @Test
    public void commentsPageRefreshPostAndReport() {
        saveSeedUser();
        VenvyFragmentActivity a = open("101", "1").get();
        click(a, R.id.tv_comment);
        ListView list = a.findViewById(R.id.listView);
        // Eleven items on the first load. The next page fails once, and its retry brings the total
        // to 14.
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 11));
        assertEquals("鼓手好帅", comment(list, 8).getContent());
        failNextPageThenRetry(list);
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 14));
        // The appended page leaves the list where it was.
        assertTrue(waitUntil(() -> laidOut(list) && list.getFirstVisiblePosition() > 0));
        // With every row shown, the end report asks for more, gets none, and the count stays at
        // 14.
        reportEnd(list);
        assertTrue(waitUntil(() -> "没有更多数据".equals(lastToast())));
        assertEquals(14, list.getAdapter().getCount());
        scrollToTop(list);
        // Pulling from the top reloads the first page only, so the count returns to 11.
        pull(a.findViewById(R.id.rotate_header_list_view_frame));
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 11));

        send(a.findViewById(R.id.et_comment), "第二首太好听了");
        // The posted comment appears first in the list, the box is cleared, and the server's
        // newest comment matches it.
        assertTrue(waitUntil(() -> "第二首太好听了".equals(comment(list, 0).getContent())));
        assertEquals("", ((EditText) a.findViewById(R.id.et_comment)).getText().toString());
        JsonObject first = media("Scommentlist", "showid", "101", "page", "1").getAsJsonArray("querry").get(0).getAsJsonObject();
        assertEquals("第二首太好听了", first.get("content").getAsString());

        // The long-press listener is called directly. The first long press shows the report icon
        // on row 0, and the second hides it again.
        AdapterView.OnItemLongClickListener longPress = list.getOnItemLongClickListener();
        longPress.onItemLongClick(list, null, 0, 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_report).getVisibility());
        row.findViewById(R.id.iv_report).performClick();
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("第二首太好听了", report.getStringExtra("content"));
        assertEquals(first.get("id").getAsString(), report.getStringExtra("typeId"));
        // The report carries the comment's text, its server id and stateId 1.
        assertEquals("1", report.getStringExtra("stateId"));
        longPress.onItemLongClick(list, null, 0, 0);
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_report).getVisibility());
    }

    /** Bought while its vote page shows, the show plays once its details are back. */
    @Test
    public void purchaseWhileOnVotePage() {
        // User 2 has not bought show 101, so its buy bar is there while the vote page is open.
        SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.id", "2");
        ActivityController<VenvyFragmentActivity> c = open("101", "1");
        VenvyFragmentActivity a = c.get();
        votePage(a);
        click(a, R.id.tv_lookBack);
        PayActivity pay = follow(a, PayActivity.class);
        PayClient.Provider unpaid = PayClient.provider;
        PayClient.provider = (channel, orderInfo) -> {
            server.paid(orderInfo);
            return true;
        };
        try {
            click(pay, R.id.bt_ok);
            assertTrue(waitUntil(pay::isFinishing));
        } finally {
            PayClient.provider = unpaid;
        }
        // Resuming reloads the show while the vote page is still up. Switching to comments and
        // then back to details must then show the play button.
        c.pause().resume();
        click(a, R.id.tv_comment);
        click(a, R.id.tv_detail);
        assertTrue(waitUntil(() -> a.findViewById(R.id.iv_playbtn).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.findViewById(R.id.ll_lookBack).getVisibility());
    }

    /** The show page, recreated on its vote page, opens on its details again. */
    @Test
    public void showPageSurvivesRecreation() {
        saveSeedUser();
        ActivityController<VenvyFragmentActivity> c = open("101", "1");
        votePage(c.get());
        // After recreation on the vote page, the title loading again and the comments filling to
        // 11 show that details and tabs still work.
        c.recreate();
        TextView title = c.get().findViewById(R.id.title1);
        assertTrue(waitUntil(() -> "城市之夜 Live".equals(title.getText().toString())));
        click(c.get(), R.id.tv_comment);
        ListView list = c.get().findViewById(R.id.listView);
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 11));
    }

    @Test
    public void commentsEmptyTextRefusedPostAndNoComments() {
        // No user is saved, so the comment box is used signed out on a show with no comments.
        VenvyFragmentActivity a = open("102", "1").get();
        click(a, R.id.tv_comment);
        TextView none = a.findViewById(R.id.tv_notCommend);
        assertTrue(waitUntil(() -> none.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.findViewById(R.id.rotate_header_list_view_frame).getVisibility());
        EditText et = a.findViewById(R.id.et_comment);
        // A blank comment is refused locally with an immediate toast. The empty one gets no
        // assertion before the signed-out post.
        send(et, " ");
        assertEquals("评论内容不能为空", lastToast());
        send(et, "");
        // nobody signed in: the server refuses, the progress dialog closes
        send(et, "没人登录");
        assertTrue(waitUntil(() -> "请先登录".equals(lastToast())));
        // Fails if the latest dialog is still a showing progress bar after the refusal.
        assertFalse(ShadowDialog.getLatestDialog() instanceof progressBar && ShadowDialog.getLatestDialog().isShowing());
        // The refused text stays in the box, and the server still lists no comments for the show.
        assertEquals("没人登录", et.getText().toString());
        assertEquals(0, media("Scommentlist", "showid", "102", "page", "1").getAsJsonArray("querry").size());
    }

    @Test
    public void voteOnceAndSeeCandidatePictures() {
        saveSeedUser();
        VenvyFragmentActivity a = open("101", "1").get();
        ListView list = votePage(a);
        // Five items: the picture row plus four candidates. User 1 starts with one vote.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("您还有 1 票可投", ((TextView) a.findViewById(R.id.tv_votedNum)).getText().toString());
        View blue = row(list, 1);
        assertEquals("蓝鲸乐团 8 投票", text(blue, R.id.tv_name) + " " + text(blue, R.id.tv_voteNum) + " " + text(blue, R.id.tv_vote));
        blue.findViewById(R.id.tv_vote).performClick();
        DialogTips confirm = (DialogTips) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定投票给“蓝鲸乐团”吗？"));
        confirm.findViewById(R.id.dialog_positivebutton).performClick();
        // Voting for candidate 1 raises its count from 8 to 9 and marks it voted. The other rows
        // lose their vote buttons, and the remaining-vote line hides because the single vote is
        // used.
        assertTrue(waitUntil(() -> text(row(list, 1), R.id.tv_vote).equals("已投")));
        assertEquals("9", text(row(list, 1), R.id.tv_voteNum));
        assertEquals(46, ((ProgressBar) row(list, 0).findViewById(R.id.progressBar)).getProgress());
        assertEquals("", text(row(list, 0), R.id.tv_vote));
        assertEquals(View.GONE, a.findViewById(R.id.tv_votedNum).getVisibility());
        // The server now reports 0 votes left for user 1 and state 1 for the candidate voted for.
        JsonObject server = voteShow("101", "1");
        assertEquals(0, server.getAsJsonArray("info").get(0).getAsJsonObject().get("num").getAsInt());
        assertEquals(1, server.getAsJsonArray("users").get(1).getAsJsonObject().get("state").getAsInt());

        // Candidate 0 has two pictures. One right tap moves to the second, and another gives the
        // last-page toast. Candidate 2 has no pictures and only toasts.
        row(list, 0).findViewById(R.id.iv_head).performClick();
        VoteImgDetailDialog pictures = (VoteImgDetailDialog) ShadowDialog.getLatestDialog();
        android.support.v4.view.ViewPager pager = pictures.findViewById(R.id.vPager);
        assertEquals(2, pager.getAdapter().getCount());
        pictures.findViewById(R.id.iv_rightImg).performClick();
        assertEquals(1, pager.getCurrentItem());
        pictures.findViewById(R.id.iv_rightImg).performClick();
        assertEquals("已经是最后一页图片！", lastToast());
        row(list, 2).findViewById(R.id.iv_head).performClick();
        assertEquals("没有投票人的详细图片", lastToast());

        // Closing the vote page removes its list and leaves the show's details showing.
        list.findViewById(R.id.iv_close).performClick();
        TextView title = a.findViewById(R.id.title1);
        assertTrue(waitUntil(() -> a.findViewById(R.id.listview) == null && title.getText().length() > 0));
    }

    @Test
    public void voteOnlyWhileOpenAndSignedIn() {
        // ended vote: every row says so and takes no vote
        saveSeedUser();
        // Show 113's vote has ended. Tapping a row's vote button opens no dialog, and a direct
        // vote request gets the ended message from the server.
        VenvyFragmentActivity a = open("113", "2").get();
        ListView list = votePage(a);
        View first = row(list, 0);
        assertEquals("已结束", text(first, R.id.tv_vote));
        Object before = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.tv_vote).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals("投票已结束", media("Vote", "voterid", "522", "uid", "2", "voteid", "502").get("content").getAsString());
        // open vote, nobody signed in: no votes to give, no buttons
        SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.id", "");
        a = open("101", "1").get();
        list = votePage(a);
        assertEquals(View.GONE, a.findViewById(R.id.tv_votedNum).getVisibility());
        assertEquals("", text(row(list, 3), R.id.tv_vote));
        // Asked as nobody, the server offers 0 votes.
        assertEquals(0, voteShow("101", "").getAsJsonArray("info").get(0).getAsJsonObject().get("num").getAsInt());
    }
}
