/*
 * Shows paged search results for the keyword passed in the Intent extra "keywork" in a
 * pull-to-refresh list, and opens a player screen when a result is tapped. firstLoading and
 * loadingNext set pageNum and the isRefresh flag, then call exeRequest with id 0, which drives the
 * interactive callbacks. doInBackground posts the keyword and page, and onPostExecute parses the
 * reply and passes the "querry" array to updateSearchResult. The pull handler, the scroll listener
 * and the response handler all share isRefresh, pageNum and the footer state, and these decide
 * when a new request may start. A page 1 reply replaces the list, later pages are appended, and an
 * empty page marks the end.
 */
package com.fenrotia.video.ui.search;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ruijin.library.service.Interactive;
import com.ruijin.library.thirdparty.pulltorefresh.LoadingFooter;
import com.ruijin.library.thirdparty.pulltorefresh.PtrClassicFrameLayout;
import com.ruijin.library.thirdparty.pulltorefresh.PtrDefaultHandler;
import com.ruijin.library.thirdparty.pulltorefresh.PtrFrameLayout;
import com.ruijin.library.thirdparty.pulltorefresh.PtrHandler;
import com.ruijin.library.utils.JsonUtils;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.adapter.ListVideoSearchDetailAdapter;
import com.fenrotia.video.common.ExtraBody;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.jsonbean.SearchResult;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.BaseActivity;
import com.fenrotia.video.ui.live.VenvyFragmentActivity;
import com.fenrotia.video.ui.original.VenvyOriginalFragmentActivity;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局搜索结果界面
 */
