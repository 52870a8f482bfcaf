/*
 * Shows the signed-in user's messages page by page and deletes single messages. firstLoading and
 * loadingNext send request 0 for page pageNum, and isRefreash blocks a second load until the reply
 * arrives. updateList clears the list on page 1, then appends rows or marks the end. The adapter's
 * callbacks expand rows and send request 1 for the row stored in mDeleteMsg. The replies to all
 * requests are handled in onPostExecute of the one interactive.
 */
package com.fenrotia.video.ui.person;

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
import com.ruijin.library.utils.JsonUtils;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.adapter.MyNewsSwipeAdapter;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.Msglist;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.BaseActivity;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的消息：分页列表，点击箭头展开/收起，左滑删除
 */
public class MyNewsActivity extends BaseActivity implements View.OnClickListener {
    private ListView list_my_news;
    private TextView tv_news_no_content;
    private LoadingFooter mLoadingFooter;
    private List<Msglist> mMsglists;
    private MyNewsSwipeAdapter mMyNewsAdapter;
    /**
     * The page last requested, starting at 1; request 0 reads it when it runs.
     */
    private int pageNum = 1;
    // 是否正在加载
    private boolean isRefreash = false;
    /** The row whose Delmsg request is running. */
    private Msglist mDeleteMsg;

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.my_news_activity;
    }

    @Override
    public void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        setTitleString(getResources().getString(R.string.my_news_title));
        setTopLeftButtonBackGround(R.drawable.left_arrow);
        hideTopRightButton();
        list_my_news = (ListView) findViewById(R.id.list_my_news);
        tv_news_no_content = (TextView) findViewById(R.id.tv_news_no_content);
        mLoadingFooter = new LoadingFooter(this);
        list_my_news.addFooterView(mLoadingFooter.getView());
    }

    private void initListener() {
        tv_news_no_content.setOnClickListener(this);
        list_my_news.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastIndex = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only when no request is running and the footer is idle; any other footer
                // state blocks loading.
                if (!isRefreash && mLoadingFooter.getState() == LoadingFooter.State.Idle) {
                    // 滑到底部时加载下一页
                    if (lastIndex >= totalItemCount && totalItemCount != 0 && mMsglists.size() > 0) {
                        loadingNext();
                    }
                } else if (mLoadingFooter.getState() == LoadingFooter.State.InvalidateNet && !mLoadingFooter.getView().isShown()) {
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Both counts include the footer row: with 10 messages plus the footer the total
                // is 11, and showing items 5 to 10 gives lastIndex 5 + 6 = 11, which reaches the
                // total and loads on the next scroll state change.
                lastIndex = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });
    }

    private void initData() {
        mMsglists = new ArrayList<Msglist>();
        mMyNewsAdapter = new MyNewsSwipeAdapter(this, R.layout.my_news_item, R.layout.item_action, mMsglists,
                new MyNewsSwipeAdapter.CallBackListener() {

                    @Override
                    public void setSpread(int position, boolean spread) {
                        // true comes from the collapsed row's arrow and opens the full text
                        mMsglists.get(position).setSpread(spread);
                        mMyNewsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void deleteNews(int position) {
                        DialogUtils.startProgressDialog(MyNewsActivity.this);
                        // Kept so the reply removes this same row.
                        mDeleteMsg = mMsglists.get(position);
                        exeRequest(1, mDeleteMsg.getId(), interactive);
                    }
                });
        list_my_news.setAdapter(mMyNewsAdapter);
        DialogUtils.startProgressDialog(this);
        firstLoading();
    }

    /**
     * 加载第一页
     */
    private void firstLoading() {
        // Page 1 makes updateList replace the list rather than append to it.
        isRefreash = true;
        mLoadingFooter.setState(LoadingFooter.State.Idle);
        tv_news_no_content.setVisibility(View.GONE);
        pageNum = 1;
        exeRequest(0, null, interactive);
    }

    /**
     * 加载下一页
     */
    private void loadingNext() {
        if (hasInternet()) {
            // isRefreash is set only when online, because offline exeRequest sends nothing and no
            // reply would clear it.
            isRefreash = true;
        }
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        pageNum++;
        exeRequest(0, null, interactive);
        if (!hasInternet()) {
            // Offline, the page number just raised is passed to Utils.nextPageFailed together with
            // the footer, and its result becomes the page number.
            pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
        }
    }

    /** 添加及刷新数据 **/
    private void updateList(JsonObject obj) {
        List<Msglist> listtemp = JsonUtils.fromJson(obj.getAsJsonArray("querry").toString(), new TypeToken<List<Msglist>>() {
        });
        // Cleared only after the reply arrives, so the old rows stay visible while page 1 reloads.
        if (pageNum == 1) {
            mMsglists.clear();
        }
        // Three cases follow. An empty page after earlier rows sets the footer to TheEnd, which
        // stops further loads. An empty page 1 shows the empty text, which reloads on tap.
        // Otherwise the rows are appended.
        mLoadingFooter.setState(LoadingFooter.State.Idle);
        if (listtemp.size() == 0 && mMsglists.size() != 0) {
            // 没有更多数据
            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
        } else if (listtemp.size() == 0) {
            tv_news_no_content.setVisibility(View.VISIBLE);
        } else {
            mMsglists.addAll(listtemp);
        }
        mMyNewsAdapter.notifyDataSetChanged();
    }

    Interactive interactive = new Interactive() {

        @Override
        public void onPreExecute(int id) {
        }

        @Override
        public Object doInBackground(Object arg0, int id) {
            String reString = null;
            if (id == 0) {// 消息列表
                Map<String, String> params = new HashMap<String, String>();
                // The same preference key GetUserInfo.saveUserInfor writes the user's id to; with
                // no saved user an empty id is sent.
                params.put("custuserid", SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id", ""));
                params.put("page", String.valueOf(pageNum));
                reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMediaURL("Msglist"), params, null, "UTF-8");
                Log.i("myLog", "消息列表：：：" + reString);
            } else if (id == 1) {// 删除消息
                Map<String, String> params = new HashMap<String, String>();
                // arg0 is the message id that deleteNews passed to exeRequest.
                params.put("id", String.valueOf(arg0));
                reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMediaURL("Delmsg"), params, null, "UTF-8");
                Log.i("myLog", "删除消息：：：" + reString);
            }
            return reString;
        }

        @Override
        public void onPostExecute(Object result, int id) {
            if (id == 0) {
                // Cleared for every list reply, failed or not, so the next scroll can load again.
                isRefreash = false;
            }
            if (Tool.isEmpty(result)) {
                if (id == 0) {
                    // A failed list request hands the page number and the footer to
                    // Utils.nextPageFailed, as the offline case in loadingNext does.
                    pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
                }
                DialogUtils.DismissProgressDialog();
                return;
            }
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonObject obj = parser.parse(result.toString()).getAsJsonObject();
            OneResult res = gson.fromJson(obj, OneResult.class);
            if (res.getResult() == 0) {
                ToastCustom.showToast(MyNewsActivity.this, res.getContent(), 1900);
            } else if (res.getResult() == 1) {
                if (id == 0) {
                    updateList(obj);
                } else if (id == 1) {
                    // Removed as an object, not by position, so it is the row that was stored when
                    // the delete began.
                    mMsglists.remove(mDeleteMsg);
                    if (mMsglists.size() == 0) {
                        tv_news_no_content.setVisibility(View.VISIBLE);
                    }
                    mMyNewsAdapter.notifyDataSetChanged();
                }
            }
            // A list reply with any result other than 1 is treated as a failed page too.
            if (id == 0 && res.getResult() != 1) {
                pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
            }
            DialogUtils.DismissProgressDialog();
        }

        @Override
        public void onCancelled(int id) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_news_no_content:
            // 空列表时点击重新加载
            DialogUtils.startProgressDialog(this);
            firstLoading();
            break;
        default:
            break;
        }
    }

    @Override
    protected void LeftTopButtonClick() {
        // Back and the left button both just close the screen.
        finish();
    }

    @Override
    protected void RightTopButtonClick() {
    }

    @Override
    protected void onBackKeyDown() {
        finish();
    }
}
