/*
 * Shows the original-video tab: a list whose header holds a picture carousel and a topic button,
 * wrapped in a pull-to-refresh frame. Request 0 loads the carousel pictures and request 1 loads
 * the grouped video list. One callback runs both requests and, by request id, sends each parsed
 * reply to updateVideoPic or updateVideoList. Between onStart and onStop a scheduled executor
 * posts a message every six seconds, and a handler moves the carousel one page on the thread that
 * owns it. List taps open a video screen or a title page, and the topic button opens the album
 * list.
 */
package com.fenrotia.video.ui.original;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ruijin.library.service.Interactive;
import com.ruijin.library.thirdparty.pulltorefresh.PtrClassicFrameLayout;
import com.ruijin.library.thirdparty.pulltorefresh.PtrDefaultHandler;
import com.ruijin.library.thirdparty.pulltorefresh.PtrFrameLayout;
import com.ruijin.library.thirdparty.pulltorefresh.PtrHandler;
import com.ruijin.library.utils.JsonUtils;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.adapter.ListVideoOriginalAdapter;
import com.fenrotia.video.adapter.ViewPagerAdapter1;
import com.fenrotia.video.common.ExtraBody;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.jsonbean.VideoHeadPicData;
import com.fenrotia.video.jsonbean.VideoOriginalAllChildData;
import com.fenrotia.video.jsonbean.VideoOriginalAllData;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.BaseFragment;
import com.fenrotia.video.ui.MainActivity;
import com.fenrotia.video.ui.album.YCAlbumListActivity;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.view.FlowIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class OriginalAllFragment extends BaseFragment implements View.OnClickListener{
	private View headview;
	private Button bt_topic;
	private PtrClassicFrameLayout mPtrFrame;
	private ListView listView;
	
	private ViewPager vPager = null;
	
	private FlowIndicator indicatorView;
	
	/**
	 * Set nowhere in this class.
	 */
	private int mPagerMax;
	private ListVideoOriginalAdapter mListVideoOriginalAdapter;
	/**
	 * Shared by reference with the adapter; setVideoList refills this same list and then notifies
	 * the adapter.
	 */
	private List<VideoOriginalAllData> mVideoOriginalAllDatas = new ArrayList<VideoOriginalAllData>();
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
	private void initView(View view) {
		setHideTitle();
		headview = View.inflate(getActivity(), R.layout.viewpager_videolist1, null);
		vPager = (ViewPager) headview.findViewById(R.id.vPager);
		indicatorView = (FlowIndicator) headview.findViewById(R.id.indicatView);
		bt_topic = (Button) headview.findViewById(R.id.bt_topic);
		mPtrFrame = (PtrClassicFrameLayout) view
				.findViewById(R.id.rotate_header_list_view_frame);
		listView = (ListView) view.findViewById(R.id.listView);
		// The header is added here, before initData gives the list its adapter.
		listView.addHeaderView(headview);

	}

	private void initListener() {
		initRefresh();
		bt_topic.setOnClickListener(this);
	}

	private void initRefresh() {
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh asks for both the pictures and the list. Each reply ends the refresh
				// in onPostExecute.
				exeRequest(0, null, interactive);
				exeRequest(1, null, interactive);
				// With no connection the replies may never come, so the refresh header is closed
				// at once instead of waiting.
				if (!hasInternet()) {
					mPtrFrame.refreshComplete();
				}
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull starts a refresh only when the list is already scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
						header);
			}
		});
	}

	private void initData() {
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		// A resistance of 1.7 makes the pull slower than the finger. A ratio of 1.2 means the user
		// must pull 1.2 header heights to refresh.
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		// With pull-to-refresh off, the refresh starts on release, not as soon as the pull passes
		// the threshold.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		// Horizontal moves are ignored, so swiping the header carousel does not start a pull.
		mPtrFrame.disableWhenHorizontalMove(true);
		mListVideoOriginalAdapter = new ListVideoOriginalAdapter(getActivity(), mVideoOriginalAllDatas,  new ListVideoOriginalAdapter.CallBackListener() {
			@Override
			public void clickVideo(int position, int positionChirld) {
				// position picks the group and positionChirld picks the video inside that group's
				// data list.
				String videoId = mVideoOriginalAllDatas.get(position).getData().get(positionChirld).getId();
				String urlImg = mVideoOriginalAllDatas.get(position).getData().get(positionChirld).getImageurl();
				ExtraBody mExtraBody = new ExtraBody();
				Map<String, Object> extraParamMap = new HashMap<String, Object>();
				extraParamMap.put("video_id", videoId);
				extraParamMap.put("video_url_img", urlImg);
				extraParamMap.put("video_time", mVideoOriginalAllDatas.get(position).getData().get(positionChirld).getLasttime());
				mExtraBody.setExtraParamMap(extraParamMap);
				VenvyOriginalFragmentActivity.onSeleItem(getActivity(), mExtraBody);
			}
			@Override
			public void clickTitle(int position) {
				((MainActivity)getActivity()).gotoOriginalTitle(position+1);
			}
		});
		listView.setAdapter(mListVideoOriginalAdapter);
		DialogUtils.startProgressDialog(getActivity());
		// The first load asks only for the pictures; the video list is first asked for in
		// onRefreshBegin or set through setVideoList.
		exeRequest(0, null, interactive);
	}
	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {
		}

		@Override
		public Object doInBackground(Object data, int id) {
			String reString = null;
			if (id == 0) {
				Map<String,String> params = new HashMap<String,String>();
				params.put("showtype","2");
				reString=RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew.getMediaURL("Showpic"), params, null, "UTF-8");
				Log.i("myLog", "滚动图片：：："+reString);
			} else if (id == 1) {
				Map<String,String> params = new HashMap<String,String>();
				// Sends null as the user id when none is stored.
				params.put("custuserid",SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id",null));
				reString=RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew.getMediaURL("Videolist"), params, null, "UTF-8");
				Log.i("myLog", "全部视频。。。"+reString);
			}
			return reString;
		}

		@Override
		public void onPostExecute(Object result, int id) {
			// Done first for every reply, including an empty one, so neither the refresh header
			// nor the progress dialog stays up.
			mPtrFrame.refreshComplete();
			DialogUtils.DismissProgressDialog();
			if (Tool.isEmpty(result)) {
				DialogUtils.DismissProgressDialog();

			} else {
				OneResult oneResult = new OneResult();
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				// Every non-empty reply is parsed as a JSON object whose result field picks the
				// branch. A result of 0 only shows the server's message, and a result of 1 sends
				// the payload on by request id.
				JsonObject obj  = parser.parse(
						result.toString()).getAsJsonObject();
				oneResult = gson.fromJson(obj,OneResult.class);
				if (oneResult.getResult() == 0) {
					ToastCustom.showToast(getActivity(),
							oneResult.getContent(), 1900);
				} else if (oneResult.getResult() == 1) {
					if (id == 0) {
						updateVideoPic(obj);

					} else if (id == 1) {
						updateVideoList(obj);
					}

				}
				if (id == 1) {
					DialogUtils.DismissProgressDialog();
				}

			}

		}
		@Override
		public void onCancelled(int id) {
		}

	};

	private void intiList(){
		
	}
	
	private void updateVideoPic(JsonObject obj) {
		final List<VideoHeadPicData> listtemp = JsonUtils.fromJson(obj
				.getAsJsonArray("querry").toString(),
				new TypeToken<List<VideoHeadPicData>>() {
				});
		ViewPagerAdapter1 adapter = new ViewPagerAdapter1(getActivity(),
				listtemp,2);
		// A single picture has no other pages to point to, so the indicator is hidden.
		if (listtemp.size() == 1) {
			indicatorView.setVisibility(View.GONE);
		}
		indicatorView.setCount(listtemp.size());
		indicatorView.setSeletion(0);
		vPager.setAdapter(adapter);
		// Starts far into the pages so the user can swipe both ways. For example, 3 pictures give
		// item 300, and 300 % 3 = 0 matches the indicator's start at 0.
		vPager.setCurrentItem(listtemp.size() * 100);
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				try {
					if (listtemp != null) {
						// The pager position wraps around the picture count; with 3 pictures,
						// position 301 lights dot 1.
						int index = position % listtemp.size();
						indicatorView.setSeletion(index);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
	}

	public void setVideoList(List<VideoOriginalAllData> listtemp) {
		mVideoOriginalAllDatas.clear();
		mVideoOriginalAllDatas.addAll(listtemp);

		// The adapter may not exist yet when this is called before initData, so only the list is
		// filled then.
		if (!Tool.isEmpty(mListVideoOriginalAdapter)) {
			mListVideoOriginalAdapter.notifyDataSetChanged();
		}
		intiList();
	}

	private void updateVideoList(JsonObject obj) {
		List<VideoOriginalAllData> listtemp = JsonUtils.fromJson(obj
				.getAsJsonArray("querry").toString(),
				new TypeToken<List<VideoOriginalAllData>>() {
				});
		setVideoList(listtemp);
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

	private ScheduledExecutorService mScheduledExecutorService;
	 private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs on the thread that created the handler, so the pager is changed there and
				// not on the executor's thread.
				switch (msg.what) {
				case 1:
					int index = vPager.getCurrentItem();
					index++;
					vPager.setCurrentItem(index);
					break;
				default:
					break;
				}
			}
		};
		@Override
		public void onStart() {
			// A new executor is made on each start because the one from the last onStop has been
			// shut down and cannot take new tasks.
			mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			// The first step comes 6 seconds after the start, and then one step every 6 seconds.
			mScheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 6, 6,
					TimeUnit.SECONDS);
			super.onStart();
		}

		@Override
		public void onStop() {
			// Stops the scheduled steps while the fragment is not visible, so messages stop
			// advancing the carousel.
			mScheduledExecutorService.shutdown();
			super.onStop();
		}

		// Periodically asks the handler to advance the header pager
		private class ScrollTask implements Runnable {
			public void run() {
				synchronized (vPager) {
					handler.sendEmptyMessage(1);
				}
			}
		}
		public void onClick(View view){
			switch (view.getId()) {
			case R.id.bt_topic:
				gotoTopic();
				break;
			}
		}
		private void gotoTopic(){
			Intent intent = new Intent();
			intent.setClass(getActivity(), YCAlbumListActivity.class);
			// The album list is opened with type "2", the same value the picture request sends as
			// showtype.
			intent.putExtra("type", "2");
			startActivity(intent);
		}
}
