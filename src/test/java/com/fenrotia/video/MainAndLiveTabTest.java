/*
 * Covers Main and the album screens it leads to: tab switching with its icons and colours, the
 * exit dialog, the close broadcast, the update offer and download, the live tab's looping banner
 * and paged grid, album lists, and album detail rows that open the player by state. Most tests
 * start from openMain, which launches the welcome screen with the seed user and follows it to
 * Main. The helpers count answered server requests per action, count adapter items that carry
 * data, and find a showing tips dialog by its exact message.
 */
package com.fenrotia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotia.video.application.MyApplication;
import com.fenrotia.video.dialog.DialogTips;
import com.fenrotia.video.jsonbean.AlbumListDetailData;
import com.fenrotia.video.ui.MainActivity;
import com.fenrotia.video.ui.WelcomeActivity;
import com.fenrotia.video.ui.album.AlbumListActivity;
import com.fenrotia.video.ui.album.AlbumListDetailActivity;
import com.fenrotia.video.ui.album.YCAlbumListActivity;
import com.fenrotia.video.ui.album.YCAlbumListDetailActivity;
import com.fenrotia.video.ui.live.VenvyFragmentActivity;
import com.fenrotia.video.ui.original.VenvyOriginalFragmentActivity;
import com.fenrotia.video.ui.person.PersonalPageActivity;
import com.fenrotia.video.ui.search.SearchActivity;
import com.fenrotia.video.utils.DownloadService;
import com.fenrotia.video.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** Main screen, version update, live tab, album lists and album details. */
public class MainAndLiveTabTest extends AppTestBase {

    /** Main, reached from the launcher with the seed user saved. */
    static MainActivity openMain() {
        saveSeedUser();
        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        // The welcome screen is idled for a second before the Main it starts is followed.
        idleFor(1000);
        return follow(welcome, MainActivity.class);
    }

