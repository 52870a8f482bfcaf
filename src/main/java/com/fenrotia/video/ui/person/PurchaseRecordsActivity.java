/*
 * Shows the signed-in user's purchase records in a pull-to-refresh list, fetched ten at a time
 * from the "Buylist" endpoint. init builds the views, wires the pull handler, scroll listener and
 * item clicks, then shows a progress dialog and asks for page 1. firstLoading and loadingNext set
 * pageNum and hand request code 0 with the interactive callback to exeRequest; doInBackground
 * posts the page, and onPostExecute parses the reply and passes it to updateList. mBuylists is
 * shared with the adapter, and the isRefreash flag keeps pulls and scroll loads from starting
 * while a request is outstanding.
 */
package com.fenrotia.video.ui.person;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.fenrotia.video.adapter.PurchaseRecordsAdapter;
import com.fenrotia.video.common.ExtraBody;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.Buylist;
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
 * 描述：购买记录
 */
public class PurchaseRecordsActivity extends BaseActivity implements View.OnClickListener {
	
	private ListView list_purchase_records;
	private TextView tv_unresult;
	/**
	 * The same list instance the adapter is built over, so updateList only mutates it and
	 * notifies; item clicks index into it by position.
	 */
	private List<Buylist> mBuylists;
	
    private PurchaseRecordsAdapter mPurchaseRecordsAdapter;
    private PtrClassicFrameLayout mPtrFrame;
	private LoadingFooter mLoadingFooter;

	/**
	 * Page sent by doInBackground, read when the request runs; firstLoading resets it to 1,
	 * loadingNext increments it, and failures replace it with what Utils.nextPageFailed returns.
	 */
	private int pageNum = 1;
	/**
	 * True only while a request started with network is outstanding; cleared in onPostExecute, or
	 * in the pull handler when there is no network.
	 */
	private boolean isRefreash = false;
	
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

	private void initView(){
		
		setTitleString(getResources().getString(R.string.purchase_record_title));
		setTopLeftButtonBackGround(R.drawable.left_arrow);
		list_purchase_records=(ListView)findViewById(R.id.listView);
		tv_unresult = (TextView)findViewById(R.id.tv_unresult);
		tv_unresult.setText(R.string.purchase_record_not_result);
		
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		
		mLoadingFooter = new LoadingFooter(this);
 		// The footer is added here, before initData sets the adapter, which older ListView
 		// versions require.
 		list_purchase_records.addFooterView(mLoadingFooter.getView());
	}
	
