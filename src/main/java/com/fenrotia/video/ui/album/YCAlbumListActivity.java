/*
 * Shows a paged list of albums of one type, fetched from the "Albumlist" endpoint, in a ListView
 * inside a pull-to-refresh frame with a loading footer. init builds the views, then the listeners,
 * then the data list and adapter, and it starts page 1 behind a progress dialog. Pulling down
 * reloads page 1, and scrolling to the bottom asks for pageNum + 1. Both paths run request id 0
 * through exeRequest with the shared interactive callback, which reads pageNum and type from the
 * fields and then replaces or appends rows in mAlumDatas. isRefresh marks a request in flight so
 * that a second one is not started on top of it.
 */
package com.fenrotia.video.ui.album;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ruijin.library.service.Interactive;
import com.ruijin.library.thirdparty.pulltorefresh.LoadingFooter;
import com.ruijin.library.thirdparty.pulltorefresh.LoadingFooter.State;
import com.ruijin.library.thirdparty.pulltorefresh.PtrClassicFrameLayout;
import com.ruijin.library.thirdparty.pulltorefresh.PtrDefaultHandler;
import com.ruijin.library.thirdparty.pulltorefresh.PtrFrameLayout;
import com.ruijin.library.thirdparty.pulltorefresh.PtrHandler;
import com.ruijin.library.utils.JsonUtils;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.adapter.YCVideoAlbumListAdapter;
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

public class YCAlbumListActivity extends BaseActivity{

	private PtrClassicFrameLayout mPtrFrame;
	
	private List<AlumData> mAlumDatas;

	private YCVideoAlbumListAdapter mVideoAlbumListAdapter;
	
	private ListView listView;
	
	/**
	 * Page sent with the next request. It is reset to 1 for a reload and raised before a next-page
	 * request, because doInBackground reads it when the request runs.
	 */
	private int pageNum = 1;
	
	//正在刷新
	private boolean isRefresh = false;
	//类型
	private String type;
	
	private LoadingFooter mLoadingFooter;
	
	@Override
	protected int getCurrentLayoutID() {
		return R.layout.refresh_listview;
	}

	/**
	 * initData runs last because its first request uses the footer and frame that initView sets
	 * up, and the scroll listener needs the list and adapter that initData creates.
	 */
	@Override
	public void init() {
		initView();
		initListener();
		initData();
	}
	
	private void initView(){
		type = this.getIntent().getStringExtra("type");
		
		setTitleString(getResources().getString(R.string.album_list_title));
		setTopLeftButtonBackGround(R.drawable.left_arrow);
		
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		listView = (ListView) findViewById(R.id.listView);
		
		mLoadingFooter = new LoadingFooter(this);
		// The footer is added before initData calls setAdapter, since older ListView versions
		// reject footers added after the adapter.
		listView.addFooterView(mLoadingFooter.getView());
		
	}
	
	
	
	
	/**
	 * 下一页
	 */
	private void loadingNext() {
		if (hasInternet()) {
			isRefresh = true;
		}
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		// Raised before the request so that doInBackground posts the new page. Without a
		// connection, the value returned by Utils.nextPageFailed replaces it, and the footer is
		// handed over too.
		pageNum++;
		exeRequest(0, null, interactive);
		if (!hasInternet()) {
			pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
		}
	}
	
	/**
	 * 首次加载
	 */
	private void firstLoading() {
		if (hasInternet()) {//有网络刷新
			isRefresh = true;
		}
		mLoadingFooter.setState(LoadingFooter.State.Idle);
		pageNum = 1;
		exeRequest(0, null, interactive);
	}
	
	private void initListener(){
		initRefresh();
	}
	
