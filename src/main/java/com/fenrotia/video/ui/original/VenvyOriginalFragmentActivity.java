/*
 * Hosts a video detail screen: a JjVideoView player at the top, and below it a two-page pager with
 * detail and comment fragments and a sliding cursor under the tab labels. onSeleItem starts it
 * with id, cover image and time extras, and onCreate builds the views, then the listeners, then
 * the fragments, in that order. Callers supply the video data through setBaseInfo and setFileUrl,
 * which store a VideoOriginalDetail, the free flag and a new media controller. playVideo then
 * either starts playback, warns about mobile data first, or opens PayActivity. Once the stream has
 * opened, accelerometer readings post messages to rotateHandler to switch orientation, and onPause
 * posts the watch position on a background thread.
 */
package com.fenrotia.video.ui.original;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.video.venvy.param.JjVideoView;
import cn.com.video.venvy.param.OnJjBufferCompleteListener;
import cn.com.video.venvy.param.OnJjBufferStartListener;
import cn.com.video.venvy.param.OnJjBufferingUpdateListener;
import cn.com.video.venvy.param.OnJjOnOpenFailedListener;
import cn.com.video.venvy.param.OnJjOpenStartListener;
import cn.com.video.venvy.param.OnJjOpenSuccessListener;
import cn.com.video.venvy.param.OnJjOutsideLinkClickListener;

import com.ruijin.library.service.Interactive;
import com.ruijin.library.service.MobileService;
import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.ruijin.library.utils.NetworkTools;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.common.ExtraBody;
import com.fenrotia.video.dialog.DialogTips;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.dialog.MyAlartDialog;
import com.fenrotia.video.jsonbean.VideoOriginalDetail;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.person.PayActivity;
import com.fenrotia.video.utils.DmeoMediaContoller;
import com.fenrotia.video.utils.NetworkUtils;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.SubmitAddplayUtils;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.utils.Utils;
import com.fenrotia.video.view.CustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the click listener for the play and back buttons and as the accelerometer listener;
 * sensor updates arrive only after initSensor has registered it.
 */
public class VenvyOriginalFragmentActivity extends FragmentActivity implements View.OnClickListener, SensorEventListener {


    /**
     * Page index 0 is the detail fragment and index 1 the comment fragment, matching the indexes
     * passed to MyOnClickListener and setTextColor.
     */
    private CustomViewPager mViewPager;
    ArrayList<String> mTitleList = new ArrayList<String>();//页卡标题集合
    private VideoOriginalDetailFragment mVideoShowDetailFragment;//视频详情
    private VideoOriginalCommentFragment mVideoShowCommentFragment;//视频评论

    private ArrayList<Fragment> mFragmentList;

    private TextView tv_detail;
    private TextView tv_comment;

    private TextView tv_lookBack;
    private LinearLayout ll_lookBack;
    /**
     * Static, so every instance shares one value; onResume resets it to false after use, so each
     * true value causes exactly one reload of the detail fragment.
     */
    public static boolean ispay = false;//是不是用户支付了

    /**
     * Cursor image under the two tab labels, moved by MyOnPageChangeListener.
     */
    private ImageView imageView = null;

    private String videoId;
    private String videoType;

    /**
     * offset centers the cursor inside one tab; currIndex is the page the cursor currently sits
     * under and is where the next slide animation starts; bmpW is the cursor bitmap width.
     */
    private int offset = 0;
    private int currIndex = 0;
    private int bmpW;
    /**
     * Set only when the player reports a successful open; it gates both the orientation handling
     * in onSensorChanged and the watch-time report in onPause.
     */
    private boolean isPlayedVideo = false;
    /**
     * Set as soon as startPlay runs, even if the stream later fails to open; clickBack uses it to
     * decide whether to return RESULT_OK.
     */
    private boolean isPlayed;


    // 视频播放相关
    private Dialog dialog;
    private JjVideoView mVideoView;
    private LinearLayout ll_play;
    /**
     * mLoadView with mLoadText is the opening overlay that startPlay shows and a successful open
     * hides; mLoadBufferView with mLoadBufferTextView is handed to the player as its buffering
     * view and shows a percentage.
     */
    private TextView mLoadText;
    private View mLoadView;
    private TextView mLoadBufferTextView;
    private View mLoadBufferView;
    /**
     * isSennor stays true while a sensor-detected direction change waits to be applied;
     * rotateHandler and setScreenlandscape clear it.
     */
    private boolean isSennor;// 是否启动了重力传感
    private boolean isLandscape;// 是否是横屏
    private boolean isClickFullScreenButton;

