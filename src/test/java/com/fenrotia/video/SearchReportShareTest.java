/*
 * Robolectric tests for keyword search and its history, for reporting a comment or a video, and
 * for the share screen, all run against the base class's server. Search history is read straight
 * from the app's xUtils database, newest entry first, so a test can check what a search stored.
 * Reports are checked through server.reports(), whose last entry is the one just submitted. Each
 * test launches its own screen and follows the intents that screen starts.
 */
package com.fenrotia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotia.video.dialog.ShareDialog;
import com.fenrotia.video.sqlite.HistoryRecord;
import com.fenrotia.video.ui.ReportActivity;
import com.fenrotia.video.ui.ShareActivity;
import com.fenrotia.video.ui.live.VenvyFragmentActivity;
import com.fenrotia.video.ui.original.VenvyOriginalFragmentActivity;
import com.fenrotia.video.ui.search.SearchActivity;
import com.fenrotia.video.ui.search.SearchResultActivity;
import com.fenrotia.video.view.FlowLayout;
import com.google.gson.JsonObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Search, report and share. */
public class SearchReportShareTest extends AppTestBase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** SearchActivity as MainActivity's title-right button opens it, once the hot words are in. */
    private static SearchActivity openSearch() {
        // Waits for the hot words, because callers click or read them, and the flow layout is
        // empty until they load.
        SearchActivity search = launch(SearchActivity.class, new Intent(app(), SearchActivity.class));
        FlowLayout hot = search.findViewById(R.id.fl_flow);
        assertTrue(waitUntil(() -> hot.getChildCount() > 0));
        return search;
    }

    private static String rows(ListAdapter a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) {
            // Each row's text lines are joined with spaces; texts ends every line with a newline,
            // so rows come out as "A " and trim removes only the final space.
            sb.append(texts(a.getView(i, null, null)).replace('\n', ' '));
        }
        return sb.toString().trim();
    }

    /**
     * The database handle is created on first use and kept for the rest of the test instance.
     */
    private DbUtils db;

    private List<HistoryRecord> history() throws Exception {
        if (db == null) db = DbUtils.create(app());
        // Sorting by time in descending order makes get(0) the most recent search.
        return db.findAll(Selector.from(HistoryRecord.class).orderBy("time", true));
    }

    @Test
    public void hotWordSearchPagesResultsAndOpensShow() throws Exception {
        saveSeedUser();
        SearchActivity search = openSearch();
        FlowLayout hot = search.findViewById(R.id.fl_flow);
        assertEquals("吉他\n钢琴\n直播\n翻唱\n乐队\nLive\n", texts(hot));
        // Child 5 is the sixth hot word, and its text is also what the history must store.
        hot.getChildAt(5).performClick();
        SearchResultActivity result = follow(search, SearchResultActivity.class);
        assertEquals("Live", history().get(0).getContent());

        ListView lv = result.findViewById(R.id.listView);
        // The wrapped adapter counts only results, without the list's header or footer views.
        ListAdapter rows = ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        assertTrue(waitUntil(() -> rows.getCount() == 10));
        failNextPageThenRetry(lv);
        // The first page holds 10 results; after the failed next page is retried, 4 more arrive
        // for 14 in total.
        assertTrue(waitUntil(() -> rows.getCount() == 14));
        scrollToEnd(lv);
        assertTrue(waitUntil(() -> "没有更多数据".equals(lastToast())));
        assertEquals(14, rows.getCount());
        for (int i = 0; i < 14; i++) {
            assertTrue(texts(rows.getView(i, null, lv)).toLowerCase().contains("live"));
        }

        rows.getView(0, null, lv).performClick();
        Intent show = shadowOf(result).getNextStartedActivity();
        assertEquals(VenvyFragmentActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("101", show.getStringExtra("video_id"));
        // Result 0 (101) opens VenvyFragmentActivity with video_type "1".
        assertEquals("1", show.getStringExtra("video_type"));
    }

    @Test
    public void historyKeepsOneRowPerWordFiltersAndClears() throws Exception {
        saveSeedUser();
        SearchActivity s = openSearch();
        EditText et = s.findViewById(R.id.et_search);
        ListView lv = s.findViewById(R.id.lv_hisRecord);
        View hot = s.findViewById(R.id.fl_flow);

        // an empty keyword is refused, by the button and by the keyboard's search key
        click(s, R.id.iv_search);
        assertEquals("请输入搜索内容", lastToast());
        // The keyboard's search key is refused in the same way: no screen is started and no
        // history is stored.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(s).getNextStartedActivity());
        assertTrue(history().isEmpty());

        et.setText("吉他");
        click(s, R.id.iv_search);
        SearchResultActivity found = follow(s, SearchResultActivity.class);
        ListView lv2 = found.findViewById(R.id.listView);
        assertTrue(waitUntil(() -> lv2.getCount() == 3));
        lv2.getAdapter().getView(0, null, lv2).performClick();
        Intent video = shadowOf(found).getNextStartedActivity();
        assertEquals(VenvyOriginalFragmentActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("201", video.getStringExtra("video_id"));
        settle(5);
        et.setText("吉他谱");
        click(s, R.id.iv_search);
        SearchResultActivity none = follow(s, SearchResultActivity.class);
        // A keyword that finds nothing still shows SearchResultActivity, with its empty view.
        assertTrue(waitUntil(() -> none.findViewById(R.id.tv_unresult).getVisibility() == View.VISIBLE));
        settle(5);
        et.setText("吉他");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(SearchResultActivity.class.getName(),
                shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        et.setText("钢琴");
        click(s, R.id.iv_search);
        assertEquals(SearchResultActivity.class.getName(),
                shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        // Four searches but only three distinct words; repeating the first keyword added no new
        // row, and the keyword with no results was still stored.
        assertEquals(3, history().size());

        // typing lists the matching words, the last searched first, then the clear row
        et.setText("吉");
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.GONE, hot.getVisibility());
        // Matching is by contained text; the keyword searched again last comes before the one
        // searched earlier, and the clear row always ends the list.
        assertEquals("吉他 吉他谱 清除搜索记录", rows(lv.getAdapter()));
        et.setText("笛");
        // A word that matches no history hides the list and shows the hot words again.
        assertEquals(View.VISIBLE, hot.getVisibility());
        assertEquals(View.GONE, lv.getVisibility());

        et.setText("琴");
        assertEquals("钢琴 清除搜索记录", rows(lv.getAdapter()));
        // With one match, position 1 is the clear row; clicking it empties the list and the
        // database.
        lv.performItemClick(null, 1, 1);
        assertEquals("搜索记录已清除", lastToast());
        assertEquals(0, lv.getAdapter().getCount());
        assertTrue(history().isEmpty());
    }

    @Test
    public void reportOfLiveCommentIsStored() {
        saveSeedUser();
        Intent intent = new Intent(app(), ReportActivity.class);
        intent.putExtra("content", "第一支乐队太燃了");
        intent.putExtra("typeId", "602");
        intent.putExtra("stateId", "1");
        ReportActivity r = launch(ReportActivity.class, intent);
        GridView gv = r.findViewById(R.id.gv_report_detail);
        TextView name = r.findViewById(R.id.tv_report_name);
        assertTrue(waitUntil(() -> gv.getCount() == 5 && name.getText().length() > 0));
        assertEquals("Lina", name.getText().toString());
        assertEquals("第一支乐队太燃了", ((TextView) r.findViewById(R.id.tv_report_info)).getText().toString());
        // A comment report shows the comment text and hides the video block.
        assertEquals(View.GONE, r.findViewById(R.id.rl_report_movie).getVisibility());

        gv.getAdapter().getView(0, null, gv).performClick();
        gv.getAdapter().getView(4, null, gv).performClick();
        gv.getAdapter().getView(2, null, gv).performClick();
        // Item 4 is tapped twice and so is off again, leaving items 0 and 2, which are stored as
        // itemid "1,3" (each position plus one).
        gv.getAdapter().getView(4, null, gv).performClick();
        ((EditText) r.findViewById(R.id.et_report_description)).setText("刷屏");
        click(r, R.id.tv_report_submit);
        assertTrue(waitUntil(r::isFinishing));
        assertEquals("举报成功，我们会尽快处理", lastToast());
        JsonObject stored = server.reports().get(server.reports().size() - 1);
        assertEquals("1", stored.get("uid").getAsString());
        assertEquals("602", stored.get("videoid").getAsString());
        assertEquals("1,3", stored.get("itemid").getAsString());
        // The stateId extra "1" is stored as the report's type.
        assertEquals("1", stored.get("type").getAsString());
        assertEquals("刷屏", stored.get("content").getAsString());
    }

    @Test
    public void reportOfVideoShowsItAndRefusesWithoutItem() {
        saveSeedUser();
        Intent intent = new Intent(app(), ReportActivity.class);
        intent.putExtra("video_title", "吉他指弹《晴天》");
        intent.putExtra("video_time", "2025-03-01");
        intent.putExtra("video_url", server.baseUrl() + "/files/video201.png");
        intent.putExtra("typeId", "201");
        intent.putExtra("stateId", "3");
        ReportActivity r = launch(ReportActivity.class, intent);
        GridView gv = r.findViewById(R.id.gv_report_detail);
        TextView name = r.findViewById(R.id.tv_report_name);
        assertTrue(waitUntil(() -> gv.getCount() == 5 && name.getText().length() > 0));
        assertEquals("阿琴", name.getText().toString());
        assertEquals(View.GONE, r.findViewById(R.id.tv_report_info).getVisibility());
        assertTrue(texts(r.findViewById(R.id.rl_report_movie)).contains("吉他指弹《晴天》\n2025-03-01"));

        int before = server.reports().size();
        gv.getAdapter().getView(1, null, gv).performClick();
        // The second tap deselects item 1, so no item is chosen when the report is submitted.
        gv.getAdapter().getView(1, null, gv).performClick();
        click(r, R.id.tv_report_submit);
        assertEquals("请选择举报类型", lastToast());
        // The wait proves the refusal lasts: the screen stays open and the server stores no
        // report.
        settle(100);
        assertFalse(r.isFinishing());
        assertEquals(before, server.reports().size());
    }

    @Test
    public void shareShowsDialogAndReportsStandInAnswers() throws Exception {
        Intent intent = new Intent(app(), ShareActivity.class);
        intent.putExtra("com.fenrotia.video.ui.ShareActivity.tag_title", "吉他指弹《晴天》");
        intent.putExtra("com.fenrotia.video.ui.ShareActivity.tag_url", "http://127.0.0.1/share/201/2");
        intent.putExtra("com.fenrotia.video.ui.ShareActivity.tag_url_content", "指弹演奏");
        intent.putExtra("com.fenrotia.video.ui.ShareActivity.tag_url_img", server.baseUrl() + "/files/video201.png");
        ShareActivity a = launch(ShareActivity.class, intent);
        // The share screen uses a translucent theme, so only its dialog shows.
        assertEquals(R.style.activity_translucent,
                a.getPackageManager().getActivityInfo(a.getComponentName(), 0).theme);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ShareDialog && d.isShowing());

        d.findViewById(R.id.tv_qq).performClick();
        // The first target answers with the share-cancelled toast; the second reports that its app
        // is not installed.
        assertTrue(waitUntil(() -> "取消分享".equals(lastToast())));
        d.findViewById(R.id.tv_weixin).performClick();
        assertEquals("没有安装微信", lastToast());

        d.findViewById(R.id.iv_close).performClick();
        // The return value is not asserted; the check is that closing the dialog also finishes the
        // activity.
        waitUntil(() -> !d.isShowing());
        assertTrue(a.isFinishing());
    }
}