    private static int imageOf(Activity a, int id) {
        // The id of the resource the drawable came from, so icon checks compare resource ids
        // rather than bitmaps.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int colorOf(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    /** How many times the server answered the action. */
    private static int requests(String action) {
        int n = 0;
        // Counts log lines containing "/action ->", the form of an answered request, so each
        // repeat of the request shows up as a higher count.
        for (String line : server.log()) if (line.contains("/" + action + " ->")) n++;
        return n;
    }

    /** Data rows of a list or grid (headers, footers and empty cells carry no item). */
    private static int items(AdapterView<?> list) {
        int n = 0;
        // Null items are skipped. A grid holding 10 shows plus header or padding cells therefore
        // still counts 10.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (list.getAdapter().getItem(i) != null) n++;
        return n;
    }

    private static DialogTips shownTips(String message) {
        // Searches every shown dialog, not just the latest, because other dialogs may open after
        // the wanted one. It returns null when no dialog with that exact message is showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DialogTips && d.isShowing()
                    && message.equals(((TextView) d.findViewById(R.id.dialog_message)).getText().toString())) {
                return (DialogTips) d;
            }
        }
        return null;
    }

    @Test
    public void mainTabsTitleButtonsAndExit() {
        MainActivity main = openMain();
        int red = main.getResources().getColor(R.color.vbo_new_red);
        View grid = main.findViewById(R.id.listView);
        View pager = main.findViewById(R.id.pager);
        assertEquals("直播", text(main, R.id.title));
        assertTrue(grid.isShown());
        assertFalse(pager.isShown());

        // Pending fragment transactions are run so that the title and pager reflect the new tab
        // before they are checked.
        click(main, R.id.ll_original);
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals("原创", text(main, R.id.title));
        assertEquals(R.drawable.shop_pre, imageOf(main, R.id.iv_original));
        assertEquals(R.drawable.live, imageOf(main, R.id.iv_live));
        assertEquals(red, colorOf(main, R.id.tv_original));
        assertTrue(pager.isShown());
        assertFalse(grid.isShown());

        // The equipment tab is checked only for its icons and colour here.
        click(main, R.id.ll_equipment);
        assertEquals(R.drawable.equipment_pre, imageOf(main, R.id.iv_equipment));
        assertEquals(R.drawable.shop, imageOf(main, R.id.iv_original));
        assertEquals(red, colorOf(main, R.id.tv_equipment));

        click(main, R.id.ll_live);
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals("直播", text(main, R.id.title));
        assertEquals(R.drawable.live_pre, imageOf(main, R.id.iv_live));
        assertEquals(red, colorOf(main, R.id.tv_live));
        assertTrue(grid.isShown());
        assertFalse(pager.isShown());

        assertEquals("我的", text(main, R.id.tv_left));
        click(main, R.id.ll_left);
        started(main, PersonalPageActivity.class);
        click(main, R.id.ll_right);
        started(main, SearchActivity.class);

        // The first back shows the exit dialog, and its negative button keeps Main open. The
        // second back, followed by the positive button, finishes Main.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        DialogTips exit = shownTips("是否退出应用？");
        exit.findViewById(R.id.dialog_negativebutton).performClick();
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shownTips("是否退出应用？").findViewById(R.id.dialog_positivebutton).performClick();
        assertTrue(main.isFinishing());

        // A subscribed channel reopens Main on the original tab.
        Intent tag = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tagId", "乐器秀");
        // Only created, not started. The tagId extra alone puts Main on the original tab, with the
        // other original icon.
        MainActivity original = Robolectric.buildActivity(MainActivity.class, tag).create().get();
        assertEquals("原创", text(original, R.id.title));
        assertEquals(R.drawable.selfcreate_1, imageOf(original, R.id.iv_original));
        assertEquals(R.drawable.live, imageOf(original, R.id.iv_live));
        assertEquals(red, colorOf(original, R.id.tv_original));
        // Screens that reopen Main first tell the old one to close.
        original.sendBroadcast(new Intent(MainActivity.CLOSE_TAG));
        // A short idle lets the broadcast arrive before isFinishing is read.
        idleFor(10);
        assertTrue(original.isFinishing());
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A real DownloadService is bound through the shadow application, so the app's bind call
        // reaches it in the test.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));
        MainActivity main = openMain();
        // The update offer arrives after a server answer, so the dialog is waited for before it is
        // accepted.
        assertTrue(waitUntil(() -> shownTips("有新版，是否更新下载？") != null));
        shownTips("有新版，是否更新下载？").findViewById(R.id.dialog_positivebutton).performClick();

        String url = server.baseUrl() + "/files/video.apk";
        assertEquals(url, MyApplication.getInstance().getApkurl());
        assertEquals(url, SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UpdateInfo.url", ""));
        assertEquals(DownloadService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        byte[] apk;
        // The expected bytes are fetched from the same URL so that the saved file can be compared
        // byte for byte.
        try (InputStream in = new URL(url).openStream()) {
            apk = in.readAllBytes();
        }
        File file = new File(app.getFilesDir(), "video.apk");
        // Reading may fail while the file is still being written, so any exception counts as not
        // done yet.
        assertTrue(waitUntil(() -> {
            try {
                return file.exists() && Arrays.equals(apk, Files.readAllBytes(file.toPath()));
            } catch (Exception e) {
                return false;
            }
        }));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Done means exactly one notification whose inflated view contains the completed text.
        assertTrue(waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 1
                && texts(shadowOf(nm).getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app))).contains("下载完成")));

        // An app already at the server's version is not asked.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        int asked = requests("update_version");
        ShadowDialog.reset();
        launch(MainActivity.class, new Intent(app, MainActivity.class));
        // Waits for a new answered check, then settles so that a late dialog would still be
        // caught.
        assertTrue(waitUntil(() -> requests("update_version") > asked));
        settle(300);
        assertNull(shownTips("有新版，是否更新下载？"));
    }

    @Test
    public void liveTabBannerGridAndTopics() {
        MainActivity main = openMain();
        AdapterView<?> grid = main.findViewById(R.id.listView);
        ViewPager banner = main.findViewById(R.id.vPager);
        assertTrue(waitUntil(() -> banner.getAdapter() != null && items(grid) == 10));
        // Three recommended topics loop without end, starting at 3 × 100.
        assertEquals(Integer.MAX_VALUE, banner.getAdapter().getCount());
        // Position 300 is topic 0, since 300 mod 3 is 0. The auto advance to 301 selects topic 1,
        // which the click below opens as album 302.
        assertEquals(300, banner.getCurrentItem());
        String shown = texts(grid);
        assertTrue(shown, shown.contains("民谣小站\n一把吉他") && shown.contains("回看"));
        assertTrue(waitUntil(() -> banner.getCurrentItem() == 301));

        // The page is built through the adapter rather than found in the pager, and clicking it
        // opens the topic for that position.
        View page = (View) banner.getAdapter().instantiateItem(new FrameLayout(main), banner.getCurrentItem());
        page.performClick();
        Intent topic = started(main, AlbumListDetailActivity.class);
        assertEquals("302", topic.getStringExtra("alumId"));
        assertEquals("摇滚现场", topic.getStringExtra("alumTitle"));
        assertEquals("1", topic.getStringExtra("type"));

        // findViewById returns the first pic view in the grid, which opens album 304 with its
        // detail image URL.
        grid.findViewById(R.id.pic).performClick();
        Intent cell = started(main, AlbumListDetailActivity.class);
        assertEquals("304", cell.getStringExtra("alumId"));
        assertEquals(server.baseUrl() + "/files/album304d.png", cell.getStringExtra("alumUrl"));

        click(main, R.id.bt_topic);
        assertEquals("1", started(main, AlbumListActivity.class).getStringExtra("type"));
    }

    @Test
    public void liveGridPagesToItsEndAndPullRefreshes() {
        MainActivity main = openMain();
        AbsListView grid = main.findViewById(R.id.listView);
        assertTrue(waitUntil(() -> items(grid) == 10));
        // The first page gives 10 items, and the failed next page, once retried, brings 11. The
        // flings after that reach the end toast and footer.
        failNextPageThenRetry(grid);
        assertTrue(waitUntil(() -> items(grid) == 11));
        flingToEnd(grid);
        assertTrue(waitUntil(() -> "没有更多数据".equals(lastToast())));
        assertTrue(texts(grid).contains("已经到底了"));
        // A second fling at the end must send no further request, so the request count stays
        // unchanged.
        int asked = requests("newAlbumlist_list_1");
        flingToEnd(grid);
        settle(300);
        assertEquals(asked, requests("newAlbumlist_list_1"));

        // Back at the top, a pull reloads the first page: 10 items, exactly one more request, and
        // the end footer gone.
        grid.setSelection(0);
        idleFor(50);
        pull(main.findViewById(R.id.rotate_header_list_view_frame));
        assertTrue(waitUntil(() -> items(grid) == 10 && requests("newAlbumlist_list_1") == asked + 1));
        assertFalse(texts(grid).contains("已经到底了"));

        // A refused reload ends its request, so the next pull reloads.
        String answered = "POST /Media/newAlbumlist_list_1 -> 1";
        int loaded = Collections.frequency(server.log(), answered);
        refusedPullThenPull(main.findViewById(R.id.rotate_header_list_view_frame), grid);
        assertTrue(waitUntil(() -> Collections.frequency(server.log(), answered) == loaded + 1));
    }

    @Test
    public void albumListsPageAndOpenTheirDetails() {
        MainActivity main = openMain();
        click(main, R.id.bt_topic);
        AlbumListActivity list = follow(main, AlbumListActivity.class);
        AbsListView rows = list.findViewById(R.id.listView);
        assertTrue(waitUntil(() -> items(rows) == 10));
        assertEquals("专题", text(list, R.id.title));
        rows.setSelection(0);
        idleFor(50);
        assertTrue(texts(rows).contains("城市音乐季"));
        flingToEnd(rows);
        assertTrue(waitUntil(() -> items(rows) == 14));
        flingToEnd(rows);
        assertTrue(waitUntil(() -> "没有更多数据".equals(lastToast())));
        rows.getAdapter().getView(0, null, rows).performClick();
        Intent detail = started(list, AlbumListDetailActivity.class);
        assertEquals("301", detail.getStringExtra("alumId"));
        assertEquals("城市音乐季", detail.getStringExtra("alumTitle"));
        assertEquals("1", detail.getStringExtra("type"));

        // The original tab's topic button opens the second kind.
        Intent yc = new Intent(main, YCAlbumListActivity.class).putExtra("type", "2");
        YCAlbumListActivity ycList = launch(YCAlbumListActivity.class, yc);
        AbsListView ycRows = ycList.findViewById(R.id.listView);
        assertTrue(waitUntil(() -> items(ycRows) == 10));
        ycRows.setSelection(0);
        idleFor(50);
        assertTrue(texts(ycRows).contains("全部原创作品"));
        ycRows.getAdapter().getView(0, null, ycRows).performClick();
        Intent ycDetail = started(ycList, YCAlbumListDetailActivity.class);
        assertEquals("315", ycDetail.getStringExtra("alumId"));
        assertEquals("2", ycDetail.getStringExtra("type"));
    }

    /** A next page that brought nothing is asked for again; an unreadable first page leaves pull-to-refresh working. */
    @Test
    public void albumScreensRetryFailedLoads() {
        Application app = RuntimeEnvironment.getApplication();
        // Each album screen is launched directly with its extras and must recover from a failed
        // next page. Lists and details go from 10 to 14 rows, and the original album grid goes
        // from 10 to 16 cells.
        AlbumListActivity list = launch(AlbumListActivity.class, new Intent(app, AlbumListActivity.class).putExtra("type", "1"));
        AbsListView rows = list.findViewById(R.id.listView);
        assertTrue(waitUntil(() -> items(rows) == 10));
        failNextPageThenRetry(rows);
        assertTrue(waitUntil(() -> items(rows) == 14));

        Intent album = new Intent(app, AlbumListDetailActivity.class).putExtra("alumId", "301").putExtra("type", "1");
        AbsListView shows = launch(AlbumListDetailActivity.class, album).findViewById(R.id.listView);
        assertTrue(waitUntil(() -> items(shows) == 10));
        failNextPageThenRetry(shows);
        assertTrue(waitUntil(() -> items(shows) == 14));

        Intent ycAlbum = new Intent(app, YCAlbumListDetailActivity.class).putExtra("alumId", "315").putExtra("type", "2");
        AbsListView cells = launch(YCAlbumListDetailActivity.class, ycAlbum).findViewById(R.id.gridview);
        assertTrue(waitUntil(() -> items(cells) == 10));
        failNextPageThenRetry(cells);
        assertTrue(waitUntil(() -> items(cells) == 16));

        // With the API pointed at an error page, the first load gives no rows and must not leave
        // the loading dialog showing. Restoring the real base URL and pulling then loads 10 rows.
        useApi(errorPageApi());
        YCAlbumListActivity ycList = launch(YCAlbumListActivity.class, new Intent(app, YCAlbumListActivity.class).putExtra("type", "2"));
        AbsListView ycRows = ycList.findViewById(R.id.listView);
        settle(500);
        assertEquals(0, items(ycRows));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        useApi(server.baseUrl());
        pull(ycList.findViewById(R.id.rotate_header_list_view_frame));
        assertTrue(waitUntil(() -> items(ycRows) == 10));
    }

    @Test
    public void albumDetailsOpenThePlayerByState() {
        MainActivity main = openMain();
        ViewPager banner = main.findViewById(R.id.vPager);
        assertTrue(waitUntil(() -> banner.getAdapter() != null));
        ((View) banner.getAdapter().instantiateItem(new FrameLayout(main), 300)).performClick();
        AlbumListDetailActivity detail = follow(main, AlbumListDetailActivity.class);
        AdapterView<?> rows = detail.findViewById(R.id.listView);
        assertTrue(waitUntil(() -> items(rows) == 10));
        assertEquals("城市音乐季", text(detail, R.id.title));
        ShadowActivity shadow = shadowOf(detail);
        // Album 301 lists shows 101..114: 101 is live (1), 104 upcoming (0), 107 a replay (2), 110 ended (3).
        String[][] cases = {{"1", "101", "1", ""}, {"4", "104", "0", "2025-07-01 20:00"}, {"7", "107", "2", "0"}, {"10", "110", "3", ""}};
        for (String[] c : cases) {
            int position = Integer.parseInt(c[0]);
            rows.performItemClick(null, position, position);
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            // Every show is opened for a result with request code 100.
            assertEquals(100, next.requestCode);
            assertEquals(VenvyFragmentActivity.class.getName(), next.intent.getComponent().getClassName());
            assertEquals(c[1], next.intent.getStringExtra("video_id"));
            assertEquals(c[2], next.intent.getStringExtra("video_type"));
            assertEquals(c[3], next.intent.getStringExtra("video_time"));
        }
        // Empties the queue of started activities so that the checks below see only what they
        // start.
        while (shadow.getNextStartedActivityForResult() != null) {
            // drops the screens started so far
        }
        // The state is changed on the data item itself. Clicking its row afterwards shows the
        // click reads that state, with an empty value and an unknown value each giving its own
        // toast.
        AlbumListDetailData first = (AlbumListDetailData) rows.getAdapter().getItem(1);
        first.setState("");
        rows.performItemClick(null, 1, 1);
        assertEquals("type值返回为空", lastToast());
        first.setState("9");
        rows.performItemClick(null, 1, 1);
        assertEquals("type值返回错误：9", lastToast());
        // The loading footer below the last show opens nothing.
        rows.performItemClick(null, rows.getCount() - 1, 0);
        assertNull(shadow.getNextStartedActivityForResult());

        Intent yc = new Intent(main, YCAlbumListDetailActivity.class).putExtra("alumId", "315")
                .putExtra("alumUrl", server.baseUrl() + "/files/album315.png").putExtra("alumTitle", "原创精选").putExtra("type", "2");
        YCAlbumListDetailActivity ycDetail = launch(YCAlbumListDetailActivity.class, yc);
        AbsListView cells = ycDetail.findViewById(R.id.gridview);
        assertTrue(waitUntil(() -> items(cells) == 10));
        ImageView header = ycDetail.findViewById(R.id.iv_pic);
        // The header picture loads from alumUrl on the test server.
        assertTrue(waitUntil(() -> header.getDrawable() != null));
        flingToEnd(cells);
        assertTrue(waitUntil(() -> items(cells) == 16));
        // The header takes a whole row of cells; the 16th video came with the second page.
        cells.performItemClick(null, ((GridView) cells).getNumColumns() + 15, 0);
        Intent video = shadowOf(ycDetail).getNextStartedActivityForResult().intent;
        assertEquals(VenvyOriginalFragmentActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("216", video.getStringExtra("video_id"));
        // Original videos open their own player and carry no state extra.
        assertNull(video.getStringExtra("video_type"));
    }
}
