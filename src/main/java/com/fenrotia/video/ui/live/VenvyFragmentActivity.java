/*
 * Shows the detail screen for one video: a player area on top and a two-tab pager below, with a
 * cursor image that slides under the selected tab. onCreate reads the id, type and time from the
 * launch intent, wires up the player and its open and buffer listeners, then builds the pager.
 * Once setBaseInfo receives the video details and setFileUrl receives the stream address and
 * quality map, the play, pay and back actions can use those values. Page 0 of the pager swaps
 * between a detail and a vote fragment through one listener that the adapter hands to both. After
 * a successful open, each pause posts the watched position to the server on a background thread.
 */
package com.fenrotia.video.ui.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.fenrotia.video.jsonbean.VideoShowDetail;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.person.PayActivity;
import com.fenrotia.video.utils.DmeoMediaContoller;
import com.fenrotia.video.utils.NetworkUtils;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.SubmitAddplayUtils;
import com.fenrotia.video.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VenvyFragmentActivity extends FragmentActivity implements View.OnClickListener {
	private TextView tv_detail, tv_comment, tv_lookBack,huikanyxq;
	private ImageView iv_playbtn, iv_head, iv_back, imageView;
	private ViewPager mViewPager;
	private MyViewPagerAdapter mMyViewPagerAdapter;
	private View view_mask;
	private VideoShowDetailFragment mVideoShowDetailFragment;
	private VideoShowCommentFragment mVideoShowCommentFragment;
	private ArrayList<Fragment> mFragmentList;
	private ArrayList<String> mTitleList = new ArrayList<String>();
	/**
	 * Left margin in pixels that centres the cursor image under the first of the two tabs. It is
	 * set in initImageView and read when the page listener is built.
	 */
	private int offset = 0;
	private int currIndex = 0; // 当前页卡编号
	private int bmpW; // 游标图片宽度
	/**
	 * videoType starts from the intent and is replaced by setBaseInfo with the detail's state.
	 * fileName stays null until setFileUrl runs, and startPlay parses it, so setFileUrl has to run
	 * before a play click.
	 */
	private String videoId, videoType, fileName, video_time, urlImg;
	private View mLoadView;
	private View mLoadBufferView;
	/**
	 * Static, so one flag is shared by every instance. onResume clears it and reloads page 0 once
	 * for each time it is raised.
	 */
	public static boolean ispay = false;
	private DmeoMediaContoller mDmeoMediaContoller;
	private JjVideoView mVideoView;
	private Intent intentValue1;
	private VideoShowDetail detail;
	private TextView mLoadText;
	private TextView mLoadBufferTextView;
	private LinearLayout ll_lookBack;
	private LinearLayout ll_play;
	/**
	 * Seconds of playback that PlayPointThread sends. onPause writes it just before it starts the
	 * thread.
	 */
	private long time;
	/**
	 * Set only when the player reports a successful open. It gates the progress upload in onPause.
	 */
	private boolean isPlayedVideo = false;
	/**
	 * Network warning dialog. setInternet builds it on the first offline request, and later
	 * offline requests show it again.
	 */
	private  Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.live_videodetailactivity);
		// The order matters: initView finds the views that initListener attaches to, and initData
		// needs mViewPager and the cursor offsets that initView sets up.
		initView();
		initListener();
		initData();
	}

	private void initView() {
		videoId = getIntent().getStringExtra("video_id");
		videoType = getIntent().getStringExtra("video_type");
		video_time = getIntent().getStringExtra("video_time");
		// initPlay also finds iv_playbtn and iv_back, which initListener needs, so it has to run
		// inside initView.
		initPlay();
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		initImageView(); // 初始化透射图
		ll_lookBack = (LinearLayout) findViewById(R.id.ll_lookBack);
		ll_play = (LinearLayout) findViewById(R.id.ll_play);
		tv_lookBack = (TextView) findViewById(R.id.tv_lookBack);
		huikanyxq=(TextView) findViewById(R.id.huikanyxq);
	}

	private void initListener() {
		iv_playbtn.setOnClickListener(this);
		tv_detail.setOnClickListener(new MyOnClickListener(0));
		tv_comment.setOnClickListener(new MyOnClickListener(1));
		iv_back.setOnClickListener(this);
	}

	private void initData() {
		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(mVideoShowDetailFragment);
		mFragmentList.add(mVideoShowCommentFragment);
		mTitleList.add(getResources()
				.getString(R.string.venvy_fragment_detail));
		mTitleList.add(getResources()
				.getString(R.string.venvy_fragment_comment));
		Utils.dropRestoredFragments(getSupportFragmentManager());
		mMyViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mMyViewPagerAdapter);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ispay) {
			ispay = false;
			// Page 0 may show the vote; the detail page built when it comes back loads afresh.
			if (mMyViewPagerAdapter != null
					&& mMyViewPagerAdapter.getItem(0) instanceof VideoShowDetailFragment) {
				VideoShowDetailFragment detailFragment = (VideoShowDetailFragment) mMyViewPagerAdapter
						.getItem(0);
				if (detailFragment != null)
					detailFragment.initData();
			}
		}
	}

	/*
	 * 初始化透射图
	 */
	private void initImageView() {
		imageView = (ImageView) findViewById(R.id.cursor);
		// The bitmap is decoded only to read its width.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.line)
				.getWidth(); // line.png宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Example: a screen 1080 px wide with a 200 px cursor gives (540 - 200) / 2 = 170, which
		// centres the cursor in the left half.
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		// The matrix sets only the starting position inside the ImageView; the later
		// TranslateAnimation moves the whole view.
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置
	}

	/*
	 * tab 颜色变化
	 */
	private void setTextColor(int index) {
		// Both tabs are dimmed first and then the selected one is turned white; an index other
		// than 0 or 1 leaves both dimmed.
		tv_detail.setTextColor(getResources().getColor(R.color.vbo_new_text_90));
		tv_comment.setTextColor(getResources().getColor(R.color.vbo_new_text_90));
		switch (index) {
		case 0:
			tv_detail.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			// Choosing the comment tab asks the adapter to put the detail fragment back on page 0
			// if the vote fragment is showing there.
			mMyViewPagerAdapter.listener.isChange();
			tv_comment.setTextColor(getResources().getColor(R.color.white));
			break;

		}
	}

	/*
	 * 标题栏监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// setCurrentItem fires onPageSelected only when the page actually changes, so the
			// direct setTextColor call also covers tapping the tab that is already selected.
			mViewPager.setCurrentItem(index);
			setTextColor(index);
		}
	}

	/**
	 * viewpager 监听
	 *
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * one is the distance between the two tab centres: 170 * 2 + 200 = 540, half of the 1080
		 * px screen in the example. These initialisers run when initData creates the listener,
		 * after initImageView has set offset and bmpW; built any earlier, one would be 0.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// The cursor slides from the current tab's slot to the new one. Example: going from 0
			// to 1 moves it from 0 to 540 px, and fillAfter keeps it there after the animation
			// ends.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* position, 0, 0);
			// Updating currIndex before the next selection makes the next animation start where
			// this one ended.
			currIndex = position;
			setTextColor(position);
			animation.setFillAfter(true);
			animation.setDuration(300);// 动画时间
			imageView.startAnimation(animation);// 是用ImageView来显示动画的

			Log.i("现在的page", currIndex + "");
		}

	}

	/**
	 * Page 0 holds one cached fragment that can be swapped; page 1 gets a new comment fragment on
	 * every getItem call. FragmentPagerAdapter calls getItem only when the manager has no fragment
	 * for that page, so swapping page 0 depends on the removal done in onSwitchToNextFragment.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		private Fragment mFragmentAtPos0;
		private FragmentManager mFragmentManager;

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
			mFragmentManager = fm;
		}

		/**
		 * One instance is passed to every page-0 fragment so that any of them can ask for the
		 * swap.
		 */
		CalendarPageListener listener = new CalendarPageListener();

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public int getItemPosition(Object object) {
			// && binds tighter than ||, so these are two cases joined by OR: a page-0 fragment
			// whose type differs from the current mFragmentAtPos0 gets POSITION_NONE. After
			// notifyDataSetChanged the pager then drops it and calls getItem(0) again; every other
			// fragment keeps its place.
			if ((object instanceof VideoShowDetailFragment)
					&& (mFragmentAtPos0 instanceof VideoShowVoteFragment)
					|| ((object instanceof VideoShowVoteFragment) && (mFragmentAtPos0 instanceof VideoShowDetailFragment))) {
				return POSITION_NONE;
			}
			return POSITION_UNCHANGED;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if (position == 0) {
				// Created lazily and then reused, so onResume's getItem(0) returns the live
				// instance instead of building a new one.
				if (mFragmentAtPos0 == null) {
					mFragmentAtPos0 = VideoShowDetailFragment.newInstance(videoId,videoType,
							listener);
				}
				fragment = mFragmentAtPos0;
			} else if (position == 1) {
				// Any position other than 0 or 1 returns null.
				fragment = VideoShowCommentFragment.newInstance(videoId);
			}
			return fragment;
		}

		public final class CalendarPageListener implements
				CalendarPageFragmentListener {
			public void isChange() {
				// Swaps only while the vote fragment is showing, so this call can only bring page
				// 0 back to the detail fragment.
				if (mFragmentAtPos0 instanceof VideoShowVoteFragment) {
					this.onSwitchToNextFragment();
				}
			}

			@Override
			public void onSwitchToNextFragment() {
				// The old fragment is removed from the manager first. The adapter looks fragments
				// up by tag, so without the removal it would reattach the old one instead of
				// asking getItem.
				mFragmentManager.beginTransaction().remove(mFragmentAtPos0)
						.commit();
				// Toggles between the two types. The vote fragment gets only videoId, while the
				// detail fragment also gets videoType.
				if (mFragmentAtPos0 instanceof VideoShowDetailFragment) {
					mFragmentAtPos0 = VideoShowVoteFragment.newInstance(
							videoId, listener);
				} else {
					mFragmentAtPos0 = VideoShowDetailFragment.newInstance(
							videoId,videoType, listener);
				}
				// notifyDataSetChanged makes the pager call getItemPosition, which marks the old
				// fragment for replacement.
				notifyDataSetChanged();
			}
		}
	}

	public interface CalendarPageFragmentListener {
		public void onSwitchToNextFragment();
	}

	/**
	 * When online, the request goes to the MobileService singleton and is skipped silently if
	 * there is none. When offline, the progress dialog is dismissed and the network dialog is
	 * built the first time or shown again if it is hidden.
	 */
	public  void exeRequest(int id, Object params, Interactive interact) {

		if (hasInternet()) {
			if (MobileService.getInstance() != null)
				MobileService.getInstance().exeRequest(id, params,
						interact);
		} else {
			DialogUtils.DismissProgressDialog();
			if (Tool.isEmpty(dialog)) {
				setInternet();
			} else {
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		}
	}

	protected boolean hasInternet() {
		return NetworkTools.isNetworkAvailable(VenvyFragmentActivity.this);
	}

	protected void setInternet() {
		dialog = new MyAlartDialog(VenvyFragmentActivity.this,
				getString(R.string.dialog_netstate_title),
				getString(R.string.dialog_netstate_message),
				getString(R.string.btn_str_cancel),
				getString(R.string.btn_set_internet),
				new MyAlartDialog.DialogBtnClickListener() {
					@Override
					public void RightBtnOnClick(View view) {
						// Devices above GINGERBREAD_MR1 open the general settings screen; older
						// ones open the wireless settings screen.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							startActivityForResult(new Intent(
									android.provider.Settings.ACTION_SETTINGS), 1);
						} else {
							startActivityForResult(new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS), 1);
						}
					}

					@Override
					public void LeftBtnOnClick(View view) {
					}
				});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// tv_lookBack gets this activity as its listener only in setBaseInfo, and only when a
		// purchase is still needed.
		switch (v.getId()) {

		case R.id.iv_playbtn:
			playVideo();
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_lookBack:
			clickPay();
			break;
		}

	}

	private void clickPay() {
		/*
		 * 支付信息
		 */
		Intent intent = new Intent();
		// detail must already be set by setBaseInfo. Types 0 and 1 send flg "0" with the view
		// price, types 2 and 3 send flg "1" with the download price, and any other type sends
		// neither extra.
		intent.putExtra("type", "3");
		if (videoType.equals("0") || videoType.equals("1")) {
			intent.putExtra("flg", "0");
		} else if (videoType.equals("2") || videoType.equals("3")) {
			intent.putExtra("flg", "1");
		}
		intent.putExtra("com.fenrotia.video.ui.person.PayActivity.pay_id", detail.getId());
		intent.putExtra("title", detail.getTitle());
		if (videoType.equals("0") || videoType.equals("1")) {
			intent.putExtra("view_price", detail.getView_price());
		} else if (videoType.equals("2") || videoType.equals("3")) {
			intent.putExtra("view_price", detail.getDownload_price());
		}
		intent.putExtra("imageurl", detail.getPic());
		intent.putExtra("duration", "");
		intent.putExtra("author", detail.getMember_id());
		// 跳至 支付的activity
		intent.setClass(VenvyFragmentActivity.this, PayActivity.class);
		VenvyFragmentActivity.this.startActivity(intent);
	}

	/*
	 * 初始化 mVideoView
	 */
	private void initPlay() {
		mLoadView = findViewById(R.id.sdk_ijk_progress_bar_layout);
		mLoadText = (TextView) findViewById(R.id.sdk_ijk_progress_bar_text);
		mLoadBufferView = findViewById(R.id.sdk_load_layout);
		mLoadBufferTextView = (TextView) findViewById(R.id.sdk_sdk_ijk_load_buffer_text);

		mVideoView = (JjVideoView) findViewById(R.id.video);
		
		// Sets up the player's loading overlay and buffering view. The open listeners below drive
		// what the overlay shows.
		mVideoView.showChain();
		mVideoView.onOpenShowChain();
		mVideoView.setVideoJjAppKey("YOUR_VIDEOJJ_APP_KEY");
		mVideoView.setVideoJjPageName("com.fenrotia.video");
		mVideoView.setMediaBufferingView(mLoadBufferView);
		
		iv_head = (ImageView) findViewById(R.id.iv_head);
		iv_playbtn = (ImageView) findViewById(R.id.iv_playbtn);
		urlImg = getIntent().getStringExtra("video_url_img");
		ImageLoader.getInstance().displayImage(urlImg, iv_head);
		mVideoView.setMediaBufferingView(mLoadBufferView);//设置缓冲界面

		mVideoView.setOnJjOpenStart(new OnJjOpenStartListener() {

			@Override
			public void onJjOpenStart(String text) {

			}
		});
		mVideoView.setOnJjOpenSuccess(new OnJjOpenSuccessListener() {

			@Override
			public void onJjOpenSuccess() {
				// Hides the opening overlay and marks the video as played so that onPause reports
				// progress.
				mLoadView.setVisibility(View.GONE);
				isPlayedVideo = true;
			}
		});
		mVideoView.setOnJjOpenFailedListener(new OnJjOnOpenFailedListener() {

			@Override
			public boolean onJjOpenFailed(int arg0, int arg1) {
				// On failure the opening overlay stays visible and only its text changes to the
				// error message.
				mLoadText.setText("视频播放错误...");
				return true;
			}
		});

		mVideoView.setOnJjBufferStart(new OnJjBufferStartListener() {

			@Override
			public void onJjBufferStartListener(int arg0) {
				Log.e("Video++", "====================缓冲值=====" + arg0);
			}
		});
		
		mVideoView.setOnJjBufferingUpdateListener(new OnJjBufferingUpdateListener() {
			
			@Override
			public void onJjBufferingUpdate(int arg0) {
				
				// The percentage text changes only while the buffering view is shown.
				if (mLoadBufferView.getVisibility() == View.VISIBLE) {
					// Shows the player's own buffer percentage rather than arg0.
					mLoadBufferTextView.setText(mVideoView.getBufferPercentage()+"%");
					Log.e("Video++", "====================缓冲值2====="+arg0);
				}
			}
		});

		mVideoView.setOnJjBufferComplete(new OnJjBufferCompleteListener(){

			@Override
			public void onJjBufferCompleteListener(int arg0) {
				
			}
		
		});

		mVideoView.setVideoJjAppKey("YOUR_VIDEOJJ_APP_KEY");
		mVideoView.setVideoJjPageName("com.fenrotia.video");
		mVideoView.setVideoJjSaveExitTime(true);
		// These views are found here because startPlay hides them together with the poster.
		iv_back = (ImageView) findViewById(R.id.iv_back);
		view_mask = findViewById(R.id.view_mask);

	}

	/*
	 * 内部收藏调用 设置是否已收藏
	 */
	public void setCollect(boolean isCollect) {
		// Valid only after setFileUrl has created the controller; the same holds for setShareMes
		// and setFavor.
		mDmeoMediaContoller.setCollect(isCollect);
	}

	/*
	 * 内部分享调用 设置分享
	 */
	public void setShareMes(String title, String category_id) {
		mDmeoMediaContoller.setShareMes(title, category_id);
	}

	/*
	 * 内部点赞调用 设置是否已赞
	 */
	public void setFavor(boolean isFavor) {
		mDmeoMediaContoller.setFavor(isFavor);
	}

	/*
	 * 播放视频
	 */
	private void playVideo() {

		// On Wi-Fi playback starts at once. On any other non-empty network type it starts directly
		// unless the saved wifi_warn preference is true, in which case a confirmation dialog is
		// shown first. An empty type string does nothing, and with no network the shared settings
		// prompt is shown.
		if (NetworkTools.isNetworkAvailable(VenvyFragmentActivity.this)) {
			String strNetworkType = NetworkUtils.getNetworkType(VenvyFragmentActivity.this);
			if (strNetworkType.equals("WIFI")) { // wifi
				startPlay();
			} else if (!strNetworkType.equals("")) {
				if (SharedPreferencesUtil.getPrefBoolean(
						"com.fenrotia.video.common.SettingInfo.wifi_warn", false)) {
					playDialog();
				} else {
					startPlay();
				}
			}
		} else {
			NetworkUtils.setInternet(VenvyFragmentActivity.this);
		}
	}

	/*
	 * 非wifi信息提示
	 */
	private void playDialog() {
		DialogTips playDialog = new DialogTips(VenvyFragmentActivity.this,
				getResources().getString(R.string.play_video_dialog),
				getResources().getString(R.string.text_ok), getResources()
						.getString(R.string.text_cancle), "", false);
		playDialog.SetOnCancelListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		playDialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only confirming starts playback; cancelling does nothing.
				startPlay();
			}
		});
		playDialog.show();
	}

	private void startPlay() {
		// Sets the source from fileName and swaps the poster, play button, back button and mask
		// for the loading overlay, which stays until the open success listener hides it. A play
		// count is then submitted with the stored user id, or "-1" when none is stored.
		mVideoView.setVideoJjType(4);
		mVideoView.setResourceVideo(Uri.parse(fileName));
		iv_head.setVisibility(View.GONE);
		iv_playbtn.setVisibility(View.GONE);
		iv_back.setVisibility(View.GONE);
		view_mask.setVisibility(View.GONE);
		mLoadView.setVisibility(View.VISIBLE);
		/*
		 * 增加视频播放数
		 */
		SubmitAddplayUtils.submitAddplayUtils(VenvyFragmentActivity.this,
				SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id",
						"-1"), videoId, "1");

	}

	@Override
	public void onBackPressed() {
		// In landscape, back first dismisses the gesture image if one is showing and otherwise
		// returns to portrait; while locked it does nothing. In portrait, or before a controller
		// exists, the activity finishes.
		if (!Tool.isEmpty(mDmeoMediaContoller)
				&& mDmeoMediaContoller.isScreenland()) {
			if (!mDmeoMediaContoller.isLocked()) {
				if (mDmeoMediaContoller.getIsGestureImg()){
					mDmeoMediaContoller.setGestureImg();
				}else{
				// setScreenlandscape toggles the orientation, so from landscape this call switches
				// back to portrait.
				setScreenlandscape(this);
				mDmeoMediaContoller.setScreenland(false);
				}
			}

		}
		else
			finish();
	}

	/*
	 * 设置url，初始化 mDmeoMediaContoller
	 */
	public void setFileUrl(String fileName, HashMap<Integer, String> mQualityMaps) {
		boolean isLive = false;
		this.fileName = fileName;
		// Only type "1" counts as live. It is passed to the controller and also decides the
		// controller's own type: "1" for live, "2" otherwise.
		if (videoType.equals("1")) {
			isLive = true;
		}

		mDmeoMediaContoller = new DmeoMediaContoller(this, isLive, mQualityMaps,
				new DmeoMediaContoller.CallBackListener() {
					@Override
					public void screenlandscape() {
						// The controller's fullscreen callback uses the same toggle as the back
						// button.
						setScreenlandscape(VenvyFragmentActivity.this);
					}
				});
        
		mDmeoMediaContoller.setFileName("");
		mDmeoMediaContoller.setVideoid(videoId);
		mDmeoMediaContoller.setShareImg(urlImg);
		if (isLive) {
			mDmeoMediaContoller.setVideoType("1");
		} else {
			mDmeoMediaContoller.setVideoType("2");
		}
		mVideoView.setMediaController(mDmeoMediaContoller);
		mVideoView.setVideoJjType(4);

		intentValue1 = new Intent();
		intentValue1.setData(Uri.parse(fileName));

	}

	/*
	 * 设置横屏
	 */
	private void setScreenlandscape(Activity context) {
		// Toggles the orientation. From any other orientation it hides the keyboard and goes
		// landscape with the controller shown in its landscape setup; from landscape it goes to
		// portrait with the controller in its portrait setup.
		if (context.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			hideSoftKeyboard();
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mDmeoMediaContoller.setVisibility(true);
			mDmeoMediaContoller.setVideoCofLand();
		} else {
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mDmeoMediaContoller.setVisibility(false);
			mDmeoMediaContoller.setVideoCofPort();

		}
	}

	protected void hideSoftKeyboard() {
		InputMethodManager manager = ((InputMethodManager) (this.getSystemService(Context.INPUT_METHOD_SERVICE)));
		// Without a focused view there is no window token, and the keyboard is left as it is.
		if (this.getCurrentFocus() != null
				&& this.getCurrentFocus().getWindowToken() != null) {
			manager.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void stopVideo() {
		// Does nothing before setFileUrl has created the controller.
		if (!Tool.isEmpty(mDmeoMediaContoller)) {
			mDmeoMediaContoller.stopVideo();
		}
	}

	/*
	 * venvy 跳转
	 */
	public static void onSeleItem(Context mContext, ExtraBody mExtraBody) {
		// Each of the four keys must be present in the map, since toString is called on every
		// value. mContext must be an Activity because of the cast below, and the activity is
		// started with request code 100.
		String id = mExtraBody.getExtraParamMap().get("video_id").toString();
		String urlImg = mExtraBody.getExtraParamMap().get("video_url_img")
				.toString();
		String time = mExtraBody.getExtraParamMap().get("video_time").toString();
		String type = mExtraBody.getExtraParamMap().get("video_type").toString();
		Intent intent = new Intent();
		intent.setClass(mContext, VenvyFragmentActivity.class);
		intent.putExtra("video_id", id);
		intent.putExtra("video_url_img", urlImg);
		intent.putExtra("video_time", time);
		intent.putExtra("video_type", type);
		((Activity) mContext).startActivityForResult(intent, 100);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!Tool.isEmpty(mVideoView)) {
			// Progress is reported only after a successful open. Live video (type "1") sends 0;
			// other types send the position in seconds, for example 125400 ms becomes 125. A new
			// thread is started on every pause so the network post stays off the main thread.
			if(isPlayedVideo){
				if(videoType.equals("1")){
					time = 0;
				}else{
					time = (mVideoView.getCurrentPosition()) / 1000;
				}
				new PlayPointThread().start();
			}
		}
	}

	public class PlayPointThread extends Thread {

		@Override
		public void run() {
			// The time and videoType fields are read when the thread runs, not when it is created.
			// The user id is null when none is stored.
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("custuserid",
					SharedPreferencesUtil
							.getPrefString(
									"com.fenrotia.video.common.UserInfo.id", null));
			maps.put("videoid", videoId);
			maps.put("type", videoType);
			maps.put("time", time + "");
			RequestDataManagerNew.PostDataNews(
					RequestDataManagerNew.getMediaURL("AddVideoLiveTime"), maps,
					null, "UTF-8");
		}
	}

	public void setBaseInfo(VideoShowDetail videoShowDetail) {
		// Stores the detail for clickPay and replaces videoType with the detail's state, which
		// later decides the live flag, the pay extras and what onPause sends.
		detail = videoShowDetail;
		videoType = videoShowDetail.getState();
		video_time = videoShowDetail.getLivetime();
		if (videoType != null) {
			if (videoType.equals("0")) { // 预告
				ll_lookBack.setVisibility(View.VISIBLE);
				iv_playbtn.setVisibility(View.GONE);
				tv_lookBack.setText(video_time + " 开始");
				tv_lookBack
						.setBackgroundResource(R.drawable.will_start_btn);
				tv_lookBack.setClickable(false);
			} else if (videoType.equals("1")) { // 直播
				// A purchase button is shown only when is_free is "0", the price is not null and
				// is neither "0" nor "0.0", and the pay flag is "0". When already paid, the play
				// button is shown; free or zero-price videos leave the views as they were.
				if (detail.getIs_free().equals("0")) {

					if (detail.getView_price() != null) {
						if (!detail.getView_price().equals("0")
								&& !detail.getView_price().equals("0.0")) {

							if (detail.getPayView().equals("0")) { // 未购买
								String str = getResources().getString(
										R.string.venvy_fragment_show_not_free);
								String str1 = String.format(str,
										detail.getView_price());
								tv_lookBack.setText("￥" + detail.getView_price()
										+ " " + "购买直播权");
								ll_lookBack.setVisibility(View.VISIBLE);
								tv_lookBack.setVisibility(View.VISIBLE);
								tv_lookBack.setOnClickListener(this);
								iv_playbtn.setVisibility(View.GONE);
							} else { // 已购买
								iv_playbtn.setVisibility(View.VISIBLE);
								ll_lookBack.setVisibility(View.GONE);
								tv_lookBack.setVisibility(View.GONE);
							}
						}
					}

				}
			} else if (videoType.equals("2")) { // 回放
				if (detail.getIs_free().equals("0")) {
					if (detail.getDownload_price() != null) {
						if (!detail.getDownload_price().equals("0")
								&& !detail.getDownload_price().equals("0.0")) {
							if (detail.getPayDownload().equals("0")) { // 未购买
								String str = getResources().getString(
										R.string.venvy_fragment_show_hf_not_free);
								String str1 = String.format(str,
										detail.getDownload_price());
								tv_lookBack.setText("￥"
										+ detail.getDownload_price() + " "
										+ "购买回看权");
								ll_lookBack.setVisibility(View.VISIBLE);
								// The end of the replay's validity period is shown only in the
								// unpaid replay case.
								huikanyxq.setText("回看有效期："+detail.getEndtime());
								huikanyxq.setVisibility(View.VISIBLE);
								tv_lookBack.setVisibility(View.VISIBLE);
								tv_lookBack.setOnClickListener(this);
								iv_playbtn.setVisibility(View.GONE);
							} else { // 已购买
								iv_playbtn.setVisibility(View.VISIBLE);
								ll_lookBack.setVisibility(View.GONE);
								tv_lookBack.setVisibility(View.GONE);
							}
						}
					}
				}
			} else if (videoType.equals("3")) { // 敬请期待
				ll_lookBack.setVisibility(View.VISIBLE);
				iv_playbtn.setVisibility(View.GONE);
				String str = getResources().getString(
						R.string.venvy_fragment_show_waiting);
				tv_lookBack.setText(str);
				tv_lookBack.setTextColor(getResources().getColor(
						R.color.black));
				tv_lookBack
						.setBackgroundResource(R.drawable.wait_for_lookback_btn);
				// For the "0" and "3" states the button is display-only and cannot be clicked.
				tv_lookBack.setClickable(false);
				iv_playbtn.setVisibility(View.GONE);
			}
		}

	}

}