	private void initListener(){
		initRefresh();
		list_purchase_records.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the loading footer is not a purchase record
				if(position >= mBuylists.size()){
					return;
				}
				// An empty type cannot be routed, so a toast is shown instead of opening a player.
				if(Tool.isEmpty(mBuylists.get(position).type)){
					ToastCustom.showToast(PurchaseRecordsActivity.this,"type值返回为空",1900);
					return;
				}
				int type = Integer.parseInt(mBuylists.get(position).type);
				// Type 0 opens the original-video player with the record's last time; type 3 opens
				// the live player with empty time and type values.
				if(type==0){
					ExtraBody mExtraBody = new ExtraBody();
					Map<String, Object> extraParamMap = new HashMap<>();
					extraParamMap.put("video_id", mBuylists.get(position).id);
					extraParamMap.put("video_url_img", mBuylists.get(position).pic);
					extraParamMap.put("video_time", mBuylists.get(position).lasttime);
					mExtraBody.setExtraParamMap(extraParamMap);
					VenvyOriginalFragmentActivity.onSeleItem(PurchaseRecordsActivity.this, mExtraBody);
				}else if(type==3){
					ExtraBody mExtraBodyLive = new ExtraBody();
					Map<String, Object> extraParamMapLive = new HashMap<>();
					extraParamMapLive.put("video_id", mBuylists.get(position).id);
					extraParamMapLive.put("video_url_img", mBuylists.get(position).pic);
					extraParamMapLive.put("video_time", "");
					extraParamMapLive.put("video_type", "");
					mExtraBodyLive.setExtraParamMap(extraParamMapLive);
					VenvyFragmentActivity.onSeleItem(PurchaseRecordsActivity.this, mExtraBodyLive);
				}else{
					ToastCustom.showToast(PurchaseRecordsActivity.this,"type值返回错误："+type,1900);
				}
			}
		});
		tv_unresult.setOnClickListener(this);
	}
	
	private void initRefresh(){
 		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// With no request outstanding, a pull reloads page 1; without network firstLoading
				// leaves isRefreash false, so the header is closed at once here.
				if(!isRefreash){
					firstLoading();
					if(!hasInternet()){
						isRefreash = false;
						mPtrFrame.refreshComplete();
					}
				}else{
					mPtrFrame.refreshComplete();
				}
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Lets the pull start only when the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
 		
 		list_purchase_records.setOnScrollListener(new AbsListView.OnScrollListener() {

 			// Filled by onScroll so a scroll-state change can tell whether the footer row is
 			// reached. Example: first visible 5 plus 6 visible gives lastIndex 11, which with 10
 			// records plus the footer equals totalItemCount 11 and triggers loadingNext.
 			int lastIndex = 0;
 			int totalItemCount = 0;

 			@Override
 			public void onScrollStateChanged(AbsListView view, int scrollState) {
 				// Only an idle footer allows the next page, so the TheEnd and Loading states block
 				// further loads.
 				if(!isRefreash && mLoadingFooter.getState() == LoadingFooter.State.Idle){
 					if (lastIndex >= totalItemCount && totalItemCount != 0 && mPurchaseRecordsAdapter.getCount() > 0){
 						loadingNext();
 					}
 				}else if (mLoadingFooter.getState() == LoadingFooter.State.InvalidateNet && !mLoadingFooter.getView().isShown()) {
 					mLoadingFooter.setState(LoadingFooter.State.Idle);
 				}
 			}

 			@Override
 			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
 				lastIndex = firstVisibleItem + visibleItemCount;
 				this.totalItemCount = totalItemCount;
 			}
 			
 		});
 	
	}
	
	private void initData() {
		
		mBuylists = new ArrayList<Buylist>();
		mPurchaseRecordsAdapter = new PurchaseRecordsAdapter(this, mBuylists);
		list_purchase_records.setAdapter(mPurchaseRecordsAdapter);

		mPtrFrame.setLastUpdateTimeRelateObject(this);

		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		// Set to false so, under the library's usual meaning, the refresh begins on release rather
		// than while still pulling.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);

		// Dismissed in onPostExecute on both the empty and the parsed branch.
		DialogUtils.startProgressDialog(this);
		firstLoading();
	}
	
	private void firstLoading(){
		// Hidden before each reload; updateList shows it again if page 1 still has no rows.
		tv_unresult.setVisibility(View.GONE);
		if(hasInternet()){
			isRefreash = true;
		}
		mLoadingFooter.setState(LoadingFooter.State.Idle);
		// Page 1 makes updateList clear the old rows, so a pull replaces the list instead of
		// appending.
		pageNum = 1;
		exeRequest(0,null, interactive);
	}
	
	private void loadingNext(){
		if(hasInternet()){
			isRefreash = true;
		}
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		// Incremented before the request because doInBackground reads pageNum when it builds the
		// parameters. Example: after page 2 loaded, the request asks for page 3.
		pageNum++;
		exeRequest(0,null,interactive);
		// Without network the counter is handed to nextPageFailed right away and the footer with
		// it.
		if(!hasInternet()){
			pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
		}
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
		public void onPreExecute(int requestCode) {}

		@Override
		public Object doInBackground(Object obj, int requestCode) {
			String reString = null;
			if(requestCode == 0){
				Map<String, String> params = new HashMap<String, String>();
				// Ten records per page; the uid comes from preferences, with null when none is
				// stored.
				params.put("page", String.valueOf(pageNum));
				params.put("uid", SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id", null));
				params.put("count", "10");
				reString= RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMediaURL("Buylist"), params,null,"UTF-8");
				Log.i("myLog", "获取购买视频列表：：："+reString);
			}
 			return reString;
		}

		@Override
		public void onCancelled(int requestCode) {}

		@Override
		public void onPostExecute(Object result, int requestCode) {
			
			// Closed and the request ended before parsing, whatever the response holds.
			mPtrFrame.refreshComplete();
			isRefreash = false;
			
			// A reply Tool.isEmpty treats as empty counts as a failed page, so the counter goes
			// through nextPageFailed and the dialog closes.
			if(Tool.isEmpty(result)){
				pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
				DialogUtils.DismissProgressDialog();
			}else {
				OneResult mResult=new OneResult();
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				// Parsed once so the same object serves both the OneResult fields and the "querry"
				// array in updateList.
				JsonObject obj = parser.parse(result.toString()).getAsJsonObject();
				mResult = gson.fromJson(obj, OneResult.class);
				// A result of 0 carries a server message and 1 carries the list. Any other value
				// brings no page.
				if(mResult.getResult()==0){
					ToastCustom.showToast(PurchaseRecordsActivity.this,mResult.getContent(),1900);
				}else if(mResult.getResult() == 1){
					if(requestCode == 0){
						updateList(obj);
					}
				}
				// Every reply other than 1, message or unknown, rolls the page counter back the
				// same way.
				if(mResult.getResult() != 1){
					pageNum = Utils.nextPageFailed(mLoadingFooter, pageNum);
				}
				DialogUtils.DismissProgressDialog();
			}
		}
	};
	
	/**
	 * Reads the "querry" array, clears the rows first on page 1, then picks one of three cases: an
	 * empty page after existing rows marks the footer TheEnd, an empty first page shows the empty
	 * view, and anything else is appended.
	 */
	private void updateList(JsonObject obj){
		
		List<Buylist> listtemp = JsonUtils.fromJson(obj.getAsJsonArray("querry").toString()
				, new TypeToken<List<Buylist>>(){});
		if(pageNum == 1){
			mBuylists.clear();
		}
		// Reset first so that only the no-more-data case leaves the footer in another state.
		mLoadingFooter.setState(LoadingFooter.State.Idle);
		if(listtemp.size() == 0 && mBuylists.size() != 0){
			mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			
			ToastCustom.showToast(PurchaseRecordsActivity.this,"没有更多数据",1900);
		}else if(listtemp.size()==0 && mBuylists.size()==0){
			tv_unresult.setVisibility(View.VISIBLE);
			mPurchaseRecordsAdapter.notifyDataSetChanged();
		}else{
			mBuylists.addAll(listtemp);
			mPurchaseRecordsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the empty view reloads page 1 behind the progress dialog.
		case R.id.tv_unresult:
			DialogUtils.startProgressDialog(this);
			firstLoading();
			break;

		default:
			break;
		}
	}
}
