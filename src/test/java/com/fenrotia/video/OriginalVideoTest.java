/*
 * Robolectric tests that drive the app's original-video screens: Main's original tab and its
 * category pages, the video detail page with its equipment, rights and playback, the comment list,
 * and the related-videos list of one equipment item. Each test opens an activity, clicks or
 * scrolls its views, waits for asynchronous replies with waitUntil, and checks view text, the
 * Intents the activity starts, or the request log kept by the shared server. The class's own
 * helpers open a video page and wait for its title, reach pager pages and list rows as laid-out
 * views, and read the three equipment names shown.
 */
package com.fenrotia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.fenrotia.video.adapter.MyPagerAdapter;
import com.fenrotia.video.jsonbean.VideoCommentData;
import com.fenrotia.video.ui.MainActivity;
import com.fenrotia.video.ui.ReportActivity;
import com.fenrotia.video.ui.album.YCAlbumListActivity;
import com.fenrotia.video.ui.original.RelatedVideoActivity;
import com.fenrotia.video.ui.original.VenvyOriginalFragmentActivity;
import com.fenrotia.video.ui.person.PayActivity;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.view.FlowLayout;
import com.billing.standin.PayClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The original tab, the original video page, its comments and related videos. */
public class OriginalVideoTest extends AppTestBase {

    @Before
    public void user() {
        // Runs before every test so that each one starts with the seeded user saved, which the
        // page loads, plays and comment posts below rely on.
        saveSeedUser();
    }

    /** Main's original tab: category tabs, the All tab's banner and groups, the equipment tab, a category's paging. */
    @Test
    public void originalTab() {
        MainActivity main = MainAndLiveTabTest.openMain();
        click(main, R.id.ll_original);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // The pager's adapter is set only once the tab data has arrived, so nothing else is
        // checked before that.
        assertTrue(waitUntil(() -> pager.getAdapter() != null));
        // The four tabs in order; tagIdSelectsItsTab relies on the third name sitting at pager
        // index 2.
        assertEquals("全部\n乐器秀\n原创音乐\n翻唱\n", texts(main.findViewById(R.id.tabs)));
        assertEquals(0, pager.getCurrentItem());

        View all = page(pager, 0);
        ViewPager banner = (ViewPager) all.findViewById(R.id.vPager);
        assertTrue(waitUntil(() -> banner.getAdapter() != null));
        // The banner's current position starts at 400, so instantiating position 401 gives the
        // page after the first; that page's click opens video 201.
        assertEquals(400, banner.getCurrentItem());
        ((View) banner.getAdapter().instantiateItem(banner, 401)).performClick();
        assertEquals("201", started(main, VenvyOriginalFragmentActivity.class).getStringExtra("video_id"));
        ListView groups = (ListView) all.findViewById(R.id.listView);
        // One extra row besides the three groups, so row 1 is the first group, whose grid holds
        // four videos.
        assertEquals(1 + 3, groups.getAdapter().getCount());
        GridView grid = (GridView) row(groups, 1).findViewById(R.id.gv_video);
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals("212", started(main, VenvyOriginalFragmentActivity.class).getStringExtra("video_id"));
        all.findViewById(R.id.bt_topic).performClick();
        assertEquals("2", started(main, YCAlbumListActivity.class).getStringExtra("type"));
        // The log size is taken before the pull, so only the requests sent after it are searched
        // for both reloads.
        int loads = server.log().size();
        pull(all.findViewById(R.id.rotate_header_list_view_frame));
        assertTrue(waitUntil(() -> server.log().subList(loads, server.log().size())
                .containsAll(Arrays.asList("POST /Media/Showpic -> 1", "POST /Media/Videolist -> 1"))));

        click(main, R.id.ll_equipment);
        assertEquals(1, pager.getCurrentItem());
        ListView videos = (ListView) page(pager, 1).findViewById(R.id.listView);
        // Ten videos of the first page plus the one extra list row.
        assertTrue(waitUntil(() -> videos.getAdapter().getCount() == 10 + 1));
        // Offline, the next page is not asked for and waits for a later scroll; then it fails once.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the page counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        flingToEnd(videos);
        assertTrue(texts(videos).contains("网络不给力"));
        shadowOf(cm).setActiveNetworkInfo(online);
        // Scrolling back to the top first lets the next paging attempt be set off afresh.
        scrollToTop(videos);
        failNextPageThenRetry(videos);
        // The retried second page adds two videos: 10 + 2, plus the extra row.
        assertTrue(waitUntil(() -> videos.getAdapter().getCount() == 12 + 1));
        flingToEnd(videos);
        assertTrue(waitUntil(() -> "没有更多数据".equals(lastToast())));
    }

