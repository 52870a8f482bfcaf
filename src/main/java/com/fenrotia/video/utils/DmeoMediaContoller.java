/*
 * Builds the player's control layer and keeps its visibility in step with a few flags. The
 * constructor inflates the views, wires every click to `onClick` and sets up the seek bar. The
 * host passes in the JjVideoView through `setMediaPlayer` and places `getView` over it. `show` and
 * `hide` work through one main-looper Handler with two runnables: one refreshes progress every
 * second while the bars show, the other hides them after three seconds. `applyVisibility` derives
 * each bar's state from mShowing, mLandBars, mLocked and mScreenland. Collect and praise requests
 * go through MobileService with `mInteractive`. They read the video id and type, and sharing reads
 * the share fields, so the setters must be called first.
 */
package com.fenrotia.video.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.video.venvy.param.JjMediaController;
import cn.com.video.venvy.param.JjVideoView;

import com.fenrotia.video.R;
import com.fenrotia.video.dialog.QualityDialog;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.ShareActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.ruijin.library.service.Interactive;
import com.ruijin.library.service.MobileService;
import com.ruijin.library.utils.Tool;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The player's controls, laid over JjVideoView (layout venvy_video_custom_mediacontroller_sdk):
 * a bottom bar with play/pause, position, seek bar, length, quality (QualityDialog) and full
 * screen; in landscape also a top bar (back, title, collect, praise, share) and a lock, and the
 * first time a gesture guide (layout popup_gesture). A tap on the picture shows or hides the bars;
 * they hide again after three seconds. Live streams show no seek bar.
 */
public class DmeoMediaContoller implements JjMediaController, View.OnClickListener {
	/**
	 * Milliseconds before the bars hide after the last `show`.
	 */
	private static final int HIDE_DELAY = 3000;
	/**
	 * Milliseconds between progress refreshes while the bars are shown.
	 */
	private static final int UPDATE_DELAY = 1000;
	/**
	 * Request codes passed to `exeRequest`; `mInteractive` gets them back as what and picks the
	 * server action from them.
	 */
	private static final int WHAT_COLLECT = 0;
	private static final int WHAT_PRAISE = 1;
	private static final int WHAT_CANCEL_PRAISE = 2;

	private final Activity mActivity;
	private final boolean mIsLive;
	private final HashMap<Integer, String> mQualityMaps;
	private final CallBackListener mCallBackListener;
	/**
	 * Bound to the main looper, so both runnables touch the views on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Null until `setMediaPlayer`; each method that uses it checks for null first.
	 */
	private JjVideoView mPlayer;
	private final View mRoot, mTopBar, mBottomBar, mGestureView;
	private final View mPlayPause, mDirection, mLock, mCollectView;
	private final CheckBox mFavorView;
	private final TextView mNameView, mTimeCurrent, mTimeTotal, mQualityView;
	private final SeekBar mSeekBar;

