package com.fenrotia.video.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ruijin.library.utils.JsonUtils;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.jsonbean.LoginInfo;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.utils.SharedPreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Refreshes the saved user on its own thread: asks Member getUserInfo for the saved id and
 * stores the reply. saveUserInfor also serves the login screens.
 */
public class GetUserInfo extends Thread {

	private static final String PREFIX = "com.fenrotia.video.common.UserInfo.";

	/** The preferences go through the application, so the context is not kept. */
	public GetUserInfo(Context context) {
	}

	@Override
	public void run() {
		String uid = SharedPreferencesUtil.getPrefString(PREFIX + "id", "");
		if (Tool.isEmpty(uid)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		String reString = RequestDataManagerNew.PostDataNews(
				RequestDataManagerNew.getMemberURL("getUserInfo"), params, null, "UTF-8");
		Log.i("myLog", "用户信息：：：" + reString);
		if (Tool.isEmpty(reString)) {
			return;
		}
		JsonObject obj = new JsonParser().parse(reString).getAsJsonObject();
		OneResult oneResult = new Gson().fromJson(obj, OneResult.class);
		if (oneResult.getResult() != 1) {
			return;
		}
		List<LoginInfo> listtemp = JsonUtils.fromJson(obj.getAsJsonArray("querry").toString(),
				new TypeToken<List<LoginInfo>>() {
				});
		if (listtemp != null && !listtemp.isEmpty()) {
			saveUserInfor(listtemp);
		}
	}

	/**
	 * Stores the first user of the list in the preferences. The nickname is URL-decoded; the
	 * password is left as it is.
	 */
	public static void saveUserInfor(List<LoginInfo> mUserInfors) {
		LoginInfo info = mUserInfors.get(0);
		String nickname = "";
		try {
			nickname = URLDecoder.decode(RequestDataManagerNew.nullToEmpty(info.getNickname()), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		SharedPreferencesUtil.setPrefString(PREFIX + "id", info.getId());
		SharedPreferencesUtil.setPrefString(PREFIX + "birth", info.getBirth());
		SharedPreferencesUtil.setPrefString(PREFIX + "sex", info.getSex());
		SharedPreferencesUtil.setPrefString(PREFIX + "status", info.getStatus());
		SharedPreferencesUtil.setPrefString(PREFIX + "nickname", nickname);
		SharedPreferencesUtil.setPrefString(PREFIX + "createdate", info.getCreatedate());
		SharedPreferencesUtil.setPrefString(PREFIX + "enddate", info.getEnddate());
		SharedPreferencesUtil.setPrefString(PREFIX + "photo", info.getPhoto());
		SharedPreferencesUtil.setPrefString(PREFIX + "username", info.getUsername());
		SharedPreferencesUtil.setPrefString(PREFIX + "mobile", info.getMobile());
		SharedPreferencesUtil.setPrefString(PREFIX + "email", info.getEmail());
	}
}
