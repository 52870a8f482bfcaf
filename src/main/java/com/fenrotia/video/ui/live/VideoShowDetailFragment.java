/*
 * Loads one show's details from the server, fills the detail page, and passes the data on to the
 * hosting VenvyFragmentActivity. When the view is created, initView, initListener and initData run
 * in that order, so every view exists before the background request (method code 0) can answer.
 * onPostExecute hands a successful reply to updateVideoShowDetail. That method saves the first
 * record in detail, writes the playable quality addresses to a new file, and picks the pay row and
 * replay hint from the state and price flags. onClick later reads detail to open the vote page or
 * PayActivity, and the intro text collapses and expands through an animated height change.
 */
package com.fenrotia.video.ui.live;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ruijin.library.service.Interactive;
import com.ruijin.library.utils.JsonUtils;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.common.Constants;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.jsonbean.QualityFile;
import com.fenrotia.video.jsonbean.QualityInfo;
import com.fenrotia.video.jsonbean.QualityUrl;
import com.fenrotia.video.jsonbean.VideoShowDetail;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.BaseFragment;
import com.fenrotia.video.ui.person.PayActivity;
import com.fenrotia.video.utils.FileUtils;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.ToastCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频演出详情
 */
public class VideoShowDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Looked up in initView and written mostly by updateVideoShowDetail once the reply arrives.
     */
    private TextView title, place, livetime, state, endtime, tv_vote, live_money, downpower;
    private LinearLayout ll_downpay, huikanyxq;

    /**
     * Called from onClick when the vote button is tapped, to move the pager to the next page.
     */
    private VenvyFragmentActivity.MyViewPagerAdapter.CalendarPageListener listener;
    /**
     * Indexed by the numeric state code from the server, so codes 0 to 3 map to these four labels
     * in order.
     */
    private String[] states = {"未开始", "直播", "回看", "等待回看"};
    /**
     * The collapsed intro is this many line heights tall, and the expand arrow appears only when
     * the text has more lines than this.
     */
    private int maxLine = 4;  //最大显示行数
    /**
     * Sent as the "id" field of the detail request.
     */
    private String videoId;
    /**
     * First record of the last successful reply. It stays null until then, and onClick reads it;
     * the pay row gets its click listener only after this is set.
     */
    private VideoShowDetail detail;

    /**
     * For the framework, which brings the page back when its screen is recreated; the screen
     * drops it for a new one.
     */
    public VideoShowDetailFragment() {
    }

    /**
     * Keeps the id for the request and the listener for the vote button.
     */
    public VideoShowDetailFragment(String videoId, String videoType, VenvyFragmentActivity.MyViewPagerAdapter.CalendarPageListener listener) {
        this.videoId = videoId;
        this.listener = listener;
    }


    public static VideoShowDetailFragment newInstance(String videoId, String videoType, VenvyFragmentActivity.MyViewPagerAdapter.CalendarPageListener listener) {
        return new VideoShowDetailFragment(videoId, videoType, listener);
    }

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.fragment_video_show_detail;

    }

    @Override
    protected void onMyViewCreated(View rootView, Bundle savedInstanceState) {
        // Views must be found before the listener is attached and before the request's callback
        // writes into them.
        initView(rootView);
        initListener();
        initData();

    }

    private TextView mTextView;
    private ImageView mImageView;

    /**
     * Finds the widgets that updateVideoShowDetail fills, including the intro text and arrow used
     * by intiText.
     */
    private void initView(View parent) {
        setHideTitle();
        title = (TextView) parent.findViewById(R.id.title1);
        place = (TextView) parent.findViewById(R.id.place);
        livetime = (TextView) parent.findViewById(R.id.livetime);
        state = (TextView) parent.findViewById(R.id.state);
        endtime = (TextView) parent.findViewById(R.id.endtime);
        tv_vote = (TextView) parent.findViewById(R.id.tv_vote);
        live_money = (TextView) parent.findViewById(R.id.live_money);
        ll_downpay = (LinearLayout) parent.findViewById(R.id.ll_downpay);
        downpower = (TextView) parent.findViewById(R.id.downpower);
        huikanyxq = (LinearLayout) parent.findViewById(R.id.huikanyxq);
        initTextExpend(parent);
    }


    private void initTextExpend(View parent) {
        mTextView = (TextView) parent.findViewById(R.id.adjust_text);
        mImageView = (ImageView) parent.findViewById(R.id.turn_over_icon);
    }

    /**
     * Only the vote button is wired here; the pay row is wired in updateVideoShowDetail, and only
     * when it shows a price.
     */
    private void initListener() {
        tv_vote.setOnClickListener(this);

    }

    /**
     * Request callback passed to exeRequest. Method code 0 is the only request it serves.
     */
    Interactive interactive = new Interactive() {

        @Override
        public void onPreExecute(int method) {

        }

        @Override
        public Object doInBackground(Object object, int method) {

            // For any method code other than 0 the result stays null, which onPostExecute treats
            // as an empty reply.
            Object result = null;
            if (method == 0) {
                Map<String, String> maps = new HashMap<String, String>();
                maps.put("id", videoId);
                // The logged-in user's stored id, or the given default when none is stored, so the
                // server can report this user's purchase, collect and praise flags.
                maps.put("custuserid", SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id", ""));
                result = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMediaURL("Showdetail"), maps, null, "UTF-8");
                Log.i("myLog","演出详情：："+result);
            }
            return result;
        }

        @Override
        public void onPostExecute(Object result, int method) {
            // An empty reply only closes the progress dialog, with no message to the user.
            if (Tool.isEmpty(result)) {
                DialogUtils.DismissProgressDialog();
            } else {
                OneResult mResult = new OneResult();
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();  //创建json解析器
                // The reply is parsed once into a JsonObject; OneResult reads the status code and
                // message from it, and the same object is kept for the "querry" array.
                JsonObject object = parser.parse(result.toString()).getAsJsonObject();  //创建JsonObject对象
                mResult = gson.fromJson(object, OneResult.class);
                // Code 0 shows the server's message; code 1 for request 0 fills the page. Any
                // other code changes nothing, but the dialog is still closed below.
                if (mResult.getResult() == 0) {
                    ToastCustom.showToast(getActivity(), mResult.getContent(), 1900);
                } else if (mResult.getResult() == 1 && method == 0) {
                    updateVideoShowDetail(object);
                }
                DialogUtils.DismissProgressDialog();

            }
        }

        @Override
        public void onCancelled(int method) {

        }
    };


    /**
     * Opens the progress dialog that onPostExecute closes, then starts request 0.
     */
    public void initData() {
        DialogUtils.startProgressDialog(getActivity());
        exeRequest(0, null, interactive);
    }

    /**
     * Only the first element of the "querry" array is used; if the list is empty, nothing on the
     * page or the activity is updated.
     */
    private void updateVideoShowDetail(JsonObject object) {
        List<VideoShowDetail> listtemp = JsonUtils.fromJson(object.getAsJsonArray("querry").toString(),
                new TypeToken<List<VideoShowDetail>>() {
                });
        if (!Tool.isEmpty(listtemp)) {
            detail = listtemp.get(0);
            title.setText(listtemp.get(0).getTitle());
            place.setText(listtemp.get(0).getPlace());
            livetime.setText(listtemp.get(0).getLivetime());
            // The state text is parsed and used as an index into states, so "2" shows states[2].
            int stateNum = Integer.parseInt(listtemp.get(0).getState());
            state.setText(states[stateNum]);
            endtime.setText(listtemp.get(0).getEndtime());
            intiText(listtemp.get(0).getContent());
            // The vote button is only ever made visible here, never hidden.
            if (listtemp.get(0).getVoteflg().equals("1")) {
                tv_vote.setVisibility(View.VISIBLE);
            }
            // The list keeps the present qualities in order from 1080 down to 240, while the map
            // uses fixed keys 0 to 3 per quality. For example, if only gq and lc are present, the
            // list holds the 720 and 240 entries and the map holds keys 1 and 3.
            List<QualityInfo> mQualityInfos = new ArrayList<>();
            List<String> mStrings = new ArrayList<>();
            HashMap<Integer, String> mQualityMaps = new HashMap<>();
            if (!Tool.isEmpty(listtemp.get(0).getUrl())) {
                // Only the first url entry is used.
                QualityUrl mQualityUrl = listtemp.get(0).getUrl().get(0);

                if (!Tool.isEmpty(mQualityUrl.getCq())) {
                    mQualityInfos.add(new QualityInfo(mQualityUrl.getCq(), "1080"));
                    mStrings.add("超清");
                    mQualityMaps.put(0, "超清");
                }
                if (!Tool.isEmpty(mQualityUrl.getGq())) {
                    mQualityInfos.add(new QualityInfo(mQualityUrl.getGq(), "720"));
                    mStrings.add("高清");
                    mQualityMaps.put(1, "高清");
                }
                if (!Tool.isEmpty(mQualityUrl.getBq())) {
                    mQualityInfos.add(new QualityInfo(mQualityUrl.getBq(), "480"));
                    mStrings.add("普通");
                    mQualityMaps.put(2, "普通");
                }
                if (!Tool.isEmpty(mQualityUrl.getLc())) {
                    mQualityInfos.add(new QualityInfo(mQualityUrl.getLc(), "240"));
                    mStrings.add("流畅");
                    mQualityMaps.put(3, "流畅");
                }
                // This toast appears only when a url entry exists but all four of its qualities
                // are empty; an empty url list shows nothing.
                if (Tool.isEmpty(mStrings)) {
                    ToastCustom.showToast(getActivity(), "没有返回视频URL", 1900);
                }
            }
            Gson mCallfileJson = new Gson();
            QualityFile mQualityFile = new QualityFile();
            mQualityFile.setUrls(mQualityInfos);
            String json = mCallfileJson.toJson(mQualityFile);
            //将各清晰度地址写入文件中
            FileUtils.makeDirs(Constants.FILE_PATH);
            // The current time in milliseconds makes each load write a new file; its name goes to
            // the activity through setFileUrl.
            String fileName = new StringBuilder(Constants.FILE_PATH).append(System
                    .currentTimeMillis()).toString();
            FileUtils.writeFileSdcard(fileName, json);
            // Not-started show. The pay row matters only when is_free is "0": payView "1" shows it
            // as already bought and not clickable. Otherwise it shows, and becomes clickable, only
            // when view_price is neither "0" nor "0.0".
            if (detail.getState().equals("0")) {
                huikanyxq.setVisibility(View.GONE);
                if (detail.getIs_free() != null) {
                    if (detail.getIs_free().equals("0")) {
                        if (detail.getPayView().equals("1")) {
                            ll_downpay.setVisibility(View.VISIBLE);
                            downpower.setText("购买直播权");
                            live_money.setTextColor(getActivity().getResources().getColor(R.color.buy));
                            live_money.setText("已购买");
                        } else {
                            if (detail.getView_price() != null) {
                                if (!detail.getView_price().equals("0") && !detail.getView_price().equals("0.0")) {
                                    ll_downpay.setVisibility(View.VISIBLE);
                                    live_money.setText("￥" + detail.getView_price());
                                    downpower.setText("购买直播权");
                                    ll_downpay.setOnClickListener(this);
                                }
                            }

                        }
                    }
                }

            } else if (detail.getState().equals("1")) {
                // While live, both the pay row and the replay hint are hidden, and the start time
                // is replaced by a live notice.
                ll_downpay.setVisibility(View.GONE);
                livetime.setText("正在直播中");
                huikanyxq.setVisibility(View.GONE);
            } else if (detail.getState().equals("2")) {
                // Ended show: the pay row is hidden, and the replay hint shows unless is_free is
                // exactly "1", including when is_free is null.
                ll_downpay.setVisibility(View.GONE);
                livetime.setText("直播已结束");
                if (detail.getIs_free() != null) {
                    if (detail.getIs_free().equals("1")) {
                        huikanyxq.setVisibility(View.GONE);
                    } else {
                        huikanyxq.setVisibility(View.VISIBLE);
                    }
                } else {
                    huikanyxq.setVisibility(View.VISIBLE);
                }

            } else if (detail.getState().equals("3")) {
                // Same pattern as state "0", but with payDownload and download_price. The replay
                // hint is hidden when is_free is null or not "0".
                livetime.setText("直播已结束");
                if (detail.getIs_free() != null) {
                    if (detail.getIs_free().equals("0")) {
                        if (detail.getPayDownload().equals("1")) {
                            ll_downpay.setVisibility(View.VISIBLE);
                            downpower.setText("购买回看权");
                            live_money.setTextColor(getActivity().getResources().getColor(R.color.buy));
                            live_money.setText("已购买");
                        } else {
                            if (detail.getDownload_price() != null) {
                                if (!detail.getDownload_price().equals("0") && !detail.getDownload_price().equals("0.0")) {
                                    ll_downpay.setVisibility(View.VISIBLE);
                                    live_money.setText("￥" + detail.getDownload_price());
                                    downpower.setText("购买回看权");
                                    ll_downpay.setOnClickListener(this);
                                }
                            }
                        }
                    } else {
                        huikanyxq.setVisibility(View.GONE);
                    }
                } else {
                    huikanyxq.setVisibility(View.GONE);
                }
            }
            ((VenvyFragmentActivity) getActivity()).setBaseInfo(listtemp.get(0));
            ((VenvyFragmentActivity) getActivity()).setFileUrl(fileName, mQualityMaps);
            ((VenvyFragmentActivity) getActivity()).setCollect(getStateFlag(listtemp.get(0).getCollecttype()));
            ((VenvyFragmentActivity) getActivity()).setFavor(getStateFlag(listtemp.get(0).getPraisetype()));
            ((VenvyFragmentActivity) getActivity()).setShareMes(listtemp.get(0).getTitle(), listtemp.get(0).getCategory_id());
        }
    }

    @Override
    protected void LeftTopTextClick() {

    }

    @Override
    protected void LeftTopButtonClick() {

    }

    @Override
    protected void RightTopButtonClick() {

    }

    /**
     * The vote button switches the pager page; the pay row opens PayActivity for this show.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_vote:
                listener.onSwitchToNextFragment();
                break;
            case R.id.ll_downpay:
                Intent intent = new Intent();
                // flg is "0" for states 0 and 1 and "1" for states 2 and 3; any other state leaves
                // it unset.
                if (detail.getState().equals("0") || detail.getState().equals("1")) {
                    intent.putExtra("flg", "0");

                } else if (detail.getState().equals("2") || detail.getState().equals("3")) {
                    intent.putExtra("flg", "1");
                }
                intent.putExtra("type", "3");
                intent.putExtra("com.fenrotia.video.ui.person.PayActivity.pay_id", detail.getId());
                intent.putExtra("title", detail.getTitle());
                // Matches the price shown in the pay row: the download price in state "3" and the
                // view price otherwise.
                intent.putExtra("view_price", detail.getState().equals("3")
                        ? detail.getDownload_price() : detail.getView_price());
                intent.putExtra("imageurl", detail.getPic());
                intent.putExtra("duration", "");
                intent.putExtra("author", detail.getMember_id());
                intent.setClass(getActivity(), PayActivity.class);
                startActivity(intent);
                break;
            default:
                break;


        }

    }

    /**
     * Only "0" gives false, and any other text gives true, so "1" or "2" both count as set.
     */
    private boolean getStateFlag(String state) {
        boolean flag;
        if (state.equals("0")) {
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }


    //设置简介文本并初始化展开/收起
    private void intiText(String content) {
        // The height is forced to maxLine lines before layout, so the intro starts collapsed.
        mTextView.setText(content);
        mTextView.setHeight(mTextView.getLineHeight() * maxLine);  //按最大显示行数设置高度
        // The line count is known only after layout, so the check is posted. Shorter text shrinks
        // to its real height, and the arrow shows only for text longer than maxLine lines.
        mTextView.post(new Runnable() {
            @Override
            public void run() {
                //行数少于最大行数时按实际行数设置高度
                if (mTextView.getLineCount() < maxLine) {
                    mTextView.setHeight(mTextView.getLineHeight() * mTextView.getLineCount());
                }
                //行数不超过最大行数时隐藏箭头
                mImageView.setVisibility((mTextView.getLineCount() > maxLine) ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // A new listener is set on each call, so each reload starts again in the collapsed state.
        mImageView.setOnClickListener(new MyTurnListener());
    }

    /**
     * isExpand starts false, so the first tap expands the text.
     */
    private class MyTurnListener implements View.OnClickListener {
        boolean isExpand;
        @Override
        public void onClick(View v) {
            isExpand = !isExpand;
            // Stops any running height animation, so a second tap starts from whatever height the
            // text has reached.
            mTextView.clearAnimation();
            final int startHight = mTextView.getHeight();
            int durationMillis = 200;
            final int distance;
            RotateAnimation animation;
            if (isExpand) {
                //距离总的高度
                distance = mTextView.getLineHeight() * mTextView.getLineCount() - startHight;
                // Turns the arrow half a turn about its centre; setFillAfter below keeps it turned
                // after the animation ends.
                animation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            } else {

                distance = mTextView.getLineHeight() * maxLine - startHight;
                animation = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            }
            animation.setDuration(durationMillis);
            animation.setFillAfter(true);
            mImageView.startAnimation(animation);
            // Sets the text height on each frame as times runs from 0 to 1. With the numbers
            // above, at times 0.5 the height is 160 + 240 × 0.5 = 280.
            Animation animation1 = new Animation() {

                @Override
                protected void applyTransformation(float times, Transformation t) {
                    //times由0到1，逐步改变文本高度
                    mTextView.setHeight((int) (startHight + distance * times));
                }
            };
            animation1.setDuration(durationMillis);
            mTextView.startAnimation(animation1);

        }

    }


}
