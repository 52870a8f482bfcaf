/*
 * Shows the videos of one album in a grid under a header image, fetched page by page from the
 * "Albumdetail" endpoint with the album id, page and type taken from the starting intent.
 * Pull-to-refresh reloads page 1, and scrolling to the bottom asks for pageNum + 1. The
 * interactive callback fills mAlbumListDetailDatas, while isRefresh blocks overlapping requests.
 * Tapping a video reads its state value and opens one of two player screens with an ExtraBody. Its
 * map carries the video id, the image URL and a time that depends on the state.
 */
package com.fenrotia.video.ui.album;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;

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
import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.ruijin.library.utils.JsonUtils;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.adapter.YCListAlbumDetailAdapter;
import com.fenrotia.video.common.ExtraBody;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.AlbumListDetailData;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.BaseActivity;
import com.fenrotia.video.ui.live.VenvyFragmentActivity;
import com.fenrotia.video.ui.original.VenvyOriginalFragmentActivity;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.utils.Utils;
import com.fenrotia.video.view.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YCAlbumListDetailActivity extends BaseActivity{

	private PtrClassicFrameLayout mPtrFrame;
	
	private List<AlbumListDetailData> mAlbumListDetailDatas;

	private YCListAlbumDetailAdapter mListAlbumDetailAdapter;
	
	private GridViewWithHeaderAndFooter gridView;
	
	/**
	 * Image view inside the grid's header, filled from alumUrl in initData.
	 */
	private ImageView iv_pic; 
	
	private int pageNum = 1;
	
	//正在刷新
	private boolean isRefresh = false;
	
	private LoadingFooter mLoadingFooter;
	
	private View headview;
	
	//类型
	private String type;

	//数据
	private String alumId, alumUrl, alumTitle;
	
	@Override
	protected int getCurrentLayoutID() {
		return R.layout.refresh_gridview;
	}

	@Override
	public void init() {
		initView();
		initListener();
		initData();
	}
	
	private void initView(){
		Bundle bundle = new Bundle();
		// The starting intent must carry extras; if getExtras() returns null, this line throws a
		// NullPointerException.
		type = this.getIntent().getExtras().getString("type");
		headview = View.inflate(this, R.layout.single_headview, null);
		iv_pic = (ImageView) headview.findViewById(R.id.iv_pic);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview);
		// Header and footer are added here, before initData sets the adapter.
		gridView.addHeaderView(headview);
		mLoadingFooter = new LoadingFooter(this);
		gridView.addFooterView(mLoadingFooter.getView());
		// Idle lets the scroll listener ask for more pages once the first page has loaded.
		mLoadingFooter.setState(State.Idle);
	}
	
	private void initListener(){
		initRefresh();
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid reports the position in its adapter, header row and footer left out, so it
				// indexes mAlbumListDetailDatas directly.
				if (position >= 0) {
					// The state string picks the screen. An empty value shows a toast and stops,
					// and a value that is not a number makes Integer.parseInt throw.
					String typeString = mAlbumListDetailDatas.get(position)
							.getState();
					if (Tool.isEmpty(typeString)) {
						ToastCustom.showToast(YCAlbumListDetailActivity.this, "type值返回为空", 1900);
						return;
					}
					int type= Integer.parseInt(typeString);
					String videoId = mAlbumListDetailDatas.get(position)
							.getId();
					String videoUrlImg = mAlbumListDetailDatas.get(position)
							.getImageurl();
					// States 0 to 3 open VenvyFragmentActivity with video_type set to the same
					// digit, and only video_time differs: live time for 0, last time for 2, and an
					// empty string for 1 and 3. For example, state "2" sends video_type "2"
					// together with getLasttime().
					if (type == 0) {
						ExtraBody mExtraBodyLive = new ExtraBody();
						Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
						extraParamMapLive.put("video_id",videoId);
						extraParamMapLive.put("video_url_img",videoUrlImg);
						extraParamMapLive.put("video_time",mAlbumListDetailDatas.get(position).getLivetime());
						extraParamMapLive.put("video_type","0");
						mExtraBodyLive.setExtraParamMap(extraParamMapLive);
						VenvyFragmentActivity.onSeleItem(YCAlbumListDetailActivity.this, mExtraBodyLive);
					}else if (type == 1) {
						ExtraBody mExtraBodyLive = new ExtraBody();
						Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
						extraParamMapLive.put("video_id",videoId);
						extraParamMapLive.put("video_url_img",videoUrlImg);
						extraParamMapLive.put("video_time","");
						extraParamMapLive.put("video_type","1");
						mExtraBodyLive.setExtraParamMap(extraParamMapLive);
						VenvyFragmentActivity.onSeleItem(YCAlbumListDetailActivity.this, mExtraBodyLive);
					}else if (type == 2) {
						ExtraBody mExtraBodyLive = new ExtraBody();
						Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
						extraParamMapLive.put("video_id",videoId);
						extraParamMapLive.put("video_url_img",videoUrlImg);
						extraParamMapLive.put("video_time",mAlbumListDetailDatas.get(position).getLasttime());
						extraParamMapLive.put("video_type","2");
						mExtraBodyLive.setExtraParamMap(extraParamMapLive);
						VenvyFragmentActivity.onSeleItem(YCAlbumListDetailActivity.this, mExtraBodyLive);
					}
					else if (type == 3) {
						ExtraBody mExtraBodyLive = new ExtraBody();
						Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
						extraParamMapLive.put("video_id",videoId);
						extraParamMapLive.put("video_url_img",videoUrlImg);
						extraParamMapLive.put("video_time","");
						extraParamMapLive.put("video_type","3");
						mExtraBodyLive.setExtraParamMap(extraParamMapLive);
						VenvyFragmentActivity.onSeleItem(YCAlbumListDetailActivity.this, mExtraBodyLive);
						
					}
					else if (type == 4) {
						// State 4 opens VenvyOriginalFragmentActivity instead, with the last time
						// and no video_type entry.
						ExtraBody mExtraBody = new ExtraBody();
						Map<String, Object> extraParamMap = new HashMap<String, Object>();
						extraParamMap.put("video_id",videoId);
						extraParamMap.put("video_url_img",videoUrlImg);
						extraParamMap.put("video_time",mAlbumListDetailDatas.get(position).getLasttime());
						mExtraBody.setExtraParamMap(extraParamMap);
						VenvyOriginalFragmentActivity.onSeleItem(YCAlbumListDetailActivity.this, mExtraBody);
					}else {
						// Any other number is shown to the user in a toast.
						ToastCustom.showToast(YCAlbumListDetailActivity.this, "type值返回错误："+type, 1900);
					}
				}

			}
		});
	}
	
	/**
	 * 下一页
	 */
	private void loadingNext() {
		if (hasInternet()) {
			isRefresh = true;
		}
		mLoadingFooter.setState(State.Loading);
		// Raised before the request so that doInBackground posts the new page. Without a
		// connection, the value returned by Utils.nextPageFailed replaces it.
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
		mLoadingFooter.setState(State.Idle);
		pageNum = 1;
		exeRequest(0, null, interactive);
	}
	
	
	private void initRefresh(){
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// If a request is in flight, the header is closed without starting another.
				// Without a connection, firstLoading leaves isRefresh false, and the header is
				// closed here instead of waiting for a response.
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
		
		
		gridView.setOnScrollListener(new OnScrollListener() {
			int lastIndex = 0;
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!isRefresh
						&& mLoadingFooter.getState() == State.Idle) {
					// totalItemCount comes from the grid, with header and footer counted. The
					// check against the data size and the non-empty checks keep a load from
					// starting before any page is shown. lastIndex reaching the total means the
					// last cell is on screen.
					if (lastIndex >= totalItemCount
							&& totalItemCount != 0
							&& totalItemCount != mAlbumListDetailDatas
									.size()
							&& mAlbumListDetailDatas.size() > 0
							&& mListAlbumDetailAdapter.getCount() > 0) {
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
		//接收参数
		alumId =  this.getIntent().getStringExtra("alumId");
		alumUrl =  this.getIntent().getStringExtra("alumUrl");
		alumTitle =  this.getIntent().getStringExtra("alumTitle");
		
        setTitleString(alumTitle);
		setTopLeftButtonBackGround(R.drawable.left_arrow);
		
		// The header image is loaded only when a cover URL was passed; otherwise it stays as
		// inflated.
		if(!Tool.isEmpty(alumUrl))
		ImageLoader.getInstance().displayImage(alumUrl, iv_pic);
		
		// Resistance 1.7, and a refresh starts after pulling 1.2 times the header height. The
		// header stays shown while the refresh runs.
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		
		mAlbumListDetailDatas = new ArrayList<AlbumListDetailData>();
		mListAlbumDetailAdapter = new YCListAlbumDetailAdapter(this, mAlbumListDetailDatas);
		gridView.setAdapter(mListAlbumDetailAdapter);
		// The dialog is dismissed in onPostExecute on both its branches.
		DialogUtils.startProgressDialog(YCAlbumListDetailActivity.this);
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

				case 0:
					Map<String, String> params = new HashMap<String, String>();
					// All three values are read from the fields when the request runs; page is
					// sent as a string.
					params.put("albumid", alumId);
					params.put("page", pageNum+"");
					params.put("type", type);
					reString = RequestDataManagerNew
							.PostDataNews(RequestDataManagerNew.getMediaURL("Albumdetail"), params, null, "UTF-8");
					Log.i("myLog", "专辑详细：：："+ reString);
					break;
			}
			return reString;
		}
		
		
		@Override
		public void onPostExecute(Object result, int requestID) {
			// Only a page-1 response closes the refresh header, because loadingNext never opens
			// it.
			if (pageNum == 1) {
				mPtrFrame.refreshComplete();
			}
			// Every response ends the request, so scrolling can request the following page.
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
					ToastCustom.showToast(YCAlbumListDetailActivity.this,
							onebean.getContent(), 1900);
				} else if (onebean.getResult() == 1) {
					switch (requestID) {
						case 0:
							updateAlbumDetail(sourceJsonObject);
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
	
	private void updateAlbumDetail(JsonObject sourceJsonObject){
		List<AlbumListDetailData> listtemp = JsonUtils.fromJson(sourceJsonObject.getAsJsonArray("querry").toString(), new TypeToken<List<AlbumListDetailData>>(){}); 
		// Page 1 replaces the grid's data; later pages are appended.
		if (pageNum == 1) {
			mAlbumListDetailDatas.clear();
		}		
		// An empty page after data is shown sets the footer to TheEnd and shows a toast. An empty
		// first page has just cleared the list, so it leaves the footer Idle and adds nothing.
		if (listtemp.size() == 0 && mAlbumListDetailDatas.size() != 0) {
			mLoadingFooter.setState(State.TheEnd);
			ToastCustom.showToast(YCAlbumListDetailActivity.this, "没有更多数据", 1900);
		} else {
			mLoadingFooter.setState(State.Idle);
			mAlbumListDetailDatas.addAll(listtemp);
			mListAlbumDetailAdapter.notifyDataSetChanged();		
		}	
	}

}
