/*
 * Shows the comments for one video with pull-to-refresh and paged loading, and lets the user post
 * a comment or open a report screen for one. All network work goes through the single interactive
 * callback: id 0 loads page pageNum of comments, id 1 posts text, and onPostExecute routes the
 * parsed reply either to updateComment or to a reload of the first page. The page counter pageNum
 * is shared between the UI methods that set it and doInBackground, which reads it when the request
 * runs, so it must be set before exeRequest is called. The loading footer's state decides when
 * scrolling may fetch the next page.
 */
package com.fenrotia.video.ui.original;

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

public class VideoOriginalCommentFragment extends BaseFragment implements View.OnClickListener {

    private EditText et_comment;

    private PtrClassicFrameLayout mPtrFrame;

    private ListView listView;

    private LoadingFooter mLoadingFooter;

    /**
     * Page to request next; while it is 1, updateComment replaces the list instead of appending to
     * it.
     */
    private int pageNum = 1;

    private String videoId;

    private TextView tv_notCommend;

    private ListVideoCommentAdapter mListVideoCommentAdapter;

    /**
     * Backing list shared with the adapter; it is only changed in place (clear, addAll, report
     * flags), so the adapter keeps seeing the same list. The click handlers leave the report flag
     * set on at most one item.
     */
    private List<VideoCommentData> mVideoCommentDatas;

