/*
 * Lets the user pick a search term from server hot words, local history or the text box, then
 * opens SearchResultActivity with it. Each onResume fetches hot words ("Gethotword") and lays them
 * out as clickable chips. Typing swaps the chips for history rows whose content contains the typed
 * text, read through xUtils DbUtils. Every search path goes through clickSearch, which saves or
 * refreshes the term in the HistoryRecord table before starting the result screen. A non-empty
 * history list ends with one extra row holding the clear-history text, and a click on that last
 * position wipes the table.
 */
package com.fenrotia.video.ui.search;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.ruijin.library.service.Interactive;
import com.ruijin.library.utils.JsonUtils;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.adapter.HistoryRecordAdapter;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.HotWord;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.sqlite.HistoryRecord;
import com.fenrotia.video.ui.BaseActivity;
import com.fenrotia.video.utils.CreateTextView;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.view.FlowLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索Activity
 * 
 */
public class SearchActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView iv_search;
	private EditText et_search;
	private FlowLayout fl_flow;
	private ListView lv_hisRecord;
	private TextView tv_hoteSearch;
	/**
	 * Rebuilt on each hot-word response, with one TextView per keyword.
	 */
	private List<TextView> mTextViews;
	private HistoryRecordAdapter mHistoryRecordAdapter;
	/**
	 * Backs the adapter. When filled, it ends with a sentinel row whose content is the
	 * clear-history string, so its size is one more than the number of matched records.
	 */
	private List<HistoryRecord> mHistoryRecords;

	private DbUtils db;

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_search;
	}

	@Override
	public void init() {
		initView();
		initListener();
		initData();
	}

	private void initView() {
		setTitleString(getResources().getString(R.string.search_title));
		setTopLeftButtonBackGround(R.drawable.left_arrow);

		iv_search = (ImageView) findViewById(R.id.iv_search);
		et_search = (EditText) findViewById(R.id.et_search);
		lv_hisRecord = (ListView) findViewById(R.id.lv_hisRecord);
		tv_hoteSearch = (TextView) findViewById(R.id.tv_hoteSearch);
		fl_flow = (FlowLayout) findViewById(R.id.fl_flow);
		displayView(true);
	}

	private void initListener() {
		iv_search.setOnClickListener(this);

		et_search.addTextChangedListener(mTextWatcher);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false leaves the action unconsumed, so the keyboard's default handling
				// still runs; empty input only shows the toast.
				if (actionId == EditorInfo.IME_ACTION_SEARCH && hasInput())
					clickSearch(et_search.getText().toString());
				return false;
			}

		});
		lv_hisRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The position is compared with the list's last index, where the clear row sits. For
			// example, with 3 matches the list holds 4 rows: a tap on position 3 clears history,
			// and positions 0 to 2 search their own text.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 最后一项为清除历史记录
				if (position == mHistoryRecords.size() - 1)
					clearHistory();
				else
					clickSearch(mHistoryRecords.get(position).getContent());
			}
		});

	}

	private void initData() {
		db = DbUtils.create(getApplicationContext());
		initRecord();
	}

	private void initRecord() {
		mHistoryRecords = new ArrayList<HistoryRecord>();
		mHistoryRecordAdapter = new HistoryRecordAdapter(this, mHistoryRecords);
		lv_hisRecord.setAdapter(mHistoryRecordAdapter);
	}

	private void updateHotWord(JsonObject obj) {
		// Reads the "querry" array of the response into HotWord objects; only each keyword is
		// used.
		List<HotWord> listtemp = JsonUtils.fromJson(obj
				.getAsJsonArray("querry").toString(),
				new TypeToken<List<HotWord>>() {
				});

		mTextViews = new ArrayList<TextView>();
		for (int i = 0; i < listtemp.size(); i++) {
			mTextViews.add(CreateTextView.createTextViewHot(SearchActivity.this,
					listtemp.get(i).getKeyword()));
		}
		// Removing the old chips first keeps them from piling up, since onResume requests hot
		// words every time the screen comes back.
		fl_flow.removeAllViews();
		for (int i = 0; i < mTextViews.size(); i++) {
			fl_flow.addView(mTextViews.get(i));
			mTextViews.get(i).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A chip searches exactly the text it shows.
							clickSearch(((TextView) v).getText().toString());
						}
					});
		}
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
		case R.id.iv_search:
			if (hasInput()) {
				clickSearch(et_search.getText().toString());
			}
			break;

		default:
			break;
		}
	}

	private boolean hasInput() {
		// Shows a toast and returns false when the box is empty; callers search only on true.
		if (Tool.isEmpty(et_search.getText().toString())) {
			ToastCustom.showToast(this, R.string.search_input_null,
					1900);
			return false;
		} else {
			return true;
		}

	}

	private void clickSearch(String keywork) {
		// History is written before the result screen starts, so when this screen resumes,
		// onResume's filter already includes the term.
		saveHistory(keywork);
		Intent intent = new Intent();
		intent.setClass(this, SearchResultActivity.class);
		intent.putExtra("keywork", keywork);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-runs the onTextChanged filter for text still in the box, since returning to the
		// screen does not fire the watcher. With no matches, the hot words show instead.
		if (!Tool.isEmpty(et_search.getText().toString())) {
			displayView(false);
			mHistoryRecords.clear();
			List<HistoryRecord> matchedRecords = getHistoryRecord(et_search.getText()
					.toString());
			if (!Tool.isEmpty(matchedRecords))
				mHistoryRecords.addAll(matchedRecords);
			else
				displayView(true);
			mHistoryRecordAdapter.notifyDataSetChanged();
		} else {
			displayView(true);
		}
		// Hot words are fetched on every resume, not only the first; updateHotWord replaces the
		// previous chips.
		DialogUtils.startProgressDialog(SearchActivity.this);
		exeRequest(0, null, interactive);
	}

	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {
		}

		@Override
		public Object doInBackground(Object obj, int id) {
			String reString = null;
			if (id == 0) {
				Map<String, String> params = new HashMap<String, String>();
				reString = RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew.getMediaURL("Gethotword"), params,
						null, "UTF-8");
				Log.i("myLog", "获取关键字：：：" + reString);

			}
			return reString;
		}

		@Override
		public void onCancelled(int id) {
		}

		@Override
		public void onPostExecute(Object result, int id) {
			if (Tool.isEmpty(result)) {
				DialogUtils.DismissProgressDialog();
				return;
			}

			OneResult mOneResult = new OneResult();
			Gson gson = new Gson();
			JsonParser parser = new JsonParser();
			JsonObject obj = parser.parse(result.toString()).getAsJsonObject();
			mOneResult = gson.fromJson(obj, OneResult.class);

			// A result of 0 shows the server content as a toast, and a result of 1 for id 0 fills
			// the chips from the same parsed object. The dialog closes in every case past the
			// empty check.
			if (mOneResult.getResult() == 0) {
				ToastCustom.showToast(SearchActivity.this, mOneResult.getContent(),
						1900);

			} else if (mOneResult.getResult() == 1) {
				if (id == 0) {
					updateHotWord(obj);
				}

			}
			DialogUtils.DismissProgressDialog();
		}
	};

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Non-empty text shows the history rows that match it, while empty text or no match
			// shows the hot-word panel. The list is cleared before each refill, so rows never
			// build up across keystrokes.
			if (!s.toString().equals("") && s.toString() != null) {
				displayView(false);
				mHistoryRecords.clear();
				List<HistoryRecord> matchedRecords = getHistoryRecord(s.toString());
				if (!Tool.isEmpty(matchedRecords))
					mHistoryRecords.addAll(matchedRecords);
				else
					displayView(true);
				mHistoryRecordAdapter.notifyDataSetChanged();
			} else {
				displayView(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 保存指定内容
	 * 
	 */
	private void saveHistory(String keywork) {
		// The lookup runs only when the table exists, so a first save on a fresh database goes
		// straight to db.save.
		HistoryRecord existingRecord = null;
		try {
			if (db.tableIsExist(HistoryRecord.class)) {
				existingRecord = new HistoryRecord();
				// The match uses both content and the user id stored in preferences (an empty
				// string when none is stored).
				existingRecord = db.findFirst(Selector
						.from(HistoryRecord.class)
						.where("content", "==", keywork)
						.and("user_id", "==",
								SharedPreferencesUtil.getPrefString(
										"com.fenrotia.video.common.UserInfo.id", "")));
			}
			HistoryRecord mHistoryRecord = new HistoryRecord();
			mHistoryRecord.setUser_id(SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id", ""));
			mHistoryRecord.setTime(new Date());
			mHistoryRecord.setContent(keywork);
			// Reusing the found row's id updates its time instead of adding a duplicate. For
			// example, searching "abc" twice leaves one "abc" row stamped with the second search's
			// time, which sorts it first.
			if (Tool.isEmpty(existingRecord))
				db.save(mHistoryRecord);
			else {
				mHistoryRecord.setId(existingRecord.getId());
				db.update(mHistoryRecord);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// 清除历史搜索记录
	private void clearHistory() {
		try {
			// Drops the sentinel row first. deleteAll then removes every HistoryRecord whatever
			// its user id, and the list is emptied.
			mHistoryRecords.remove(mHistoryRecords.size() - 1);
			db.deleteAll(HistoryRecord.class);
			ToastCustom.showToast(this, R.string.search_history_clear_sus,
					1900);
			mHistoryRecords.clear();
			mHistoryRecordAdapter.notifyDataSetChanged();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// 获取所有历史搜索记录
	private void getHistoryRecord() {
		mHistoryRecords.clear();
		try {
			List<HistoryRecord> mHisRes = db.findAll(Selector.from(
					HistoryRecord.class).orderBy("time", true));
			if (!Tool.isEmpty(mHisRes)) {
				HistoryRecord mHistoryRecord = new HistoryRecord();
				mHistoryRecord
						.setContent(getResources().getString(
								R.string.search_history_clear));
				mHisRes.add(mHistoryRecord);
				mHistoryRecords.addAll(mHisRes);
			}
			mHistoryRecordAdapter.notifyDataSetChanged();
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	// 获取根据关键字获取数据
	private List<HistoryRecord> getHistoryRecord(String keyword) {
		List<HistoryRecord> mHisRes = new ArrayList<HistoryRecord>();
		try {
			// LIKE with % on both sides matches the keyword anywhere in content, across all stored
			// rows whatever their user id, newest time first.
			mHisRes = db.findAll(Selector
					.from(HistoryRecord.class)
					.where("content", "like", "%" + keyword + "%")
					.orderBy("time", true));

			// The sentinel is added only when something matched, so an empty result stays empty
			// and callers fall back to hot words. If findAll throws, the empty list made before
			// the call is returned.
			if (!Tool.isEmpty(mHisRes)) {
				HistoryRecord mHistoryRecord = new HistoryRecord();
				mHistoryRecord
						.setContent(getResources().getString(
								R.string.search_history_clear));
				mHisRes.add(mHistoryRecord);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mHisRes;

	}

	/**
	 * true shows the hot-word header and chips and hides history; false does the reverse, so the
	 * two panels never show together.
	 */
	private void displayView(boolean showHotWords) {
		if (showHotWords) {
			tv_hoteSearch.setVisibility(View.VISIBLE);
			fl_flow.setVisibility(View.VISIBLE);
			lv_hisRecord.setVisibility(View.GONE);
		} else {
			tv_hoteSearch.setVisibility(View.GONE);
			fl_flow.setVisibility(View.GONE);
			lv_hisRecord.setVisibility(View.VISIBLE);
		}

	}
}