    /** Main, recreated on the original tab, comes back with one set of tabs, the live one shown. */
    @Test
    public void mainSurvivesRecreation() {
        // Built by hand rather than with launch so the controller can recreate the activity later.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        click(c.get(), R.id.ll_equipment);
        ViewPager pager = (ViewPager) c.get().findViewById(R.id.pager);
        assertTrue(waitUntil(() -> pager.getAdapter() != null && page(pager, 1) != null));
        // The loads of the pages shown and kept beside them end before the recreation.
        assertTrue(waitUntil(() -> ((ViewPager) page(pager, 0).findViewById(R.id.vPager)).getAdapter() != null
                && loaded(page(pager, 0)) && loaded(page(pager, 1)) && loaded(page(pager, 2))));
        c.recreate();
        // Two fragments after recreation: the restored fragments are not added a second time.
        assertEquals(2, c.get().getSupportFragmentManager().getFragments().size());
        // The live tab's list is shown and the original pager hidden, so the recreated Main lands
        // on the live tab.
        assertTrue(c.get().findViewById(R.id.listView).isShown());
        assertFalse(c.get().findViewById(R.id.pager).isShown());
    }

    /** The "tagId" that Main receives selects that category's tab. */
    @Test
    public void tagIdSelectsItsTab() {
        // The extra holds a category name, the third tab's text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tagId", "原创音乐");
        MainActivity main = launch(MainActivity.class, intent);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertTrue(waitUntil(() -> pager.getAdapter() != null));
        assertEquals(2, pager.getCurrentItem());
        ListView videos = (ListView) page(pager, 2).findViewById(R.id.listView);
        // This category has two videos, shown with the extra row.
        assertTrue(waitUntil(() -> videos.getAdapter().getCount() == 2 + 1));
    }

