/*
 * Launch screen that stores a few fixed preference values. After one second it opens MainActivity
 * when a user id is saved and ChooseActivity otherwise, finishing itself either way. An AsyncTask
 * can log in with the stored username and password, and its reply is parsed as OneResult. On
 * success, updateLongin saves the first returned user record to preferences and opens
 * MainActivity; an empty reply or result 0 sends the user to ChooseActivity.
 */
package com.fenrotia.video.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import cn.jpush.android.api.InstrumentedActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ruijin.library.service.RequestDataManager;
import com.ruijin.library.utils.JsonUtils;
import com.ruijin.library.utils.NetworkTools;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.LoginInfo;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.ToastCustom;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelcomeActivity extends InstrumentedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // NO TITLE
		// Written on each launch, so earlier values under these keys are overwritten.
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.Constants.key", "KEY_HERE");
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.Constants.iv", "IV__HERE");
		SharedPreferencesUtil.setPrefBoolean("com.fenrotia.video.common.PortInfo.port_flag", true);
		setContentView(R.layout.welcome_layout);

		// The user id is read once, before the delay; the empty default stands for no saved user,
		// which routes to ChooseActivity.
		final String usrId = SharedPreferencesUtil.getPrefString(
				"com.fenrotia.video.common.UserInfo.id", "");
		// The Handler is created on the main thread, so the delayed routing runs there after 1000
		// ms.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!Tool.isEmpty(usrId)) {
					mainAcivity();
				} else {
					loginActivity();
				}

			}
		}, 1000);
	}

	/**
	 * Returns false and shows a toast when NetworkTools reports no network.
	 */
	private boolean isNet() {
		boolean flag = true;
		if (!NetworkTools.isNetworkAvailable(this)) {
			ToastCustom.showToast(this, "抱歉，没有网络！", 1900);
			flag = false;
		}
		return flag;
	}

	// 登陆界面
	private void loginActivity() {
		Intent intent = new Intent();
		intent.setClass(this, ChooseActivity.class);
		startActivity(intent);
		// Finishing removes the welcome screen from the back stack, so pressing back on the next
		// screen does not return here.
		finish();
	}
	private void mainAcivity(){
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Parses the "querry" array as LoginInfo records, saves them, then opens MainActivity and
	 * finishes.
	 */
	private void updateLongin(JsonObject obj) {
		List<LoginInfo> listtemp = JsonUtils.fromJson(obj.getAsJsonArray(
				"querry").toString(), new TypeToken<List<LoginInfo>>() {
		});
		saveUserInfor(listtemp);
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 保存用户的登陆信息
	 * 
	 * @param mUserInfors
	 */
	private void saveUserInfor(List<LoginInfo> mUserInfors) {
		// Every value comes from the first record; an empty list makes get(0) throw
		// IndexOutOfBoundsException before anything is stored.
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.id", mUserInfors.get(0)
				.getId());

		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.birth", mUserInfors
				.get(0).getBirth());
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.sex", mUserInfors.get(0)
				.getSex());
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.status", mUserInfors
				.get(0).getStatus());
		// The nickname is URL-decoded as UTF-8; if decoding throws the encoding exception, the
		// empty string is stored instead.
		String nickname = "";
		try {
			nickname = URLDecoder.decode(mUserInfors.get(0).getNickname(),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.nickname", nickname);
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.createdate", mUserInfors
				.get(0).getCreatedate());
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.enddate", mUserInfors
				.get(0).getEnddate());
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.photo", mUserInfors.get(0)
				.getPhoto());
	}

	private class ExecuteAsyncLogin extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressWarnings({ "static-access", "rawtypes", "unchecked" })
		@Override
		protected String doInBackground(Void... voids) {
			// Credentials are read from preferences, with empty strings as defaults.
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", SharedPreferencesUtil.getPrefString(
					"com.fenrotia.video.common.UserInfo.username", ""));
			params.put("password", SharedPreferencesUtil.getPrefString(
					"com.fenrotia.video.common.UserInfo.password", ""));
			String reString = RequestDataManager.GetResultByParam(
					"/Myinterface/Api/Login", params);
			Log.i("myLog", "登录：：：" + reString);
			return reString;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty reply dismisses the dialog and falls back to ChooseActivity.
			if (Tool.isEmpty(result)) {
				DialogUtils.DismissProgressDialog();
				loginActivity();
			} else {
				OneResult oneResult = new OneResult();
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				JsonObject obj = parser.parse(result.toString())
						.getAsJsonObject();
				oneResult = gson.fromJson(obj, OneResult.class);
				// Result 0 shows the server message and falls back to ChooseActivity; result 1
				// saves the user and opens MainActivity; any other value only dismisses the
				// dialog.
				if (oneResult.getResult() == 0) {
					ToastCustom.showToast(WelcomeActivity.this,
							oneResult.getContent(), 1900);
					loginActivity();
				} else if (oneResult.getResult() == 1) {
					updateLongin(obj);
				}
				DialogUtils.DismissProgressDialog();
				super.onPostExecute(result);
			}
		}
	}
}