	private void initRefresh(){
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// If a request is already in flight, the header is closed at once instead of
				// starting another. Without a connection, firstLoading leaves isRefresh false, so
				// the header is closed here rather than waiting for a response.
				if (!isRefresh) {// 不是正在刷新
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
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

		});
		
		
		listView.setOnScrollListener(new OnScrollListener() {
			int lastIndex = 0;
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!isRefresh
						&& mLoadingFooter.getState() == State.Idle) {
					// Loads the next page only once the last row is on screen. With 20 albums plus
					// the footer, totalItemCount is 21; a first visible row of 15 with 6 rows
					// visible gives lastIndex 21, so loadingNext runs. The size checks stop it on
					// an empty list.
					if (lastIndex >= totalItemCount
							&& totalItemCount != 0
							&& totalItemCount != mAlumDatas
									.size()
							&& mAlumDatas.size() > 0
							&& mVideoAlbumListAdapter.getCount() > 0) {
						loadingNext();
					}
				} else if (mLoadingFooter.getState() == State.InvalidateNet
						&& !mLoadingFooter.getView().isShown()) {
					mLoadingFooter.setState(State.Idle);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only records positions; whether to load is decided when the scroll state
				// changes.
				lastIndex = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});
	}
	
	private void initData(){
		
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		
		mAlumDatas = new ArrayList<AlumData>();
		mVideoAlbumListAdapter = new YCVideoAlbumListAdapter(this, mAlumDatas, type);
		listView.setAdapter(mVideoAlbumListAdapter);
		DialogUtils.startProgressDialog(YCAlbumListActivity.this);
		firstLoading();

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
		public void onPreExecute(int requestID) {

		}

		@Override
		public Object doInBackground(Object request, int requestID) {
			String reString = null;
			switch (requestID) {

				// Request 0 posts page and type as strings. Any other id returns null, which
				// onPostExecute treats as an empty result.
				case 0:
					Map<String, String> params = new HashMap<String, String>();
					params.put("page", pageNum+"");
					params.put("type", type);
					reString = RequestDataManagerNew
							.PostDataNews(RequestDataManagerNew.getMediaURL("Albumlist"), params, null, "UTF-8");
					Log.i("myLog", "专辑列表：：："+ reString);
					break;
			}
			return reString;
		}
		
		
		@Override
		public void onPostExecute(Object result, int requestID) {
			// The header is closed and the request ended on every response, including an empty
			// one, which lets scrolling and pull-to-refresh start another request.
			mPtrFrame.refreshComplete();
			isRefresh = false;
			if (Tool.isEmpty(result)) {
				pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
				DialogUtils.DismissProgressDialog();
			} else {
				OneResult onebean = new OneResult();
				Gson gson = new Gson();
				JsonParser jsonParser = new JsonParser();
				JsonObject sourceJsonObject = jsonParser
						.parse(result.toString()).getAsJsonObject();
				onebean = gson.fromJson(sourceJsonObject, OneResult.class);
				// Result 0 shows the server's content text. Any value other than 1 also passes the
				// page to Utils.nextPageFailed below.
				if (onebean.getResult() == 0) {
					ToastCustom.showToast(YCAlbumListActivity.this,
							onebean.getContent(), 1900);
				} else if (onebean.getResult() == 1) {
					switch (requestID) {
						case 0:
							updateAlbumlist(sourceJsonObject);
							break;
					}
				}
				if (onebean.getResult() != 1) {
					pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
				}
				DialogUtils.DismissProgressDialog();

			}
		}

		@Override
		public void onCancelled(int requestID) {
	
		}
	};
	
	private void updateAlbumlist(JsonObject sourceJsonObject){
		List<AlumData> listtemp = JsonUtils.fromJson(sourceJsonObject.getAsJsonArray("querry").toString(), new TypeToken<List<AlumData>>(){}); 
		// Page 1 replaces the list; later pages are appended to it.
		if (pageNum == 1) {
			mAlumDatas.clear();
		}		
		// An empty page after data is shown marks the end. An empty first page has just cleared
		// the list, so this goes to the else branch: the footer is left Idle and nothing is added.
		if (listtemp.size() == 0 && mAlumDatas.size() != 0) {
			mLoadingFooter.setState(State.TheEnd);
			ToastCustom.showToast(YCAlbumListActivity.this, "没有更多数据", 1900);
		} else {
			mLoadingFooter.setState(State.Idle);
			mAlumDatas.addAll(listtemp);
			mVideoAlbumListAdapter.notifyDataSetChanged();		
		}	
	}

}