    /** Details, equipment, tags, shop link, report, play with Addplay and AddVideoLiveTime, RESULT_OK after a play. */
    @Test
    public void originalVideoPagePlays() {
        ActivityController<VenvyOriginalFragmentActivity> c = video("201");
        VenvyOriginalFragmentActivity a = c.get();
        assertEquals("频道：乐器秀", text(a, R.id.tv_channel));
        assertEquals(3, ((FlowLayout) a.findViewById(R.id.fl_flow)).getChildCount());
        assertEquals("电钢琴 P1", text(a, R.id.tv_equipName1));
        assertEquals("动圈麦克风 M3", text(a, R.id.tv_equipName3));

        // Before the shop package is installed, a shop icon only shows a toast.
        a.findViewById(R.id.iv_shop1).performClick();
        assertEquals("您还没有安装商城应用", lastToast());
        // Registering a package with this name in the shadow package manager makes the second shop
        // icon start the shop's welcome screen.
        PackageInfo shopApp = new PackageInfo();
        shopApp.packageName = "com.fenrotia.shop";
        shadowOf(a.getPackageManager()).installPackage(shopApp);
        a.findViewById(R.id.iv_shop2).performClick();
        Intent shop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.fenrotia.shop.ui.WelcomeActivity", shop.getComponent().getClassName());
        assertEquals("402", shop.getStringExtra("com.fenrotia.shop.ui.WelcomeActivity.url"));
        a.findViewById(R.id.tv_report).performClick();
        Intent report = started(a, ReportActivity.class);
        assertEquals("201", report.getStringExtra("typeId"));
        // The video report sends state "3" with the video's id; the comment report below sends "2"
        // with the comment's id.
        assertEquals("3", report.getStringExtra("stateId"));

        a.findViewById(R.id.iv_playbtn).performClick();
        // Playback is taken to have started once the player's progress layout is hidden.
        assertTrue(waitUntil(() -> a.findViewById(R.id.sdk_ijk_progress_bar_layout).getVisibility() == View.GONE));
        assertTrue(waitUntil(() -> server.log().contains("POST /Media/Addplay -> 1")));
        // The play URL is only checked with a HEAD request, not fetched.
        assertTrue(server.log().contains("HEAD /APPInterface/Getvbovideoplayurlsobject/Get_vbo_videos_url_object_array_fun -> 200"));
        assertEquals("201", list("Playlist", "page", "1", "custuserid", "1").get(0).getAsJsonObject().get("id").getAsString());
        // Three seconds of play; the AddVideoLiveTime sent on pause stores them, so the detail's
        // lasttime reads "3".
        idleFor(3000);
        c.pause();
        assertTrue(waitUntil(() -> server.log().contains("POST /Media/AddVideoLiveTime -> 1")));
        assertEquals("3", list("Videodetail", "id", "201", "custuserid", "1").get(0).getAsJsonObject().get("lasttime").getAsString());
        c.resume();
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
        // Leaving after a play finishes the page with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /** The equipment arrows keep the order of the five items; the related link takes the item shown. */
    @Test
    public void equipmentArrows() {
        VenvyOriginalFragmentActivity a = video("201").get();
        a.findViewById(R.id.iv_leftArrow).performClick();
        assertEquals("左边没有器材", lastToast());
        // Right, left, right moves the window of three from items 1–3 to 2–4; the first left press
        // at the start only gave a toast.
        for (int arrow : new int[]{R.id.iv_rightArrow, R.id.iv_leftArrow, R.id.iv_rightArrow}) {
            a.findViewById(arrow).performClick();
        }
        assertEquals("电吉他 G2|动圈麦克风 M3|电子鼓 D4", equipment(a));
        a.findViewById(R.id.iv_rightArrow).performClick();
        // One more right press shows items 3–5, the last of the five.
        assertEquals("动圈麦克风 M3|电子鼓 D4|监听耳机 H5", equipment(a));
        a.findViewById(R.id.iv_rightArrow).performClick();
        assertEquals("右边没有器材", lastToast());
        // With items 3–5 shown, the third related link belongs to item 5, whose equipment id is
        // 405.
        a.findViewById(R.id.iv_related3).performClick();
        assertEquals("405", started(a, RelatedVideoActivity.class).getStringExtra("equipmentid"));
    }

    /** Paid videos: unbought rights lead to PayActivity with their price; after a purchase the page reloads once and plays. */
    @Test
    public void paidVideoRights() {
        ActivityController<VenvyOriginalFragmentActivity> c = video("203");
        VenvyOriginalFragmentActivity a = c.get();
        // An unbought video hides its play button and offers the view right for sale instead.
        assertEquals(View.GONE, a.findViewById(R.id.iv_playbtn).getVisibility());
        assertEquals("购买观看权", text(a, R.id.tv_lookBack));
        a.findViewById(R.id.ll_lookBack).performClick();
        Intent view = started(a, PayActivity.class);
        assertEquals("0", view.getStringExtra("flg"));
        // The view right costs 3.0 and is sent with flg "0"; the download right costs 6.0 with flg
        // "1".
        assertEquals("3.0", view.getStringExtra("view_price"));
        a.findViewById(R.id.downpower).performClick();
        Intent download = started(a, PayActivity.class);
        assertEquals("1", download.getStringExtra("flg"));
        assertEquals("6.0", download.getStringExtra("view_price"));

        // The current provider is saved so the finally block can put it back for later tests.
        PayClient.Provider unpaid = PayClient.provider;
        PayClient.provider = (channel, orderInfo) -> {
            server.paid(orderInfo);
            return true;
        };
        try {
            PayActivity pay = launch(PayActivity.class, view);
            idleFor(1000);
            click(pay, R.id.bt_ok);
            assertTrue(waitUntil(pay::isFinishing));
        } finally {
            PayClient.provider = unpaid;
        }
        // The static flag is raised by the purchase and is what makes the page reload on its next
        // resume.
        assertTrue(VenvyOriginalFragmentActivity.ispay);
        c.pause().resume();
        assertTrue(waitUntil(() -> a.findViewById(R.id.iv_playbtn).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.findViewById(R.id.ll_lookBack).getVisibility());
        // After the reload, video 203's page shows one tag, and the flag is lowered again so a
        // second resume does not reload.
        assertEquals(1, ((FlowLayout) a.findViewById(R.id.fl_flow)).getChildCount());
        assertFalse(VenvyOriginalFragmentActivity.ispay);

        VenvyOriginalFragmentActivity downloadable = video("205").get();
        assertEquals("已购买可到PC端进行下载", text(downloadable, R.id.isdownpay));
        downloadable.findViewById(R.id.downpower).performClick();
        // Video 205's download right is already bought, so its button starts no activity.
        assertEquals(null, shadowOf(downloadable).getNextStartedActivity());
    }

    /** The video page, recreated, shows its details and comments again. */
    @Test
    public void videoPageSurvivesRecreation() {
        ActivityController<VenvyOriginalFragmentActivity> c = video("201");
        // Recreated at once after setup, before the comments tab is opened.
        c.recreate();
        VenvyOriginalFragmentActivity a = c.get();
        assertTrue(waitUntil(() -> "吉他指弹《晴天》".equals(text(a, R.id.tv_title))));
        a.findViewById(R.id.tv_comment).performClick();
        ListView list = (ListView) a.findViewById(R.id.listView);
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 10 + 1));
    }