    /**
     * Playback position in whole seconds, captured in onPause and read later by PlayPointThread.
     */
    private long time = 0;


    private VideoOriginalDetail detail;//首页传递过来数据

    /**
     * Treated as free until setFileUrl stores the real value; playVideo opens PayActivity only
     * when this is false and the detail's pay view is not "1".
     */
    public boolean flagFree = true;

    private Intent intentValue;

    //网络卡顿数据上报
    private int videoTime;

    private Intent intentValue1;

    //播放器
    private DmeoMediaContoller mDmeoMediaContoller;

    private String fileName;

    private ImageView iv_head;
    private ImageView iv_playbtn;

    private ImageView iv_back;
    private View view_mask;


    /**
     * Order matters: initView finds the views, including the play and back buttons located in
     * initPlay, and computes the cursor offset; initListener and the page listener created in
     * initData both depend on that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_videodetailactivity);

        initView();
        initListener();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing the flag before the reload makes later resumes do nothing until the flag is set
        // to true again.
        if (ispay) {
            ispay = false;

            if (mVideoShowDetailFragment != null) {
                mVideoShowDetailFragment.initData();
            }
        }
    }

    /**
     * 获取传感器
     */
    private void initSensor() {
        // Registers this activity for accelerometer readings at the normal rate; each reading then
        // arrives in onSensorChanged.
        mSensorManager = (SensorManager) this
                .getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(this, mSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void initView() {
        //得到 传递参数
        videoId = getIntent().getStringExtra("video_id");
        videoType = getIntent().getStringExtra("video_type");

        // video_time is optional, but when present it must be a decimal integer, otherwise
        // Integer.parseInt throws NumberFormatException and onCreate fails.
        String time = getIntent().getStringExtra("video_time");
        if (!Tool.isEmpty(time)) {
            videoTime = Integer.parseInt(time);

        }

        intentValue = getIntent();


        // initPlay runs before the tab views are looked up; it also assigns iv_playbtn and
        // iv_back, which initListener needs.
        initPlay();

        tv_detail = (TextView) findViewById(R.id.tv_detail);
        tv_comment = (TextView) findViewById(R.id.tv_comment);

        mViewPager = (CustomViewPager) findViewById(R.id.viewpager);

        //观看权
        ll_lookBack = (LinearLayout) findViewById(R.id.ll_lookBack);
        tv_lookBack = (TextView) findViewById(R.id.tv_lookBack);

        initImageView();
    }

    private void initListener() {
        // The tab labels move the pager directly: 0 selects the detail page and 1 the comment
        // page.
        tv_detail.setOnClickListener(new MyOnClickListener(0));
        tv_comment.setOnClickListener(new MyOnClickListener(1));

        iv_playbtn.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    private void initData() {
        // Both fragments take the id from the launching intent; the detail fragment also gets the
        // type extra.
        mVideoShowDetailFragment=new VideoOriginalDetailFragment(videoId,videoType);
        mVideoShowCommentFragment=new VideoOriginalCommentFragment(videoId);

        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(mVideoShowDetailFragment);
        mFragmentList.add(mVideoShowCommentFragment);

        mTitleList.add(getResources().getString(R.string.venvy_fragment_detail));
        mTitleList.add(getResources().getString(R.string.venvy_fragment_comment));

        //为ViewPager设置FragmentPagerAdapter并向其传入fragments参数
        Utils.dropRestoredFragments(getSupportFragmentManager());
        // The adapter serves the two instances from mFragmentList by position, so the pager always
        // has two pages.
        mViewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        //为ViewPager设置监听用于切换Fragment
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void initImageView() {
        imageView = (ImageView) this.findViewById(R.id.cursor);
        //获取图片宽度
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.line).getWidth();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centers the cursor within the left half of the screen; for a 1080 px wide screen and a
        // 200 px cursor, offset = (540 - 200) / 2 = 170, so the cursor spans 170 to 370.
        offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        // The matrix places the cursor under the first tab before any page change.
        matrix.postTranslate(offset, 0);
        imageView.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * Resets both labels to the unselected color first, then makes the one matching index white;
     * an index other than 0 or 1 leaves both unselected.
     */
    private void setTextColor(int index) {
        tv_detail.setTextColor(getResources().getColor(R.color.vbo_new_text_90));
        tv_comment.setTextColor(getResources().getColor(R.color.vbo_new_text_90));
        switch (index) {
            case 0:
                tv_detail.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                tv_comment.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * Description: 请求数据方法
     *
     * @param id
     * @param params
     * @param interact
     */
    public void exeRequest(int id, Object params, Interactive interact) {
        // A request is forwarded only when a network is available and MobileService has an
        // instance. Without network, any progress dialog is dismissed and the network dialog
        // appears: setInternet creates it on first need, and afterwards the same dialog is shown
        // again only if it is not already showing.
        if (hasInternet()) {
            if (MobileService.getInstance() != null) {
                MobileService.getInstance().exeRequest(id, params, interact);
            }
        } else {
            DialogUtils.DismissProgressDialog();
            if (Tool.isEmpty(dialog)) {
                setInternet();
            } else if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }


    protected boolean hasInternet() {
        return NetworkTools.isNetworkAvailable(this);
    }


    protected void setInternet() {
        // 自定义样式Dialog
        dialog = new MyAlartDialog(this, getString(R.string.dialog_netstate_title),
                getString(R.string.dialog_netstate_message),
                getString(R.string.btn_str_cancel),
                getString(R.string.btn_set_internet),
                new MyAlartDialog.DialogBtnClickListener() {
                    @Override
                    public void RightBtnOnClick(View v) {
                        // Above API level 10 this opens the general Settings screen, and on older
                        // releases the wireless settings screen; both use request code 1.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                            startActivityForResult(new Intent(
                                            Settings.ACTION_SETTINGS),
                                    1);
                        } else {
                            startActivityForResult(new Intent(
                                            Settings.ACTION_WIRELESS_SETTINGS),
                                    1);
                        }
                    }

                    // The cancel button only closes the dialog.
                    @Override
                    public void LeftBtnOnClick(View v) {
                    }
                });
        dialog.show();

    }

    /**
     * 按钮监听
     */
    public void onClick(View v) {
        // Only the play and back buttons register this listener in initListener; the tab labels
        // use MyOnClickListener.
        switch (v.getId()) {
            case R.id.iv_playbtn:

                playVideo();
                break;

            case R.id.iv_back:
                clickBack();
                break;

            default:
                break;
        }

    }

    /**
     * 初始化VideoView
     */
    private void initPlay() {

        mLoadView = findViewById(R.id.sdk_ijk_progress_bar_layout);
        mLoadText = (TextView) findViewById(R.id.sdk_ijk_progress_bar_text);

        mLoadBufferView = findViewById(R.id.sdk_load_layout);
        mLoadBufferTextView = (TextView) findViewById(R.id.sdk_sdk_ijk_load_buffer_text);

        mVideoView = (JjVideoView) findViewById(R.id.video);

        mVideoView.onOpenShowChain();

        // 设置VideoView
        mVideoView.setVideoJjAppKey("YOUR_JJ_APP_KEY");
        mVideoView.setVideoJjPageName("com.fenrotia.video");
        mVideoView.setMediaBufferingView(mLoadBufferView);
        mVideoView.setMediaCodecEnabled(false);

        iv_head = (ImageView) findViewById(R.id.iv_head);
        iv_playbtn = (ImageView) findViewById(R.id.iv_playbtn);

        // The cover image from the launching intent stays visible until startPlay hides it.
        String urlImg = getIntent().getStringExtra("video_url_img");
        ImageLoader.getInstance().displayImage(urlImg, iv_head);

        // Outside-link clicks from the player go to clickAPP, which opens the other app only if
        // its package is installed.
        mVideoView.setOnJjOutsideLinkClickListener(new OnJjOutsideLinkClickListener() {
            @Override
            public void onJjOutsideLinkClick(String url) {
                clickAPP(url);
            }

            @Override
            public void onJjOutsideLinkClose() {
            }
        });


        // 设置VideoView缓冲布局
        mVideoView.setMediaBufferingView(mLoadBufferView);


// 视频链接和MediaController由Activity控制
        mVideoView.setOnJjOpenStart(new OnJjOpenStartListener() {

            @Override
            public void onJjOpenStart(String url) {

            }
        });


        // Hiding the opening overlay and setting isPlayedVideo here is what enables sensor
        // rotation and watch-time reporting.
        mVideoView.setOnJjOpenSuccess(new OnJjOpenSuccessListener() {

            @Override
            public void onJjOpenSuccess() {


                mLoadView.setVisibility(View.GONE);

                isPlayedVideo = true;
            }
        });

        // On failure the opening overlay stays visible and its text changes to an error message.
        mVideoView.setOnJjOpenFailedListener(new OnJjOnOpenFailedListener() {

            @Override
            public boolean onJjOpenFailed(int what, int extra) {
                mLoadText.setText("视频播放错误...");

                return true;
            }
        });


        mVideoView.setOnJjBufferStart(new OnJjBufferStartListener() {

            @Override
            public void onJjBufferStartListener(int bufferLength) {
                // 视频缓冲监听

                Log.e("Video++" , "====================缓冲值=====" + bufferLength);


            }
        });


        // Updates only while the buffering view is visible; the text shows the player's
        // getBufferPercentage value, and percent is only logged.
        mVideoView.setOnJjBufferingUpdateListener(new OnJjBufferingUpdateListener() {

            @Override
            public void onJjBufferingUpdate(int percent) {

                // 视频缓冲百分比
                if (mLoadBufferView.getVisibility() == View.VISIBLE) {
                    mLoadBufferTextView.setText(String.valueOf(mVideoView.getBufferPercentage()) + "%");
                    Log.e("Video++", "====================缓冲值2=====" + percent);
                }

            }
        });


        mVideoView.setOnJjBufferComplete(new OnJjBufferCompleteListener() {
            // 缓冲完成
            @Override
            public void onJjBufferCompleteListener(int bufferLength) {
            }
        });


        mVideoView.setVideoJjSaveExitTime(true);
        mVideoView.getCurrentPosition();

        // The back arrow and the mask overlay cover the player before playback, and startPlay
        // hides them.
        iv_back = (ImageView) findViewById(R.id.iv_back);
        view_mask = findViewById(R.id.view_mask);
    }


    /**
     * 跳转到商城应用
     *
     * @param url 参数
     */
    private void gotoOtherAPP(String url) {

        // The explicit component targets one activity of another package, and startActivity throws
        // ActivityNotFoundException if it is absent; that is why clickAPP checks installation
        // first.
        ComponentName componetName = new ComponentName("com.fenrotia.shop", "com.fenrotia.shop.ui.WelcomeActivity");


        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The url travels in a bundle under a fully qualified key, which the receiving activity
        // must read under that exact name.
        bundle.putString("com.fenrotia.shop.ui.WelcomeActivity.url", url);
        intent.putExtras(bundle);

        intent.setComponent(componetName);
        startActivity(intent);
    }


    public void clickAPP(String url) {

        // When the app is missing, isInstallAPP has already shown a toast, so nothing else happens
        // here.
        if (isInstallAPP()) {
            gotoOtherAPP(url);
        }


    }

    private boolean isInstallAPP() {
        boolean isInstall = false;
        PackageInfo packageInfo;

        try {
            // Flag 0 is enough to test whether the package is present; NameNotFoundException turns
            // into null and therefore into false.
            packageInfo = this.getPackageManager().getPackageInfo("com.fenrotia.shop", 0);

        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            ToastCustom.showToast(this, R.string.uninstalled_shop_app,
                    1900);

        } else {
            isInstall = true;
        }
        return isInstall;
    }

    /**
     * 设置收藏状态回调
     *
     * @param flag
     */
    public void setCollect(boolean flag) {
        // setCollect, setFavor and setShareMes forward to the media controller, so they are valid
        // only after setFileUrl has created it.
        mDmeoMediaContoller.setCollect(flag);
    }

    /**
     * 设置喜欢状态
     *
     * @param flag
     */
    public void setFavor(boolean flag) {
        mDmeoMediaContoller.setFavor(flag);
    }

    /**
     * 设置分享信息
     *
     * @param title       标题
     * @param category_id 分类id
     */
    public void setShareMes(String title, String category_id) {
        mDmeoMediaContoller.setShareMes(title, category_id);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Reported only after the stream has opened at least once. The position in milliseconds is
        // truncated to seconds, e.g. 95400 ms gives 95.
        if (!Tool.isEmpty(mVideoView)&&isPlayedVideo) {

            time = mVideoView.getCurrentPosition() / 1000L;
            // The network post runs off the main thread; the thread reads time and videoId when it
            // runs, not when it was started.
            new PlayPointThread().start();

        }

    }


    /**
     * Posts a watch-time record of type "4" for this video; the user id comes from preferences and
     * is null when none is stored.
     */
    public class PlayPointThread extends Thread {

        @Override
        public void run() {

            Map<String, String> params = new HashMap<String, String>();
            params.put("custuserid", SharedPreferencesUtil.getPrefString(
                    "com.fenrotia.video.common.UserInfo.id", null));
            params.put("videoid", videoId);
            params.put("type", "4");
            params.put("time", time + "");
            RequestDataManagerNew
                    .PostDataNews(
                            RequestDataManagerNew
                                    .getMediaURL("AddVideoLiveTime"),
                            params, null, "UTF-8");
        }

    }

//============================数据的传递========================================


    /**
     * 给出数据信息
     *
     * @param d
     */
    public void setBaseInfo(VideoOriginalDetail d) {
        // Must be called before playVideo, startPlay or a paid setFileUrl, because all of them
        // read detail.
        detail = d;

    }


    /**
     * 播放视频
     */
    private void playVideo() {

        // The decision order is: network check, then the pay gate, then the connection type.
        if (NetworkTools.isNetworkAvailable(VenvyOriginalFragmentActivity.this)) {

            // Because && binds tighter than ||, this reads flagFree || (!flagFree && payView
            // equals "1"). A free video always passes, and a paid one passes only with pay view
            // "1"; anything else opens PayActivity.
            if (flagFree || !flagFree && detail.getPayView().equals("1")) {

                String net_mode = NetworkUtils.getNetworkType(VenvyOriginalFragmentActivity.this);
                // WIFI plays at once and an empty type string does nothing. Any other type plays
                // directly unless the wifi_warn preference (default false) is on, in which case
                // playDialog asks first.
                if (net_mode.equals("WIFI")) {
                    startPlay();//开始播放视频
                } else if (!net_mode.equals("")) {
                    if (SharedPreferencesUtil.getPrefBoolean(
                            "com.fenrotia.video.common.SettingInfo.wifi_warn",
                            false)) {
                        playDialog();
                    } else {
                        startPlay();//开始播放视频
                    }
                }

            } else {
                // PayActivity receives the video's id, name, price, image, duration and member id,
                // with type and flg fixed at "0".
                Intent intent = new Intent();
                intent.putExtra("type", "0");
                intent.putExtra("flg", "0");
                intent.putExtra("com.fenrotia.video.ui.person.PayActivity.pay_id", detail.getId());
                intent.putExtra("title", detail.getFilename());
                intent.putExtra("view_price", detail.getView_price());
                intent.putExtra("imageurl", detail.getImageurl());
                intent.putExtra("duration", detail.getDuration());
                intent.putExtra("author", detail.getMember_id());
                intent.setClass(this, PayActivity.class);
                startActivity(intent);
            }


        } else {

            // With no network at all, the shared NetworkUtils dialog is used instead of this
            // class's setInternet.
            NetworkUtils.setInternet(VenvyOriginalFragmentActivity.this);
        }
    }

    /**
     * 提示  视频流量警告框
     */
    private void playDialog() {
        // 自定义样式Dialog
        DialogTips dialogtips = new DialogTips(
                VenvyOriginalFragmentActivity.this,
                getResources().getString(R.string.play_video_dialog), getResources().getString(R.string.text_ok), getResources().getString(R.string.text_cancle), "",
                false);// 提示框

        // Cancel only closes the dialog; confirm starts playback.
        dialogtips.SetOnCancelListener(new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {// 取消按钮

            }
        });

        dialogtips.SetOnSuccessListener(new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {// 确定按钮
                startPlay();
            }
        });

        dialogtips.show();
    }


    /**
     * 开始播放视频
     */
    private void startPlay() {
        // isPlayed is set before the stream opens, so leaving the page after a failed open still
        // returns RESULT_OK.
        isPlayed = true;

        mVideoView.setVideoJjType(4);
        // The play URL is built from detail's id, not videoId, so setBaseInfo must already have
        // run.
        String url = RequestDataManagerNew.getBase() + "/APPInterface/Getvbovideoplayurlsobject/Get_vbo_videos_url_object_array_fun?" + "mid=" + detail.getId() + "&type=2&flg=1&site=bve";
        mVideoView.setResourceVideo(url);

        // Hides the cover, play button, back arrow and mask; the back key still works through
        // onBackPressed.
        iv_head.setVisibility(View.GONE);
        iv_playbtn.setVisibility(View.GONE);
        iv_back.setVisibility(View.GONE);
        view_mask.setVisibility(View.GONE);

        // The opening overlay stays until the open-success callback hides it, or shows the error
        // text on failure.
        mLoadView.setVisibility(View.VISIBLE);

        // A play count is submitted on every start, with user id "-1" when no user is stored.
        SubmitAddplayUtils.submitAddplayUtils(this, SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id", "-1"), videoId, "2");

    }


    /**
     * 视频卡顿的时间
     */
    public void setVideoTime(String timeVideo) {
        // An empty value keeps the previous videoTime; a non-numeric value throws
        // NumberFormatException.
        if (!Tool.isEmpty(timeVideo)) {
            videoTime = Integer.parseInt(timeVideo);
        }
    }


//==========================视频================================================================

    //获取url
    public void setFileUrl(String fileName, HashMap<Integer, String> mQualityMaps, boolean flagFree) {
        // The flagFree stored here is what playVideo checks later.
        this.flagFree = flagFree;
        this.fileName = fileName;

        Set<Map.Entry<Integer, String>> entries = mQualityMaps.entrySet();
        Iterator<Map.Entry<Integer, String>> it = entries.iterator();
        Map.Entry<Integer, String> entry;
        String value;
        int key;
        // The loop only logs each quality entry; the map itself goes to the controller below.
        while (it.hasNext()) {
            entry = it.next();
            value = entry.getValue();
            key = entry.getKey();

            Log.i("myLog", "清晰度：：：" + value + "  " + key);
        }

        // For a paid video, pay view "0" hides the play button and shows a purchase bar whose
        // click runs playVideo, which then opens PayActivity; any other or null pay view shows the
        // play button. Free videos leave both views unchanged.
        if (!flagFree) {
            if (detail.getPayView() != null) {
                if (detail.getPayView().equals("0")) {
                    iv_playbtn.setVisibility(View.GONE);
                    ll_lookBack.setVisibility(View.VISIBLE);
                    tv_lookBack.setText("购买观看权");
                    iv_playbtn.setVisibility(View.GONE);
                    ll_lookBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playVideo();
                        }
                    });

                } else {
                    ll_lookBack.setVisibility(View.GONE);
                    iv_playbtn.setVisibility(View.VISIBLE);
                }
            } else {
                ll_lookBack.setVisibility(View.GONE);
                iv_playbtn.setVisibility(View.VISIBLE);
            }
        }


        // The controller's full-screen callback toggles orientation through setScreenlandscape and
        // clears the controller's landscape flag; onConfigurationChanged then sets that flag to
        // match the new orientation. Each call to setFileUrl replaces the controller.
        mDmeoMediaContoller = new DmeoMediaContoller(this, false, mQualityMaps, new DmeoMediaContoller.CallBackListener() {
            @Override
            public void screenlandscape() {
                setScreenlandscape(VenvyOriginalFragmentActivity.this);
                mDmeoMediaContoller.setScreenland(false);
            }
        });

        // The controller gets an empty file name, this video id and type "4", and is then attached
        // to the player.
        mDmeoMediaContoller.setFileName("");
        mDmeoMediaContoller.setVideoid(videoId);
        mDmeoMediaContoller.setVideoType("4");
        // 设定MediaController
        mVideoView.setMediaController(mDmeoMediaContoller);
    }