public class SearchResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backing list handed to the adapter in initData. It is cleared and appended in place, so
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<SearchResult> mSearchResults;
    private ListVideoSearchDetailAdapter mListVideoSearchDetailAdapter;
    private PtrClassicFrameLayout mPtrFrame;
    private ListView listView;
    private LoadingFooter mLoadingFooter;

    /**
     * Sent as the "page" parameter. loadingNext increments it before the request, so the second
     * page goes out as "page"="2".
     */
    private int pageNum = 1; // 页码
    /**
     * True while a search request is outstanding. The pull handler and the scroll listener both
     * refuse to start another request while it is set.
     */
    private boolean isRefresh = false; // 是否加载新数据
    private String keywork;

    private TextView tv_unresult; // 你当前筛选条件下没有内容

    private String classid;

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.refresh_listview;
    }

    @Override
    public void init() {
        // Views must be looked up first, because initListener and initData dereference mPtrFrame,
        // listView, tv_unresult and mLoadingFooter.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        setTitleString(getResources().getString(R.string.search_detail_title));
        setTopLeftButtonBackGround(R.drawable.left_arrow);

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        listView = (ListView) findViewById(R.id.listView);
        mLoadingFooter = new LoadingFooter(this);
        // The footer is added here, before initData sets the adapter, so it stays the last row of
        // the list and is counted in totalItemCount.
        listView.addFooterView(mLoadingFooter.getView());
        tv_unresult = (TextView) findViewById(R.id.tv_unresult);
    }

    private void loadingNext() {
        if (hasInternet()) {
            // isRefresh is set only when a connection exists. It is cleared when the response
            // arrives.
            isRefresh = true;
        }
        // The page number is advanced before the request is built, because doInBackground reads
        // pageNum when it forms the parameters.
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        pageNum++;
        exeRequest(0, null, interactive);
        if (!hasInternet()) {
            // With no connection, Utils.nextPageFailed receives the footer and the already
            // advanced page, and its return value replaces pageNum.
            pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
        }
    }

    private void firstLoading() {
        // Hides the empty-result text so it only reappears if this reload again returns no
        // results.
        tv_unresult.setVisibility(View.GONE);
        if (hasInternet()) {
            isRefresh = true;
        }
        mLoadingFooter.setState(LoadingFooter.State.Idle);
        // Resetting to 1 makes updateSearchResult clear the old rows before adding the reply, so a
        // pull replaces the list instead of appending to it.
        pageNum = 1;
        exeRequest(0, null, interactive);
    }

    private void initListener() {
        initRefresh();
        tv_unresult.setOnClickListener(this);
    }

    private void initRefresh () {
        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull only starts a reload when no request is outstanding. Otherwise the header
                // is closed at once and the running request is left alone.
                if (!isRefresh) {
                    firstLoading();
                    if (!hasInternet()) {
                        // Without a connection no reply will arrive to close the header, so the
                        // flag is cleared and the header closed here.
                        isRefresh = false;
                        mPtrFrame.refreshComplete();
                    }
                } else {
                    mPtrFrame.refreshComplete();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastIndex = 0;
            int totalItemCount = 0;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging only starts when idle: no request in flight and the footer neither
                // loading nor at its end or error state.
                if (!isRefresh && mLoadingFooter.getState() == LoadingFooter.State.Idle) {
                    // Because the footer row is counted, 10 results give totalItemCount 11, and
                    // lastIndex reaches 11 only when the footer row is on screen. The size check
                    // means nothing happens while the count holds only data rows.
                    if (lastIndex >= totalItemCount && totalItemCount != 0 && totalItemCount != mSearchResults.size()) {
                        if (mSearchResults.size() > 0 && mListVideoSearchDetailAdapter.getCount() > 0) {
                            loadingNext();
                        }
                    }
                } else {
                    // After a network failure the footer stays in InvalidateNet. Once it has
                    // scrolled out of view it goes back to Idle, so the next scroll to the bottom
                    // retries the page.
                    if (mLoadingFooter.getState() == LoadingFooter.State.InvalidateNet) {
                        if (!mLoadingFooter.getView().isShown()) {
                            mLoadingFooter.setState(LoadingFooter.State.Idle);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Remembers one past the last visible position and the total row count, so
                // onScrollStateChanged can tell when the bottom was reached.
                lastIndex = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });
    }

    private void initData() {
        keywork = getIntent().getStringExtra("keywork");
        mPtrFrame.setLastUpdateTimeRelateObject(this);

        mPtrFrame.setResistance(1.7f); // 阻尼系数
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f); // 触发刷动作所需的比率，
        mPtrFrame.setDurationToClose(200); // 回弹到刷新初始位置用的时间
        mPtrFrame.setDurationToCloseHeader(1000); // headerView用来回弹到刷新的初始位置所用的时间

        // With pull-to-refresh off, the refresh fires on release, not as soon as the pull passes
        // the 1.2 header-height ratio.
        mPtrFrame.setPullToRefresh(false); // 松开后才触发刷新
        mPtrFrame.setKeepHeaderWhenRefresh(true); // 刷新时保持头部显示

        mSearchResults = new ArrayList<SearchResult>();
        mListVideoSearchDetailAdapter = new ListVideoSearchDetailAdapter(this, mSearchResults,
                new ListVideoSearchDetailAdapter.CallBackListener() {

            @Override
            public void clickVideo(int position) {
                // The server sends the type as a string. An empty value stops here with a toast
                // before it can reach parseInt.
                if (Tool.isEmpty(mSearchResults.get(position).getType())) {
                    ToastCustom.showToast(SearchResultActivity.this, "type值返回为空", 1900);
                    return;
                }

                int type = Integer.parseInt(mSearchResults.get(position).getType());
                // Types 0 to 3 all open VenvyFragmentActivity with the id, the image URL and
                // video_type set to the type. Only type 0 also passes feature_time as video_time.
                if (type == 0) {
                    ExtraBody mExtraBodyLive = new ExtraBody();
                    Map<String, Object> extraParamMapLive = new HashMap<>();
                    extraParamMapLive.put("video_id",
                            mSearchResults.get(position).getId());
                    extraParamMapLive.put("video_url_img",
                            mSearchResults.get(position).getImageurl());
                    extraParamMapLive.put("video_time",
                            mSearchResults.get(position).getFeature_time());
                    extraParamMapLive.put("video_type", "0");
                    mExtraBodyLive.setExtraParamMap(extraParamMapLive);
                    VenvyFragmentActivity.onSeleItem(SearchResultActivity.this,
                            mExtraBodyLive);
                } else if (type == 1) {
                    ExtraBody mExtraBodyLive = new ExtraBody();
                    Map<String, Object> extraParamMapLive = new HashMap<>();
                    extraParamMapLive.put("video_id",
                            mSearchResults.get(position).getId());
                    extraParamMapLive.put("video_url_img",
                            mSearchResults.get(position).getImageurl());
                    extraParamMapLive.put("video_time", "");
                    extraParamMapLive.put("video_type", "1");
                    mExtraBodyLive.setExtraParamMap(extraParamMapLive);
                    VenvyFragmentActivity.onSeleItem(SearchResultActivity.this,
                            mExtraBodyLive);
                } else if (type == 2) {
                    ExtraBody mExtraBodyLive = new ExtraBody();
                    Map<String, Object> extraParamMapLive = new HashMap<>();
                    extraParamMapLive.put("video_id",
                            mSearchResults.get(position).getId());
                    extraParamMapLive.put("video_url_img",
                            mSearchResults.get(position).getImageurl());
                    extraParamMapLive.put("video_time", "");
                    extraParamMapLive.put("video_type", "2");
                    mExtraBodyLive.setExtraParamMap(extraParamMapLive);
                    VenvyFragmentActivity.onSeleItem(SearchResultActivity.this,
                            mExtraBodyLive);
                } else if (type == 3) {
                    ExtraBody mExtraBodyLive = new ExtraBody();
                    Map<String, Object> extraParamMapLive = new HashMap<>();
                    extraParamMapLive.put("video_id",
                            mSearchResults.get(position).getId());
                    extraParamMapLive.put("video_url_img",
                            mSearchResults.get(position).getImageurl());
                    extraParamMapLive.put("video_time", "");
                    extraParamMapLive.put("video_type", "3");
                    mExtraBodyLive.setExtraParamMap(extraParamMapLive);
                    VenvyFragmentActivity.onSeleItem(SearchResultActivity.this,
                            mExtraBodyLive);
                } else if (type == 4) {
                    // Type 4 goes to VenvyOriginalFragmentActivity and puts no video_type in the
                    // map.
                    ExtraBody mExtraBody = new ExtraBody();
                    Map<String, Object> extraParamMap = new HashMap<>();
                    extraParamMap.put("video_id", mSearchResults
                            .get(position).getId());
                    extraParamMap.put("video_url_img", mSearchResults
                            .get(position).getImageurl());
                    extraParamMap.put("video_time", "");
                    mExtraBody.setExtraParamMap(extraParamMap);
                    VenvyOriginalFragmentActivity.onSeleItem(
                            SearchResultActivity.this, mExtraBody);
                } else {
                    // Any other number is reported in a toast and nothing opens.
                    ToastCustom.showToast(SearchResultActivity.this,
                            "type值返回错误：" + type, 1900);
                }

            }
        });
        listView.setAdapter(mListVideoSearchDetailAdapter);
        // The progress dialog opened here is dismissed at the end of onPostExecute.
        DialogUtils.startProgressDialog(SearchResultActivity.this);
        firstLoading();
    }

    @Override
    protected void LeftTopButtonClick() {
        finish();
    }

    @Override
    protected void RightTopButtonClick() {
    }

    @Override
    protected void onBackKeyDown() {
        finish();
    }

    Interactive interactive = new Interactive() {

        @Override
        public void onPreExecute(int id) {
        }

        @Override
        public Object doInBackground(Object arg0, int id) {
            String reString = null;

            // Only request id 0 is handled. For any other id null is returned, which onPostExecute
            // treats as an empty reply.
            switch (id) {
                case 0:

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("keyword",
                            keywork);
                    // The page is read when the request runs, so it reflects the pageNum set by
                    // firstLoading or loadingNext just before exeRequest.
                    params.put("page", pageNum + "");
                    reString = RequestDataManagerNew
                            .PostDataNews(RequestDataManagerNew
                                            .getMediaURL("Search"), params, null,
                                    "UTF-8");
                    Log.i("myLog", "全局搜索：：：" + reString);
                    break;
            }
            return reString;
        }

        @Override
        public void onPostExecute(Object result, int id) {
            // The header is closed, the request ended and the progress dialog dismissed whatever
            // the response, including an empty one.
            mPtrFrame.refreshComplete();
            isRefresh = false;
            // An empty reply counts as a failed page: nextPageFailed gets the footer and current
            // page, and its result becomes the new pageNum.
            if (Tool.isEmpty(result)) {
                pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
            } else {
                OneResult mOneResult = new OneResult();
                Gson mGson = new Gson();

                JsonParser jp = new JsonParser();
                // The reply is parsed once into a JsonObject. The same object gives the OneResult
                // status and is reused by updateSearchResult for the "querry" array.
                JsonObject obj = jp.parse(result.toString()).getAsJsonObject();
                mOneResult = mGson.fromJson(obj, OneResult.class);
                // A result of 0 means the server's content text is shown as a toast. Only a result
                // of 1 updates the list.
                if (mOneResult.getResult() == 0) {
                    ToastCustom.showToast(SearchResultActivity.this,
                            mOneResult.getContent(), 1900);
                } else if (mOneResult.getResult() == 1) {
                    switch (id) {
                        case 0:
                            updateSearchResult(obj);
                            break;
                    }
                }
                // Every status other than 1, including 0, sends the page through nextPageFailed,
                // like an empty reply.
                if (mOneResult.getResult() != 1) {
                    pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
                }
            }
            DialogUtils.DismissProgressDialog();
        }

        @Override
        public void onCancelled(int id) {
        }
    };

    /**
     * 更新搜索结果列表数据
     *
     * @param result
     */
    private void updateSearchResult(JsonObject result) {

        // Decodes the "querry" array of the reply into SearchResult objects.
        List<SearchResult> listtemp = JsonUtils.fromJson(result
                .getAsJsonArray("querry").toString(), new TypeToken<List<SearchResult>>() {
        });

        // 第一页时清空旧数据
        if (pageNum == 1) {
            mSearchResults.clear();
        }
        // The footer goes back to Idle first, and an empty page after earlier results then moves
        // it to TheEnd.
        mLoadingFooter.setState(LoadingFooter.State.Idle);
        // An empty page with rows already shown means there are no more pages. The footer stays at
        // TheEnd, which stops further paging from the scroll listener.
        if (listtemp.size() == 0 && mSearchResults.size() != 0) {
            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            ToastCustom.showToast(this, "没有更多数据", 1900);
        } else if (listtemp.size() == 0 && mSearchResults.size() == 0) {
            // An empty first result shows the no-result text, which can be tapped to search again.
            tv_unresult.setVisibility(View.VISIBLE);
            mListVideoSearchDetailAdapter.notifyDataSetChanged();
        } else {
            // A non-empty page is appended after any rows kept from earlier pages.
            mSearchResults.addAll(listtemp);
            mListVideoSearchDetailAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.tv_unresult:
                // Tapping the no-result text runs the same first-page load as opening the screen,
                // with the progress dialog shown again until the reply arrives.
                DialogUtils.startProgressDialog(SearchResultActivity.this);
                firstLoading();
                break;

            default:
                break;
        }

    }
}