    /** Comments page by page to the end, post with the send key (empty and refused posts kept), report one. */
    @Test
    public void originalComments() {
        VenvyOriginalFragmentActivity a = video("201").get();
        a.findViewById(R.id.tv_comment).performClick();
        ListView list = (ListView) a.findViewById(R.id.listView);
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 10 + 1));
        EditText box = (EditText) a.findViewById(R.id.et_comment);
        // Sending with an empty box only shows a toast.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("评论内容不能为空", lastToast());
        box.setText("弹得真好");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(waitUntil(() -> "弹得真好".equals(((VideoCommentData) list.getItemAtPosition(0)).getContent())));
        assertEquals(0, box.length());
        // The new comment heads the list while the count stays at the first page's ten plus the
        // extra row.
        assertEquals(10 + 1, list.getAdapter().getCount());
        failNextPageThenRetry(list);
        // The second page holds four comments: 10 + 4, plus the extra row.
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 14 + 1));
        flingToEnd(list);
        assertTrue(waitUntil(() -> "没有更多数据".equals(lastToast())));

        // Clearing the stored user id logs the user out for the next post.
        SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.id", null);
        box.setText("没登录");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(waitUntil(() -> "请先登录".equals(lastToast())));
        // A refused post leaves its text in the box, while an accepted one cleared it.
        assertEquals("没登录", box.getText().toString());
        // The refused post never reached the server, whose second page still holds four comments.
        assertEquals(4, list("Vcommentlist", "videoid", "201", "page", "2").size());

        // A long click on row 1 reveals that row's report icon.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        View report = row(list, 1).findViewById(R.id.iv_report);
        assertEquals(View.VISIBLE, report.getVisibility());
        report.performClick();
        Intent intent = started(a, ReportActivity.class);
        assertEquals("2", intent.getStringExtra("stateId"));
        // The comment report carries the id of the comment in row 1.
        assertEquals(((VideoCommentData) list.getItemAtPosition(1)).getId(), intent.getStringExtra("typeId"));
    }

    /** The videos of an equipment item, page by page to the end; a row opens its page. */
    @Test
    public void relatedVideos() {
        VenvyOriginalFragmentActivity page = video("201").get();
        page.findViewById(R.id.iv_related1).performClick();
        // Follows the Intent the related link started, opening the related-videos page.
        RelatedVideoActivity a = follow(page, RelatedVideoActivity.class);
        assertEquals("相关视频", text(a, R.id.title));
        ListView list = (ListView) a.findViewById(R.id.listView);
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 10 + 1));
        failNextPageThenRetry(list);
        // Ten first-page videos plus two from the retried second page, with the extra row.
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 12 + 1));
        flingToEnd(list);
        assertTrue(waitUntil(() -> "没有更多数据".equals(lastToast())));
        // Row 11 is the twelfth video, the last of the second page, and opens video 212.
        row(list, 11).performClick();
        assertEquals("212", started(a, VenvyOriginalFragmentActivity.class).getStringExtra("video_id"));
        // A refused reload ends its request, so the next pull reloads.
        refusedPullThenPull(a.findViewById(R.id.rotate_header_list_view_frame), list);
        // After the refused pull, the next pull reloads only the first page of ten.
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 10 + 1));
    }

    // ---- helpers ----

    /** Opens the original video page with the Intent that VenvyOriginalFragmentActivity.onSeleItem builds. */
    private static ActivityController<VenvyOriginalFragmentActivity> video(String id) {
        // The image and time extras are empty strings, and the page still loads by video id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VenvyOriginalFragmentActivity.class)
                .putExtra("video_id", id).putExtra("video_url_img", "").putExtra("video_time", "");
        ActivityController<VenvyOriginalFragmentActivity> c = Robolectric.buildActivity(VenvyOriginalFragmentActivity.class, intent).setup();
        // The page counts as loaded once the detail reply has filled the title.
        assertTrue(waitUntil(() -> text(c.get(), R.id.tv_title).length() > 0));
        return c;
    }

    /** The view of the original tab's page at position. */
    private static View page(ViewPager pager, int position) {
        // Before a page's fragment has created its view this returns null; mainSurvivesRecreation
        // waits on that.
        return ((MyPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** Whether the page's list shows rows of a reply beside its header or footer. */
    private static boolean loaded(View page) {
        // A null page or a list without an adapter counts as not loaded.
        ListView list = page == null ? null : (ListView) page.findViewById(R.id.listView);
        return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
    }

    /** The laid-out row of the list at position, scrolled to the top. */
    private static View row(ListView list, int position) {
        // Selecting the position first brings the wanted row into the laid-out range.
        list.setSelection(position);
        // A list creates its child views only during layout, so a fixed 480 × 800 measure and
        // layout is forced here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Children are indexed from the first visible position: with position 11 scrolled to the
        // top, child 0 is returned.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * The three equipment names in view, joined with "|", such as "电吉他 G2|动圈麦克风 M3|电子鼓 D4" for
     * items 2–4.
     */
    private static String equipment(Activity a) {
        return text(a, R.id.tv_equipName1) + "|" + text(a, R.id.tv_equipName2) + "|" + text(a, R.id.tv_equipName3);
    }
}
