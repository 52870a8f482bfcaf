/*
 * Lists the videos related to one piece of equipment as a pull-to-refresh list that loads further
 * pages when scrolled to the bottom. The equipment id arrives as the "equipmentid" intent extra.
 * init builds the views and listeners, then initData reads the extra, sets up the adapter and
 * fires firstLoading. A pull-down restarts at page 1, and reaching the footer calls loadingNext.
 * Both go through exeRequest with interactive: doInBackground posts equipmentid and page, and
 * onPostExecute passes the parsed "querry" array to updateVideoSublist. The no-result text also
 * works as a retry button.
 */
package com.fenrotia.video.ui.original;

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
import com.fenrotia.video.adapter.RelatedVideoAdapter;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.jsonbean.RelatedVideo;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.BaseActivity;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelatedVideoActivity extends BaseActivity implements View.OnClickListener{
	private PtrClassicFrameLayout mPtrFrame;
	private ListView listView;
	private LoadingFooter mLoadingFooter;
	private RelatedVideoAdapter mRelatedVideoAdapter;
	private List<RelatedVideo> mRelatedVideos;
	/**
	 * Page the next request asks for; 1 replaces the list, higher values append.
	 */
	private int pageNum = 1;
	private TextView tv_unresult;
	/** 是否刷新中 */
	private boolean isRefresh = false;
	/**
	 * Read in initData from the intent; doInBackground sends it with every request.
	 */
	private String equipmentid;

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.refresh_listview;
	}

	@Override
	public void init() {
		initView();
		initListener();
		initData();
	}

	private void initView() {
		setTitleString(getResources().getString(R.string.related_title));
		setTopLeftButtonBackGround(R.drawable.left_arrow);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		listView = (ListView) findViewById(R.id.listView);
		mLoadingFooter = new LoadingFooter(this);
		listView.addFooterView(mLoadingFooter.getView());
		tv_unresult = (TextView) findViewById(R.id.tv_unresult);
		tv_unresult.setText(R.string.related_not_result);
		// Shown from the start; firstLoading hides it while a load runs.
		tv_unresult.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载下一页
	 */
	private void loadingNext() {
		// Set only with a connection, so pull and scroll loads stay blocked until the response
		// clears it; without one no request goes out.
		if (hasInternet()) {
			isRefresh = true;
		}
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		// Advanced before exeRequest because doInBackground reads pageNum when it builds the
		// request.
		pageNum++;
		exeRequest(0, null, interactive);
		if (!hasInternet()) {
			pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
		}
	}

	/**
	 * 第一页加载
	 */
	private void firstLoading() {
		tv_unresult.setVisibility(View.GONE);
		// Set whether or not a connection exists; in this class only onPostExecute clears it.
		isRefresh = true;
		mLoadingFooter.setState(LoadingFooter.State.Idle);
		pageNum = 1;
		exeRequest(0, null, interactive);
	}

	private void initListener() {
		initRefresh();
		tv_unresult.setOnClickListener(this);
	}

	private void initRefresh() {
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if (!isRefresh) {
					firstLoading();
				} else {
					// A load is already running, so the header closes at once without a second
					// request.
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
							&& totalItemCount != mRelatedVideos.size()
							&& mRelatedVideos.size() > 0
							&& mRelatedVideoAdapter.getCount() > 0) {
						// Runs when the footer row is visible: 8 videos give 9 ListView rows, so
						// lastIndex reaching 9 passes. An empty list never pages.
						loadingNext();
					}
				} else if (mLoadingFooter.getState() == LoadingFooter.State.InvalidateNet
						&& !mLoadingFooter.getView().isShown()) {
					// A failed-network footer scrolled out of view returns to Idle, so reaching it
					// again retries.
					mLoadingFooter.setState(LoadingFooter.State.Idle);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// lastIndex is one past the last visible position.
				lastIndex = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		// Must be read before firstLoading below, since the request sends it.
		equipmentid = getIntent().getStringExtra("equipmentid");
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);

		mRelatedVideos = new ArrayList<RelatedVideo>();
		mRelatedVideoAdapter = new RelatedVideoAdapter(this, mRelatedVideos);
		listView.setAdapter(mRelatedVideoAdapter);
		// Dismissed in onPostExecute on both the empty and the parsed branch; a retry tap opens it
		// again.
		DialogUtils.startProgressDialog(this);
		firstLoading();
	}

	/** 更新视频列表 */
	private void updateVideoSublist(JsonObject obj) {
		List<RelatedVideo> listtemp = JsonUtils.fromJson(
				obj.getAsJsonArray("querry").toString(),
				new TypeToken<List<RelatedVideo>>() {
				});
		// Page 1 clears the old rows, so a refresh or retry replaces the list.
		if (pageNum == 1) {
			mRelatedVideos.clear();
		}
		mLoadingFooter.setState(LoadingFooter.State.Idle);
		// There are three cases. An empty page after earlier rows sets TheEnd, which stops scroll
		// loading. An empty first page shows the no-result text as a retry button. Otherwise the
		// rows are appended.
		if (listtemp.size() == 0 && mRelatedVideos.size() != 0) {
			mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			ToastCustom.showToast(this, "没有更多数据", 1900);
		} else if (listtemp.size() == 0 && mRelatedVideos.size() == 0) {
			tv_unresult.setVisibility(View.VISIBLE);
			mRelatedVideoAdapter.notifyDataSetChanged();
		} else {
			mRelatedVideos.addAll(listtemp);
			mRelatedVideoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void LeftTopButtonClick() {
		// The back button and the back key both just close the activity.
		this.finish();
	}

	@Override
	protected void RightTopButtonClick() {

	}
	
	@Override
	protected void onBackKeyDown() {
		this.finish();
	}

	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {

		}

		@Override
		public Object doInBackground(Object arg0, int id) {
			String reString = null;
			// Only id 0 builds a request; other ids return null, which onPostExecute handles like
			// an empty reply.
			switch (id) {
			case 0:
				Map<String, String> params = new HashMap<String, String>();
				params.put("equipmentid", equipmentid);
				params.put("page", pageNum + "");
				reString = RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew.getMediaURL("equipmentVideoList"),
						params, null, "UTF-8");
				Log.i("myLog", "设备相关视频：：：" + reString);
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
					ToastCustom.showToast(RelatedVideoActivity.this, res.getContent(), 1900);
				} else if (res.getResult() == 1) {
					switch (id) {
					case 0:
						updateVideoSublist(obj);
						break;
					default:
						break;
					}
				}
				// Any result other than 1 goes through Utils.nextPageFailed like a missing reply,
				// so page and footer get the same failure handling.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the no-result text retries from page 1, with the progress dialog shown again.
		case R.id.tv_unresult:
			DialogUtils.startProgressDialog(this);
			firstLoading();
			break;

		default:
			break;
		}
	}
}