    @Override
    public void onBackPressed() {

        // In landscape, locked controls swallow the back key, a visible gesture image is
        // dismissed, and otherwise back leaves full screen. In portrait, or before setFileUrl has
        // built a controller, back closes the page through clickBack.
        if (!Tool.isEmpty(mDmeoMediaContoller)) {

            if (mDmeoMediaContoller.isScreenland()) {// 横屏
                if (mDmeoMediaContoller.isLocked()) {
                    return;
                } else if (mDmeoMediaContoller.getIsGestureImg()) {
                    mDmeoMediaContoller.setGestureImg();
                } else {
                    setScreenlandscape(this);
                    mDmeoMediaContoller.setScreenland(false);
                }
            } else {
                clickBack();
            }

        } else {
            clickBack();
        }
    }


    // 点击返回
    private void clickBack() {
        //点击返回键返回到上一个页面
        if (isPlayed) {
            // onSeleItem starts this page with request code 100.
            this.setResult(RESULT_OK);
        }

        finish();
    }


    /**
     * 设置屏幕横竖屏切换
     *
     * @param context
     */
    private void setScreenlandscape(Activity context) {
        // Toggles on the requested orientation, not the current configuration: only an explicit
        // PORTRAIT request switches to landscape, and any other value, including unspecified,
        // switches to portrait. The keyboard is hidden before going landscape.
        if (context.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {// 竖屏
            hideSoftKeyboard();
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 设置为横屏
            setButtonFullScreenClicked();
            setIsLandscape(false);
            // Clearing isSennor in both branches stops sensor messages, so rotateHandler does not
            // undo this manual switch until a new direction is detected.
            isSennor = false;
        } else {// 横屏
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置为竖屏
            setIsLandscape(true);
            isSennor = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the resources' orientation after super has applied newConfig; mDmeoMediaContoller
        // is used without a check, so this relies on setFileUrl having run.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
            mDmeoMediaContoller.setVisibility(false);
            mDmeoMediaContoller.setScreenland(false);
            mDmeoMediaContoller.setVideoCofPort();
        } else {// 横屏
            mDmeoMediaContoller.setVisibility(true);
            mDmeoMediaContoller.setScreenland(true);
            mDmeoMediaContoller.setVideoCofLand();

        }
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The values are negated so the angle is measured from the device's upright position; ori
        // ends up in degrees 0 to 359, with 0 meaning upright portrait.
        float[] values = event.values;
        int ori = 0;
        float X = -values[SensorManager.DATA_X];
        float Y = -values[SensorManager.DATA_Y];
        float Z = -values[SensorManager.DATA_Z];
        float magnitude = X * X + Y * Y;
        // Tilt is skipped when the device lies nearly flat, because X² + Y² must be at least Z²/4.
        // Flat on a table, raw (0, 0, 9.8) gives magnitude 0, so ori stays 0 and counts as
        // portrait.
        if (magnitude * 4 >= Z * Z) {
            float OneEightyOverPi = 57.29577957855f;
            float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
            // For example, upright raw (0, 9.8, 0) gives X 0, Y -9.8, angle atan2(9.8, 0) = 90 and
            // ori 0. Raw (9.8, 0, 0) gives angle 180 and ori -90, which normalizes to 270, in the
            // right-landscape band.
            ori = 90 - (int) Math.round(angle);
            // 归一化到0 - 360
            while (ori >= 360) {
                ori -= 360;
            }
            while (ori < 0) {
                ori += 360;
            }

        }

        // Rotation is ignored until the stream has opened.
        if (isPlayedVideo) {

            // The portrait bands are 315 to 45 and 135 to 225 degrees; the directionIndex check
            // keeps the same switch from being flagged again.
            if (isLandscape) {
                if (((ori > 315) && (ori <= 360)) || ((ori >= 0) && (ori <= 45)) || ((ori > 135) && (ori <= 225))) {// 竖屏
                    if (directionIndex != 0) {
                        isLandscape = false;
                        isClickFullScreenButton = false;
                        isSennor = true;
                        directionIndex = 0;
                    }
                }
            }
            // The landscape bands are 45 to 135 degrees for direction 2 and 225 to 315 degrees for
            // direction 1.
            if (!isLandscape) {
                if ((ori > 45) && (ori <= 135)) {// 横屏向左
                    if (directionIndex != 2) {
                        isLandscape = true;
                        isClickFullScreenButton = false;
                        isSennor = true;
                        directionIndex = 2;
                    }
                } else {
                    if ((ori > 225) && (ori <= 315)) {// 横屏向右
                        if (directionIndex != 1) {
                            isLandscape = true;
                            isClickFullScreenButton = false;
                            isSennor = true;
                            directionIndex = 1;
                        }
                    }
                }
            }
            // While a change is pending, every reading posts message 10001 with ori in arg1, so
            // the handler can compare the latest angle with directionIndex.
            if (isSennor) {
                if (rotateHandler != null) {
                    rotateHandler.obtainMessage(10001, ori, 0).sendToTarget();
                }
            }
        }
    }


    public void setIsLandscape(boolean bool) {
        isLandscape = bool;
    }

    public void setButtonFullScreenClicked() {
        isClickFullScreenButton = true;
    }

    /**
     * Description: 隐藏软键盘
     */
    protected void hideSoftKeyboard() {
        // Uses the focused view's window token; without a focused view nothing is hidden.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 重力传感管理器
     */
    private SensorManager mSensorManager;
    private Sensor mSensor;

    /**
     * Created in a field initializer on the activity's thread, so messages are handled there. A
     * pending direction is applied only if the posted angle still lies in the band for
     * directionIndex; for example, arg1 90 with directionIndex 2 requests reverse landscape. Each
     * applied switch clears isSennor, which stops posts until onSensorChanged detects a new
     * direction.
     */
    private Handler rotateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001:
                    if ((msg.arg1 > 45) && (msg.arg1 <= 135) && (directionIndex == 2)) {// 左横屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        isSennor = false;
                    } else if ((msg.arg1 > 225) && (msg.arg1 <= 315) && (directionIndex == 1)) {// 右横屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        isSennor = false;
                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && (directionIndex == 0)) {// 竖屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        isSennor = false;
                    }
                    break;
            }
        }
    };
    /**
     * 0 is portrait, 1 right landscape and 2 left landscape, as labelled in the sensor code; it
     * starts at 0.
     */
    private int directionIndex = 0;

    /**
     * 停止播放视频
     */
    public void stopVideo() {
        // Does nothing until setFileUrl has created the controller.
        if (!Tool.isEmpty(mDmeoMediaContoller)) {
            mDmeoMediaContoller.stopVideo();
        }

    }

    /**
     * 点击进入
     *
     * @param mExtraBody
     */
    public static void onSeleItem(Context mContext, ExtraBody mExtraBody) {

        // video_id and video_url_img must be in the map because toString is called on them;
        // video_time is optional and becomes an empty string, which initView skips.
        String id = mExtraBody.getExtraParamMap().get("video_id")
                .toString();
        String urlImg = mExtraBody.getExtraParamMap().get("video_url_img")
                .toString();

        String time = "";
        if (mExtraBody.getExtraParamMap().get("video_time") != null) {
            time = mExtraBody.getExtraParamMap().get("video_time")
                    .toString();
        }


        // mContext must be an Activity because of the cast below; request code 100 is what
        // clickBack answers with RESULT_OK.
        Intent intent = new Intent();
        intent.setClass(mContext,
                VenvyOriginalFragmentActivity.class);
        intent.putExtra("video_id", id);
        intent.putExtra("video_url_img", urlImg);
        intent.putExtra("video_time", time);
        ((Activity) mContext).startActivityForResult(intent, 100);
    }

    /**
     * Selecting a different page also fires onPageSelected, which recolors again and slides the
     * cursor; calling setTextColor here recolors immediately.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
            setTextColor(index);
        }
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * These are computed when the listener is created in initData, after initImageView has set
         * offset and bmpW. one is the distance between tab positions: with offset 170 and bmpW 200
         * it is 540, half of a 1080 px screen.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Animates from the previous tab's position to the new one, e.g. page 0 to 1 moves
            // from 0 to 540; fillAfter keeps the cursor there, so the next animation starts from
            // one * currIndex.
            Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);
            currIndex = arg0;
            setTextColor(arg0);
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            imageView.startAnimation(animation);

            Log.i("现在的page", arg0 + "");

        }

    }

    /**
     * Description: ViewPage页卡适配器
     */
    private class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the same instances held in mFragmentList rather than creating new fragments.
         */
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }
    }

}
