/*
 * Runs the settings screen: it fills its views from saved preferences and the app version, then
 * wires one click handler plus per-switch listeners that write each choice back to shared
 * preferences. The photo storage choice is kept as one boolean pref, and onResume turns it back
 * into radio selections, which in turn reset the shared photo path. Each time the screen starts,
 * onStart measures the cache folder, and the clear-cache dialog deletes that same folder. A
 * version check runs through exeRequest and the interactive callbacks, and a confirmed update
 * starts and binds the download service; onDestroy releases that binding.
 */
package com.fenrotia.video.ui.person;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ruijin.library.service.Interactive;
import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.ruijin.library.utils.JsonUtils;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.application.MyApplication;
import com.fenrotia.video.common.Constants;
import com.fenrotia.video.dialog.DialogTips;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.jsonbean.VersionInfo;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.BaseActivity;
import com.fenrotia.video.ui.ChooseActivity;
import com.fenrotia.video.ui.MainActivity;
import com.fenrotia.video.ui.WebActivity;
import com.fenrotia.video.utils.DownloadService;
import com.fenrotia.video.utils.FileUtils;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.utils.VersionUtils;
import com.fenrotia.video.view.SwitchView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置/系统
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_seting_aboutme, rl_seting_feedback,
			rl_changePassword, rl_seting_checkversion;
	private RadioButton rbtn_phone, rbtn_sd;
	private TextView exit_login_btn, tv_clear_data, tv_version;
	private ImageView iv_clear;
	// 清空缓存路径
	private String path;
	/**
	 * The path field is set only in onStart and read by the clear-cache dialog, so clearing
	 * depends on onStart having run first.
	 */
	private File pathFile;
	private long dataSize = 0;
	/**
	 * Starts at 0M and keeps its last value whenever onStart cannot measure the cache folder.
	 */
	private String dataSizeString = "0M";
	// 开关控件
	private SwitchView switch_play_button, switch_push_button,
			switch_notwifi_remind_button;

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.setting_activity;
	}

	/**
	 * Views must be looked up before listeners are attached. Stored switch states are also loaded
	 * before any listener exists.
	 */
	@Override
	public void init() {
		/* 初始化控件 */
		initView();
		/* 初始化监听事件 */
		initListener();
		/* 初始化数据 */
		initData();
	}

	private void initView() {
		// 标题
		setTitleString(getResources().getString(R.string.setting_title));
		// 设置标题栏左侧返回按钮
		setTopLeftButtonBackGround(R.drawable.left_arrow);
		rl_seting_aboutme = (RelativeLayout) findViewById(R.id.rl_seting_aboutme);

		rbtn_phone = (RadioButton) findViewById(R.id.rbtn_phone);// 手机存储
		rbtn_sd = (RadioButton) findViewById(R.id.rbtn_sd);

		rl_seting_feedback = (RelativeLayout) findViewById(R.id.rl_seting_feedback);
		switch_play_button = (SwitchView) findViewById(R.id.swith_play); // wifi下播放
		switch_push_button = (SwitchView) findViewById(R.id.switch_push); // 消息推送
		switch_notwifi_remind_button = (SwitchView) findViewById(R.id.switch_notwifiremind); // 非wifi提醒
		exit_login_btn = (TextView) findViewById(R.id.exit_login_btn);
		// Each of the three switches shows off when no preference has been saved yet.
		switch_play_button.setState(SharedPreferencesUtil.getPrefBoolean(
				"com.fenrotia.video.common.SettingInfo.is_wifi_play", false));
		switch_push_button.setState(SharedPreferencesUtil.getPrefBoolean(
				"com.fenrotia.video.common.SettingInfo.is_push", false));
		switch_notwifi_remind_button.setState(SharedPreferencesUtil
				.getPrefBoolean("com.fenrotia.video.common.SettingInfo.wifi_warn", false));
		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		tv_clear_data = (TextView) findViewById(R.id.tv_clear_data);
		rl_changePassword = (RelativeLayout) findViewById(R.id.rl_changePassword);
		rl_seting_checkversion = (RelativeLayout) findViewById(R.id.rl_seting_checkversion);
		tv_version = (TextView) findViewById(R.id.tv_version);
		// The label is the localized prefix followed by the installed version name.
		tv_version.setText(getString(R.string.setting_version_name)
				+ VersionUtils.getVersionName(this));
	}

	private void initListener() {
		iv_clear.setOnClickListener(this);
		rl_changePassword.setOnClickListener(this);
		rl_seting_checkversion.setOnClickListener(this);
		// 手机存储原始路径
		rbtn_phone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each listener unchecks the other button itself to keep the pair exclusive. A
				// true "sd-phone" pref means app-private storage is chosen.
				if (isChecked) {// 选中手机存储时，取消SD卡存储
					rbtn_sd.setChecked(false);
					// Photo path becomes the app's private files directory plus /video/photo/.
					// PHOTO_PATH is a static on Constants, so any code reading it later sees the
					// new location.
					Constants.PHOTO_PATH = getFilesDir()
							.getAbsolutePath() + "/video/photo/";
					SharedPreferencesUtil.setPrefBoolean("sd-phone", true);
				}
			}
		});// 手机存储
		rbtn_sd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {// SD卡存储
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {// 选中SD卡存储时，取消手机存储
							rbtn_phone.setChecked(false);
							SharedPreferencesUtil.setPrefBoolean("sd-phone",
									false);
							// The SD choice stores false and points the photo path at the external
							// storage root plus /video/photo/.
							Constants.PHOTO_PATH = Environment
									.getExternalStorageDirectory()
									.getAbsolutePath() + "/video/photo/";
						}
					}
				});
		// wifi下播放
		switch_play_button.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
							@Override
							public void toggleToOn(View view) {
								// Each switch listener saves the new state first, then calls
								// toggleSwitch so the view matches it.
								SharedPreferencesUtil.setPrefBoolean(
										"com.fenrotia.video.common.SettingInfo.is_wifi_play", true);
								switch_play_button.toggleSwitch(true);
							}

							@Override
							public void toggleToOff(View view) {
								SharedPreferencesUtil.setPrefBoolean(
										"com.fenrotia.video.common.SettingInfo.is_wifi_play", false);
								switch_play_button.toggleSwitch(false);
							}
						});
		// 消息推送
		switch_push_button.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
							@Override
							public void toggleToOn(View view) {
								// Turning push on saves the flag, then initializes the push SDK
								// and resumes it. Turning it off saves false and only stops push.
								SharedPreferencesUtil.setPrefBoolean(
										"com.fenrotia.video.common.SettingInfo.is_push", true);
								switch_push_button.toggleSwitch(true);
								// 消息推送停启
								JPushInterface
										.init(getApplicationContext());
								JPushInterface
										.resumePush(getApplicationContext());
							}

							@Override
							public void toggleToOff(View view) {
								SharedPreferencesUtil.setPrefBoolean(
										"com.fenrotia.video.common.SettingInfo.is_push", false);
								switch_push_button.toggleSwitch(false);
								// 消息推送停启
								JPushInterface
										.stopPush(getApplicationContext());
							}
						});
		// 非wifi提醒
		switch_notwifi_remind_button
				.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
					@Override
					public void toggleToOn(View view) {
						SharedPreferencesUtil.setPrefBoolean(
								"com.fenrotia.video.common.SettingInfo.wifi_warn", true);
						switch_notwifi_remind_button.toggleSwitch(true);
					}

					@Override
					public void toggleToOff(View view) {
						SharedPreferencesUtil.setPrefBoolean(
								"com.fenrotia.video.common.SettingInfo.wifi_warn", false);
						switch_notwifi_remind_button.toggleSwitch(false);
					}
				});
		rl_seting_aboutme.setOnClickListener(this);
		rl_seting_feedback.setOnClickListener(this);
		// 退出登录
		exit_login_btn.setOnClickListener(this);
	}

	private void initData() {
	}

	@Override
	protected void LeftTopButtonClick() {
		// The top-left arrow and the back key both just close this screen.
		finish();
	}

	@Override
	protected void RightTopButtonClick() {
	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 判断当前sd卡存储
		if (SharedPreferencesUtil.getPrefBoolean("sd-phone", false)) {
			rbtn_phone.setChecked(true);
			rbtn_sd.setChecked(false);
		} else {
			rbtn_phone.setChecked(false);
			rbtn_sd.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Routes clicks from the clear icon and the clickable rows; the switches and radio buttons
		// have their own listeners instead.
		switch (v.getId()) {
		case R.id.iv_clear:// 清空
			clearCacheDialog();
			break;
		case R.id.rl_changePassword:// 修改密码
			clickChangePassword();
			break;
		case R.id.rl_seting_feedback:// 意见反馈
			Intent intent = new Intent(SettingActivity.this,
					AdviceFeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_seting_aboutme:// 关于我们
			clickAboutUs();
			break;
		case R.id.rl_seting_checkversion:// 检查版本
			clickCheck();
			break;
		case R.id.exit_login_btn:// 退出登录
			exitLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * 修改密码
	 */
	private void clickChangePassword() {
		Intent intent = new Intent();
		intent.setClass(SettingActivity.this, ChangePasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * 关于我们
	 */
	private void clickAboutUs() {
		Intent intent = new Intent();
		intent.setClass(SettingActivity.this, WebActivity.class);
		// Opens the in-app web screen with a fixed title and a fixed page address.
		intent.putExtra(WebActivity.WEB_TITLE, "关于我们");
		intent.putExtra(WebActivity.WEB_URL,
				"http://media.example/Home/Protocol/about");
		startActivity(intent);
	}

	// 退出登录
	private void exitLogin() {
		DialogTips exitLoginDialog = new DialogTips(this, "是否退出当前登录？",
				getResources().getString(R.string.text_ok), getResources()
						.getString(R.string.text_cancle), "提示", true);
		exitLoginDialog
				.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The CLOSE_TAG actions of MainActivity and PersonalPageActivity are
						// broadcast before user data is blanked. Then the chooser screen is opened
						// and this screen is finished.
						sendBroadcast(new Intent(
								MainActivity.CLOSE_TAG));
						sendBroadcast(new Intent(
								PersonalPageActivity.CLOSE_TAG));
						clearUserInfor();
						// 跳转到选择界面
						Intent intent = new Intent(SettingActivity.this,
								ChooseActivity.class);
						startActivity(intent);
						finish();
					}
				});
		exitLoginDialog.show();
	}

	// 检查版本--装入参数
	private static final int UPDATE_VERSION = 0;// 检查版本更新
	/* 检查数据 */
	private void clickCheck() {
		// The argument is null; doInBackground ignores it and builds its own parameters from the
		// request id.
		exeRequest(UPDATE_VERSION, null, interactive);
	}

	// listener
	Interactive interactive = new Interactive() {
		@Override
		public void onPreExecute(int id) {
			// The progress dialog opened here is dismissed in both branches of onPostExecute.
			DialogUtils.startProgressDialog(SettingActivity.this);
			// 加载
		}

		@Override
		public Object doInBackground(Object arg0, int id) {
			// 请求数据
			String reString = null;
			// Only UPDATE_VERSION sends a request; any other id returns null, which onPostExecute
			// treats as an empty result.
			if (id == UPDATE_VERSION) {// 检查版本更新
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "2");
				reString = RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew.getMediaURL("update_version"),
						params, null, "UTF-8");
				Log.i("myLog", "检查版本更新：：：" + reString);
			}
			return reString;
		}

		@Override
		public void onPostExecute(Object result, int id) {
			// UI
			if (Tool.isEmpty(result)) {
				// 网络状况不佳，请求无数据
				DialogUtils.DismissProgressDialog();
			} else {
				// 状态正常
				OneResult res = new OneResult();
				// The response is parsed once into a JsonObject and then mapped onto OneResult.
				// The same object goes to updateVersion, so its query array is read without
				// parsing again.
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				JsonObject obj = parser.parse(result.toString()).getAsJsonObject();
				res = gson.fromJson(obj, OneResult.class);
				// 数据类型不对
				if (res.getResult() == 0) {
					// A result code of 0 shows the server's content text for 1900 ms. A code of 1
					// goes on to the version comparison. Any other code only dismisses the
					// progress dialog.
					ToastCustom.showToast(SettingActivity.this,
							res.getContent(), 1900);
				} else if (res.getResult() == 1) {
					if (id == UPDATE_VERSION) {
						updateVersion(obj);
					}
				}
				DialogUtils.DismissProgressDialog();
			}
		}

		@Override
		public void onCancelled(int id) {

		}
	};

	// 去清空缓存文件对话框
	private void clearCacheDialog() {
		DialogTips clearCacheDialog = new DialogTips(this, "是否清空缓存",
				getResources().getString(R.string.text_ok), getResources()
						.getString(R.string.text_cancle), "提示", true);
		clearCacheDialog
				.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes the folder computed in onStart, resets the label and the stored
						// size string to 0M, and empties the image loader's memory cache. The size
						// is not measured again until onStart next runs.
						FileUtils.deleteFile(new File(path));
						dataSizeString = "0M";
						tv_clear_data.setText("0M");
						ImageLoader.getInstance().clearMemoryCache();
					}
				});
		clearCacheDialog.show();
	}

	// 清除用户数据
	private void clearUserInfor() {
		// Logout overwrites each user field with an empty string instead of removing the key. The
		// two location keys use their own prefix.
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.id", "");
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.birth", "");
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.sex", "");
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.username", "");
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.status", "");
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.nickname", "");
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.createdate", "");
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.enddate", "");
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.photo", "");
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.password", "");
		// 清除城市
		SharedPreferencesUtil.setPrefString("com.fenrotia.resource.common.UserInfo.city_name", "");
		SharedPreferencesUtil.setPrefString("com.fenrotia.resource.common.UserInfo.province_name", "");
	}

	// 计算并显示缓存大小
	@Override
	protected void onStart() {
		// Drops the last character of CACHE_PATH to name the folder itself; for example
		// "/sdcard/app/cache/" becomes "/sdcard/app/cache".
		path = Constants.CACHE_PATH.substring(0,
				Constants.CACHE_PATH.length() - 1);
		pathFile = new File(path);// 获取到当前的路径的file
		try {
			if (pathFile.exists()) {
				// A zero total shows 0M; any other byte count is formatted by FileUtils. If the
				// folder is missing or measuring throws, the label keeps the previous
				// dataSizeString.
				dataSize = FileUtils.getFolderSize(pathFile);
				if (dataSize == 0) {
					dataSizeString = "0M";
				} else {
					dataSizeString = FileUtils.getFormatSize(dataSize);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_clear_data.setText(dataSizeString);
		super.onStart();
	}

	// 更新版本判断
	private DownloadService.DownloadBinder binder;
	private void updateVersion(JsonObject obj) {
		// Reads the querry array and compares only its first entry with the installed version
		// code. For example, installed 5 against server 7 opens the update dialog, while installed
		// 7 against server 7 shows the already-latest toast.
		List<VersionInfo> listtemp = JsonUtils.fromJson(obj.getAsJsonArray(
				"querry").toString(),
				new TypeToken<List<VersionInfo>>() {
				});
		if (VersionUtils.getVersionCode(this) < listtemp.get(0).getVersioncde()) { // 升级
			updateDialog(listtemp.get(0).getUrl());
		} else {
			ToastCustom.showToast(this,
					R.string.setting_version_new, 1900);
		}
	}

	// 更新版本dialog
	private void updateDialog(final String url) {
		DialogTips mUpdateDialog = new DialogTips(this, "有新版，是否更新下载？",
				getResources().getString(R.string.text_ok), getResources()
						.getString(R.string.text_cancle), "提示", true);
		mUpdateDialog
				.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 下载apk
						SharedPreferencesUtil.setPrefString(
								"com.fenrotia.video.common.UpdateInfo.url", url);
						// The download URL is saved both in preferences and on the application
						// instance before the service is started.
						MyApplication.getInstance().setApkurl(url);
						Intent it = new Intent(getApplicationContext(),
								DownloadService.class);
						// The started service keeps running after the screen unbinds. bindService
						// with BIND_AUTO_CREATE delivers the binder through conn, and its return
						// value is kept in bound.
						startService(it);
						bound = bindService(it, conn, Context.BIND_AUTO_CREATE);
					}
				});
		mUpdateDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Unbinds only when a binding was actually made, since the update path may never have run.
		if (bound) {
			unbindService(conn);
		}
		super.onDestroy();
	}

	/** Whether conn is bound to the download service, to be released at destroy. */
	private boolean bound;

	/**
	 * On connect the binder is cast to DownloadBinder and start is called, so the download begins
	 * only after binding completes. A disconnect does nothing, and binder keeps its last value.
	 */
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (DownloadService.DownloadBinder) service; // 获取服务代理对象
			binder.start(); // 调用代理对象的start方法开始下载
		}
	};
}
