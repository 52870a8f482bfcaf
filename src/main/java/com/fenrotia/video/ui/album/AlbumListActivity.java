/*
 * Shows a paged list of albums for the "type" passed in the launching intent, fetched by POST
 * requests run through an Interactive callback. init sets up the views, then the pull-to-refresh
 * handler and scroll listener, then the adapter, and finally requests page 1. Pulling down reloads
 * page 1, and scrolling to the end requests pageNum + 1. The fields pageNum and isRefresh, and the
 * list mAlumDatas that the adapter also holds, link these triggers to doInBackground, which builds
 * the request from pageNum, and to onPostExecute, which replaces or extends the list or marks the
 * end.
 */
package com.fenrotia.video.ui.album;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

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
import com.fenrotia.video.adapter.VideoAlbumListAdapter;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.AlumData;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.BaseActivity;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumListActivity extends BaseActivity {

	private PtrClassicFrameLayout mPtrFrame;
	private ListView listView;
	private LoadingFooter mLoadingFooter;
	private VideoAlbumListAdapter mVideoAlbumListAdapter;
	/**
	 * The page the next request asks for. firstLoading sets it to 1 and loadingNext raises it
	 * before the request is issued, so doInBackground reads the updated value. After a failed or
	 * rejected page it is replaced with the value Utils.nextPageFailed returns.
	 */
	private int pageNum = 1;
	/**
	 * The adapter is given this same list, which is changed in place, so notifyDataSetChanged is
	 * enough to redraw.
	 */
	private List<AlumData> mAlumDatas;
	private String type;
	/**
	 * Guards against overlapping requests. It is set only when a request starts with network
	 * available, and cleared when its response arrives.
	 */
	private boolean isRefresh = false;

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.refresh_listview;
	}

	@Override
	public void init() {
		// initView reads type before initData passes it to the adapter, and initData creates the
		// list and adapter that the scroll listener reads.
		initView();
		initListener();
		initData();
	}

	private void initView() {
		// Read once here; doInBackground sends it as the "type" parameter for every page.
		type = getIntent().getStringExtra("type");
		setTitleString(getResources().getString(R.string.album_list_title));
		setTopLeftButtonBackGround(R.drawable.left_arrow);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		listView = (ListView) findViewById(R.id.listView);
		mLoadingFooter = new LoadingFooter(this);
		// The footer becomes the last row, so the list's item count is one more than the data
		// size.
		listView.addFooterView(mLoadingFooter.getView());
	}

	/**
	 * The counter is raised before exeRequest so the background step asks for the new page. For
	 * example, with pages 1 and 2 shown, pageNum becomes 3 and the request sends page=3. Without
	 * network it is passed back through Utils.nextPageFailed at once.
	 */
	private void loadingNext() {
		if (hasInternet()) {
			isRefresh = true;
		}
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		pageNum++;
		exeRequest(0, null, interactive);
		if (!hasInternet()) {
			pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
		}
	}

	private void firstLoading() {
		if (hasInternet()) {
			isRefresh = true;
		}
		// Setting Idle clears a TheEnd state, so scrolling can load more pages again after page 1
		// is reloaded.
		mLoadingFooter.setState(LoadingFooter.State.Idle);
		pageNum = 1;
		exeRequest(0, null, interactive);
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

	Interactive interactive = new Interactive() {
		@Override
		public Object doInBackground(Object data, int interactiveCode) {
			String reString = null;
			if (interactiveCode == 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("page", String.valueOf(pageNum));
				params.put("type", type);
				// A null or empty reply is treated in onPostExecute as a failed page.
				reString = RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew.getMediaURL("Albumlist"), params,
						null, "UTF-8");
				Log.i("myLog", "专辑列表：：："+reString);
			}
			return reString;
		}

		@Override
		public void onPreExecute(int interactiveCode) {
		}

		@Override
		public void onPostExecute(Object result, int interactiveCode) {
			// Closes the pull header and ends the request before parsing, so that empty and error
			// responses end them too.
			mPtrFrame.refreshComplete();
			isRefresh = false;
			if (Tool.isEmpty(result)) {
				pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
				DialogUtils.DismissProgressDialog();
			} else {
				OneResult mOneResult = new OneResult();
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				// The parsed object is kept so that updateAlbumlist can read its "querry" array,
				// while OneResult supplies the result code and message.
				JsonObject obj = parser.parse(result.toString())
						.getAsJsonObject();
				mOneResult = gson.fromJson(obj, OneResult.class);
				// Result 0 shows the server's content text as a toast, and result 1 delivers a
				// page. Every code other than 1 also counts as a failed page below.
				if (mOneResult.getResult() == 0) {
					ToastCustom.showToast(AlbumListActivity.this,
							mOneResult.getContent(), 1900);
				} else if (mOneResult.getResult() == 1) {
					switch (interactiveCode) {
					case 0:
						updateAlbumlist(obj);
						break;
					}
				}
				if (mOneResult.getResult() != 1) {
					pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
				}
				DialogUtils.DismissProgressDialog();
			}
		}

		@Override
		public void onCancelled(int interactiveCode) {

		}
	};

	private void initListener() {
		initRefresh();
	}

	private void initRefresh() {
		mPtrFrame
				.setPtrHandler(new PtrHandler() {

					@Override
					public void onRefreshBegin(PtrFrameLayout frame) {
						// A pull made while a request is running only closes the header. Without
						// network, firstLoading never marks a request as running, so the header is
						// closed here instead.
						if (!isRefresh) {
							firstLoading();
							if (!hasInternet()) {
								isRefresh = false;
								mPtrFrame.refreshComplete();
							}
						} else {
							mPtrFrame.refreshComplete();
						}
					}

					@Override
					public boolean checkCanDoRefresh(PtrFrameLayout frame,
							View content, View header) {
						return PtrDefaultHandler.checkContentCanBePulledDown(
								frame, content, header);
					}
				});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			int lastIndex = 0;
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only if no request is running, the footer is Idle, the last
				// visible row is the last row, and data is shown. For example, 20 items plus the
				// footer give totalItemCount 21, and a lastIndex of 21 passes. Otherwise an
				// InvalidateNet footer that has scrolled out of view is reset to Idle so a later
				// scroll can retry.
				if (!isRefresh
						&& mLoadingFooter.getState() == LoadingFooter.State.Idle
						&& lastIndex >= totalItemCount
						&& totalItemCount != 0
						&& totalItemCount != mAlumDatas.size()
						&& mAlumDatas.size() > 0
						&& mVideoAlbumListAdapter.getCount() > 0) {
					loadingNext();
				} else if (mLoadingFooter.getState() == LoadingFooter.State.InvalidateNet
						&& !mLoadingFooter.getView().isShown()) {
					mLoadingFooter.setState(LoadingFooter.State.Idle);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// One past the last visible position; onScrollStateChanged compares it with
				// totalItemCount.
				this.lastIndex = firstVisibleItem + visibleItemCount;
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

		mAlumDatas = new ArrayList<AlumData>();
		mVideoAlbumListAdapter = new VideoAlbumListAdapter(this, mAlumDatas,type);
		listView.setAdapter(mVideoAlbumListAdapter);
		// onPostExecute dismisses the progress dialog on every response.
		DialogUtils.startProgressDialog(this);
		firstLoading();
	}

	private void updateAlbumlist(JsonObject obj) {
		List<AlumData> listtemp = JsonUtils.fromJson(obj.getAsJsonArray("querry").toString(), new TypeToken<List<AlumData>>() {
        });
		// Page 1 replaces the list, so a pull-to-refresh drops the old rows.
		if (pageNum == 1) {
			mAlumDatas.clear();
		}
		// An empty page after existing rows marks the end and leaves the list as it is. An empty
		// first page falls to the else branch and leaves an Idle footer under an empty list.
		if (listtemp.size() == 0 && mAlumDatas.size() != 0) {
			mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			ToastCustom.showToast(AlbumListActivity.this,"没有更多数据", 1900);
		} else {
			mLoadingFooter.setState(LoadingFooter.State.Idle);
			mAlumDatas.addAll(listtemp);
			mVideoAlbumListAdapter.notifyDataSetChanged();
		}
	}
	
}
