/*
 * Shows the paged comment list for one video, lets the user send a comment and lets one row at a
 * time be marked for reporting. Setup runs initView, initListener, then initData, which creates
 * the backing list and adapter and starts the first load. Every request goes through exeRequest
 * with the shared interactive callbacks, using id 0 to fetch page pageNum and id 1 to send text.
 * onPostExecute reads the reply's result code and either merges the page through updateComment or
 * reloads from page 1 after a send. pageNum is shared by the scroll listener, the request builder
 * and the failure rollback, so each page change must happen before the request reads it.
 */
package com.fenrotia.video.ui.live;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.fenrotia.video.adapter.ListVideoCommentAdapter;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.jsonbean.VideoCommentData;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.BaseFragment;
import com.fenrotia.video.ui.ReportActivity;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoShowCommentFragment extends BaseFragment implements View.OnClickListener {
    // 评论内容
    private EditText et_comment;
    /**
     * Pull-to-refresh frame around the list; it is hidden while the empty-state text is shown.
     */
    private PtrClassicFrameLayout mPtrFrame;
    private ListView listView;
    private LoadingFooter mLoadingFooter;

    /**
     * Shown in place of the list when the first page comes back empty; tapping it reloads from
     * page 1.
     */
    private TextView tv_notCommend;
    /** 评论列表内容 **/
    private List<VideoCommentData> mVideoCommentDatas;
    /**
     * Backed by the same list object as mVideoCommentDatas, so the list is changed in place and
     * then notifyDataSetChanged is called.
     */
    private ListVideoCommentAdapter mListVideoCommentAdapter;
    /**
     * 1-based page that the next fetch asks for; when a fetch fails, the value is replaced by what
     * Utils.nextPageFailed returns.
     */
    private int pageNum = 1;

    public static VideoShowCommentFragment newInstance(final String videoId) {
        return new VideoShowCommentFragment(videoId);
    }

    /**
     * For the framework, which brings the page back when its screen is recreated; the screen
     * drops it for a new one.
     */
    public VideoShowCommentFragment() {
    }

    /**
     * The id is sent as showid by both the fetch and the send request.
     */
    public VideoShowCommentFragment(String videoId) {
        this.videoId = videoId;
    }

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.fragment_video_show_comment;
    }

    @Override
    protected void onMyViewCreated(View rootView, Bundle savedInstanceState) {
        // Views must be found before listeners attach to them, and initData runs last because it
        // creates the list the listeners read and then starts loading.
        initView(rootView);
        initListener();
        initData();
    }

    @Override
    protected void LeftTopButtonClick() {

    }

    @Override
    protected void LeftTopTextClick() {

    }

    @Override
    protected void RightTopButtonClick() {

    }

    private void initView(View rootView) {
        setHideTitle();
        et_comment = (EditText) rootView.findViewById(R.id.et_comment);
        mPtrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame);
        listView = (ListView) rootView.findViewById(R.id.listView);

        tv_notCommend = (TextView) rootView.findViewById(R.id.tv_notCommend);

        // The footer is added as a list footer, so it takes the position just after the last
        // comment.
        mLoadingFooter = new LoadingFooter(getActivity());
        listView.addFooterView(mLoadingFooter.getView());
    }

    /**
     * 加载下一页
     */
    private void loadingNext() {
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        // The page is raised before the request so that doInBackground reads the new number. For
        // example, while page 2 is shown, this asks for page 3.
        pageNum++;
        exeRequest(0, null, interactive);
        if (!hasInternet()) {
            pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
        }
    }

    /**
     * 从第一页开始加载
     */
    private void firstLoading () {
        tv_notCommend.setVisibility(View.GONE);
        mPtrFrame.setVisibility(View.VISIBLE);
        mLoadingFooter.setState(LoadingFooter.State.Idle);
        // With pageNum back at 1, updateComment clears the old rows before adding the reply's
        // rows.
        pageNum = 1;
        exeRequest(0, null, interactive);
    }

    private void initListener() {
        initRefresh();
        tv_notCommend.setOnClickListener(this);
        et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's send action with non-empty text sends. The progress dialog
                // opened here is closed in onPostExecute.
                if (actionId == EditorInfo.IME_ACTION_SEND && hasInput()) {
                    DialogUtils.startProgressDialog(getActivity());
                    exeRequest(1, et_comment.getText().toString(), interactive);
                    return true;
                }
                return false;
            }
        });
        // 长按举报
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // the loading footer has no comment behind it
                if (position >= mVideoCommentDatas.size()) {
                    return false;
                }
                // Toggles the mark: the row's old state is kept, every mark is cleared, and the
                // row is marked again only if it was unmarked before. So at most one row is
                // marked, and long-pressing a marked row unmarks it.
                boolean falg = mVideoCommentDatas.get(position).isReport();
                initItem();
                if (!falg) {
                    mVideoCommentDatas.get(position).setReport(true);
                }

                mListVideoCommentAdapter.notifyDataSetChanged();
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain tap on any row, footer included, clears every mark.
                initItem();
                mListVideoCommentAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initItem() {
        for (int i = 0; i < mVideoCommentDatas.size(); i++) {
            mVideoCommentDatas.get(i).setReport(false);
        }
    }

    private boolean hasInput() {
        if (Tool.isEmpty(et_comment.getText().toString())) {
            ToastCustom.showToast(getActivity(), R.string.venvy_fragment_comment_not_null, 1900);
            return false;
        }

        return true;
    }

    private void initRefresh() {


        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                firstLoading();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the list's content can be pulled down, as judged
                // by the library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Both values are written by onScroll and read when scrolling stops.
            int lastIndex = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (mLoadingFooter.getState() == LoadingFooter.State.Idle) {

                    // A next page is loaded only when the footer is idle, the last visible
                    // position reaches the item count, and comments exist. For example, 20
                    // comments plus the footer give a total of 21; when lastIndex reaches 21, page
                    // pageNum+1 is requested. The footer keeps the total one above the list size.
                    if (lastIndex >= totalItemCount && totalItemCount != 0 && totalItemCount != mVideoCommentDatas.size() && mVideoCommentDatas.size() > 0 && mListVideoCommentAdapter.getCount() > 0) {
                        loadingNext();
                    }
                } else if (mLoadingFooter.getState() == LoadingFooter.State.InvalidateNet) {

                    // After a network failure, scrolling the footer out of view returns it to
                    // Idle, so the next time it reaches the bottom the load is tried again.
                    if (!mLoadingFooter.getView().isShown()) {
                        mLoadingFooter.setState(LoadingFooter.State.Idle);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int _totalItemCount) {
                // One past the last visible position, so it equals the total item count when the
                // list is scrolled to the very end.
                lastIndex = firstVisibleItem + visibleItemCount;
                totalItemCount = _totalItemCount;
            }
        });

    }

    private void initData() {
        mPtrFrame.setLastUpdateTimeRelateObject(this);

        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        mPtrFrame.setInterceptEventWhileWorking(true);

        // The list is created only here, after the listeners are installed, so those listeners
        // rely on no touch or scroll event arriving before initData.
        mVideoCommentDatas = new ArrayList<VideoCommentData>();
        mListVideoCommentAdapter = new ListVideoCommentAdapter(getActivity(),mVideoCommentDatas, new ListVideoCommentAdapter.CallBackListener() {

            @Override
            public void clickReport(int position) {
                // Reporting stops the host's video and opens ReportActivity with the comment text,
                // the comment id and the fixed stateId "1".
                stopVideo();
                Intent intent = new Intent();
                intent.setClass(getActivity(), ReportActivity.class);
                intent.putExtra("content", mVideoCommentDatas.get(position).getContent());
                intent.putExtra("typeId", mVideoCommentDatas.get(position).getId());
                intent.putExtra("stateId", "1");
                startActivity(intent);
            }
        });

        listView.setAdapter(mListVideoCommentAdapter);
        listView.setAdapter(mListVideoCommentAdapter);
        // The dialog is closed by the reply to the fetch that firstLoading starts.
        DialogUtils.startProgressDialog(getActivity());
        firstLoading();

    }

    private String videoId;

    Interactive interactive = new Interactive() {

        @Override
        public void onPreExecute(int id) {

        }

        @Override
        public Object doInBackground(Object object, int id) {
            // The return stays null for an id other than 0 or 1, and onPostExecute treats a null
            // reply as an empty one.
            String reString = null;
            if (id == 0) {
                // 获取评论
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("showid", videoId);
                // The page is read when the request is built, so it reflects the pageNum set by
                // loadingNext or firstLoading.
                paramMap.put("page", pageNum + "");
                reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMediaURL("Scommentlist"), paramMap,
                        null, "UTF-8");
                Log.i("myLog", "获取评论：：：" + reString);
            } else if (id == 1) {
                // 发送评论: the text, read from et_comment on the main thread when sending
                Map<String, String> paramMap = new HashMap<String, String>();
                // If no user id is stored, "-1" is sent as custuserid.
                String userId = SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id", "-1");
                paramMap.put("custuserid", userId);
                paramMap.put("showid", videoId);
                paramMap.put("content", (String) object);
                reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMediaURL("Addscomment"), paramMap,
                        null, "UTF-8");
                Log.i("myLog", "发送评论：：：" + reString);
            }

            return reString;
        }

        @Override
        public void onPostExecute(Object object, int id) {
            // Called for every reply, send or fetch, so a pull-refresh header never stays open
            // after a request ends.
            mPtrFrame.refreshComplete();
            // A null or empty reply closes the dialog; for a page it also lets the page be asked
            // for again.
            if (!Tool.isEmpty(object)) {

                OneResult oneResult = new OneResult();
                Gson gson = new Gson();
                JsonParser jsonParser = new JsonParser();
                // The reply is parsed once into a JSON object that serves twice: Gson maps its
                // result fields into OneResult, and updateComment reads its comment array.
                JsonObject jobj = jsonParser.parse(object.toString()).getAsJsonObject();

                oneResult = gson.fromJson(jobj, OneResult.class);
                // Result 0 shows the server's content text as a toast. A code other than 0 or 1
                // changes nothing here except the dialog and page handling below.
                if (oneResult.getResult() == 0) {
                    ToastCustom.showToast(getActivity(), oneResult.getContent(), 1900);
                } else if (oneResult.getResult() == 1) {
                    if (id == 0) {// 获取评论
                        updateComment(jobj);
                    } else if (id == 1) {// 发送评论
                        et_comment.setText("");
                        firstLoading();
                    }
                }
                // A successful send keeps its progress dialog open, because firstLoading issues
                // a fetch (id 0) and that fetch's reply closes the dialog.
                if (id == 0 || oneResult.getResult() != 1) {
                    DialogUtils.DismissProgressDialog();
                }
                // A fetch whose result is not 1 is handled like a network failure, so the same
                // page can be asked for again.
                if (id == 0 && oneResult.getResult() != 1) {
                    pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
                }
            } else {
                DialogUtils.DismissProgressDialog();
                if (id == 0) {
                    pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
                }
            }

        }

        @Override
        public void onCancelled(int id) {

        }

    };

    /**
     * 更新评论
     *
     * @param jobj
     */
    private void updateComment(JsonObject jobj) {

        // The comments come from the reply's "querry" array.
        List<VideoCommentData> listtemp = JsonUtils.fromJson(jobj.getAsJsonArray("querry").toString(),
                new TypeToken<List<VideoCommentData>>() {
                });
        if (pageNum == 1) {
            mVideoCommentDatas.clear();
        }
        // The footer is reset to Idle first and is moved to TheEnd only when a later page comes
        // back empty.
        mLoadingFooter.setState(LoadingFooter.State.Idle);
        // An empty page after rows already exist means the end of the list. For example, page 3
        // returning [] after 40 comments shows "没有更多数据".
        if (listtemp.size() == 0 && mVideoCommentDatas.size() != 0) {


            mLoadingFooter.setState(LoadingFooter.State.TheEnd);

            ToastCustom.showToast(getActivity(), "没有更多数据", 1900);
        } else if (listtemp.size() == 0 && mVideoCommentDatas.size() == 0) {
            tv_notCommend.setVisibility(View.VISIBLE);
            mPtrFrame.setVisibility(View.GONE);
            mListVideoCommentAdapter.notifyDataSetChanged();
        } else {
            mVideoCommentDatas.addAll(listtemp);
            // After a reload from page 1 the list jumps back to its top.
            if (pageNum == 1) {
                listView.setSelection(0);
            }
            mListVideoCommentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The cast needs the fragment to be attached to a VenvyFragmentActivity.
     */
    private void stopVideo() {
        ((VenvyFragmentActivity) getActivity()).stopVideo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_notCommend:
                // Retrying from the empty state opens the progress dialog, which the fetch's reply
                // closes.
                DialogUtils.startProgressDialog(getActivity());
                firstLoading();
                break;
            default:
                break;
        }
    }
}
