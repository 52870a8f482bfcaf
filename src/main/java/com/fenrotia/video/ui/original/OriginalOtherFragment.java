/*
 * Shows one category of original videos as a pull-to-refresh list that loads further pages when
 * scrolled to the bottom. initData builds the list and adapter and fires the first load. A
 * pull-down calls firstLoading for page 1, and reaching the footer calls loadingNext for the
 * following page. Both post through exeRequest with interactive: doInBackground sends classid,
 * page and the stored user id, and onPostExecute parses the reply and passes its "querry" array to
 * updateVideoSublist. pageNum and isRefresh are shared by all these steps: pageNum picks the page
 * asked for and whether the reply replaces or extends the list. Tapping a row opens the video
 * through VenvyOriginalFragmentActivity.
 */
package com.fenrotia.video.ui.original;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ruijin.library.service.Interactive;
import com.ruijin.library.thirdparty.pulltorefresh.LoadingFooter;
import com.ruijin.library.thirdparty.pulltorefresh.PtrClassicFrameLayout;
import com.ruijin.library.thirdparty.pulltorefresh.PtrDefaultHandler;
import com.ruijin.library.thirdparty.pulltorefresh.PtrFrameLayout;
import com.ruijin.library.thirdparty.pulltorefresh.PtrHandler;
import com.ruijin.library.utils.JsonUtils;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.adapter.ListVideoOriginalOtherAdapter;
import com.fenrotia.video.common.ExtraBody;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.jsonbean.VideoOriginalOhterData;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.BaseFragment;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OriginalOtherFragment extends BaseFragment {
	
	private PtrClassicFrameLayout mPtrFrame;
	private ListView listView;
	private LoadingFooter mLoadingFooter;
	private ListVideoOriginalOtherAdapter mListVideoOriginalOtherAdapter;
	/**
	 * Backing list shared with the adapter; it is created once in initData and after that only
	 * cleared or extended, with notifyDataSetChanged telling the adapter.
	 */
	private List<VideoOriginalOhterData> mVideoOriginalOhterDatas;
	/**
	 * Page the next request asks for; 1 means the reply replaces the list, higher values append to
	 * it.
	 */
	private int pageNum = 1;
	private TextView tv_unresult;
	/** 是否刷新中 */
	private boolean isRefresh = false;
	/**
	 * Category id sent as classid; it stays null when the no-argument constructor is used.
	 */
	private String classid;
	
	/**
	 * For the framework, which brings the page back when its screen is recreated; the screen
	 * drops it for a new one.
	 */
	public OriginalOtherFragment() {
	}

	public OriginalOtherFragment(String id) {
		super();
		this.classid = id;
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.refresh_listview;
	}

	@Override
	protected void onMyViewCreated(View view, Bundle savedInstanceState) {
		initView(view);
		initListener();
		initData();
	}

	private void initView(View v) {
		setHideTitle();
		mPtrFrame = (PtrClassicFrameLayout) v
				.findViewById(R.id.rotate_header_list_view_frame);
		listView = (ListView) v.findViewById(R.id.listView);
		tv_unresult = (TextView)v.findViewById(R.id.tv_unresult);
		tv_unresult.setText(getResources().getString(R.string.venvy_Original_fragment_not_result));
		mLoadingFooter = new LoadingFooter(getActivity());
		// The footer shows the loading, end and network-failure states and counts as one row of
		// the ListView, which the scroll check relies on.
		listView.addFooterView(mLoadingFooter.getView());
	}

	/**
	 * 加载下一页
	 */
	private void loadingNext() {
		// isRefresh blocks further pull and scroll loads until the response clears it. It is set
		// only when a connection is present; without one no request goes out.
		if (hasInternet()) {
			isRefresh = true;
		}
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		// The page is advanced before exeRequest because doInBackground reads pageNum when it
		// builds the request.
		pageNum++;
		exeRequest(0, null, interactive);
		if (!hasInternet()) {
			// With no connection the advanced page goes through Utils.nextPageFailed, whose result
			// becomes the page counter again.
			pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
		}
	}

	/**
	 * 第一页加载
	 */
	private void firstLoading() {
		if (hasInternet()) {
			isRefresh = true;
		}
		mLoadingFooter.setState(LoadingFooter.State.Idle);
		pageNum = 1;
		exeRequest(0, null, interactive);
	}

	private void initListener() {
		initRefresh();
	}

	private void initRefresh() {
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if (!isRefresh) {
					firstLoading();
					// firstLoading sent nothing offline, so no response will close the header; it
					// is closed here and the flag cleared.
					if (!hasInternet()) {
						isRefresh = false;
						mPtrFrame.refreshComplete();
					}
				} else {
					// A load is already running, so the header closes at once instead of starting
					// a second request.
					mPtrFrame.refreshComplete();
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastIndex = 0;
			int totalItemCount = 0;

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!isRefresh && mLoadingFooter.getState() == LoadingFooter.State.Idle) {
					// 满足自动加载需要满足的条件
					if (lastIndex >= totalItemCount && totalItemCount != 0
							&& totalItemCount != mVideoOriginalOhterDatas.size()
							&& mVideoOriginalOhterDatas.size() > 0
							&& mListVideoOriginalOtherAdapter.getCount() > 0) {
						// Reached when the footer row is on screen: with 10 videos the ListView
						// holds 11 rows, so lastIndex reaching 11 passes. An empty list never
						// pages.
						loadingNext();
					}
				} else if (mLoadingFooter.getState() == LoadingFooter.State.InvalidateNet
						&& !mLoadingFooter.getView().isShown()) {
					// A failed-network footer that has scrolled out of view goes back to Idle, so
					// scrolling down to it again retries the page.
					mLoadingFooter.setState(LoadingFooter.State.Idle);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// lastIndex is one past the last visible position; both values wait here for the
				// next scroll-state change.
				lastIndex = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});
	}

	private void initData() {
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);

		mVideoOriginalOhterDatas = new ArrayList<VideoOriginalOhterData>();
		mListVideoOriginalOtherAdapter = new ListVideoOriginalOtherAdapter(
				getActivity(), mVideoOriginalOhterDatas,
				new ListVideoOriginalOtherAdapter.CallBackListener() {

					@Override
					public void clickVideo(int position) {
						// Passes the tapped video's id, image url and last time on; position
						// indexes the same list the adapter draws.
						ExtraBody mExtraBody = new ExtraBody();
						Map<String, Object> extraParamMap = new HashMap<String, Object>();
						extraParamMap.put("video_id",
								mVideoOriginalOhterDatas.get(position).getId());
						extraParamMap
								.put("video_url_img",
										mVideoOriginalOhterDatas.get(position)
												.getImageurl());
						extraParamMap
								.put("video_time",
										mVideoOriginalOhterDatas.get(position)
												.getLasttime());
						mExtraBody.setExtraParamMap(extraParamMap);
						VenvyOriginalFragmentActivity.onSeleItem(
								getActivity(), mExtraBody);
					}
				});
		listView.setAdapter(mListVideoOriginalOtherAdapter);
		// Dismissed in onPostExecute on both the empty and the parsed branch.
		DialogUtils.startProgressDialog(getActivity());
		firstLoading();
	}

	/** 更新视频列表 */
	private void updateVideoSublist(JsonObject obj) {
		List<VideoOriginalOhterData> listtemp = JsonUtils
				.fromJson(obj.getAsJsonArray("querry").toString(),
						new TypeToken<List<VideoOriginalOhterData>>() {
						});
		// Page 1 clears the old rows, so a pull refresh replaces the list instead of appending to
		// it.
		if (pageNum == 1) {
			mVideoOriginalOhterDatas.clear();
		}
		mLoadingFooter.setState(LoadingFooter.State.Idle);
		// An empty page after earlier rows marks the end: TheEnd stops scroll loading, because
		// onScrollStateChanged only loads from Idle. An empty first page adds nothing.
		if (listtemp.size() == 0 && mVideoOriginalOhterDatas.size() != 0) {
			mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			ToastCustom.showToast(getActivity(), "没有更多数据", 1900);
		} else {
			mVideoOriginalOhterDatas.addAll(listtemp);
			mListVideoOriginalOtherAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void LeftTopButtonClick() {

	}

	@Override
	protected void LeftTopTextClick() {

	}

	@Override
	protected void RightTopButtonClick() {

	}

	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {

		}

		@Override
		public Object doInBackground(Object arg0, int id) {
			String reString = null;
			// Only id 0 builds a request; any other id returns null, which onPostExecute treats as
			// an empty response.
			switch (id) {
			case 0:
				Map<String, String> params = new HashMap<String, String>();
				params.put("classid", classid);
				params.put("page", pageNum + "");
				params.put("custuserid", SharedPreferencesUtil.getPrefString(
						"com.fenrotia.video.common.UserInfo.id", null));
				reString = RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew.getMediaURL("Videosublist"),
						params, null, "UTF-8");
				Log.i("myLog", "原创作品，其他分类：：：" + reString);
				break;
			default:
				break;
			}
			return reString;
		}

		@Override
		public void onPostExecute(Object result, int id) {
			// The header is closed and the request ended first, whatever the response holds.
			mPtrFrame.refreshComplete();
			isRefresh = false;
			if (Tool.isEmpty(result)) {
				pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
				DialogUtils.DismissProgressDialog();
			} else {
				OneResult res = new OneResult();
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				JsonObject obj = parser.parse(result.toString())
						.getAsJsonObject();
				res = gson.fromJson(obj, OneResult.class);
				// Result 0 carries a message in content, shown as a toast. Result 1 carries the
				// list. Any other value brings no page.
				if (res.getResult() == 0) {
					ToastCustom.showToast(getActivity(), res.getContent(), 1900);
				} else if (res.getResult() == 1) {
					switch (id) {
					case 0:
						updateVideoSublist(obj);
						break;
					default:
						break;
					}
				}
				// Every result other than 1 also goes through Utils.nextPageFailed, so a rejected
				// page gets the same page and footer handling as a missing response.
				if (res.getResult() != 1) {
					pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
				}
				DialogUtils.DismissProgressDialog();
			}

		}

		@Override
		public void onCancelled(int stat) {

		}
	};
}
