/*
 * Shows the videos of one album as a paged list under a header image, taking the album id, cover
 * URL and title from the launching intent. Loading works the same way as in the album list: page 1
 * is requested on start and on pull-down, and pageNum + 1 when the list is scrolled to its end.
 * pageNum and isRefresh are shared between these triggers and the Interactive callback that posts
 * albumid, page and type. Tapping a row reads that row's numeric state. States 0 to 3 open
 * VenvyFragmentActivity and state 4 opens VenvyOriginalFragmentActivity, each passed the video's
 * id, image and, for some states, a time.
 */
package com.fenrotia.video.ui.album;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.ruijin.library.utils.JsonUtils;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.adapter.ListAlbumDetailAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 视频专辑详细 */
public class AlbumListDetailActivity extends BaseActivity {
	private PtrClassicFrameLayout mPtrFrame;
	private ListView listView;
	private View headview;
	private LoadingFooter mLoadingFooter;
	/**
	 * Set to 1 for a fresh load and raised before each next-page request. A failed page replaces
	 * it with the value Utils.nextPageFailed returns.
	 */
	private int pageNum = 1;
	/**
	 * True only while a request started with network is running; it blocks both pull refresh and
	 * next-page loading.
	 */
	private boolean isRefresh = false;
	private String type;
	/**
	 * Sent as "albumid". It is filled in initData before the first request, which doInBackground
	 * needs.
	 */
	private String alumId;
	private String alumUrl;
	private String alumTitle;
	private ImageView iv_pic;