    /**
     * Single callback for both requests; the id passed to exeRequest picks the branch in
     * doInBackground and in onPostExecute.
     */
    Interactive interactive = new Interactive() {

        @Override
        public void onPreExecute(int id) {

        }

        @Override
        public Object doInBackground(Object object, int id) {
            String reString = null;
            // Id 0 fetches page pageNum of this video's comments, and id 1 posts the text that was in
            // et_comment when it was sent.
            if (id == 0) {
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("videoid", videoId);
                // pageNum is read when the request runs, so callers change it before calling
                // exeRequest.
                paramMap.put("page", pageNum + "");
                reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMediaURL("Vcommentlist"), paramMap, null, "UTF-8");
                Log.i("myLog", "获取评论：：："+reString);

            } else if (id == 1) {
                Map<String, String> paramMap = new HashMap<String, String>();
                // The poster's id comes from shared preferences, and "-1" is sent when none is
                // stored.
                paramMap.put("custuserid",
                        SharedPreferencesUtil.getPrefString(
                                "com.fenrotia.video.common.UserInfo.id", "-1"));
                paramMap.put("videoid", videoId);
                paramMap.put("content", (String) object);
                reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMediaURL("Addvcomment"), paramMap, null, "UTF-8");
                Log.i("myLog", "发送评论：：："+reString);

            }
            return reString;
        }

        @Override
        public void onPostExecute(Object data, int id) {

            // Called for both request kinds, so the refresh header closes whichever reply arrives.
            mPtrFrame.refreshComplete();
            if (Tool.isEmpty(data)) {
                if (id == 0) {
                    // An empty reply to a list load hands pageNum and the footer to
                    // Utils.nextPageFailed and keeps the page number it returns.
                    pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
                }
                DialogUtils.DismissProgressDialog();
            } else {
                OneResult oneResult = new OneResult();
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                // The reply must be a JSON object; Gson's parser throws on text that is not JSON,
                // and getAsJsonObject throws on other JSON values.
                JsonObject obj = parser.parse(data.toString()).getAsJsonObject();
                oneResult = gson.fromJson(obj, OneResult.class);
                // Result 0 shows the server's content text as a toast; a result other than 0 or 1
                // changes neither the list nor the input.
                if (oneResult.getResult() == 0) {
                    ToastCustom.showToast(getActivity(), oneResult.getContent(), 1900);
                } else if (oneResult.getResult() == 1) {
                    if (id == 0) {
                        updateComment(obj);
                    } else if (id == 1) {
                        // Clearing the input and reloading from page 1 brings the new comment into
                        // the list; the dialog opened by the send key is dismissed by that
                        // reload's reply.
                        et_comment.setText("");
                        firstLoading();
                    }
                }


                // The progress dialog is dismissed here for list loads and refused posts. For a
                // successful post, it stays up until that reload finishes.
                if (id == 0 || oneResult.getResult() != 1) {
                    DialogUtils.DismissProgressDialog();
                }
                // A refused list load sends the page counter through the same failure path as an
                // empty reply.
                if (id == 0 && oneResult.getResult() != 1) {
                    pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
                }
            }
        }

        @Override
        public void onCancelled(int id) {

        }

    };

    /**
     * For the framework, which brings the page back when its screen is recreated; the screen
     * drops it for a new one.
     */
    public VideoOriginalCommentFragment() {
    }

    /**
     * Stores the id of the video whose comments are loaded and to which posts are sent.
     */
    public VideoOriginalCommentFragment(String id) {
        videoId = id;
    }

    /**
     * Views must be found before listeners are attached, and both before initData starts the first
     * load, which uses the footer, frame and list.
     */
    @Override
    protected void onMyViewCreated(View view, Bundle savedInstanceState) {
        initView(view);
        initListener();
        initData();
    }

    private void initView(View view) {

        setHideTitle();
        et_comment = (EditText) view.findViewById(R.id.et_comment);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
        listView = (ListView) view.findViewById(R.id.listView);
        mLoadingFooter = new LoadingFooter(getActivity());
        listView.addFooterView(mLoadingFooter.getView());
        tv_notCommend = (TextView) view.findViewById(R.id.tv_notCommend);
    }

    /**
     * pageNum goes up before the request because doInBackground reads it then; if hasInternet
     * reports no connection, the page goes through Utils.nextPageFailed right after the request is
     * queued.
     */
    private void loadingNext() {
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        pageNum++;
        exeRequest(0, null, interactive);
        if (!hasInternet()) {
            pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
        }
    }

    /**
     * Resetting pageNum to 1 makes updateComment clear the list before adding the reply, and the
     * no-comments text is hidden again so the list frame can show the result.
     */
    private void firstLoading() {
        tv_notCommend.setVisibility(View.GONE);
        mPtrFrame.setVisibility(View.VISIBLE);
        mLoadingFooter.setState(LoadingFooter.State.Idle);
        pageNum = 1;
        exeRequest(0, null, interactive);
    }

    private void initListener() {
        initRefresh();
        tv_notCommend.setOnClickListener(this);
        et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean flag = false;
                // the send key posts the comment when it is not empty
                if (actionId == EditorInfo.IME_ACTION_SEND && hasInput()) {
                    DialogUtils.startProgressDialog(getActivity());
                    // The text is taken now, so later edits do not change what is posted.
                    exeRequest(1, et_comment.getText().toString(), interactive);
                    flag = true;
                }
                return flag;
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // the loading footer has no comment behind it
                if (position >= mVideoCommentDatas.size()) {
                    return false;
                }
                // Long-press toggles. Pressing the flagged row clears every flag, and pressing any
                // other row leaves only that row flagged. For example, with row 2 flagged, a
                // long-press on row 2 leaves none flagged, and a long-press on row 5 leaves only
                // row 5.
                boolean flag = mVideoCommentDatas.get(position).isReport();
                initItem();
                if (!flag) {
                    mVideoCommentDatas.get(position).setReport(true);
                }
                mListVideoCommentAdapter.notifyDataSetChanged();
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A plain tap on any row clears every report flag.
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
        boolean flag = true;
        // Returns false and shows a toast when the field holds no text, so the send key posts
        // nothing.
        if (Tool.isEmpty(et_comment.getText().toString())) {
            flag = false;
            ToastCustom.showToast(getActivity(), R.string.venvy_fragment_comment_not_null,
                    1900);
        }

        return flag;
    }

    private void initRefresh() {
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                firstLoading();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // The listener keeps the last visible position and the item count from onScroll, so
        // onScrollStateChanged can tell when the footer row has been reached.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            int lastIndex = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (mLoadingFooter.getState() == LoadingFooter.State.Idle) {
                    if (lastIndex >= totalItemCount) {
                        // totalItemCount counts the footer view too. With 20 comments it is 21,
                        // which differs from the list size, and the next page loads once
                        // firstVisibleItem plus visibleItemCount reaches 21 and scrolling changes
                        // state.
                        if (totalItemCount != 0 && totalItemCount != mVideoCommentDatas.size() && mVideoCommentDatas.size() > 0 && mListVideoCommentAdapter.getCount() > 0) {
                            loadingNext();
                        }

                    }
                } else if (mLoadingFooter.getState() == LoadingFooter.State.InvalidateNet) {
                    // After a network failure the footer returns to Idle once it is scrolled out
                    // of view, which lets the next scroll to the bottom try again.
                    if (!mLoadingFooter.getView().isShown()) {
                        mLoadingFooter.setState(LoadingFooter.State.Idle);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // One past the last visible position, comparable with totalItemCount.
                lastIndex = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });
    }

    private void initData() {
        //this:the context which the refresh view attached
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setInterceptEventWhileWorking(true);
        // The list and adapter are created before firstLoading, since the reply handler writes
        // into them.
        mVideoCommentDatas = new ArrayList<VideoCommentData>();
        mListVideoCommentAdapter = new ListVideoCommentAdapter(getActivity(), mVideoCommentDatas, new ListVideoCommentAdapter.CallBackListener() {

            @Override
            public void clickReport(int position) {
                // Playback stops before the report screen opens; the host activity must be a
                // VenvyOriginalFragmentActivity or the cast in stopVideo throws.
                stopVideo();
                Intent intent = new Intent();
                intent.setClass(getActivity(),
                        ReportActivity.class);
                // The report screen receives the comment's text and id, with stateId passed as
                // "2".
                intent.putExtra("content", mVideoCommentDatas.get(position).getContent());
                intent.putExtra("typeId", mVideoCommentDatas.get(position).getId());
                intent.putExtra("stateId", "2");
                startActivity(intent);
            }
        });
        listView.setAdapter(mListVideoCommentAdapter);
        listView.setAdapter(mListVideoCommentAdapter);
        // The dialog opened here is dismissed by the reply to the first load.
        DialogUtils.startProgressDialog(getActivity());
        firstLoading();
    }

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.fragment_video_show_comment;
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

    private void updateComment(JsonObject obj) {
        // The page's comments are read from the querry array of the reply.
        List<VideoCommentData> listtemp = JsonUtils.fromJson(obj.getAsJsonArray("querry").toString(),
                new TypeToken<List<VideoCommentData>>() {
                });
        if (pageNum == 1) {
            mVideoCommentDatas.clear();
        }
        // The footer goes back to Idle first so a later page can load, unless this page turns out
        // to be empty after earlier ones.
        mLoadingFooter.setState(LoadingFooter.State.Idle);

        // An empty page after earlier pages marks the end. An empty first page hides the list
        // frame and shows the no-comments text, which can be tapped to retry.
        if (listtemp.size() == 0 && mVideoCommentDatas.size() != 0) {
            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            ToastCustom.showToast(getActivity(), "没有更多数据", 1900);
        } else if (listtemp.size() == 0 && mVideoCommentDatas.size() == 0) {
            tv_notCommend.setVisibility(View.VISIBLE);
            mPtrFrame.setVisibility(View.GONE);
            mListVideoCommentAdapter.notifyDataSetChanged();
        } else {
            mVideoCommentDatas.addAll(listtemp);
            mListVideoCommentAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the no-comments text reloads page 1 under a progress dialog.
            case R.id.tv_notCommend:
                DialogUtils.startProgressDialog(getActivity());
                firstLoading();
                break;
        }
    }

    private void stopVideo() {
        ((VenvyOriginalFragmentActivity) getActivity()).stopVideo();
    }

}