	private String mVideoid, mVideoType, mShareImg, mShareTitle, mCategoryId;
	private String mQualityName = "";
	/**
	 * mFavor holds the praise state last confirmed by the server, and the checkbox is put back to
	 * it when a request fails.
	 */
	private boolean mCollect, mFavor;
	/**
	 * mLandBars is set by `setVisibility` and mScreenland by the full-screen methods.
	 * mGestureShown makes the guide appear only on the first full screen of this controller.
	 */
	private boolean mShowing, mLandBars, mScreenland, mLocked, mDragging, mGestureShown;
	/** Whether the video area fills the window; its portrait height is kept meanwhile. */
	private boolean mAreaFull;
	/**
	 * The video area's portrait layout height, saved by `setVideoCofLand` and restored by
	 * `setVideoCofPort`.
	 */
	private int mPortHeight;

	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private final Runnable mUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			// The refresh reschedules itself only while the bars show; `hide` also removes it.
			if (mShowing) {
				mHandler.postDelayed(this, UPDATE_DELAY);
			}
		}
	};

	/**
	 * @param isLive      a live stream: no seek bar
	 * @param qualityMaps quality key (0 超清 .. 3 流畅) to name, offered by the quality button
	 * @param listener    asked to switch between portrait and full screen
	 */
	public DmeoMediaContoller(Activity activity, boolean isLive,
			HashMap<Integer, String> qualityMaps, CallBackListener listener) {
		mActivity = activity;
		mIsLive = isLive;
		mQualityMaps = qualityMaps;
		mCallBackListener = listener;

		LayoutInflater inflater = LayoutInflater.from(activity);
		// Inflated without a parent; the host attaches it through `getView`.
		mRoot = inflater.inflate(R.layout.venvy_video_custom_mediacontroller_sdk, null);
		mTopBar = mRoot.findViewById(R.id.sdk_media_controller_panel);
		mBottomBar = mRoot.findViewById(R.id.sdk_media_controller_control);
		mNameView = (TextView) mRoot.findViewById(R.id.sdk_media_controller_video_name);
		mCollectView = mRoot.findViewById(R.id.iv_collect);
		mFavorView = (CheckBox) mRoot.findViewById(R.id.cb_favor);
		mPlayPause = mRoot.findViewById(R.id.sdk_media_controller_play_pause);
		mTimeCurrent = (TextView) mRoot.findViewById(R.id.sdk_media_controller_time_current);
		mSeekBar = (SeekBar) mRoot.findViewById(R.id.sdk_media_controller_seek);
		mTimeTotal = (TextView) mRoot.findViewById(R.id.sdk_media_controller_time_total);
		mQualityView = (TextView) mRoot.findViewById(R.id.sdk_media_controller_video_mass);
		mDirection = mRoot.findViewById(R.id.sdk_media_controller_direction);
		mLock = mRoot.findViewById(R.id.sdk_media_controller_video_lock);

		// The guide covers the whole control layer and stays hidden until the first full screen.
		mGestureView = inflater.inflate(R.layout.popup_gesture, null);
		mGestureView.setVisibility(View.GONE);
		((ViewGroup) mRoot).addView(mGestureView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mRoot.setOnClickListener(this);
		mRoot.findViewById(R.id.sdk_media_controller_back).setOnClickListener(this);
		mRoot.findViewById(R.id.iv_share).setOnClickListener(this);
		mCollectView.setOnClickListener(this);
		mFavorView.setOnClickListener(this);
		mPlayPause.setOnClickListener(this);
		mQualityView.setOnClickListener(this);
		mDirection.setOnClickListener(this);
		mLock.setOnClickListener(this);
		mGestureView.setOnClickListener(this);
		// The bar counts in thousandths of the duration.
		mSeekBar.setMax(1000);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// While the thumb is dragged, `hide` refuses to run, `updateProgress` does not
				// move the thumb, and the pending hide is cancelled.
				mDragging = true;
				mHandler.removeCallbacks(mHideRunnable);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mDragging = false;
				if (mPlayer != null && mPlayer.getDuration() > 0) {
					// For a 600000 ms video at progress 250, this seeks to 150000 ms. The long
					// product avoids int overflow: three hours is 10800000 ms, and times 1000 that
					// exceeds int.
					mPlayer.seekTo((int) ((long) mPlayer.getDuration() * seekBar.getProgress() / 1000));
				}
				// Shows the bars again and restarts the three-second hide timer.
				show();
			}
		});

		// The first (best) quality is taken as the one playing.
		if (qualityMaps == null || qualityMaps.isEmpty()) {
			mQualityView.setVisibility(View.GONE);
		} else {
			// TreeMap orders the keys ascending, so the lowest key names the quality shown; for
			// example, {2:"a", 0:"b"} shows "b".
			mQualityName = new TreeMap<Integer, String>(qualityMaps).firstEntry().getValue();
			mQualityView.setText(mQualityName);
		}
		// mShowing starts false, so both bars and the lock start hidden.
		applyVisibility();
	}

	@Override
	public void setMediaPlayer(JjVideoView player) {
		mPlayer = player;
	}

	@Override
	public View getView() {
		return mRoot;
	}

	@Override
	public void onClick(View v) {
		// A tap on the picture toggles the bars.
		if (v == mRoot) {
			if (mShowing) {
				hide();
			} else {
				show();
			}
		} else if (v == mGestureView) {
			// A tap anywhere on the guide closes it.
			setGestureImg();
		} else if (v == mPlayPause) {
			if (mPlayer != null) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				} else {
					mPlayer.start();
				}
			}
			// Restarts the hide timer and at once refreshes the play/pause icon.
			show();
		} else if (v == mDirection || v.getId() == R.id.sdk_media_controller_back) {
			// Back and the direction button both leave the orientation switch to the listener.
			mCallBackListener.screenlandscape();
		} else if (v == mLock) {
			// Locking hides both bars, but the lock itself stays visible in landscape so it can be
			// tapped again.
			mLocked = !mLocked;
			show();
		} else if (v == mQualityView) {
			chooseQuality();
		} else if (v == mCollectView) {
			// An already collected video only gets a toast; no second request is sent.
			if (mCollect) {
				ToastCustom.showToast(mActivity, R.string.collect_video, 1900);
			} else {
				// No payload is passed; `doInBackground` builds the request from the fields.
				MobileService.getInstance().exeRequest(WHAT_COLLECT, null, mInteractive);
			}
		} else if (v == mFavorView) {
			// The box has already toggled itself; mFavor still holds the state before the click.
			MobileService.getInstance().exeRequest(mFavor ? WHAT_CANCEL_PRAISE : WHAT_PRAISE,
					null, mInteractive);
		} else if (v.getId() == R.id.iv_share) {
			share();
		}
	}

	/** Shows the bars that fit the orientation and lock, and hides them after a while. */
	public void show() {
		// Posts a refresh now, then `mUpdateRunnable` repeats it. Both runnables are removed
		// before posting, so each `show` pushes the hide back a full three seconds and never
		// stacks refreshes.
		mShowing = true;
		applyVisibility();
		mHandler.removeCallbacks(mUpdateRunnable);
		mHandler.post(mUpdateRunnable);
		mHandler.removeCallbacks(mHideRunnable);
		mHandler.postDelayed(mHideRunnable, HIDE_DELAY);
	}

	public void hide() {
		// The bars stay up while dragging; `onStopTrackingTouch` calls `show` afterwards.
		if (mDragging) {
			return;
		}
		mShowing = false;
		mHandler.removeCallbacks(mUpdateRunnable);
		mHandler.removeCallbacks(mHideRunnable);
		applyVisibility();
	}

	private void applyVisibility() {
		// The bottom bar needs the bars shown and unlocked; the top bar also needs landscape; the
		// lock needs only shown and landscape.
		mBottomBar.setVisibility(mShowing && !mLocked ? View.VISIBLE : View.GONE);
		mTopBar.setVisibility(mShowing && mLandBars && !mLocked ? View.VISIBLE : View.GONE);
		mLock.setVisibility(mShowing && mLandBars ? View.VISIBLE : View.GONE);
		mLock.setSelected(mLocked);
		mDirection.setSelected(mScreenland);
	}

	private void updateProgress() {
		if (mPlayer == null) {
			return;
		}
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		// A live stream, or a duration not yet known (0 or less), hides the seek bar and the total
		// time.
		boolean seekable = !mIsLive && duration > 0;
		mPlayPause.setSelected(mPlayer.isPlaying());
		mTimeCurrent.setText(formatTime(position));
		mSeekBar.setVisibility(seekable ? View.VISIBLE : View.GONE);
		mTimeTotal.setVisibility(seekable ? View.VISIBLE : View.GONE);
		if (seekable) {
			mTimeTotal.setText(formatTime(duration));
			if (!mDragging) {
				// For example, position 90000 of 600000 ms sets progress 150.
				mSeekBar.setProgress((int) ((long) position * 1000 / duration));
			}
		}
	}

	/**
	 * For example, 3725000 ms is 3725 s and gives "1:02:05"; 65000 ms gives "01:05".
	 */
	private static String formatTime(int ms) {
		int seconds = ms / 1000;
		int hours = seconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	private void chooseQuality() {
		new QualityDialog(mActivity, mQualityName, mQualityMaps, new QualityDialog.CallBackListener() {
			@Override
			public void clickItem(int id) {
				// Only the label and the remembered name change here; nothing is passed to the
				// player.
				mQualityName = mQualityMaps.get(id);
				mQualityView.setText(mQualityName);
			}
		}).show();
	}

	private void share() {
		Intent intent = new Intent();
		intent.setClass(mActivity, ShareActivity.class);
		// share_url is formatted with the video id first and the category id second.
		String url = String.format(mActivity.getResources().getString(R.string.share_url),
				mVideoid, mCategoryId);
		intent.putExtra("com.fenrotia.video.ui.ShareActivity.tag_title", mShareTitle);
		intent.putExtra("com.fenrotia.video.ui.ShareActivity.tag_url", url);
		intent.putExtra("com.fenrotia.video.ui.ShareActivity.tag_url_content", mShareTitle);
		intent.putExtra("com.fenrotia.video.ui.ShareActivity.tag_url_img", mShareImg);
		mActivity.startActivity(intent);
	}

	/** Collect, praise and cancel praise of this video (Media Addcollect, AddPraise, CancelPraise). */
	private final Interactive mInteractive = new Interactive() {
		@Override
		public void onPreExecute(int what) {
		}

		@Override
		public Object doInBackground(Object obj, int what) {
			// custuserid is null when no user id is saved.
			Map<String, String> params = new HashMap<String, String>();
			params.put("custuserid", SharedPreferencesUtil.getPrefString(
					"com.fenrotia.video.common.UserInfo.id", null));
			params.put("videoid", mVideoid);
			params.put("type", mVideoType);
			// Any code other than collect or praise is sent as CancelPraise.
			String action = what == WHAT_COLLECT ? "Addcollect"
					: what == WHAT_PRAISE ? "AddPraise" : "CancelPraise";
			return RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMediaURL(action),
					params, null, "UTF-8");
		}

		@Override
		public void onPostExecute(Object result, int what) {
			// An empty reply puts the praise box back to its last confirmed state.
			if (Tool.isEmpty(result)) {
				setFavor(mFavor);
				return;
			}
			OneResult oneResult = new Gson().fromJson(
					new JsonParser().parse(result.toString()).getAsJsonObject(), OneResult.class);
			// A result of 1 counts as accepted; anything else shows the server's message.
			if (oneResult.getResult() == 1) {
				if (what == WHAT_COLLECT) {
					setCollect(true);
					ToastCustom.showToast(mActivity, oneResult.getContent(), 1900);
				} else {
					// An accepted praise checks the box, and an accepted cancel clears it.
					setFavor(what == WHAT_PRAISE);
				}
			} else {
				// A refused praise puts the box back as it was.
				setFavor(mFavor);
				ToastCustom.showToast(mActivity, oneResult.getContent(), 1900);
			}
		}

		@Override
		public void onCancelled(int what) {
			// A cancelled request also restores the box.
			setFavor(mFavor);
		}
	};

	public void setFileName(String fileName) {
		mNameView.setText(fileName);
	}

	public void setVideoid(String videoid) {
		mVideoid = videoid;
	}

	/** The type sent with collect and praise: "1" live, "2" other show states, "4" original. */
	public void setVideoType(String videoType) {
		mVideoType = videoType;
	}

	public void setShareImg(String shareImg) {
		mShareImg = shareImg;
	}

	/** Title (also shown in the top bar) and category id of the shared link. */
	public void setShareMes(String title, String categoryId) {
		mShareTitle = title;
		mCategoryId = categoryId;
		// Uses the same name view as `setFileName`, so whichever is called last wins.
		mNameView.setText(title);
	}

	public void setCollect(boolean collect) {
		mCollect = collect;
		mCollectView.setSelected(collect);
	}

	public void setFavor(boolean favor) {
		mFavor = favor;
		// `setChecked` does not fire the click listener, so restoring the box sends no new
		// request.
		mFavorView.setChecked(favor);
	}

	/** Shows (landscape) or hides (portrait) the top bar and the lock. */
	public void setVisibility(boolean landscape) {
		// Calls `applyVisibility` at once, so bars that are already showing change right away.
		mLandBars = landscape;
		applyVisibility();
	}

	public boolean isScreenland() {
		return mScreenland;
	}

	public void setScreenland(boolean screenland) {
		mScreenland = screenland;
		applyVisibility();
	}

	public boolean isLocked() {
		return mLocked;
	}

	/** Whether the gesture guide is showing. */
	public boolean getIsGestureImg() {
		// Reads the view's visibility, so it follows `setVideoCofLand` and `setGestureImg`.
		return mGestureView.getVisibility() == View.VISIBLE;
	}

	/** Closes the gesture guide. */
	public void setGestureImg() {
		mGestureView.setVisibility(View.GONE);
	}

	/** Full screen: the video area (the player's parent) fills the window, without status bar. */
	public void setVideoCofLand() {
		View area = videoArea();
		// The mAreaFull guard stops a second call from overwriting the saved portrait height with
		// MATCH_PARENT.
		if (area != null && !mAreaFull) {
			ViewGroup.LayoutParams lp = area.getLayoutParams();
			mPortHeight = lp.height;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			area.setLayoutParams(lp);
			mAreaFull = true;
		}
		mScreenland = true;
		// FLAG_FULLSCREEN hides the status bar while in full screen.
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The guide appears only on the first full screen of this controller.
		if (!mGestureShown) {
			mGestureShown = true;
			mGestureView.setVisibility(View.VISIBLE);
		}
		applyVisibility();
	}

	/** Back to portrait: the video area gets its height back, the lock and the guide go. */
	public void setVideoCofPort() {
		View area = videoArea();
		// The height is restored only if `setVideoCofLand` changed it.
		if (area != null && mAreaFull) {
			ViewGroup.LayoutParams lp = area.getLayoutParams();
			lp.height = mPortHeight;
			area.setLayoutParams(lp);
			mAreaFull = false;
		}
		mScreenland = false;
		// Going back to portrait always unlocks, so the bottom bar can show again.
		mLocked = false;
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Closes the guide if it is still open.
		setGestureImg();
		applyVisibility();
	}

	/** Pauses playback, e.g. before another screen opens. */
	public void stopVideo() {
		if (mPlayer != null) {
			mPlayer.pause();
			// Sets the icon now, without waiting for the next progress refresh.
			mPlayPause.setSelected(false);
		}
	}

	private View videoArea() {
		// The video area is the player's parent; it is null before `setMediaPlayer`.
		return mPlayer == null ? null : (View) mPlayer.getParent();
	}

	public interface CallBackListener {
		void screenlandscape();
	}
}