	/**
	 * Shared with the adapter and changed in place. Because of the header, list position n shows
	 * index n - 1.
	 */
	private List<AlbumListDetailData> mAlbumListDetailDatas;
	private ListAlbumDetailAdapter mListAlbumDetailAdapter;

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.refresh_listview;
	}

	@Override
	public void init() {
		// initView adds the header and footer before initData sets the adapter and starts the
		// first load.
		initView();
		initListener();
		initData();
	}

	private void initView() {
		Bundle bundle = new Bundle();
		// Sent as "type" with every page request.
		type = getIntent().getExtras().getString("type");

		headview = View.inflate(this, R.layout.single_headview, null);
		iv_pic = (ImageView) headview.findViewById(R.id.iv_pic);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		listView = (ListView) findViewById(R.id.listView);
		listView.addHeaderView(headview);
		mLoadingFooter = new LoadingFooter(this);
		listView.addFooterView(mLoadingFooter.getView());
		// The footer starts Idle so the first scroll to the end can ask for page 2.
		mLoadingFooter.setState(LoadingFooter.State.Idle);
	}

	/**
	 * Raises the page before exeRequest so the background step sends the new number. Without
	 * network the count is passed back through Utils.nextPageFailed at once.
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

	/**
	 * Setting Idle clears a TheEnd state so more pages can load after the reload.
	 */
	private void firstLoading() {
		if (hasInternet()) {
			isRefresh = true;
		}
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
				params.put("albumid", alumId);
				params.put("page", String.valueOf(pageNum));
				params.put("type", type);
				// Posts albumid, page and type to the "Albumdetail" media endpoint as UTF-8.
				reString = RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew.getMediaURL("Albumdetail"),
						params, null, "UTF-8");
				Log.i("myLog", "专辑详细：：："+reString);
			}
			return reString;
		}

		@Override
		public void onPreExecute(int interactiveCode) {

		}

		@Override
		public void onPostExecute(Object result, int interactiveCode) {
			// Only a page-1 response closes the pull header; next-page loads come from scrolling,
			// not from a pull.
			if (pageNum == 1) {
				mPtrFrame.refreshComplete();
			}
			// Every response ends the request; one that brings no page also dismisses the
			// progress dialog.
			isRefresh = false;
			if (Tool.isEmpty(result)) {
				pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
				DialogUtils.DismissProgressDialog();
			}else{
				OneResult mOneResult = new OneResult();
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				// The parsed object is kept so updateAlbumDetail can read its "querry" array.
				JsonObject obj = parser.parse(result.toString()).getAsJsonObject();
				mOneResult = gson.fromJson(obj, OneResult.class);
				// Result 0 shows the server's message, and result 1 delivers a page. Every code
				// other than 1 is handled as a failed page below.
				if(mOneResult.getResult()==0){
					ToastCustom.showToast(AlbumListDetailActivity.this, mOneResult.getContent(), 1900);
				}else if(mOneResult.getResult()==1){
					switch (interactiveCode) {
					case 0:
						updateAlbumDetail(obj);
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
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header view takes position 0, so item n of the data list sits at position n
				// + 1; the loading footer comes after the last item.
				if (position - 1 >= 0 && position - 1 < mAlbumListDetailDatas.size()) {//此处已经有headerview 故position -1
					String typeString = mAlbumListDetailDatas.get(
							position - 1).getState();
					// A row with an empty state only shows a toast and opens nothing.
					if(Tool.isEmpty(typeString)){
						ToastCustom.showToast(AlbumListDetailActivity.this,"type值返回为空", 1900);
						return;
					}
					// This local hides the field type, so from here "type" means the row's state,
					// not the intent extra.
					int type = Integer.parseInt(typeString);
					String videoId = mAlbumListDetailDatas.get(position - 1)
							.getId();
					String videoUrlImg = mAlbumListDetailDatas.get(position - 1)
							.getImageurl();
					// States 0 to 3 open the live player with video_type set to the state. Only 0
					// sends the live time and only 2 the last time; 1 and 3 send an empty time.
					if (type == 0) {
						ExtraBody mExtraBodyLive = new ExtraBody();
						Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
						extraParamMapLive.put("video_id", videoId);
						extraParamMapLive.put("video_url_img", videoUrlImg);
						extraParamMapLive.put("video_time",
								mAlbumListDetailDatas.get(position - 1)
										.getLivetime());
						extraParamMapLive.put("video_type", "0");
						mExtraBodyLive.setExtraParamMap(extraParamMapLive);
						VenvyFragmentActivity.onSeleItem(
								AlbumListDetailActivity.this, mExtraBodyLive);
					} else if (type == 1) {
						ExtraBody mExtraBodyLive = new ExtraBody();
						Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
						extraParamMapLive.put("video_id", videoId);
						extraParamMapLive.put("video_url_img", videoUrlImg);
						extraParamMapLive.put("video_time", "");
						extraParamMapLive.put("video_type", "1");
						mExtraBodyLive.setExtraParamMap(extraParamMapLive);
						VenvyFragmentActivity.onSeleItem(
								AlbumListDetailActivity.this, mExtraBodyLive);
					} else if (type == 2) {
						ExtraBody mExtraBodyLive = new ExtraBody();
						Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
						extraParamMapLive.put("video_id", videoId);
						extraParamMapLive.put("video_url_img", videoUrlImg);
						extraParamMapLive.put("video_time",
								mAlbumListDetailDatas.get(position - 1)
										.getLasttime());
						extraParamMapLive.put("video_type", "2");
						mExtraBodyLive.setExtraParamMap(extraParamMapLive);
						VenvyFragmentActivity.onSeleItem(AlbumListDetailActivity.this, mExtraBodyLive);
					} else if (type == 3) {
						ExtraBody mExtraBodyLive = new ExtraBody();
						Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
						extraParamMapLive.put("video_id", videoId);
						extraParamMapLive.put("video_url_img", videoUrlImg);
						extraParamMapLive.put("video_time", "");
						extraParamMapLive.put("video_type", "3");
						mExtraBodyLive.setExtraParamMap(extraParamMapLive);
						VenvyFragmentActivity.onSeleItem(
								AlbumListDetailActivity.this, mExtraBodyLive);
					} else if (type == 4) {
						// State 4 opens the original-video screen with the last time and no
						// video_type entry.
						ExtraBody mExtraBody = new ExtraBody();
						Map<String, Object> extraParamMap = new HashMap<String, Object>();
						extraParamMap.put("video_id", videoId);
						extraParamMap.put("video_url_img", videoUrlImg);
						extraParamMap.put("video_time", mAlbumListDetailDatas.get(position - 1)
								.getLasttime());
						mExtraBody.setExtraParamMap(extraParamMap);
						VenvyOriginalFragmentActivity.onSeleItem(
								AlbumListDetailActivity.this, mExtraBody);
					}else{
						// Any other state shows its value in a toast.
						ToastCustom.showToast(AlbumListDetailActivity.this,"type值返回错误："+type, 1900);
					}
				}
			}
		});
	}

	private void initRefresh() {
		mPtrFrame
				.setPtrHandler(new PtrHandler() {

					@Override
					public void onRefreshBegin(PtrFrameLayout frame) {
						// A pull during a running request only closes the header. Without network,
						// isRefresh is never set, so the header is closed here.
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
				// Requests the next page when no request is running, the footer is Idle, the last
				// visible row is the last row, and data exists. With the header and footer,
				// totalItemCount is the data size + 2; for example, 10 rows give 12, so a
				// lastIndex of 12 passes. Otherwise an offline footer that has scrolled out of
				// view returns to Idle.
				if (!isRefresh
						&& mLoadingFooter.getState() == LoadingFooter.State.Idle
						&& lastIndex >= totalItemCount
						&& totalItemCount != 0
						&& totalItemCount != mAlbumListDetailDatas.size()
						&& mAlbumListDetailDatas.size() > 0
						&& mListAlbumDetailAdapter.getCount() > 0) {
					loadingNext();
				} else if (mLoadingFooter.getState() == LoadingFooter.State.InvalidateNet
						&& !mLoadingFooter.getView().isShown()) {
					mLoadingFooter.setState(LoadingFooter.State.Idle);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// One past the last visible position, including the header and footer rows.
				this.lastIndex = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});
	}

	private void initData() {
		// These extras are read here, after the listeners are set, but before firstLoading at the
		// end of this method, so the first request already carries alumId.
		alumId = getIntent().getStringExtra("alumId");
		alumUrl = getIntent().getStringExtra("alumUrl");
		alumTitle = getIntent().getStringExtra("alumTitle");
		setTitleString(alumTitle);
		// The cover image is loaded only for a non-empty URL.
		if (!Tool.isEmpty(alumUrl)) {
			ImageLoader.getInstance().displayImage(alumUrl, iv_pic);
		}

		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);

		mAlbumListDetailDatas = new ArrayList<AlbumListDetailData>();
		mListAlbumDetailAdapter = new ListAlbumDetailAdapter(this,
				mAlbumListDetailDatas);
		listView.setAdapter(mListAlbumDetailAdapter);
		// Every response dismisses this dialog in onPostExecute.
		DialogUtils.startProgressDialog(this);
		firstLoading();
	}

	private void updateAlbumDetail(JsonObject obj) {
		List<AlbumListDetailData> listtemp = JsonUtils.fromJson(obj.getAsJsonArray("querry").toString(),
				new TypeToken<List<AlbumListDetailData>>() {
                });
		// Page 1 replaces the rows, so a pull-to-refresh drops the old ones.
		if (pageNum == 1) {
			mAlbumListDetailDatas.clear();
		}
		// An empty page after existing rows marks the end. An empty first page goes to the else
		// branch and leaves an Idle footer under an empty list.
		if (listtemp.size() == 0 && mAlbumListDetailDatas.size() != 0) {
			mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			ToastCustom.showToast(AlbumListDetailActivity.this,"没有更多数据", 1900);
		} else {
			mLoadingFooter.setState(LoadingFooter.State.Idle);
			mAlbumListDetailDatas.addAll(listtemp);
			mListAlbumDetailAdapter.notifyDataSetChanged();
		}
	}

}
