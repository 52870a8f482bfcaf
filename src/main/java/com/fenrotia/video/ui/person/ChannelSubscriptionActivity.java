/*
 * Lists the user's channel subscriptions and lets them open, delete or add channels. Each time the
 * screen resumes it reloads the list with request id 0. A delete sends request id 1. Both requests
 * go through the shared interactive callback, which updates mGetorderDatas, the list the adapter
 * displays. The top-right button switches the adapter between normal and edit mode through
 * setIsFlag, and flagAllChannel keeps the footer add button hidden once the server reports that no
 * more channels can be added. Tapping a row closes the other screens and starts MainActivity on
 * that channel; both add buttons open HobbiesTagActivity.
 */
package com.fenrotia.video.ui.person;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ruijin.library.service.Interactive;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.adapter.ChannelSubscriptionAdapter;
import com.fenrotia.video.adapter.ChannelSubscriptionAdapter.CallBackListener;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.GetorderData;
import com.fenrotia.video.jsonbean.GetorderDatas;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.BaseActivity;
import com.fenrotia.video.ui.MainActivity;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.ToastCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelSubscriptionActivity extends BaseActivity implements OnClickListener {
	private ListView listContent;
	/**
	 * After initData hands this instance to the adapter, it is changed only in place (clear,
	 * addAll, remove) and never reassigned.
	 */
	private List<GetorderData> mGetorderDatas;
	private ChannelSubscriptionAdapter mChannelSubscriptionAdapter;
	/**
	 * Footer row that holds btn_add below the subscriptions; iv_add comes from the activity layout
	 * and is shown only when the list is empty.
	 */
	private View fooderView;
	private ImageView btn_add,iv_add;
	/**
	 * Set to true when the server's isAllOrder is anything but "0", and cleared after a delete;
	 * while true, RightTopButtonClick keeps btn_add hidden.
	 */
	private boolean flagAllChannel;

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.channel_subscription_activity;
	}

	@Override
	public void init() {
		// Views must exist before listeners are attached and before initData attaches the adapter
		// to listContent.
		initView();
		initListener();
		initData();

	}

	private void initView() {
		setTitleString(getString(R.string.hchannel_subscription_title));
		setTopLeftButtonBackGround(R.drawable.left_arrow);
		listContent = (ListView) findViewById(R.id.listview_channel);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		fooderView = View.inflate(this, R.layout.add_channel_img, null);
		btn_add = (ImageView) fooderView.findViewById(R.id.btn_add);
		// The footer is added before initData calls setAdapter, which older ListView
		// implementations require.
		listContent.addFooterView(fooderView);
	}

	private void initListener() {
		btn_add.setOnClickListener(this);
		iv_add.setOnClickListener(this);
	}

	private void initData() {
		mGetorderDatas = new ArrayList<GetorderData>();
		mChannelSubscriptionAdapter = new ChannelSubscriptionAdapter(this, mGetorderDatas, new CallBackListener() {

			@Override
			public void clickItem(int position) {
				// Sends the CLOSE_TAG actions of the personal page and main screen before starting
				// a fresh MainActivity for the chosen channel.
				sendBroadcast(new Intent(PersonalPageActivity.CLOSE_TAG));
				sendBroadcast(new Intent(MainActivity.CLOSE_TAG));

				Intent intent = new Intent();
				intent.setClass(ChannelSubscriptionActivity.this, MainActivity.class);
				// The row's classname travels as the "tagId" extra.
				intent.putExtra("tagId", mGetorderDatas.get(position).getClassname());
				startActivity(intent);
				finish();
			}

			@Override
			public void clickDelete(int position) {
				DialogUtils.startProgressDialog(ChannelSubscriptionActivity.this);
				// The row position is passed as request data, and doInBackground parses it back
				// from its string form.
				exeRequest(1, position, interactive);
			}
		});
		listContent.setAdapter(mChannelSubscriptionAdapter);
	}

	/**
	 * 返回按钮
	 */
	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	Interactive interactive = new Interactive() {
		// Remembers the row being deleted so that onPostExecute removes the same index from the
		// list.
		private int position;

		@Override
		public void onPreExecute(int id) {
		}

		@Override
		public void onCancelled(int id) {

		}

		@Override
		public Object doInBackground(Object data, int id) {
			String reString = null;
			if (id == 0) {
				Map<String, String> params = new HashMap<String, String>();
				// The user id comes from shared preferences and defaults to an empty string when
				// it is absent.
				params.put("custuserid", SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id", ""));
				reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMediaURL("Getorder"), params,
						null, "UTF-8");
				Log.i("myLog", "获取我的订阅接口：：："+reString);
			} else if (id == 1) {
				// The subscription id sent to Delorder is read from the row at this position.
				position = Integer.parseInt(data.toString());
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", mGetorderDatas.get(position).getSubscribe_id());
				reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMediaURL("Delorder"), params,
						null, "UTF-8");
				Log.i("myLog", "删除订阅接口：：："+reString);
			}
			return reString;
		}

		@Override
		public void onPostExecute(Object result, int id) {
			// An empty response only closes the progress dialog and leaves the screen as it was.
			if (Tool.isEmpty(result)) {
				DialogUtils.DismissProgressDialog();
			} else {
				OneResult mOneResult = new OneResult();
				Gson gson = new Gson();
				JsonParser jParser = new JsonParser();
				JsonObject jobject = jParser.parse(result.toString()).getAsJsonObject();
				mOneResult = gson.fromJson(jobject, OneResult.class);
				// Result 0 shows the server's message. Result 1 is handled per request id. Any
				// other value only closes the dialog at the end.
				if (mOneResult.getResult() == 0) {
					ToastCustom.showToast(ChannelSubscriptionActivity.this, mOneResult.getContent(), 1900);
				} else if (mOneResult.getResult() == 1) {
					if (id == 0) {
						setTopRightButtonText(getString(R.string.hchannel_subscription_cancle));
						// Without a "querry" value, or with empty data inside it, the screen goes
						// to its empty state: right button hidden, list cleared, centre iv_add
						// shown and footer btn_add hidden.
						if(!Tool.isEmpty(mOneResult.getQuerry())){
                            JsonObject querryObject = jobject.getAsJsonObject("querry");
                            GetorderDatas orderDatas = new GetorderDatas();
                            orderDatas = gson.fromJson(querryObject, GetorderDatas.class);
    	                    if(!Tool.isEmpty(orderDatas.getData())){
    	                        updateChanal(orderDatas.getData());
    	                        // For example, isAllOrder "0" shows btn_add, while "1" hides it
    	                        // and sets flagAllChannel.
    	                        if(orderDatas.getIsAllOrder().equals("0")){//显示添加按钮
    	                            btn_add.setVisibility(View.VISIBLE);
    	                        }else{//隐藏添加按钮
                                    flagAllChannel = true;
    	                            btn_add.setVisibility(View.GONE);
    	                        }
    	                    }else{
    	                        hideTopRightButton();
    	                        updateChanal(new ArrayList<GetorderData>());
    	                        iv_add.setVisibility(View.VISIBLE);
    	                        btn_add.setVisibility(View.GONE);
    	                    }
						}else{
						    hideTopRightButton();
						    updateChanal(new ArrayList<GetorderData>());
                            iv_add.setVisibility(View.VISIBLE);
                            btn_add.setVisibility(View.GONE);
						}

					} else if (id == 1) {
					    // One channel fewer means the account no longer has every channel, so the
					    // footer may show again in later mode switches.
					    flagAllChannel = false;
						mGetorderDatas.remove(position);
						mChannelSubscriptionAdapter.notifyDataSetChanged();
						// When the last row is gone, this restores the back arrow and returns the
						// adapter to normal mode with setIsFlag(true), matching the empty state
						// that a load produces.
						if(mGetorderDatas.size() == 0){
                            setTopLeftButtonBackGround(R.drawable.left_arrow);
                            setTopRightButtonText(getString(R.string.hchannel_subscription_cancle));
                            hideTopRightButton();
                            iv_add.setVisibility(View.VISIBLE);
                            btn_add.setVisibility(View.GONE);
                            mChannelSubscriptionAdapter.setIsFlag(true);
                            mChannelSubscriptionAdapter.notifyDataSetChanged();
						}
					}
				}
				DialogUtils.DismissProgressDialog();
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume shows subscriptions added in HobbiesTagActivity. iv_add stays
		// hidden until the response decides the empty state.
		DialogUtils.startProgressDialog(this);
		iv_add.setVisibility(View.GONE);
		exeRequest(0, null, interactive);
	}

	/**
	 * 右侧按钮点击
	 */
	@Override
	protected void RightTopButtonClick() {
		// getIsFlag true means normal mode. Entering edit mode hides the back button, relabels the
		// right button with text_cancle and hides the footer. The else branch restores all three.
		if (mChannelSubscriptionAdapter.getIsFlag()) {
			hideTopLeftButton();
			setTopRightButtonText(getString(R.string.text_cancle));
			mChannelSubscriptionAdapter.setIsFlag(false);
			btn_add.setVisibility(View.GONE);
		} else {
			setTopLeftButtonBackGround(R.drawable.left_arrow);
			setTopRightButtonText(getString(R.string.hchannel_subscription_cancle));
			mChannelSubscriptionAdapter.setIsFlag(true);
			btn_add.setVisibility(View.VISIBLE);
		}
		// Runs after either branch, so a full subscription set keeps btn_add hidden even when
		// leaving edit mode.
		if(flagAllChannel){
		    btn_add.setVisibility(View.GONE);
		}
		mChannelSubscriptionAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}

	private void updateChanal(List<GetorderData> listtemp) {
		// The list is replaced in place. Passing an empty list, as the empty-state branches do,
		// leaves zero rows.
		if (!Tool.isEmpty(mGetorderDatas)) {
			mGetorderDatas.clear();
		}
		mGetorderDatas.addAll(listtemp);
		mChannelSubscriptionAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both add buttons start the same tag-selection screen.
		case R.id.btn_add:
			Intent intent1 = new Intent(this,HobbiesTagActivity.class);
			startActivity(intent1);
			break;
		case R.id.iv_add:
			Intent intent = new Intent(this,HobbiesTagActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
