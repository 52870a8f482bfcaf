package com.fenrotia.video.utils;

import android.content.Context;
import android.util.Log;

import com.fenrotia.video.service.RequestDataManagerNew;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests that run on their own, outside a page's request flow.
 */
public class HttpUtil {

	/**
	 * Reports to Member "setIntegral" that the signed-in user did an action that earns points
	 * (type: 1 email bound, 2 phone bound, 5 name set). Runs on a worker thread; the reply is
	 * only logged.
	 */
	public static void setIntegral(final int type, Context context) {
		final String uid = SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id", "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("type", String.valueOf(type));
				String reString = RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew.getMemberURL("setIntegral"), params, null, "UTF-8");
				Log.i("myLog", "setIntegral: " + reString);
			}
		}).start();
	}
}
