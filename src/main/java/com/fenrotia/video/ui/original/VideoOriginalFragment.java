/*
 * Loads the signed-in user's video categories from the "Videolist" media endpoint and shows them
 * as swipeable tabs. initData starts the request, and on success the interactive callback passes
 * the "querry" array to updateVideoList, which hands it to initTab. initTab builds one "全部" page
 * holding every entry plus one page per category. The tab strip and pager share mTitles and
 * fragmentsList by index, and selectno, set by setCurrentItem or setCurrentItemAll, decides which
 * tab opens after the next rebuild. Selecting a tab tells MainActivity whether the "乐器秀" tab is
 * the one showing.
 */
package com.fenrotia.video.ui.original;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ruijin.library.service.Interactive;
import com.ruijin.library.utils.JsonUtils;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.adapter.MyPagerAdapter;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.jsonbean.VideoOriginalAllData;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.BaseFragment;
import com.fenrotia.video.ui.MainActivity;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoOriginalFragment extends BaseFragment implements
		View.OnClickListener {

	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private MyPagerAdapter adapter;
	/**
	 * Tab titles, kept in the same order as fragmentsList: index 0 is "全部" and index i+1 is
	 * category i. It stays null until the first successful load, and getNo handles that by
	 * returning 0.
	 */
	List<String> mTitles;
	private ArrayList<Fragment> fragmentsList;
	private TextView tv_unresult;
	/**
	 * Picks the tab initTab opens. It is -1 after setCurrentItem, which picks the "乐器秀" tab. It is
	 * 0 at the start and after setCurrentItemAll, which picks the tab whose class name equals
	 * tagId.
	 */
	private int selectno = 0;
	/**
	 * Compared with each category's class name, not its id. When it is null, empty or unmatched,
	 * the "全部" tab at index 0 opens.
	 */
	private String tagId;

	/**
	 * For the framework, which brings the page back when its screen is recreated; the screen
	 * drops it for a new one.
	 */
	public VideoOriginalFragment() {
	}

	public VideoOriginalFragment(String tagId) {
		this.tagId = tagId;
	}

	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {
			DialogUtils.startProgressDialog(getActivity());
		}

		@Override
		public Object doInBackground(Object object, int id) {
			// Only request id 0 is handled. Any other id returns null, which onPostExecute treats
			// as an empty result and only closes the dialog.
			String reString = null;
			if (id == 0) {
				Map<String, String> parames = new HashMap<String, String>();
				// The user id saved in preferences is sent as custuserid, or null if none is
				// stored.
				parames.put("custuserid", SharedPreferencesUtil.getPrefString(
						"com.fenrotia.video.common.UserInfo.id", null));
				reString = RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew.getMediaURL("Videolist"), parames,
						null, "UTF-8");
				Log.i("myLog", "全部视频。。。" + reString);
			}
			return reString;
		}

		@Override
		public void onPostExecute(Object result, int id) {
			if (Tool.isEmpty(result)) {
				DialogUtils.DismissProgressDialog();
			} else {
				OneResult oneResult = new OneResult();
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				JsonObject json = parser.parse(result.toString())
						.getAsJsonObject();
				oneResult = gson.fromJson(json, OneResult.class);
				// A result code of 0 shows the server's content text as a 1900 ms toast. A code of
				// 1 with id 0 rebuilds the tabs, and any other code only closes the dialog.
				if (oneResult.getResult() == 0) {
					ToastCustom.showToast(getActivity(),
							oneResult.getContent(),
							1900);
				} else if (oneResult.getResult() == 1) {
					if (id == 0) {// 全部视频
						updateVideoList(json);
					}
				}
				DialogUtils.DismissProgressDialog();
			}
		}

		@Override
		public void onCancelled(int id) {

		}
	};

	@Override
	protected void LeftTopButtonClick() {

	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.fragment_original;
	}

	@Override
	protected void RightTopButtonClick() {

	}

	@Override
	protected void LeftTopTextClick() {

	}

	@Override
	protected void onMyViewCreated(View myView, Bundle savedInstanceState) {
		initView(myView);
		initListener();
		initData();
	}

	private void initView(View view) {
		setHideTitle();
		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		pager = (ViewPager) view.findViewById(R.id.pager);
		tv_unresult = (TextView) view.findViewById(R.id.tv_unresult);
	}

	/**
	 * Every page is rebuilt on each load, so a retry sets a new adapter on the pager in place of
	 * the previous one.
	 */
	private void initTab(List<VideoOriginalAllData> listtemp) {
		mTitles = new ArrayList<String>();
		fragmentsList = new ArrayList<Fragment>();
		OriginalAllFragment fragmentAll = new OriginalAllFragment();
		fragmentAll.setVideoList(listtemp);
		mTitles.add("全部");
		fragmentsList.add(fragmentAll);
		int selectedIndex = 0;
		for (int i = 0; i < listtemp.size(); i++) {
			mTitles.add(listtemp.get(i).getClassname());
			fragmentsList.add(new OriginalOtherFragment(listtemp.get(i).getId()));
			// For example, with tagId "B" and categories [A, B], the match is at i = 1, so
			// selectedIndex becomes 2.
			if (!Tool.isEmpty(tagId)
					&& tagId.equals(listtemp.get(i).getClassname())) {
				selectedIndex = i + 1;// tabs 全部按钮的index=0 因此需要加一
			}
		}
		adapter = new MyPagerAdapter(getChildFragmentManager(), fragmentsList,
				mTitles);

		pager.setAdapter(adapter);
		tabs.setOnCallbackListener(new PagerSlidingTabStrip.CallbackListener() {

			@Override
			public void onPageSelected(int position) {
				Log.i("myLog", "点击头部标题position：：" + position);
				// If no "乐器秀" title exists, getNo returns 0, so the "全部" tab is then the one that
				// calls selectEquipment.
				if (position == getNo()) {
					((MainActivity) getActivity()).selectEquipment();
				} else {
					((MainActivity) getActivity()).selectShop();
				}
			}
		});

		// Converts 4 dp to whole pixels for the current screen; at density 2.0 this gives 8 px
		// between pages.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabs.setViewPager(pager);
		if (selectno == -1) {
			pager.setCurrentItem(getNo());
		} else if (selectno == 0) {
			pager.setCurrentItem(selectedIndex);
		}
	}

	/**
	 * Jumps to the "乐器秀" tab now and records -1 so the next rebuild in initTab lands there too.
	 * Call it only after the views exist, since pager is used directly.
	 */
	public void setCurrentItem() {
		pager.setCurrentItem(getNo());
		selectno = -1;
	}

	/**
	 * Works like setCurrentItem but for the "全部" tab, recording 0 so later rebuilds go back to the
	 * tagId match.
	 */
	public void setCurrentItemAll() {
		pager.setCurrentItem(0);
		selectno = 0;
	}

	private void initListener() {
		tv_unresult.setOnClickListener(this);
	}

	/**
	 * Runs at view creation and again when the retry text is tapped. The text is hidden first and
	 * shown only when hasInternet reports no connection, while the request is still sent either
	 * way.
	 */
	private void initData() {
		tv_unresult.setVisibility(View.GONE);
		DialogUtils.startProgressDialog(getActivity());
		exeRequest(0, null, interactive);
		if (!hasInternet()) {
			tv_unresult.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the first index whose title is "乐器秀", e.g. 2 for [全部, A, 乐器秀]. It returns 0 when
	 * there is no such title or no titles yet.
	 */
	private int getNo() {
		if (mTitles != null) {
			for (int i = 0; i < mTitles.size(); i++) {
				if ("乐器秀".equals(mTitles.get(i))) {
					return i;
				}
			}
		}

		return 0;
	}

	private void updateVideoList(JsonObject json) {
		// The "querry" key is read exactly as the server spells it.
		JsonArray jsonArr = json.getAsJsonArray("querry");
		List<VideoOriginalAllData> listtemp = JsonUtils.fromJson(
				jsonArr.toString(),
				new TypeToken<List<VideoOriginalAllData>>() {
				});
		initTab(listtemp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_unresult:
			initData();
			break;
		}

	}

}
