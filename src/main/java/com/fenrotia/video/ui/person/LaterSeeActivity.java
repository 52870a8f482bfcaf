/*
 * Shows a paged list of saved videos fetched from the server, with pull-to-refresh, load-on-scroll
 * paging and per-item delete. init finds the views, sets the listeners and creates the adapter,
 * then firstLoading asks for page 1 and loadingNext for each later page. The adapter's callbacks
 * either delete an entry or open a player screen chosen by the entry's type. Requests go through
 * exeRequest with id 0 for the list and 1 for a delete. The interactive callback builds the POST
 * in doInBackground and applies the reply in onPostExecute. pageNum, isRefreash and mCollectLists
 * are shared by all these paths: isRefreash holds back a second list request while one is running,
 * and pageNum decides whether a reply replaces the list or extends it.
 */
package com.fenrotia.video.ui.person;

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
import com.fenrotia.video.adapter.LaterSeeAdapter;
import com.fenrotia.video.common.ExtraBody;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.CollectList;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.BaseActivity;
import com.fenrotia.video.ui.live.VenvyFragmentActivity;
import com.fenrotia.video.ui.original.VenvyOriginalFragmentActivity;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 稍后观看页面
 */
public class LaterSeeActivity extends BaseActivity implements View.OnClickListener {
	private ListView list_my_favorites;
	private PtrClassicFrameLayout mPtrFrame; // 自定义的ListView
	private LoadingFooter mLoadingFooter;
	private TextView tv_news_no_see;
	/**
	 * One-based page sent as the "page" parameter; when it is 1, the next list reply replaces
	 * mCollectLists instead of appending to it.
	 */
	private int pageNum = 1;
	/**
	 * Backing list shared with the adapter; the click and delete callbacks index into it by row
	 * position, and changes only show after notifyDataSetChanged.
	 */
	private List<CollectList> mCollectLists;
	private LaterSeeAdapter mMyFavoritesAdapter;
	// 是否开始刷新列表
	private boolean isRefreash = false;
	/**
	 * resId: 页面资源id
	 * 
	 */
	@Override
	protected int getCurrentLayoutID() {
		return R.layout.refresh_listview;
	}

