/*
 * Shows a paged grid of items under a swipeable banner header, fed by background requests that
 * exeRequest runs with the shared interactive callback. Request id 0 fetches the banner items and
 * id 1 fetches the list page named by pageNum. firstLoading resets pageNum to 1 and fires both;
 * loadingNext fires id 1 for the next page when the scroll listener sees the last row.
 * onPostExecute parses each response, sends id 0 to updateVideoPic and id 1 to
 * updateVideoLiveList, and clears isRefreash so another load may start. Between onStart and
 * onStop, a scheduled executor posts message 1 to handler every six seconds, which moves the
 * banner on by one page.
 */
package com.fenrotia.video.ui.live;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.TextView;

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
import com.fenrotia.video.adapter.ZTLIVEViewPagerAdapter;
import com.fenrotia.video.adapter.ZTListVideoLiveAdapter;
import com.fenrotia.video.adapter.ZTListVideoLiveAdapter.CallBackListener;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.jsonbean.VideoTZTData;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.BaseFragment;
import com.fenrotia.video.ui.album.AlbumListActivity;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.utils.Utils;
import com.fenrotia.video.view.FlowIndicator;
import com.fenrotia.video.view.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VideoLiveFragment extends BaseFragment implements View.OnClickListener {

	private ZTListVideoLiveAdapter mListVideoLiveAdapter;
	private GridViewWithHeaderAndFooter lv_live;
	private List<VideoTZTData> mVideoLiveDatas;
	private TextView tv_unresult;
	/**
	 * One-based page sent as "page" by request 1; firstLoading sets it back to 1, and a failed
	 * page load passes it through Utils.nextPageFailed and stores the result.
	 */
	private int pageNum = 1;
	private View headview;
	private LoadingFooter mLoadingFooter;
	private Button bt_topic;

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.refresh_listview_live;
	}

	@Override
	protected void onMyViewCreated(View view, Bundle savedInstanceState) {
		initView(view);
		initListener();
		initData();
	}

	private ViewPager vPager = null;
	private FlowIndicator indicatorView;
	private PtrClassicFrameLayout mPtrFrame;

	private void initView(View view) {
		setHideTitle();
		headview = View.inflate(getActivity(), R.layout.viewpager_videolist,
				null);
		vPager = (ViewPager) headview.findViewById(R.id.vPager);
		indicatorView = (FlowIndicator) headview.findViewById(R.id.indicatView);
		bt_topic = (Button) headview.findViewById(R.id.bt_topic);
		mPtrFrame = (PtrClassicFrameLayout) view
				.findViewById(R.id.rotate_header_list_view_frame);
		lv_live = (GridViewWithHeaderAndFooter) view
				.findViewById(R.id.listView);
		lv_live.addHeaderView(headview);
		mLoadingFooter = new LoadingFooter(getActivity());
		lv_live.addFooterView(mLoadingFooter.getView());
		// The footer stays Loading until firstLoading sets it to Idle, and the scroll listener
		// pages only while it is Idle.
		mLoadingFooter.setState(State.Loading);
		tv_unresult = (TextView) view.findViewById(R.id.tv_unresult);
	}

	private void initListener() {
		initRefresh();
		bt_topic.setOnClickListener(this);
		tv_unresult.setOnClickListener(this);
	}

	/**
	 * 下一页数据
	 */
	private void loadingNext() {
		if (hasInternet()) {
			isRefreash = true;
		}
		mLoadingFooter.setState(State.Loading);
		// Incremented before the request, because doInBackground reads pageNum when it runs: page
		// 3 becomes 4, and the request asks for "4".
		pageNum++;
		exeRequest(1, null, interactive);
		// Offline, the isRefreash flag was never set, so the page counter is handed to
		// Utils.nextPageFailed at once and the footer is left as that helper sets it.
		if (!hasInternet()) {
			pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
		}
	}

	/**
	 * 刷新数据
	 */
	private void firstLoading() {
		tv_unresult.setVisibility(View.GONE);
		if (hasInternet()) {
			isRefreash = true;
		}
		mLoadingFooter.setState(State.Idle);
		pageNum = 1;
		exeRequest(0, null, interactive);
		exeRequest(1, null, interactive);
	}

	private void initRefresh() {
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// With a load already in flight, the header only closes; offline, the flag is
				// cleared and the header closed at once, because no response is awaited to do it.
				if (!isRefreash) {
					firstLoading();
					if (!hasInternet()) {
						isRefreash = false;
						mPtrFrame.refreshComplete();
					}
				} else {
					mPtrFrame.refreshComplete();
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Lets a pull start only when the grid content can scroll no further toward its
				// top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		lv_live.setOnScrollListener(new OnScrollListener() {

			// Written by onScroll and read later by onScrollStateChanged, so the scroll-state
			// check sees the latest visible range.
			int lastIndex = 0;
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!isRefreash && mLoadingFooter.getState() == State.Idle) {
					// The last row is visible when first plus visible count reaches the total:
					// first 10 plus 6 visible gives 16, and with 16 items that is the bottom.
					if (lastIndex >= totalItemCount && totalItemCount != 0) {
						// The grid's reported count must differ from the data list size, and the
						// adapter must hold items, before a next page is requested.
						if (totalItemCount != mVideoLiveDatas.size()) {
							if (mListVideoLiveAdapter.getCount() > 0) {
								loadingNext();
							}
						}
					}
				} else {
					// 正在加载或网络无效：页脚不可见时恢复空闲状态
					if (mLoadingFooter.getState() == State.InvalidateNet
							&& !mLoadingFooter.getView().isShown()) {
						mLoadingFooter.setState(State.Idle);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastIndex = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});
	}

	/**
	 * Guards against overlapping list loads. It is set only when the network is available and
	 * cleared when a list response (id 1) arrives or a response comes back empty.
	 */
	private boolean isRefreash = false;

	private void initData() {
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		// Refresh fires once the pull passes 1.2 times the header height; the two durations are in
		// milliseconds.
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		// Horizontal drags are left to the banner ViewPager instead of starting a pull.
		mPtrFrame.disableWhenHorizontalMove(true);
		// The adapter is given this same list, so updateVideoLiveList changes it in place and then
		// calls notifyDataSetChanged.
		mVideoLiveDatas = new ArrayList<VideoTZTData>();
		mListVideoLiveAdapter = new ZTListVideoLiveAdapter(getActivity(),
				mVideoLiveDatas, new CallBackListener() {

					@Override
					public void playVideo(int position) {
					}

					@Override
					public void praise(boolean typeFlag, int position) {
						// The praise callback picks request id 2 or 3 and passes the tapped
						// position as the request argument.
						if (typeFlag) {
							// 点赞
							exeRequest(2, position, interactive);
						} else {
							// 取消点赞
							exeRequest(3, position, interactive);
						}
					}
				});
		lv_live.setAdapter(mListVideoLiveAdapter);
		// onPostExecute dismisses this dialog on a list response (id 1) or on any empty response.
		DialogUtils.startProgressDialog(getActivity());
		firstLoading();
	}

	/**
	 * 更新图片和专题内容
	 * 
	 * @param obj
	 */
	private void updateVideoPic(JsonObject obj) {

		List<VideoTZTData> listtemp = JsonUtils.fromJson(
				obj.getAsJsonArray("querry").toString(),
				new TypeToken<List<VideoTZTData>>() {
				});
		ZTLIVEViewPagerAdapter adapter = new ZTLIVEViewPagerAdapter(
				getActivity(), listtemp, 1);
		// With a single item the page indicator is hidden.
		if (listtemp.size() == 1) {
			indicatorView.setVisibility(View.GONE);
		}
		indicatorView.setCount(listtemp.size());
		indicatorView.setSeletion(0);
		vPager.setAdapter(adapter);
		// 让ViewPager滚动到第 100 x 移动的图片张数 的位置
		vPager.setCurrentItem(listtemp.size() * 100);
		// 为ViewPager注册一个监听器，当ViewPager滚动到那一页的时候，页面的index会传递
		vPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				try {
					if (listtemp != null) {
						// Maps the pager position to the real item index: position 503 with 5
						// items gives index 3.
						indicatorView.setSeletion(position % listtemp.size());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 更新直播内容
	 * 
	 * @param obj
	 */
	private void updateVideoLiveList(JsonObject obj) {
		List<VideoTZTData> listtemp = JsonUtils.fromJson(
				obj.getAsJsonArray("querry").toString(),
				new TypeToken<List<VideoTZTData>>() {
				});
		// Page 1 clears the list so a refresh replaces the items instead of adding to them.
		if (pageNum == 1) {
			mVideoLiveDatas.clear();
		}
		mLoadingFooter.setState(State.Idle);
		// An empty page after earlier data sets TheEnd, which stops paging because the scroll
		// listener requires Idle; an empty first page adds nothing and leaves the footer Idle.
		if (listtemp.size() == 0 && mVideoLiveDatas.size() != 0) {
			mLoadingFooter.setState(State.TheEnd);
			ToastCustom.showToast(getActivity(), "没有更多数据", 1900);
		} else {
			mVideoLiveDatas.addAll(listtemp);
			mListVideoLiveAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void LeftTopButtonClick() {
	}

	@Override
	protected void RightTopButtonClick() {
	}

	private ScheduledExecutorService mScheduledExecutorService;

	@Override
	public void onStart() {
		// A new executor is built on each start because onStop shuts the old one down; the first
		// tick comes after 6 seconds, then one every 6 seconds.
		mScheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		mScheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 6, 6,
				TimeUnit.SECONDS);
		super.onStart();
	}

	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (vPager) {
				// Runs on the executor thread and only posts a message, so the ViewPager is moved
				// on the handler's looper thread.
				handler.sendEmptyMessage(1);
			}
		}
	}

	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {

		}

		@Override
		public Object doInBackground(Object object, int id) {
			String reString = null;
			// Request 0 always asks for page 1; request 1 reads pageNum at the time it runs; any
			// other id returns null.
			if (id == 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("page", "1");
				reString = RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew
								.getMediaURL("newAlbumlist_tuijian_1"),
						params, null, "UTF-8");
				Log.i("myLog", "推荐专题列表：：：" + reString);
			} else if (id == 1) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("page", String.valueOf(pageNum));
				reString = RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew
								.getMediaURL("newAlbumlist_list_1"),
						params, null, "UTF-8");
				Log.i("myLog", "不包含推荐的专题的专题列表：：：" + reString);
			}
			return reString;
		}

		@Override
		public void onPostExecute(Object object, int id) {
			// The refresh header is closed on every response, whatever its id or content.
			mPtrFrame.refreshComplete();
			if (!Tool.isEmpty(object)) {
				OneResult result = new OneResult();
				Gson gson = new Gson();
				JsonParser jsonParser = new JsonParser();
				JsonObject obj = jsonParser.parse(object.toString())
						.getAsJsonObject();
				result = gson.fromJson(obj,
						com.fenrotia.video.jsonbean.OneResult.class);
				// A result of 0 shows the server's content text as a toast; a result of 1 carries
				// data for the banner or the list.
				if (result.getResult() == 0) {
					if (id == 2) {
						mListVideoLiveAdapter.notifyDataSetChanged();
					} else if (id == 3) {
						mListVideoLiveAdapter.notifyDataSetChanged();
					}
					ToastCustom.showToast(getActivity(), result.getContent(),
							1900);
				} else if (result.getResult() == 1) {
					if (id == 0) {
						updateVideoPic(obj);
					} else if (id == 1) {
						updateVideoLiveList(obj);
					}
				}
				// A list response always ends the load; any result other than 1 hands the page
				// counter to Utils.nextPageFailed.
				if(id==1){
					 DialogUtils.DismissProgressDialog();
					 isRefreash=false;
					 if (result.getResult() != 1) {
						 pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
					 }
				}
			} else {
				// An empty response of any id ends the wait and clears the flag; only a list
				// request also hands the page counter to Utils.nextPageFailed.
				DialogUtils.DismissProgressDialog();
				isRefreash=false;
				if (id == 1) {
					pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
				}
			}
		}

		@Override
		public void onCancelled(int id) {
		}

	};
	@Override
	public void onStop() {
		// Stops the six-second banner ticks started in onStart.
		mScheduledExecutorService.shutdown();
		super.onStop();
	}

	@Override
	protected void LeftTopTextClick() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.tv_unresult:
			// Tapping the no-result text shows the progress dialog and loads the banner and the
			// first page again.
			DialogUtils.startProgressDialog(getActivity());
			exeRequest(0, null, interactive);
			firstLoading();
			break;
		case R.id.bt_topic:
			gotoTopic();

			break;
		}

	}

	/**
	 * 默认自定义专题
	 */
	private void gotoTopic() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), AlbumListActivity.class);
		// Opens AlbumListActivity with the extra "type" set to "1".
		intent.putExtra("type", "1");
		startActivity(intent);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Moves the banner on by one page; the page listener reduces the position modulo
				// the item count for the indicator.
				int index = vPager.getCurrentItem() + 1;
				vPager.setCurrentItem(index);
				break;

			default:
				break;
			}
		};
	};

}
