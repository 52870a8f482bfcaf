/*
 * Robolectric tests that drive PersonalPageActivity and the screens its entries open, against an
 * ApiServer that is restarted before every test. Most tests build the page through personalPage,
 * reach a screen through open or clicked, and then check list rows, started intents, toasts, and
 * the server's own lists read through list and media. Tests share the static server, the
 * video.api.base system property and the user id kept in shared preferences. Every test therefore
 * rewrites the id before reading, and relies on freshServer having run first.
 */
package com.fenrotia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotia.video.service.GetUserInfo;
import com.fenrotia.video.ui.ChooseActivity;
import com.fenrotia.video.ui.MainActivity;
import com.fenrotia.video.ui.ShareActivity;
import com.fenrotia.video.ui.live.VenvyFragmentActivity;
import com.fenrotia.video.ui.original.VenvyOriginalFragmentActivity;
import com.fenrotia.video.ui.person.ChannelSubscriptionActivity;
import com.fenrotia.video.ui.person.HobbiesTagActivity;
import com.fenrotia.video.ui.person.LaterSeeActivity;
import com.fenrotia.video.ui.person.MyNewsActivity;
import com.fenrotia.video.ui.person.PersonalPageActivity;
import com.fenrotia.video.ui.person.PersonalPagesSaveNameActivity;
import com.fenrotia.video.ui.person.PlayedActivity;
import com.fenrotia.video.ui.person.PurchaseRecordsActivity;
import com.fenrotia.video.ui.person.SettingActivity;
import com.fenrotia.video.ui.person.VerifyAccountActivity;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import server.ApiServer;

/** The personal page and the screens it opens, against the API server. */
public class PersonalPageTest extends AppTestBase {

    /** Each test starts from the seed data. */
    @Before
    public void freshServer() {
        // Start a new server on port 0 (any free port) so each test sees unchanged seed data;
        // otherwise deletes, collects and plays from an earlier test would shift counts such as
        // the 10 and 12 rows asserted below.
        server.stop();
        server = ApiServer.start(0);
        // Point the app at the new port; without this it would still call the address of the
        // server just stopped.
        System.setProperty("video.api.base", server.baseUrl());
    }