	/**
	 * 初始化方法
	 */
	@Override
	public void init() {
		// The order matters: the listeners attach to views found in initView, and initData runs
		// last because it creates the adapter the scroll listener reads and starts the first
		// request.
		initView();
		initListener();
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {

		setTitleString(getResources().getString(R.string.later_see_title));
		setTopLeftButtonBackGround(R.drawable.left_arrow);
		list_my_favorites = (ListView) findViewById(R.id.listView);
		tv_news_no_see = (TextView) findViewById(R.id.tv_unresult);
		tv_news_no_see.setText(R.string.later_see_not_result);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		// 设置footer
		mLoadingFooter = new LoadingFooter(this);
		// The footer is added before setAdapter in initData, which older ListView versions require
		// for addFooterView.
		list_my_favorites.addFooterView(mLoadingFooter.getView());
		// 设置状态
		mLoadingFooter.setState(LoadingFooter.State.Loading);
	}

	/**
	 * 注册监听
	 */
	private void initListener() {
		initRefresh();
		tv_news_no_see.setOnClickListener(this);
	}

	/**
	 * listview监听
	 */
	private void initRefresh() {
		// 设置 Listern
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// While a list request is in flight, a new pull just closes the header instead of
				// sending a second request.
				if (!isRefreash) {
					firstLoading();
					// onPostExecute is what normally closes the header; with no connection it is
					// closed here and the flag cleared.
					if (!hasInternet()) {
						isRefreash = false;
						mPtrFrame.refreshComplete();
					}
				} else {
					mPtrFrame.refreshComplete();
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Lets a pull start only when the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

		});

		list_my_favorites.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastIndex = 0;
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 此时没有刷新并且正好是空闲状态
				if (!isRefreash && mLoadingFooter.getState() == LoadingFooter.State.Idle) {
					// 滑到底部时加载下一页
					if (lastIndex >= totalItemCount && totalItemCount != 0) {
						// lastIndex counts rows through the last visible one, footer included, so
						// reaching totalItemCount means the footer is on screen. For example,
						// first 10 plus 5 visible gives 15 >= 15 total, so the next page loads.
						// The adapter check skips paging while the list holds only the footer.
						if (mMyFavoritesAdapter.getCount() > 0)
							loadingNext();
					}

				} else if (mLoadingFooter.getState() == LoadingFooter.State.InvalidateNet && !mLoadingFooter.getView().isShown()) {
					// A footer left in InvalidateNet is reset to Idle once it has scrolled out of
					// view, so the next scroll to the bottom can try paging again.
					mLoadingFooter.setState(LoadingFooter.State.Idle);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Cached here because onScrollStateChanged only receives the scroll state.
				lastIndex = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
				Log.e("lastIndex", "totalItemCount" + totalItemCount + "::firstVisibleItem" + firstVisibleItem + "::visibleItemCount" + visibleItemCount);

			}
		});

	}

	/**
	 * 加载下一页
	 */
	private void loadingNext() {
		// The flag is set before pageNum changes, so scroll events during this load cannot start
		// another page; without a connection no request goes out, so it stays clear.
		if (hasInternet()) {
			isRefreash = true;
		}
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		// The page is advanced before the request so doInBackground sends the new number; without
		// a connection, the value returned by nextPageFailed replaces it.
		pageNum++;
		exeRequest(0, null, interactive);
		if (!hasInternet()) {
			pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mCollectLists = new ArrayList<CollectList>();
		mMyFavoritesAdapter = new LaterSeeAdapter(this, mCollectLists, new LaterSeeAdapter.CallBackListener() {

			@Override
			public void deleteVideo(final int position) {
				DialogUtils.startProgressDialog(LaterSeeActivity.this);
				// The row position travels as the request argument; doInBackground parses it back
				// and keeps it so onPostExecute removes that row.
				exeRequest(1, position, interactive);

			}

			@Override
			public void clickList(final int position) {
				String typeString = mCollectLists.get(position).getType();
				if (Tool.isEmpty(typeString)) {
					ToastCustom.showToast(LaterSeeActivity.this, "type值返回为空", 1900);
					return;
				}
				// The empty case is handled above; any other value that is not an integer makes
				// parseInt throw NumberFormatException.
				int type = Integer.parseInt(typeString);
				String videoId = mCollectLists.get(position).getId();
				String videoUrlImg = mCollectLists.get(position).getImageurl();

				// Types 0 to 3 open VenvyFragmentActivity with the type repeated as video_type.
				// Only type 2 forwards getLasttime(); the others send an empty video_time.
				if (type == 0) {// --直播
					ExtraBody mExtraBodyLive = new ExtraBody();
					Map<String, Object> extraParamMapLive = new HashMap<String, Object>();

					// 视频ID
					extraParamMapLive.put("video_id", videoId);
					// 视频图片
					extraParamMapLive.put("video_url_img", videoUrlImg);
					// 视频上次观看时长
					extraParamMapLive.put("video_time", "");
					// 视频类型，0是直播，1是点播
					extraParamMapLive.put("video_type", "0");
					mExtraBodyLive.setExtraParamMap(extraParamMapLive);
					VenvyFragmentActivity.onSeleItem(LaterSeeActivity.this, mExtraBodyLive);
				} else if (type == 1) {// --点播
					ExtraBody mExtraBodyLive = new ExtraBody();
					Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
					// 视频ID
					extraParamMapLive.put("video_id", videoId);
					// 视频图片
					extraParamMapLive.put("video_url_img", videoUrlImg);
					// 视频上次观看时长
					extraParamMapLive.put("video_time", "");
					// 视频类型，0是直播，1是点播
					extraParamMapLive.put("video_type", "1");
					mExtraBodyLive.setExtraParamMap(extraParamMapLive);
					VenvyFragmentActivity.onSeleItem(LaterSeeActivity.this, mExtraBodyLive);
				} else if (type == 2) {// --日更 网络精选
					ExtraBody mExtraBodyLive = new ExtraBody();
					Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
					// 视频ID
					extraParamMapLive.put("video_id", videoId);
					// 视频图片
					extraParamMapLive.put("video_url_img", videoUrlImg);
					// 视频上次观看时长
					extraParamMapLive.put("video_time", mCollectLists.get(position).getLasttime());
					// 视频类型，0是直播，1是点播
					extraParamMapLive.put("video_type", "2");
					mExtraBodyLive.setExtraParamMap(extraParamMapLive);
					VenvyFragmentActivity.onSeleItem(LaterSeeActivity.this, mExtraBodyLive);
				} else if (type == 3) {// --大V
					ExtraBody mExtraBodyLive = new ExtraBody();
					Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
					// 视频ID
					extraParamMapLive.put("video_id", videoId);
					// 视频图片
					extraParamMapLive.put("video_url_img", videoUrlImg);
					// 视频上次观看时长
					extraParamMapLive.put("video_time", "");
					// 视频类型，0是直播，1是点播
					extraParamMapLive.put("video_type", "3");
					mExtraBodyLive.setExtraParamMap(extraParamMapLive);
					VenvyFragmentActivity.onSeleItem(LaterSeeActivity.this, mExtraBodyLive);
				} else if (type == 4) {// 综艺
					// Type 4 goes to VenvyOriginalFragmentActivity and sends no video_type.
					ExtraBody mExtraBody = new ExtraBody();
					Map<String, Object> extraParamMap = new HashMap<String, Object>();
					// 视频ID
					extraParamMap.put("video_id", videoId);
					// 视频图片
					extraParamMap.put("video_url_img", videoUrlImg);
					// 视频上次观看时长
					extraParamMap.put("video_time", mCollectLists.get(position).getLasttime());
					mExtraBody.setExtraParamMap(extraParamMap);
					VenvyOriginalFragmentActivity.onSeleItem(LaterSeeActivity.this, mExtraBody);
				} else {
					ToastCustom.showToast(LaterSeeActivity.this, "type值返回错误：" + type, 1900);
				}

			}
		});
		list_my_favorites.setAdapter(mMyFavoritesAdapter);
		// 设置最后更新时间所要关联的对象，这里是当前页面
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		// These set the pull resistance, the header-height ratio that triggers a refresh, and the
		// close durations. With setPullToRefresh(false), the refresh fires on release. The header
		// stays shown while refreshing.
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		// onPostExecute dismisses this dialog on both its empty-reply and parsed-reply paths.
		DialogUtils.startProgressDialog(this);
		firstLoading();
	}

	/**
	 * 请求第一次添加数据
	 */
	private void firstLoading() {
		// This resets paging to page 1, hides the empty-state text and sets the footer to Idle
		// before the request; without a connection none goes out, so the flag stays clear.
		if (hasInternet()) {
			isRefreash = true;
		}
		// Idle lets the scroll listener start paging once the first page is shown.
		mLoadingFooter.setState(LoadingFooter.State.Idle);
		tv_news_no_see.setVisibility(View.GONE);
		pageNum = 1;
		exeRequest(0, null, interactive);

	}

	/**
	 * 返回键点击
	 */
	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {
		// Each tap flips the adapter flag and switches the button label between 取消 and 删除, then
		// redraws the rows so they pick up the flag.
		if (mMyFavoritesAdapter.getIsFlag()) {
			setTopRightButtonText("取消");
			mMyFavoritesAdapter.setIsFlag(false);
		} else {
			setTopRightButtonText("删除");
			mMyFavoritesAdapter.setIsFlag(true);
		}
		mMyFavoritesAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}

	/** 添加及刷新数据 **/
	private void updateList(JsonObject obj) {
		List<CollectList> listtemp = null;
		// The items are read from the "querry" array of the reply.
		listtemp = JsonUtils.fromJson(obj.getAsJsonArray("querry").toString(), new TypeToken<List<CollectList>>() {
		});
		// 刷新数据，删除原有数据，重新添加数据
		if (pageNum == 1) {
			mCollectLists.clear();
		}
		// 正常状态
		mLoadingFooter.setState(LoadingFooter.State.Idle);
		// Three outcomes are possible. An empty page after earlier data marks the end. An empty
		// first page shows the empty-state text. Any items are appended and the delete button is
		// shown. For example, page 3 returning [] while 20 items are held gives TheEnd; because
		// page 1 clears the list first, an empty page 1 always reaches the second case.
		if (listtemp.size() == 0 && mCollectLists.size() != 0) {
			// 是否到底
			mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			ToastCustom.showToast(this, "没有更多数据", 1900);
		} else if (listtemp.size() == 0 && mCollectLists.size() == 0) {
			tv_news_no_see.setVisibility(View.VISIBLE);
			mMyFavoritesAdapter.notifyDataSetChanged();
		} else {
			setTopRightButtonText(getResources().getString(R.string.text_delect));
			mCollectLists.addAll(listtemp);
			mMyFavoritesAdapter.notifyDataSetChanged();
		}
	}

	/** 回调函数 **/
	Interactive interactive = new Interactive() {
		// Row index of the pending delete, set in doInBackground and read in onPostExecute.
		private int position;

		@Override
		public void onPreExecute(int id) {

		}

		@Override
		public Object doInBackground(Object arg0, int id) {
			String reString = null;
			if (id == 0) {// 收藏列表
				Map<String, String> params = new HashMap<String, String>();
				params.put("page", String.valueOf(pageNum));
				// The user id comes from shared preferences, with null as the default.
				params.put("custuserid", SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id", null));
				reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMediaURL("Collectlist"), params, null, "UTF-8");
				Log.i("myLog", "收藏列表：：：" + reString);
			} else if (id == 1) {// 删除收藏
				// arg0 is the position handed over by deleteVideo; the entry's collectid names it
				// to the server.
				position = Integer.parseInt(arg0.toString());
				Map<String, String> params = new HashMap<String, String>();
				params.put("collectid", mCollectLists.get(position).getCollectid());
				reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMediaURL("Delcollect"), params, null, "UTF-8");
				Log.i("myLog", "删除收藏：：：" + reString);
			}

			return reString;
		}

		@Override
		public void onPostExecute(Object result, int id) {
			// 刷新完成. Every list reply ends its request, and one that brings no page fails a next
			// page.
			mPtrFrame.refreshComplete();
			// Only list replies clear isRefreash, since only list requests set it.
			if (id == 0) {
				isRefreash = false;
			}
			// An empty reply to a list request hands the page to nextPageFailed; an empty reply to
			// a delete only dismisses the dialog.
			if (Tool.isEmpty(result)) {
				if (id == 0) {
					pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
				}
				DialogUtils.DismissProgressDialog();
				return;
			}
			Gson gson = new Gson();
			JsonParser parser = new JsonParser();
			JsonObject obj = parser.parse(result.toString()).getAsJsonObject();
			OneResult res = gson.fromJson(obj, OneResult.class);
			// A result of 0 carries an error message in content, and 1 means success.
			if (res.getResult() == 0) {
				// 处理错误消息
				ToastCustom.showToast(LaterSeeActivity.this, res.getContent(), 1900);
			} else if (res.getResult() == 1) {
				if (id == 0) {
					updateList(obj);
				} else if (id == 1) {
					// Removing the last row leaves delete mode, hides the top-right button and
					// shows the empty-state text.
					mCollectLists.remove(position);
					if (mCollectLists.size() == 0) {
						mMyFavoritesAdapter.setIsFlag(true);
						setTopRightButtonText("删除");
						hideTopRightButton();
						tv_news_no_see.setVisibility(View.VISIBLE);
					}
					mMyFavoritesAdapter.notifyDataSetChanged();
					ToastCustom.showToast(LaterSeeActivity.this, res.getContent(), 1900);
				}
			}
			// A list reply not marked 1 counts as a failed page; for example, result 0 after
			// pageNum went from 2 to 3 passes 3 to nextPageFailed.
			if (id == 0 && res.getResult() != 1) {
				pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
			}
			DialogUtils.DismissProgressDialog();
		}

		@Override
		public void onCancelled(int id) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the empty-state text reloads from page 1 behind a progress dialog.
		case R.id.tv_unresult:
			DialogUtils.startProgressDialog(LaterSeeActivity.this);
			firstLoading();
			break;
		}
	}

}
