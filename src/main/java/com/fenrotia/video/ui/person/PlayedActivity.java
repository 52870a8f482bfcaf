/*
 * Shows the user's played-video history as a paged list with pull-to-refresh and load-more on
 * scrolling to the bottom. Every network call goes through one Interactive keyed by id: 0 fetches
 * a page, 1 deletes an entry, 2 collects, 4 adds praise and 5 cancels it, while 3 posts nothing.
 * pageNum and isRefreash are shared by the refresh header, the scroll listener and the reply
 * handler. firstLoading resets to page 1, loadingNext advances the page, and onPostExecute clears
 * the flag and passes a failed page to Utils.nextPageFailed. Row actions from PlayedAdapter pass
 * the row position as the request argument, and each reply updates that row in mPlaylists.
 */
package com.fenrotia.video.ui.person;

import android.content.Intent;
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
import com.fenrotia.video.adapter.PlayedAdapter;
import com.fenrotia.video.common.ExtraBody;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.jsonbean.Playlist;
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
 * 
 * 已播放视频列表页面
 * 
 */
public class PlayedActivity extends BaseActivity implements View.OnClickListener {

	private ListView list_played;
	private TextView tv_unresult;

	private List<Playlist> mPlaylists;
	/**
	 * Page number sent with request id 0; it starts at 1 and updateList clears the list only when
	 * it is 1.
	 */
	private int pageNum = 1;
	/**
	 * True while a page request (id 0) is pending. It is set only with a connection, and cleared
	 * when the reply arrives.
	 */
	private boolean isRefreash = false;
	private PlayedAdapter mPlayedAdapter;
	private int selectPosition;
	private LoadingFooter mLoadingFooter;
	private PtrClassicFrameLayout mPtrFrame;
	private String collectType;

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
		setTitleString(getResources().getString(R.string.played_title));
		setTopLeftButtonBackGround(R.drawable.left_arrow);
		list_played = (ListView) findViewById(R.id.listView);
		tv_unresult = (TextView) findViewById(R.id.tv_unresult);
		tv_unresult.setText(getResources().getString(R.string.played_not_result));
		
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		mLoadingFooter = new LoadingFooter(this);
		list_played.addFooterView(mLoadingFooter.getView());
	}

	private void initListener() {
		initRefresh();
		tv_unresult.setOnClickListener(this);
	}
	/**
	 *   初始化list刷新事件
	 */
	private void initRefresh() {
		// 下拉刷新
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull during a pending page request is ignored and the header closes at once.
				// Without a connection, the request still runs but the header is closed here
				// instead of waiting for a reply.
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
				// 默认实现，根据实际情况做改动
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		// 加载更多
		list_played.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 可见的最后一个item的位置
			int lastIndex = 0;
			// Both counters are cached by onScroll so that onScrollStateChanged can decide whether
			// the bottom was reached.
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// No next page is started while a page request is pending or the footer shows
				// Loading, TheEnd or a failure. A failed footer that has scrolled out of view is
				// reset to Idle, so scrolling back down retries.
				if (isRefreash || mLoadingFooter.getState() != LoadingFooter.State.Idle) {
					// 处理网络不稳定的时候，加载失败
					if (mLoadingFooter.getState() == LoadingFooter.State.InvalidateNet
							&& !mLoadingFooter.getView().isShown()) {
						mLoadingFooter.setState(LoadingFooter.State.Idle);
					}
					return;
				}
				// 第三步，判断是否滚到最底部并且是向下滚动
				if (lastIndex >= totalItemCount && totalItemCount != 0
						&& mPlayedAdapter.getCount() > 0) {
					Log.e("loadingnext", "loadingNext");
					loadingNext();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 第二步,给lastIndex赋值，即可见的最后一个item
				lastIndex = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
				Log.e("lastIndex", "totalItemCount" + totalItemCount
						+ "::firstVisibleItem" + firstVisibleItem
						+ "::visibleItemCount" + visibleItemCount);
			}

		});

	}
	
	private void initData() {
		mPlaylists = new ArrayList<Playlist>();
		// The callbacks map to request ids: delectVideo 1, addCollect 2, addFavor 4 and
		// delectFavor 5, while delectCollect does nothing; each passes the row position as the
		// request argument.
		mPlayedAdapter = new PlayedAdapter(this, mPlaylists,
				new PlayedAdapter.CallBackListener() {

					@Override
					public void delectVideo(int position) {
						DialogUtils.startProgressDialog(PlayedActivity.this);
						exeRequest(1, position, interactive);						
					}

					@Override
					public void delectFavor(int position) {
						DialogUtils.startProgressDialog(PlayedActivity.this);
						exeRequest(5, position, interactive);						
					}

					@Override
					public void delectCollect(int position) {
					}

					@Override
					public void addFavor(int position) {
						DialogUtils.startProgressDialog(PlayedActivity.this);
						exeRequest(4, position, interactive);	
					}

					@Override
					public void addCollect(int position) {
						DialogUtils.startProgressDialog(PlayedActivity.this);
						exeRequest(2, position, interactive);						
					}

					@Override
					public void clickList(int position) {
						selectPosition  = position;
						String typeString = mPlaylists.get(position).getType();
						if (Tool.isEmpty(typeString)) {
							ToastCustom.showToast(PlayedActivity.this, "type值返回为空", 1900);
							return;
						}
						int type = Integer.parseInt(typeString);
						String videoId = mPlaylists.get(position).getId();
						String videoUrlImg = mPlaylists.get(position).getImageurl();
						// Types 0 to 3 open VenvyFragmentActivity with video_type set to the same
						// digit, and only type 2 passes the row's lasttime as video_time. Type 4
						// opens VenvyOriginalFragmentActivity with lasttime and no video_type. Any
						// other value shows an error toast.
						if (type==0) {
							ExtraBody mExtraBodyLive = new ExtraBody();
							Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
							extraParamMapLive.put("video_id", videoId);
							extraParamMapLive.put("video_url_img", videoUrlImg);
							extraParamMapLive.put("video_time", "");
							extraParamMapLive.put("video_type", "0");
							mExtraBodyLive.setExtraParamMap(extraParamMapLive);
							VenvyFragmentActivity.onSeleItem(PlayedActivity.this, mExtraBodyLive);
						} else if(type==1) {
							ExtraBody mExtraBodyLive = new ExtraBody();
							Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
							extraParamMapLive.put("video_id", videoId);
							extraParamMapLive.put("video_url_img", videoUrlImg);
							extraParamMapLive.put("video_time", "");
							extraParamMapLive.put("video_type", "1");
							mExtraBodyLive.setExtraParamMap(extraParamMapLive);
							VenvyFragmentActivity.onSeleItem(PlayedActivity.this, mExtraBodyLive);
						} else if(type==2) {
							ExtraBody mExtraBodyLive = new ExtraBody();
							Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
							extraParamMapLive.put("video_id", videoId);
							extraParamMapLive.put("video_url_img", videoUrlImg);
							extraParamMapLive.put("video_time", mPlaylists.get(position).getLasttime());
							extraParamMapLive.put("video_type", "2");
							mExtraBodyLive.setExtraParamMap(extraParamMapLive);
							VenvyFragmentActivity.onSeleItem(PlayedActivity.this, mExtraBodyLive);
						} else if(type==3) {
							ExtraBody mExtraBodyLive = new ExtraBody();
							Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
							extraParamMapLive.put("video_id", videoId);
							extraParamMapLive.put("video_url_img", videoUrlImg);
							extraParamMapLive.put("video_time", "");
							extraParamMapLive.put("video_type", "3");
							mExtraBodyLive.setExtraParamMap(extraParamMapLive);
							VenvyFragmentActivity.onSeleItem(PlayedActivity.this, mExtraBodyLive);
						} else if(type==4) {
							ExtraBody mExtraBody = new ExtraBody();
							Map<String, Object> extraParamMap = new HashMap<String, Object>();
							extraParamMap.put("video_id", videoId);
							extraParamMap.put("video_url_img", videoUrlImg);
							extraParamMap.put("video_time", mPlaylists.get(position).getLasttime());
							mExtraBody.setExtraParamMap(extraParamMap);
							VenvyOriginalFragmentActivity.onSeleItem(PlayedActivity.this, mExtraBody);
						} else {
							ToastCustom.showToast(PlayedActivity.this, "type值返回错误："+type, 1900);
						}
					}
				});
		list_played.setAdapter(mPlayedAdapter);
		
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		
		// The dialog for the first load is closed by onPostExecute when the reply arrives.
		DialogUtils.startProgressDialog(this);
		firstLoading();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * 
	 * 网络请求第一页
	 */
	private void firstLoading() {
		// Hides the empty view and sets the footer to Idle. Setting page 1 makes updateList
		// replace the list instead of appending to it.
		tv_unresult.setVisibility(View.GONE);
		if (hasInternet()) {
			isRefreash = true;
		}
		mLoadingFooter.setState(LoadingFooter.State.Idle);
		pageNum = 1;
		exeRequest(0, null, interactive);
	}
	/**
	 * 
	 * 网络请求下一页
	 */
	private void loadingNext() {
		if (hasInternet()) {
			isRefreash = true;
		}
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		// pageNum is advanced before exeRequest because doInBackground reads it for the "page"
		// parameter. Without a connection, pageNum is replaced by what Utils.nextPageFailed
		// returns, given the footer and the advanced page.
		pageNum = pageNum + 1;
		exeRequest(0, null, interactive);
		if (!hasInternet()) {
			pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
		}
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {
		// Toggles the adapter flag: when it is true the button reads "取消" and the flag becomes
		// false, otherwise "删除" and true. The adapter then redraws with the new flag.
		if (mPlayedAdapter.getIsFlag()) {
			setTopRightButtonText("取消");
			mPlayedAdapter.setIsFlag(false);
		} else {
			setTopRightButtonText("删除");
			mPlayedAdapter.setIsFlag(true);
		}
		mPlayedAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}

	Interactive interactive = new Interactive() {
		// Row index of the latest row request, set in doInBackground and read in onPostExecute.
		// Overlapping row requests share it, so a reply updates whichever position was parsed
		// last.
		private int postion;

		@Override
		public void onPreExecute(int id) {
		}

		@Override
		public Object doInBackground(Object arg0, int id) {
			String reString = null;
			if (id == 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("page", String.valueOf(pageNum));
				// Sends the page and the stored user id; the id is null when none is stored,
				// whereas the praise requests fall back to "-1".
				params.put("custuserid", SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id",null));
				reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMediaURL("Playlist"),params, null, "UTF-8");
				Log.i("myLog", "获取已播放视频列表：：："+reString);
			} else if(id==1){
				// arg0 is the row position passed by the adapter callbacks and is read back
				// through toString.
				postion = Integer.parseInt(arg0.toString());
				Map<String, String> params = new HashMap<String, String>();
				params.put("playid", mPlaylists.get(postion).getPlayid());
				reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMediaURL("Delplay"),params, null, "UTF-8");
				Log.i("myLog", "删除已播放：：："+reString);
			} else if (id==2) {
				postion = Integer.parseInt(arg0.toString());
				Map<String, String> params = new HashMap<String, String>();
				params.put("custuserid",SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id",null));
				params.put("videoid",mPlaylists.get(postion).getId());
				params.put("type",mPlaylists.get(postion).getType());
				reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMediaURL("Addcollect"),params, null, "UTF-8");
				Log.i("myLog", "收藏：：："+reString);
			} else if(id==3) {
			} else if(id==4) {
				postion = Integer.parseInt(arg0.toString());
				Map<String, String> params = new HashMap<String, String>();
				params.put("custuserid",SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id","-1"));
				params.put("videoid",mPlaylists.get(postion).getId());
				params.put("type",mPlaylists.get(postion).getType());
				reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMediaURL("AddPraise"),params, null, "UTF-8");
				Log.i("myLog", "增加点赞：：："+reString);
			} else if (id==5) {
				postion = Integer.parseInt(arg0.toString());
				Map<String, String> params = new HashMap<String, String>();
				params.put("custuserid",SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id","-1"));
				params.put("videoid",mPlaylists.get(postion).getId());
				params.put("type",mPlaylists.get(postion).getType());
				reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMediaURL("CancelPraise"),params, null, "UTF-8");
				Log.i("myLog", "取消点赞：：："+reString);
			}
			return reString;
		}

		@Override
		public void onPostExecute(Object result, int id) {
		    // Runs for every reply, row actions included, so the header always closes. Every page
		    // reply ends its request, and one that brings no page fails a next page.
		    mPtrFrame.refreshComplete();
			if (id == 0) {
				isRefreash = false;
			}
			if (Tool.isEmpty(result)) {
				if (id == 0) {
					pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
				}
				DialogUtils.DismissProgressDialog();
				return;
			} else {
				OneResult mOneResult = new OneResult();
				Gson gson = new Gson();
				JsonParser jsonParser = new JsonParser();
				JsonObject obj = jsonParser.parse(result.toString())
						.getAsJsonObject();
				mOneResult = gson.fromJson(obj, OneResult.class);

				// Result 0 shows the server's message; for row actions the adapter redraws its
				// rows from the unchanged list.
				if (mOneResult.getResult()==0) {
					ToastCustom.showToast(PlayedActivity.this, mOneResult.getContent(), 1900);
					if (id==1 || id==2 || id==4 || id==5) {
						mPlayedAdapter.notifyDataSetChanged();
					}
				} else if(mOneResult.getResult()==1){
					if (id == 0) {
						updateList(obj);
					} else if(id==1){
						// Removes the row that was deleted. When none are left, the flag is set to
						// true, the button label is reset and hidden, and the empty view is shown.
						mPlaylists.remove(postion);
						if (mPlaylists.size()==0) {//如果删除为空，则切换状态为隐藏
							mPlayedAdapter.setIsFlag(true);
							setTopRightButtonText("删除");
							hideTopRightButton();
							tv_unresult.setVisibility(View.VISIBLE);
						}
						mPlayedAdapter.notifyDataSetChanged();
						ToastCustom.showToast(PlayedActivity.this, mOneResult.getContent(), 1900);
					} else if (id==2) {
						// Each successful row action updates the row's collect or praise field in
						// place: collecttype "1" after collecting, praisetype "1" or "0" after
						// adding or cancelling praise.
						mPlaylists.get(postion).setCollecttype("1");
						ToastCustom.showToast(PlayedActivity.this, mOneResult.getContent(), 1900);
					} else if(id==3) {
					} else if(id==4) {
						mPlaylists.get(postion).setPraisetype("1");
					} else if (id==5) {
						mPlaylists.get(postion).setPraisetype("0");
					}
				} 
				if (id == 0 && mOneResult.getResult() != 1) {
					pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
				}
				DialogUtils.DismissProgressDialog();
			}
		}

		@Override
		public void onCancelled(int id) {
		}
	};

	private void updateList(JsonObject obj) {
		// Parses the reply's "querry" array. Page 1 clears the list first, so a refresh that
		// returns nothing falls into the empty-view case. Empty results with rows already loaded
		// (for example page 3 after 40 rows) set the footer to TheEnd. Otherwise rows are
		// appended, the right button gets the delete text, and page 1 scrolls back to the top.
		List<Playlist> listtemp = JsonUtils
				.fromJson(
						obj.getAsJsonArray("querry").toString(),
						new TypeToken<List<Playlist>>() {
						});
		if (pageNum == 1) {
			mPlaylists.clear();
		}
		mLoadingFooter.setState(LoadingFooter.State.Idle);
		if (listtemp.size() == 0 && mPlaylists.size() != 0) {
			mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			ToastCustom.showToast(PlayedActivity.this, "没有更多数据", 1900);
		} else if (listtemp.size() == 0 && mPlaylists.size() == 0) {
			tv_unresult.setVisibility(View.VISIBLE);
			mPlayedAdapter.notifyDataSetChanged();
		} else {
			setTopRightButtonText(getResources().getString(R.string.text_delect));
			mPlaylists.addAll(listtemp);
			if (pageNum == 1) {
				list_played.setSelection(0);
			}
			mPlayedAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the empty-result text reloads from page 1 with a progress dialog.
		switch (v.getId()) {
		case R.id.tv_unresult:
			DialogUtils.startProgressDialog(this);
			firstLoading();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 100 with RESULT_OK reloads the list from page 1; other results are
		// ignored.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case 100:
				DialogUtils.startProgressDialog(this);
				firstLoading();
				break;

			default:
				break;
			}
		}
	}
}
