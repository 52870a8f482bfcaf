/*
 * Screen for reporting either a video or a text item: the user picks one or more report types from
 * a grid and may add a description. The launching intent decides which preview is shown and
 * supplies typeId and stateId, which are sent with the requests. After the views are bound, two
 * background requests run through the shared Interactive callback: id 0 loads the report types
 * into list, and id 2 loads member info (an avatar and a name). Taps in the grid come back through
 * setCheck, which toggles a "flag" entry in list. Submitting runs request 1, which sends the
 * flagged ids and closes the screen on success.
 */
package com.fenrotia.video.ui;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ruijin.library.service.Interactive;
import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.ruijin.library.utils.JsonUtils;
import com.ruijin.library.utils.Tool;
import com.squareup.picasso.Picasso;
import com.fenrotia.video.R;
import com.fenrotia.video.adapter.ReportInfoAdater;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.jsonbean.ReportData;
import com.fenrotia.video.jsonbean.ReportUserData;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 举报页面
 * 
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener,
		ReportInfoAdater.setReportCheck {

	private TextView tv_report_video_title, tv_report_video_time;
	private RelativeLayout rl_report_movie;
	private TextView tv_report_submit;// 提交
	private GridView gv_report_detail;
	/**
	 * Backing data of the grid, shared with the adapter: each map holds "content" (the type name),
	 * "id" and "flag", where "flag" is the string "1" when selected and "0" otherwise.
	 */
	private List<HashMap<String, Object>> list;
	private ReportInfoAdater adapter;
	private TextView tv_report_info;
	private ImageView iv_report_movie;
	private CircleImageView iv_report_icon;
	private TextView tv_report_name;
	private EditText et_report_description;
	/**
	 * typeId and stateId come from the intent and are sent as the id/videoid and type parameters
	 * of requests 1 and 2.
	 */
	private String typeId;
	private String stateId;
	private String custuserid;
	private String videoid;
	private String video_title;
	private String content;
	private String video_time;
	private String video_url;

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.report_activity;
	}

	@Override
	public void init() {
		initView();
		initListener();
		InitDate();
	}

	/**
	 * 设置监听器
	 */
	private void initListener() {
		tv_report_submit.setOnClickListener(this);

	}

	private void initView() {
		setTitleString("举报");
		setTopLeftButtonBackGround(R.drawable.left_arrow);
		tv_report_video_title = (TextView) findViewById(R.id.tv_report_video_title);
		tv_report_video_time = (TextView) findViewById(R.id.tv_report_video_time);
		rl_report_movie = (RelativeLayout) findViewById(R.id.rl_report_movie);
		tv_report_submit = (TextView) findViewById(R.id.tv_report_submit);
		gv_report_detail = (GridView) findViewById(R.id.gv_report_detail);
		tv_report_info = (TextView) findViewById(R.id.tv_report_info);
		iv_report_movie = (ImageView) findViewById(R.id.iv_report_movie);
		iv_report_icon = (CircleImageView) findViewById(R.id.iv_report_icon);
		tv_report_name = (TextView) findViewById(R.id.tv_report_name);
		et_report_description = (EditText) findViewById(R.id.et_report_description);

	}

	private void InitDate() {

		// A null "content" extra hides the text panel and leaves the video panel; any non-null
		// value hides the video panel instead.
		if (getIntent().getStringExtra("content") == null) {
			tv_report_info.setVisibility(View.GONE);

		} else {
			rl_report_movie.setVisibility(View.GONE);
		}
		typeId = getIntent().getStringExtra("typeId");
		stateId = getIntent().getStringExtra("stateId");
		custuserid = getIntent().getStringExtra("custuserid");
		videoid = getIntent().getStringExtra("videoid");
		video_title = getIntent().getStringExtra("video_title");
		if(video_title!=null)
		tv_report_video_title.setText(video_title);
		video_time = getIntent().getStringExtra("video_time");
		if(video_time!=null)
		tv_report_video_time.setText(video_time);
		content = getIntent().getStringExtra("content");
		video_url = getIntent().getStringExtra("video_url");
		// With a preview URL the image is loaded into the video panel; only without one does
		// tv_report_info receive the content text.
		if (video_url != null)
			Picasso.with(this).load(video_url).into(iv_report_movie);
		else
			tv_report_info.setText(content);
		// The adapter gets this same list instance, so the later clear and add calls in
		// updateReportMes reach the grid once notifyDataSetChanged runs.
		list = new ArrayList<HashMap<String, Object>>();
		adapter = new ReportInfoAdater(list, this, this);
		gv_report_detail.setAdapter(adapter);
		// Both requests start here, and their results are told apart in onPostExecute by the id
		// passed back.
		exeRequest(0, null, interactive);
		exeRequest(2, null, interactive);
	}

	@Override
	protected void LeftTopButtonClick() {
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_report_submit:// 提交

			// The report is sent only when at least one type is selected.
			if (hasSelectedType())
				exeRequest(1, null, interactive);

			break;
		default:
			break;
		}
	}

	/**
	 * Returns true as soon as one entry is flagged "1"; with an empty list or no selection it
	 * shows a toast and returns false. Each map needs a "flag" entry, which updateReportMes always
	 * sets.
	 */
	private boolean hasSelectedType() {
		boolean flag = false;
		for (int i = 0; i < list.size(); i++) {

			if (list.get(i).get("flag").equals("1")) {
				flag = true;
				break;
			}
		}
		if (!flag)
			ToastCustom.showToast(this, "请选择举报类型", 1900);
		return flag;
	}

	@Override
	public void setCheck(int position) {

		HashMap<String, Object> m = list.get(position);

		if (list.get(position).get("flag").equals("0"))
			m.put("flag", "1");
		else
			m.put("flag", "0");
		if (adapter != null)
			adapter.notifyDataSetChanged();

	}

	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {
		}

		@SuppressWarnings({ "rawtypes", "unchecked", "static-access" })
		@Override
		public Object doInBackground(Object o, int id) {
			String reString = null;
			// Id 0 posts an empty parameter map to fetch the report types.
			if (id == 0) {
				Map<String, String> params = new HashMap<String, String>();

				reString = RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew.getMediaURL("Getreport"), params,
						null, "UTF-8");
				Log.i("myLog", "获取举报信息：：：" + reString);
			} else if (id == 1) {
				Map<String, String> params = new HashMap<String, String>();
				// Joins the ids of flagged entries with commas and no leading separator: with ids
				// 3 and 7 selected, count is 0 for the first, so itemid becomes "3,7".
				StringBuffer sb = new StringBuffer();
				int count = 0;
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, Object> m = list.get(i);
					if (m.get("flag").equals("1")) {
						if (count == 0)
							sb.append(m.get("id"));
						else
							sb.append("," + m.get("id"));
						count++;
					}

				}
				Log.e("sb.to", sb.toString());
				// The user id comes from shared preferences, not from the custuserid intent extra,
				// and the videoid parameter carries typeId.
				params.put("custuserid", SharedPreferencesUtil
						.getPrefString("com.fenrotia.video.common.UserInfo.id", null));
				params.put("videoid", typeId);
				params.put("itemid", sb.toString());
				params.put("content", et_report_description.getText().toString());
				params.put("type", stateId);
				reString = RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew.getMediaURL("Addreport"), params,
						null, "UTF-8");
				Log.i("myLog", "获取举报信息：：：" + reString);
			} else if (id == 2) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", typeId);
				params.put("type", stateId);
				reString = RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew.getMediaURL("VideoMemberInfo"),
						params, null, "UTF-8");
				Log.i("myLog", "获取用户信息：：：" + reString);
			}
			// Any other id returns null, which onPostExecute treats as empty.
			return reString;
		}

		@Override
		public void onPostExecute(Object o, int id) {
			// An empty response only dismisses the progress dialog, with no message shown.
			if (Tool.isEmpty(o)) {
				DialogUtils.DismissProgressDialog();
			} else {
				OneResult oneResult = new OneResult();
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				// The response must be a JSON object; it is read once as OneResult for the status
				// and kept as obj for the request-specific data.
				JsonObject obj = parser.parse(o.toString())
						.getAsJsonObject();
				oneResult = gson.fromJson(obj, OneResult.class);
				// Result 0 shows the server's message for any request, and result 1 dispatches on
				// id; any other value only dismisses the dialog.
				if (oneResult.getResult() == 0) {
					ToastCustom.showToast(ReportActivity.this,
							oneResult.getContent(), 1900);

				} else if (oneResult.getResult() == 1) {
					if (id == 0)
						updateReportMes(obj);
					else if (id == 1) {
						ToastCustom.showToast(ReportActivity.this,
								oneResult.getContent(), 1900);
						// A successful submission closes the screen right after the toast.
						finish();
					} else if (id == 2)
						updateReportMesInfo(obj);

				}
				DialogUtils.DismissProgressDialog();

			}

		}

		@Override
		public void onCancelled(int id) {
		}
	};

	private void updateReportMes(JsonObject obj) {
		// Reads the "querry" array as ReportData records.
		List<ReportData> listtemp = JsonUtils.fromJson(obj.getAsJsonArray(
				"querry").toString(), new TypeToken<List<ReportData>>() {
		});
		HashMap<String, Object> map;
		// Clearing and rebuilding resets every flag to "0", so any earlier selection is dropped
		// whenever the types reload.
		list.clear();
		for (int i = 0; i < listtemp.size(); i++) {
			map = new HashMap<String, Object>();
			map.put("content", listtemp.get(i).getName());
			map.put("id", listtemp.get(i).getId());
			map.put("flag", "0");
			list.add(map);
		}
		adapter.notifyDataSetChanged();

	}

	private void updateReportMesInfo(JsonObject obj) {
		List<ReportUserData> listtemp = JsonUtils.fromJson(obj.getAsJsonArray(
				"querry").toString(), new TypeToken<List<ReportUserData>>() {
		});
		// Only the first record is used, and nothing changes when Tool.isEmpty reports the list
		// empty.
		if (!Tool.isEmpty(listtemp)) {

			ImageLoader.getInstance().displayImage(listtemp.get(0).getPic(),
					iv_report_icon);
			tv_report_name.setText(listtemp.get(0).getUsername());
		}
	}
}