    @Test
    public void personalPageShowsUserAndOpensEntries() {
        PersonalPageActivity page = personalPage();
        String shown = texts(page.getWindow().getDecorView());
        // The whole page text is the failure message, so a failed check shows what was actually
        // displayed.
        assertTrue(shown, shown.contains("小明") && shown.contains("13800000000") && shown.contains("xiaoming@example.com"));

        assertEquals(MyNewsActivity.class.getName(), clicked(page, R.id.rl_mynews).getComponent().getClassName());
        assertEquals(PurchaseRecordsActivity.class.getName(), clicked(page, R.id.rl_purchase).getComponent().getClassName());
        assertEquals(PlayedActivity.class.getName(), clicked(page, R.id.rl_played).getComponent().getClassName());
        assertEquals(LaterSeeActivity.class.getName(), clicked(page, R.id.rl_againsee).getComponent().getClassName());
        assertEquals(ChannelSubscriptionActivity.class.getName(), clicked(page, R.id.rl_channel_subscription).getComponent().getClassName());
        assertEquals(PersonalPagesSaveNameActivity.class.getName(), clicked(page, R.id.rl_name).getComponent().getClassName());
        Intent phone = clicked(page, R.id.rl_phone);
        assertEquals(VerifyAccountActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals("13800000000", phone.getStringExtra(VerifyAccountActivity.ACCOUNT));
        // Phone and email open the same VerifyAccountActivity, told apart only by ACCOUNT_TYPE:
        // "0" for the phone here, "1" for the email below.
        assertEquals("0", phone.getStringExtra(VerifyAccountActivity.ACCOUNT_TYPE));
        Intent email = clicked(page, R.id.rl_email);
        assertEquals("xiaoming@example.com", email.getStringExtra(VerifyAccountActivity.ACCOUNT));
        assertEquals("1", email.getStringExtra(VerifyAccountActivity.ACCOUNT_TYPE));
        // the title bar's right button: the settings
        assertEquals(SettingActivity.class.getName(), clicked(page, R.id.ll_right).getComponent().getClassName());
    }

    @Test
    public void playedRowOpensItsPageSharesAndReloadsAfterAPlay() {
        PlayedActivity played = open(personalPage(), R.id.rl_played, PlayedActivity.class);
        ListView lv = (ListView) played.findViewById(R.id.listView);
        // The first page holds 10 rows, although the seed history for user 1 has 12.
        assertTrue(waitUntil(() -> rows(lv) == 10));
        assertEquals("民乐新编 Live 回看", text(row(lv, 0), R.id.movie_name));

        row(lv, 0).findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(played).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("民乐新编 Live 回看", share.getStringExtra(ShareActivity.TAG_TITLE));
        // The share URL carries the row's video id, 109 for row 0.
        assertTrue(share.getStringExtra(ShareActivity.TAG_URL).contains("109"));

        // The target screen depends on the row: row 1 (206) opens VenvyOriginalFragmentActivity,
        // while row 0 (109) opens VenvyFragmentActivity with video_type "2".
        row(lv, 1).performClick();
        Intent original = shadowOf(played).getNextStartedActivity();
        assertEquals(VenvyOriginalFragmentActivity.class.getName(), original.getComponent().getClassName());
        assertEquals("206", original.getStringExtra("video_id"));
        row(lv, 0).performClick();
        Intent live = shadowOf(played).getNextStartedActivity();
        assertEquals(VenvyFragmentActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("109", live.getStringExtra("video_id"));
        assertEquals("2", live.getStringExtra("video_type"));

        // the page plays another video and reports back RESULT_OK: the history reloads
        media("Addplay", "custuserid", "1", "videoid", "207");
        // The play of 207 was recorded on the server directly; RESULT_OK is then delivered for the
        // live intent, and the history reload must show 207 first.
        shadowOf(played).receiveResult(live, Activity.RESULT_OK, null);
        assertTrue(waitUntil(() -> "尤克里里弹唱".equals(text(row(lv, 0), R.id.movie_name))));
        // The reload fetches page 1 again, so the count stays at the page size of 10 and does not
        // grow to 11.
        assertEquals(10, rows(lv));
    }

    @Test
    public void playedPagesToTheEndAndCollectsPraisesDeletes() {
        PlayedActivity played = open(personalPage(), R.id.rl_played, PlayedActivity.class);
        ListView lv = (ListView) played.findViewById(R.id.listView);
        assertTrue(waitUntil(() -> rows(lv) == 10));
        // A row is 68 px high until the image loader's thumbnail arrives and 140 px after, at a time
        // that depends on what earlier tests left in the loader. The list is laid out by its window
        // (422 px high), which ten rows overflow whatever has arrived, so page 1's end leaves row 0
        // out of view and the check after page 2 can tell a kept place from a jump to the top.
        scrollToEnd(lv);
        // Guards the precondition for the check below: if row 0 were still visible, a jump to the
        // top could not be told apart.
        assertTrue("page 1 is scrolled", lv.getFirstVisiblePosition() > 0);
        assertTrue(waitUntil(() -> rows(lv) == 12));
        // Page 2's rows arrive before the list relays them out, so the position is read only once
        // layout has run.
        assertTrue(waitUntil(() -> laidOut(lv)));
        assertTrue("page 2 keeps the scroll place", lv.getFirstVisiblePosition() > 0);
        scrollToEnd(lv);
        // A third scroll to the end finds no page 3 (12 rows = 10 + 2); the toast is the only
        // sign, and the count stays 12.
        assertTrue(waitUntil(() -> "没有更多数据".equals(lastToast())));
        assertEquals(12, rows(lv));

        // row 0 (109) is neither collected nor praised
        row(lv, 0).findViewById(R.id.iv_collect).performClick();
        assertTrue(waitUntil(() -> "收藏成功".equals(lastToast())));
        // The server's collect list now starts with 109, so the click reached the server and did
        // not only change the row.
        assertEquals("109", list("Collectlist", "page", "1", "custuserid", "1").get(0).getAsJsonObject().get("id").getAsString());
        row(lv, 0).findViewById(R.id.iv_collect).performClick();
        // Collecting the same row again shows the collect_video string instead of the success
        // toast.
        assertEquals(played.getString(R.string.collect_video), lastToast());

        row(lv, 0).findViewById(R.id.cb_favor).performClick();
        assertTrue(waitUntil(() -> ((CheckBox) row(lv, 0).findViewById(R.id.cb_favor)).isChecked()));
        // playedPraise reads the server's praisetype for history item 0, which is video 109, the
        // same as list row 0.
        assertEquals("1", playedPraise());
        row(lv, 0).findViewById(R.id.cb_favor).performClick();
        assertTrue(waitUntil(() -> !((CheckBox) row(lv, 0).findViewById(R.id.cb_favor)).isChecked()));
        assertEquals("0", playedPraise());

        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.delete).getVisibility());
        // ll_right switches delete mode on: the title shows the cancel text and each row's delete
        // view becomes clickable.
        click(played, R.id.ll_right);
        assertEquals("取消", text(played.getWindow().getDecorView(), R.id.tv_right));
        row(lv, 0).findViewById(R.id.delete).performClick();
        assertTrue(waitUntil(() -> rows(lv) == 11));
        assertEquals("小提琴与钢琴", text(row(lv, 0), R.id.movie_name));
        // After deleting 109, the server's first history item is 206, matching the new row 0 of
        // the list.
        assertEquals("206", list("Playlist", "page", "1", "custuserid", "1").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void laterSeePagesAndDeletesInDeleteMode() {
        LaterSeeActivity later = open(personalPage(), R.id.rl_againsee, LaterSeeActivity.class);
        ListView lv = (ListView) later.findViewById(R.id.listView);
        assertTrue(waitUntil(() -> rows(lv) == 10));
        assertEquals("萨克斯风《回家》", text(row(lv, 0), R.id.movie_name));
        scrollToEnd(lv);
        assertTrue(waitUntil(() -> rows(lv) == 12));
        scrollToEnd(lv);
        assertTrue(waitUntil(() -> "没有更多数据".equals(lastToast())));

        click(later, R.id.ll_right);
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.delete).getVisibility());
        row(lv, 0).findViewById(R.id.delete).performClick();
        assertTrue(waitUntil(() -> rows(lv) == 11));
        assertEquals("已删除", lastToast());
        assertEquals("小提琴与钢琴", text(row(lv, 0), R.id.movie_name));
        // Eleven collects remain after one delete; at 10 per page, server page 2 holds exactly 1.
        JsonArray left = list("Collectlist", "page", "2", "custuserid", "1");
        assertEquals(1, left.size());
        // A second ll_right click leaves delete mode and hides the delete views again.
        click(later, R.id.ll_right);
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.delete).getVisibility());
    }

    /** Each list asks again for a next page that brought nothing, and reloads after a refused or offline load. */
    @Test
    public void personalListsRetryFailedLoads() {
        PersonalPageActivity page = personalPage();
        LaterSeeActivity later = open(page, R.id.rl_againsee, LaterSeeActivity.class);
        ListView collects = (ListView) later.findViewById(R.id.listView);
        assertTrue(waitUntil(() -> rows(collects) == 10));
        // Same retry behaviour as below: the failed page-2 request is asked again and finally
        // brings the two rows that make 12.
        failNextPageThenRetry(collects);
        assertTrue(waitUntil(() -> rows(collects) == 12));

        PlayedActivity played = open(page, R.id.rl_played, PlayedActivity.class);
        ListView plays = (ListView) played.findViewById(R.id.listView);
        assertTrue(waitUntil(() -> rows(plays) == 10));
        failNextPageThenRetry(plays);
        assertTrue(waitUntil(() -> rows(plays) == 12));
        // A fling to the end after all 12 rows shows the end-of-list footer text instead of asking
        // for a page 3.
        flingToEnd(plays);
        assertTrue(waitUntil(() -> texts(plays).contains("已经到底了")));
        // After a refused pull and a second pull, the list reloads from page 1 and holds 10 rows,
        // not 12.
        refusedPullThenPull(played.findViewById(R.id.rotate_header_list_view_frame), plays);
        assertTrue(waitUntil(() -> rows(plays) == 10));

        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, PurchaseRecordsActivity opens offline, so its first load fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        PurchaseRecordsActivity records = open(page, R.id.rl_purchase, PurchaseRecordsActivity.class);
        ListView bought = (ListView) records.findViewById(R.id.listView);
        // The network is restored before the pull, so the reload reaches the server and brings all
        // 6 purchases.
        shadowOf(cm).setActiveNetworkInfo(online);
        pull(records.findViewById(R.id.rotate_header_list_view_frame));
        assertTrue(waitUntil(() -> rows(bought) == 6));
        failNextPageThenRetry(bought);
        // Purchases fit in one page, so retrying the next page ends with the end-of-list footer.
        assertTrue(waitUntil(() -> texts(bought).contains("已经到底了")));

        MyNewsActivity news = open(page, R.id.rl_mynews, MyNewsActivity.class);
        ListView messages = (ListView) news.findViewById(R.id.list_my_news);
        assertTrue(waitUntil(() -> rows(messages) == 4));
        failNextPageThenRetry(messages);
        assertTrue(waitUntil(() -> texts(messages).contains("已经到底了")));
    }

    /** History, watch later and purchases, reloaded after another account signed in, show its empty lists. */
    @Test
    public void reloadsThatFindNoRowsClearTheLists() {
        PersonalPageActivity page = personalPage();
        int[] entries = {R.id.rl_played, R.id.rl_againsee, R.id.rl_purchase};
        Class<?>[] screens = {PlayedActivity.class, LaterSeeActivity.class, PurchaseRecordsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // Each round must open as user 1 again, because the previous round left the id at 2.
            SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.id", "1");
            // asSubclass gives open a Class<? extends Activity> for each screen in the array.
            Activity a = open(page, entries[i], screens[i].asSubclass(Activity.class));
            ListView lv = (ListView) a.findViewById(R.id.listView);
            assertTrue(waitUntil(() -> rows(lv) > 0));
            // Switching to user 2, who has none of these three lists, makes the next reload return
            // no rows.
            SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.id", "2");
            scrollToTop(lv);
            pull(a.findViewById(R.id.rotate_header_list_view_frame));
            assertTrue(waitUntil(() -> a.findViewById(R.id.tv_unresult).isShown()));
            // The screen's name is the failure message; an empty text means no stale row from user
            // 1 is left in the list.
            assertEquals(screens[i].getSimpleName(), "", texts(lv));
        }
    }

    @Test
    public void purchaseRecordsShowRightsAndOpenTheirPages() {
        PurchaseRecordsActivity records = open(personalPage(), R.id.rl_purchase, PurchaseRecordsActivity.class);
        ListView lv = (ListView) records.findViewById(R.id.listView);
        assertTrue(waitUntil(() -> rows(lv) == 6));
        String[] labels = {"(下载权)", "(观看权)", "(回看权)", "(回看权)", "(直播权)", "(直播权)"};
        // Each purchase row shows its right kind in brackets: one download, one watch, two replay
        // and two live rights.
        for (int i = 0; i < 6; i++) assertEquals(labels[i], text(row(lv, i), R.id.moive_date));
        assertEquals("古筝新曲", text(row(lv, 0), R.id.movie_name));

        // Row 0 (205) opens VenvyOriginalFragmentActivity, while row 2, a replay right for 111,
        // opens VenvyFragmentActivity.
        lv.performItemClick(row(lv, 0), 0, 0);
        Intent video = shadowOf(records).getNextStartedActivity();
        assertEquals(VenvyOriginalFragmentActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("205", video.getStringExtra("video_id"));
        lv.performItemClick(row(lv, 2), 2, 2);
        Intent show = shadowOf(records).getNextStartedActivity();
        assertEquals(VenvyFragmentActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("111", show.getStringExtra("video_id"));

        scrollToEnd(lv);
        assertTrue(waitUntil(() -> "没有更多数据".equals(lastToast())));
        assertEquals(6, rows(lv));
    }

    @Test
    public void channelSubscriptionAddsTagsAndATagOpensMain() {
        PersonalPageActivity page = personalPage();
        Intent intent = clicked(page, R.id.rl_channel_subscription);
        // The controller is built by hand, rather than through open, so the test can pause and
        // resume this screen around the tag picker.
        ActivityController<ChannelSubscriptionActivity> controller =
                Robolectric.buildActivity(ChannelSubscriptionActivity.class, intent).setup();
        ChannelSubscriptionActivity channel = controller.get();
        ListView lv = (ListView) channel.findViewById(R.id.listview_channel);
        assertTrue(waitUntil(() -> rows(lv) == 2));
        assertEquals("乐器秀", text(row(lv, 0), R.id.tv_movie_name));
        assertEquals(View.VISIBLE, channel.findViewById(R.id.btn_add).getVisibility());

        click(channel, R.id.btn_add);
        // Pausing before following to HobbiesTagActivity lets the later resume trigger the reload
        // that shows 3 rows.
        controller.pause();
        HobbiesTagActivity tags = follow(channel, HobbiesTagActivity.class);
        GridView gv = (GridView) tags.findViewById(R.id.gv_content);
        // The adapter is null until the tags load, so the check tests for it before counting.
        assertTrue(waitUntil(() -> gv.getAdapter() != null && gv.getAdapter().getCount() == 3));
        View third = gv.getAdapter().getView(2, null, gv);
        assertEquals(View.GONE, gv.getAdapter().getView(0, null, gv).findViewById(R.id.cb_choose).getVisibility());
        assertEquals("翻唱", text(third, R.id.tv_tagName));
        // Submitting with no tag chosen shows hobbies_tag_choose and keeps the screen open.
        click(tags, R.id.ll_right);
        assertEquals(tags.getString(R.string.hobbies_tag_choose), lastToast());
        third.findViewById(R.id.cb_choose).performClick();
        // With the third tag chosen, submitting subscribes it, finishes the picker and shows the
        // success toast.
        click(tags, R.id.ll_right);
        assertTrue(waitUntil(tags::isFinishing));
        assertEquals("订阅成功", lastToast());

        controller.resume();
        assertTrue(waitUntil(() -> rows(lv) == 3));
        // The add button was visible with two subscriptions and is hidden once there are three.
        assertEquals(View.GONE, channel.findViewById(R.id.btn_add).getVisibility());
        row(lv, 0).performClick();
        Intent main = shadowOf(channel).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A tap outside edit mode starts MainActivity with the tag's name as tagId, and finishes
        // this screen and the personal page as well.
        assertEquals("乐器秀", main.getStringExtra("tagId"));
        assertTrue(channel.isFinishing());
        assertTrue(waitUntil(page::isFinishing));
    }

    @Test
    public void messagesExpandCollapseAndSwipeDelete() {
        MyNewsActivity news = open(personalPage(), R.id.rl_mynews, MyNewsActivity.class);
        ListView lv = (ListView) news.findViewById(R.id.list_my_news);
        assertTrue(waitUntil(() -> rows(lv) == 4));
        // getChildAt returns rows only after a measure and layout, so layout gives the list a
        // fixed 480x800 size first.
        layout(lv);
        View longOne = lv.getChildAt(1);
        assertTrue(text(longOne, R.id.adjust_text1).startsWith("你购买的直播《城市之夜 Live》"));
        // Message 1 starts collapsed, showing adjust_text1; the arrow swaps in adjust_text2, and
        // turn_over_icon swaps back.
        assertEquals(View.GONE, longOne.findViewById(R.id.adjust_text2).getVisibility());
        longOne.findViewById(R.id.iv_right_arrow).performClick();
        layout(lv);
        assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.adjust_text2).getVisibility());
        assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.adjust_text1).getVisibility());
        lv.getChildAt(1).findViewById(R.id.turn_over_icon).performClick();
        layout(lv);
        assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.adjust_text1).getVisibility());

        // a swipe past half the delete button opens it (the row drawn alone, as the list draws it)
        View first = row(lv, 0);
        // row() returns a detached view, so it gets its own layout here to give the action button
        // a width.
        layout(first);
        HorizontalScrollView hsv = (HorizontalScrollView) first.findViewById(R.id.hsv);
        View action = first.findViewById(R.id.action);
        // Two thirds of the action width is past half of it, which is where a release snaps the
        // row open.
        hsv.scrollTo(action.getWidth() * 2 / 3, 0);
        hsv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Advancing the clock one second lets the snap scroll finish, so computeScroll lands on
        // the full action width.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        hsv.computeScroll();
        assertEquals(action.getWidth(), hsv.getScrollX());
        action.performClick();
        assertTrue(waitUntil(() -> rows(lv) == 3));
        assertTrue(text(row(lv, 0), R.id.adjust_text1).startsWith("你购买的直播"));
        // The server's message list drops from 4 to 3, so the swipe delete reached the server.
        assertEquals(3, list("Msglist", "page", "1", "custuserid", "1").size());
    }

    @Test
    public void personalPageWithoutUserLeadsToLogin() {
        // Launched without personalPage, so no user is saved: the page shows the login text and
        // its entries lead to ChooseActivity.
        PersonalPageActivity page = launch(PersonalPageActivity.class,
                new Intent().setClass(RuntimeEnvironment.getApplication(), PersonalPageActivity.class));
        assertTrue(texts(page.getWindow().getDecorView()).contains(page.getString(R.string.login_register)));
        assertEquals(ChooseActivity.class.getName(), clicked(page, R.id.rl_played).getComponent().getClassName());
        assertEquals(ChooseActivity.class.getName(), clicked(page, R.id.ll_right).getComponent().getClassName());
    }

    @Test
    public void emptyAndEmptiedListsShowTheirEmptyState() {
        // User 2 has no history or messages; this single collect gives watch-later exactly one
        // row, so one delete empties it.
        media("Addcollect", "custuserid", "2", "videoid", "201", "type", "4");
        PersonalPageActivity page = personalPage("2");
        PlayedActivity played = open(page, R.id.rl_played, PlayedActivity.class);
        assertTrue(waitUntil(() -> played.findViewById(R.id.tv_unresult).isShown()));
        assertEquals(played.getString(R.string.played_not_result), text(played.findViewById(R.id.body), R.id.tv_unresult));
        assertFalse(played.findViewById(R.id.tv_right).isShown());
        MyNewsActivity news = open(page, R.id.rl_mynews, MyNewsActivity.class);
        assertTrue(waitUntil(() -> news.findViewById(R.id.tv_news_no_content).isShown()));

        LaterSeeActivity later = open(page, R.id.rl_againsee, LaterSeeActivity.class);
        ListView lv = (ListView) later.findViewById(R.id.listView);
        assertTrue(waitUntil(() -> rows(lv) == 1));
        click(later, R.id.ll_right);
        row(lv, 0).findViewById(R.id.delete).performClick();
        assertTrue(waitUntil(() -> later.findViewById(R.id.tv_unresult).isShown()));
        // Once the list is empty, the empty view shows and the delete-mode button is hidden.
        assertFalse(later.findViewById(R.id.ll_right).isShown());
        assertEquals(0, list("Collectlist", "page", "1", "custuserid", "2").size());
    }

    @Test
    public void channelEditModeDeletesUntilEmpty() {
        ChannelSubscriptionActivity channel = open(personalPage(), R.id.rl_channel_subscription, ChannelSubscriptionActivity.class);
        ListView lv = (ListView) channel.findViewById(R.id.listview_channel);
        assertTrue(waitUntil(() -> rows(lv) == 2));
        // Edit mode hides the add button, and a row tap deletes that subscription instead of
        // opening it.
        click(channel, R.id.ll_right);
        assertEquals(View.GONE, channel.findViewById(R.id.btn_add).getVisibility());
        row(lv, 0).performClick();
        assertTrue(waitUntil(() -> rows(lv) == 1));
        assertEquals("原创音乐", text(row(lv, 0), R.id.tv_movie_name));
        row(lv, 0).performClick();
        assertTrue(waitUntil(() -> rows(lv) == 0));
        // With no subscriptions left, iv_add shows, ll_right is hidden and the server's order list
        // is empty.
        assertEquals(View.VISIBLE, channel.findViewById(R.id.iv_add).getVisibility());
        assertFalse(channel.findViewById(R.id.ll_right).isShown());
        assertEquals(0, media("Getorder", "custuserid", "1").getAsJsonObject("querry").getAsJsonArray("data").size());
    }

    // ---- helpers ----

    private static String playedPraise() {
        // Reads praisetype of the first item of history page 1 for user 1; praise tests act on
        // list row 0, which is that same item.
        return list("Playlist", "page", "1", "custuserid", "1").get(0).getAsJsonObject().get("praisetype").getAsString();
    }

    /** The personal page as MainActivity.LeftTopButtonClick opens it, for the seed user as Main refreshes it. */
    private static PersonalPageActivity personalPage() {
        return personalPage("1");
    }

    private static PersonalPageActivity personalPage(String uid) {
        // The seed user is saved, then the id is overwritten with uid and GetUserInfo runs on the
        // test thread, all before the page is launched.
        saveSeedUser();
        SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.id", uid);
        new GetUserInfo(RuntimeEnvironment.getApplication()).run();
        Intent intent = new Intent();
        intent.setClass(RuntimeEnvironment.getApplication(), PersonalPageActivity.class);
        return launch(PersonalPageActivity.class, intent);
    }

    /** Clicks the view id of a (past the double-click guard) and returns the intent it started. */
    private static Intent clicked(Activity a, int id) {
        idleFor(600);
        click(a, id);
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> T open(PersonalPageActivity page, int entry, Class<T> screen) {
        // The 600 ms wait keeps a click that quickly follows another from being dropped; follow
        // then returns the screen the click started.
        idleFor(600);
        click(page, entry);
        return follow(page, screen);
    }

    /** Rows of the list, footers left out. */
    private static int rows(ListView lv) {
        // getCount includes footer views such as the loading or end footer; for example, 10 rows
        // plus one footer gives 11 - 1 = 10.
        return lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    /** A freshly bound view of row i, whose buttons act on that row. */
    private static View row(ListView lv, int i) {
        // Passing a null convertView inflates a new view on every call, so a view taken earlier
        // does not change; tests call row again after each change.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void layout(View lv) {
        // EXACTLY specs force a 480x800 size whatever the view would ask for.
        int w = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        lv.measure(w, h);
        lv.layout(0, 0, 480, 800);
    }
}
