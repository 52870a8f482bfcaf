package com.fenrotia.video.utils;

import android.content.Context;
import android.util.Log;

import com.fenrotia.video.service.RequestDataManagerNew;

import java.util.HashMap;
import java.util.Map;

/** Reports that a video was played (Media "Addplay"), so it shows in the play history. */
public class SubmitAddplayUtils {

	/**
	 * Posts the play on a worker thread; the reply is only logged.
	 *
	 * @param custuserid the user's id ("-1" when nobody is logged in)
	 * @param type       "1" a live show, "2" an original video
	 */
	public static void submitAddplayUtils(Context context, final String custuserid,
			final String videoid, final String type) {
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("custuserid", custuserid);
				params.put("videoid", videoid);
				params.put("type", type);
				String reString = RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew.getMediaURL("Addplay"), params, null, "UTF-8");
				Log.i("myLog", "增加播放记录：：：" + reString);
			}
		}.start();
	}
}
