/*
 * Loads and shows the detail page of one original video, and passes the loaded data to the hosting
 * VenvyOriginalFragmentActivity, which every host call casts getActivity() to. Once the view
 * exists, the fragment binds its widgets, wires click handlers, and then posts a request through
 * the Interactive callback with the video id and the stored user id. From the first entry of the
 * reply's "querry" array it fills the title, channel, time, a collapsible description, an image
 * strip, a tag flow layout and the download controls. It also writes the quality URLs to a new
 * file and hands that path to the host. Equipment is shown three at a time: three lists form a
 * sliding window that the arrow buttons move, and clicks that open another screen first stop the
 * host's video.
 */
package com.fenrotia.video.ui.original;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ruijin.library.service.Interactive;
import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.ruijin.library.utils.JsonUtils;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.adapter.HorizontalListAdapter;
import com.fenrotia.video.common.Constants;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.EquipData;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.jsonbean.QualityFile;
import com.fenrotia.video.jsonbean.QualityInfo;
import com.fenrotia.video.jsonbean.QualityUrl;
import com.fenrotia.video.jsonbean.VideoOriginalDetail;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.BaseFragment;
import com.fenrotia.video.ui.ReportActivity;
import com.fenrotia.video.ui.person.PayActivity;
import com.fenrotia.video.utils.ChangeTextColor;
import com.fenrotia.video.utils.CreateTextView;
import com.fenrotia.video.utils.FileUtils;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.view.FlowLayout;
import com.fenrotia.video.view.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 原创视频页的详情界面
 */
public class VideoOriginalDetailFragment extends BaseFragment implements View.OnClickListener {
	
	private TextView tv_title,tv_channel,tv_time;
	private TextView tv_report;
	/**
	 * videoId is set only by the two-argument constructor; it is sent as "id" in the detail
	 * request and as "typeId" to the report screen.
	 */
	private String videoType, videoId;
	private LinearLayout ll_equip,ll_1,ll_2,ll_3;
	/**
	 * Together these keep the equipment in its original order: mEquipLeftDatas holds items
	 * scrolled off the left, with the nearest last; mEquipDatas holds up to three visible items in
	 * slot order; mEquipRightDatas holds the waiting items, with the nearest first.
	 */
	private List<EquipData> mEquipDatas,mEquipLeftDatas,mEquipRightDatas;
	private ImageView iv_leftArrow,iv_rightArrow;
	//文本折叠
	private int maxLine = 4;
	private TextView mTextView;
	private ImageView mImageView;
	
	private ImageView iv_equip1,iv_related1,iv_shop1,iv_equip2,iv_related2,iv_shop2,iv_equip3,iv_related3,iv_shop3;
	private TextView tv_equipName1,tv_equipName2,tv_equipName3;
	// 底部图标
	private HorizontalListView lv_imgList;
	// 流式布局
	private FlowLayout fl_flow;
	/**
	 * Set from the detail's image URL and forwarded as "video_url" to the report screen.
	 */
	private String video_url;
	private String video_time;
	private View view_line;
	private TextView isdownpay;
	private TextView downpower;
	/**
	 * The first parsed entry, kept for the purchase click; it stays null until a successful reply
	 * with a non-empty "querry" array arrives.
	 */
	private VideoOriginalDetail detail;

	/**
	 * For the framework, which brings the page back when its screen is recreated; the screen
	 * drops it for a new one.
	 */
	public VideoOriginalDetailFragment() {
	}

	public VideoOriginalDetailFragment(String videoId, String type) {
		this.videoId = videoId;
		this.videoType = type;
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.fragment_video_original_detail;
	}

	@Override
	protected void onMyViewCreated(View view, Bundle savedInstanceState) {
		initView(view);
		initListener();
		initData();
	}

	private void initView(View view) {
		// 隐藏顶部
		 setHideTitle();
		 
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_report = (TextView) view.findViewById(R.id.tv_report);
		tv_channel = (TextView) view.findViewById(R.id.tv_channel);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		initTextExpend(view);
		initHViewLayout(view);
		lv_imgList = (HorizontalListView) view.findViewById(R.id.lv_imgList);
		iv_leftArrow = (ImageView) view.findViewById(R.id.iv_leftArrow);
		iv_leftArrow = (ImageView) view.findViewById(R.id.iv_leftArrow);
		iv_rightArrow = (ImageView) view.findViewById(R.id.iv_rightArrow);
		fl_flow = (FlowLayout) view.findViewById(R.id.fl_flow);
		view_line = view.findViewById(R.id.view_line);
		isdownpay = (TextView) view.findViewById(R.id.isdownpay);
		downpower = (TextView) view.findViewById(R.id.downpower);
	}

	private void initListener() {
		tv_report.setOnClickListener(this);
		iv_leftArrow.setOnClickListener(this);
		iv_rightArrow.setOnClickListener(this);
	}

	private void initTextExpend(View view) {
		mTextView = (TextView) view.findViewById(R.id.adjust_text);
		mImageView = (ImageView) view.findViewById(R.id.turn_over_icon);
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

	/**
	 * The progress dialog shown here is dismissed in onPostExecute on each path that returns
	 * normally; tag 0 selects the detail request.
	 */
	public void initData() {
		DialogUtils.startProgressDialog(getActivity());
		exeRequest(0, null, interactive);
	}

	Interactive interactive = new Interactive() {

		public void onPreExecute(int tag) {
		}

		public Object doInBackground(Object paramObject, int tag) {
			String reString = null;
			if (tag == 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", videoId);
				// When no user id is stored, "-1" is sent.
				params.put("custuserid",SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id", "-1"));
				reString = RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew.getMediaURL("Videodetail"),params, null, "UTF-8");
				Log.i("myLog", "原创作品演出详情：：：" + reString);

			}

			// Any tag other than 0 returns null, which onPostExecute treats as an empty result.
			return reString;
		}

		@Override
		public void onPostExecute(Object result, int tag) {
			if (Tool.isEmpty(result)) {
				DialogUtils.DismissProgressDialog();
				return;
			} else {
				OneResult res = new OneResult();
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				// The reply is parsed into a tree once; the tree gives the status through
				// OneResult and is kept for updateVideoOriginalDetail to read "querry" from.
				JsonObject obj = parser.parse(result.toString()).getAsJsonObject();
				res = gson.fromJson(obj, OneResult.class);
				// A result of 0 shows the server's content message, 1 with tag 0 fills the page,
				// and any other value only dismisses the dialog.
				if (res.getResult() == 0) {
					ToastCustom.showToast(getActivity(),res.getContent(),1900);
				} else if (res.getResult() == 1) {
					if (tag == 0) {
						updateVideoOriginalDetail(obj);
					}

				}
				DialogUtils.DismissProgressDialog();
			}
		}

		@Override
		public void onCancelled(int id) {

		}
	};

	private void updateVideoOriginalDetail(JsonObject obj) { 
		List<VideoOriginalDetail> listtemp = new ArrayList<VideoOriginalDetail>();
		// Only the first entry is used; an empty list returns before any view changes, leaving
		// detail null.
		listtemp = JsonUtils.fromJson(obj.getAsJsonArray("querry").toString(),new TypeToken<List<VideoOriginalDetail>>() {});
		if(Tool.isEmpty(listtemp))return;
		detail = listtemp.get(0);
		// 标题
		tv_title.setText(listtemp.get(0).getFilename());
		// 频道
		String mStringValue = getResources().getString(R.string.venvy_Original_fragment_channel)+listtemp.get(0).getClassname();
		String color = "#908f8f";
		List<String> mStrings = new ArrayList<String>();
		if(!Tool.isEmpty(listtemp.get(0).getClassname())){
			mStrings.add(listtemp.get(0).getClassname());
			tv_channel.setText(ChangeTextColor.getColorText(color,mStringValue,mStrings));
		}
		
		// 时间
		if(!Tool.isEmpty(listtemp.get(0).getCreatetime())){
			mStringValue = getResources().getString(R.string.venvy_Original_fragment_time)+listtemp.get(0).getCreatetime();
			mStrings = new ArrayList<String>();
			mStrings.add(listtemp.get(0).getCreatetime());
			tv_time.setText(ChangeTextColor.getColorText(color, mStringValue, mStrings));
		}
		
		video_url = listtemp.get(0).getImageurl();
		video_time = listtemp.get(0).getCreatetime();
		intiText(listtemp.get(0).getContent());
		// The same eimgs list feeds both the bottom image strip and the three-slot equipment
		// window.
		HorizontalListAdapter mHorizontalListAdapter = new HorizontalListAdapter(getActivity(),listtemp.get(0).getEimgs());
		lv_imgList.setAdapter(mHorizontalListAdapter);
		// 底部热门器材
		initEquip(listtemp.get(0).getEimgs());
		// 流式布局
		fl_flow.removeAllViews();
		for (int i = 0; i < listtemp.get(0).getEtitle().size(); i++) {
			view_line.setVisibility(View.VISIBLE);
			fl_flow.addView(CreateTextView.createTextView(getActivity(), listtemp.get(0).getEtitle().get(i).getName()));
		}
		
		// Only the first URL entry is read. Each non-empty level adds, in the order cq, gq, bq,
		// lc, a QualityInfo labelled "1080", "720", "480" or "240", while the map key is fixed per
		// level at 0 to 3. For example, with only gq and lc the list is [720, 240] but the map is
		// {1: 高清, 3: 流畅}.
		List<QualityInfo> mQualityInfos = new ArrayList<QualityInfo>();
		List<String> mStringQuality = new ArrayList<String>();
		HashMap<Integer, String> mQualityMaps = new HashMap<Integer, String>();
		if(!Tool.isEmpty(listtemp.get(0).getUrl())){
			QualityUrl mQualityUrl = listtemp.get(0).getUrl().get(0);
			if(!Tool.isEmpty(mQualityUrl.getCq())){
				mQualityInfos.add(new QualityInfo(mQualityUrl.getCq(), "1080"));
				mStringQuality.add("超清");
				mQualityMaps.put(0, "超清");
			}
			if(!Tool.isEmpty(mQualityUrl.getGq())){
				mQualityInfos.add(new QualityInfo(mQualityUrl.getGq(), "720"));
				mStringQuality.add("高清");
				mQualityMaps.put(1, "高清");
			}
			if(!Tool.isEmpty(mQualityUrl.getBq())){
				mQualityInfos.add(new QualityInfo(mQualityUrl.getBq(), "480"));
				mStringQuality.add("普通");
				mQualityMaps.put(2, "普通");
			}
			if(!Tool.isEmpty(mQualityUrl.getLc())){
				mQualityInfos.add(new QualityInfo(mQualityUrl.getLc(), "240"));
				mStringQuality.add("流畅");
				mQualityMaps.put(3, "流畅");
			}
			if(Tool.isEmpty(mStringQuality)){
				ToastCustom.showToast(getActivity(),"没有返回视频URL",1900);
			}
		}
		
		Gson mGson = new Gson();
		QualityFile mQualityFile = new QualityFile();
		mQualityFile.setUrls(mQualityInfos);
		String qualityJson = mGson.toJson(mQualityFile);
		FileUtils.makeDirs(Constants.FILE_PATH);
		// A new file named by the current milliseconds is written on every update, even when the
		// quality list is empty, and its path goes to the host along with the map.
		String fileName = Constants.FILE_PATH+System.currentTimeMillis();
		FileUtils.writeFileSdcard(fileName, qualityJson);
		
		// The video counts as free unless is_free is exactly "0"; a null or any other value leaves
		// it free.
		boolean flagFree = true;
		if (listtemp.get(0) != null && listtemp.get(0).getIs_free() != null && listtemp.get(0).getIs_free().equals("0")) {
			flagFree = false;
		}
		
		// Download controls appear only for non-free videos whose price string is neither "0" nor
		// "0.0", so "0.00" counts as priced. The downpower click listener is registered only when
		// payDownload is not "1", so the purchase case in onClick is reachable only then.
		if (!flagFree && listtemp.get(0) != null && (!listtemp.get(0).getDownload_price().equals("0") && !listtemp.get(0).getDownload_price().equals("0.0"))){
			if (detail.getPayDownload().equals("1")) {
				isdownpay.setTextColor(getActivity().getResources().getColor(R.color.buy));
				isdownpay.setText("已购买可到PC端进行下载");
			} else {
				downpower.setOnClickListener(this);
			}
			downpower.setVisibility(View.VISIBLE);
			isdownpay.setVisibility(View.VISIBLE);
		} else {
			downpower.setVisibility(View.GONE);
			isdownpay.setVisibility(View.GONE);
		}
		
		((VenvyOriginalFragmentActivity)getActivity()).setBaseInfo(listtemp.get(0));
		((VenvyOriginalFragmentActivity)getActivity()).setVideoTime(listtemp.get(0).getLasttime());
		((VenvyOriginalFragmentActivity)getActivity()).setFileUrl(fileName,mQualityMaps, flagFree);
		
		((VenvyOriginalFragmentActivity)getActivity()).setCollect(getStateFlag(listtemp.get(0).getCollecttype()));
		((VenvyOriginalFragmentActivity)getActivity()).setFavor(getStateFlag(listtemp.get(0).getPraisetype()));
		((VenvyOriginalFragmentActivity)getActivity()).setShareMes(listtemp.get(0).getFilename(),listtemp.get(0).getCategory_id());
	}
	
	/**
	 * 根据字符串标志获取一个boolean值标志
	 * 0表示false,其他表示true
	 */
	private boolean getStateFlag(String state){
		// Only the exact string "0" gives false; "1" or "" give true, and a null state throws
		// NullPointerException.
		return !(state.equals("0"));
	}

	/**
	 * The window starts with the first three items visible, the rest waiting on the right, and the
	 * left list empty; for example, five items give visible [0,1,2] and right [3,4].
	 */
	private void initEquip(List<EquipData> mEquips) {
		mEquipDatas = new ArrayList<EquipData>();
		mEquipLeftDatas = new ArrayList<EquipData>();
		mEquipRightDatas = new ArrayList<EquipData>();
		
		int num = mEquips.size() < 3 ? mEquips.size() : 3;
		for (int i = 0; i < num; i++) {
			mEquipDatas.add(mEquips.get(i));
		}
		
		//赋值存储
		if(mEquips.size()>3){
			for (int i = 3; i < mEquips.size(); i++) {
				mEquipRightDatas.add(mEquips.get(i));
			}
		}
		
		initHView();
	}
	
	private void initHViewLayout(View view){
		ll_equip = (LinearLayout) view.findViewById(R.id.ll_equip);
		ll_1 = (LinearLayout) view.findViewById(R.id.ll_1);
		ll_2 = (LinearLayout) view.findViewById(R.id.ll_2);
		ll_3 = (LinearLayout) view.findViewById(R.id.ll_3);
		
		iv_equip1 = (ImageView) view.findViewById(R.id.iv_equip1);
		iv_related1 = (ImageView) view.findViewById(R.id.iv_related1);
		iv_shop1 = (ImageView) view.findViewById(R.id.iv_shop1);
		tv_equipName1 = (TextView) view.findViewById(R.id.tv_equipName1);
		iv_equip2 = (ImageView) view.findViewById(R.id.iv_equip2);
		iv_related2 = (ImageView) view.findViewById(R.id.iv_related2);
		iv_shop2 = (ImageView) view.findViewById(R.id.iv_shop2);
		tv_equipName2 = (TextView) view.findViewById(R.id.tv_equipName2);
		iv_equip3 = (ImageView) view.findViewById(R.id.iv_equip3);
		iv_related3 = (ImageView) view.findViewById(R.id.iv_related3);
		iv_shop3 = (ImageView) view.findViewById(R.id.iv_shop3);
		tv_equipName3 = (TextView) view.findViewById(R.id.tv_equipName3);
		
		initHViewListener();
	}
	
	private void initHViewListener(){
		iv_related1.setOnClickListener(this);
		iv_shop1.setOnClickListener(this);
		iv_related2.setOnClickListener(this);
		iv_shop2.setOnClickListener(this);
		iv_related3.setOnClickListener(this);
		iv_shop3.setOnClickListener(this);
	}

	/**
	 * With 0 items the whole strip is hidden; with 1 or 2, the unused slots become INVISIBLE so
	 * the layout keeps its spacing, and both arrows are removed; with 3 no visibility changes.
	 */
	private void initHView() {
		if(mEquipDatas.size() == 0){
			ll_equip.setVisibility(View.GONE);
		}else if(mEquipDatas.size() == 1){
			view_line.setVisibility(View.VISIBLE);
			ll_2.setVisibility(View.INVISIBLE);
			ll_3.setVisibility(View.INVISIBLE);
			iv_leftArrow.setVisibility(View.GONE);
			iv_rightArrow.setVisibility(View.GONE);
		}else if(mEquipDatas.size() == 2){
			view_line.setVisibility(View.VISIBLE);
			ll_3.setVisibility(View.INVISIBLE);
			iv_leftArrow.setVisibility(View.GONE);
			iv_rightArrow.setVisibility(View.GONE);
		}
		// Slot i always shows mEquipDatas[i]; onClick relies on the same index-to-slot mapping.
		for (int i = 0; i < mEquipDatas.size(); i++) {
			switch (i) {
			case 0:
				ImageLoader.getInstance().displayImage(mEquipDatas.get(i).getImage_default_id(), iv_equip1);
				tv_equipName1.setText(mEquipDatas.get(i).getTitle());
				break;
			case 1:
				ImageLoader.getInstance().displayImage(mEquipDatas.get(i).getImage_default_id(), iv_equip2);
				tv_equipName2.setText(mEquipDatas.get(i).getTitle());
				break;
			case 2:
				ImageLoader.getInstance().displayImage(mEquipDatas.get(i).getImage_default_id(), iv_equip3);
				tv_equipName3.setText(mEquipDatas.get(i).getTitle());
				break;

			default:
				break;
			}
		}
	}

	private void intiText(String content){
		mTextView.setText(content);
		// The height is first fixed at maxLine lines, because the real line count is known only
		// after layout; the posted runnable then shrinks the view to the actual line count when it
		// is smaller, and shows the toggle icon only when the count is larger. Exactly maxLine
		// lines keeps the height and hides the icon.
		mTextView.setHeight(maxLine * mTextView.getLineHeight());
		// 先给文字内容赋值，之后再进行控件高度的设置
		mTextView.post(new Runnable() {
			@Override
			public void run() {
				if (mTextView.getLineCount() < maxLine) {
					mTextView.setHeight(mTextView.getLineHeight() * mTextView.getLineCount());
				}
				mImageView.setVisibility(mTextView.getLineCount() > maxLine ? View.VISIBLE : View.GONE);
			}
		});

		// A new listener is created on each call, so its expand state starts collapsed again.
		mImageView.setOnClickListener(new MyTurnListener());
	}
	
	
	/**
	 * Toggles the description between maxLine lines and its full height, animating the height and
	 * flipping the arrow icon.
	 */
	private class MyTurnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			isExpand=!isExpand;
			Animation anim;
			mTextView.clearAnimation();
			// The animation starts from the current height, after clearing any running one, so a
			// tap mid-animation continues from where the text stood.
			final int startHight = mTextView.getHeight();
			int endHight = 0;
			int durationMillis = 200; // 动画持续时长，单位毫秒
			int tempHight = 0;
			if (isExpand) {
				// Expanded height is line height times line count; for example, 40 px lines and 7
				// lines give 280, a change of +120 from a collapsed 160.
				endHight = mTextView.getLineHeight() * mTextView.getLineCount();
				tempHight = endHight - startHight;
				RotateAnimation animation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f); // 设置重心
				animation.setDuration(durationMillis);// 动画时间
				// fillAfter keeps the icon turned 180 degrees about its centre after the rotation
				// ends.
				animation.setFillAfter(true);// 保持动画结束状态
				mImageView.startAnimation(animation); // ↑旋转动画
			} else {
				endHight = mTextView.getLineHeight() * maxLine;
				tempHight = endHight - startHight;
				RotateAnimation animation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f); // 设置重心
				animation.setDuration(durationMillis);// 动画时间
				animation.setFillAfter(true);// 保持动画结束状态
				mImageView.startAnimation(animation);// ↑旋转动画
			}
			final int heightChange = tempHight;
			// 文本高度的过渡动画
			anim = new Animation() {

				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					// interpolatedTime runs from 0 to 1, so in the example above the height is 220
					// halfway through.
					mTextView.setHeight((int) (startHight + heightChange * interpolatedTime));
				}
			};

			anim.setDuration(durationMillis);// 动画时间
			mTextView.startAnimation(anim);
		}

		boolean isExpand;
	}
	
	@Override
	public void onClick(View v) {
		// The equipment cases index mEquipDatas at fixed positions 0 to 2, which always refer to
		// the current visible window.
		switch (v.getId()) {
		case R.id.tv_report:
			clickReport();
			break;
		case R.id.downpower:
			// 跳转购买页面
			Intent intent = new Intent();
			intent.putExtra("type", "0");
			intent.putExtra("flg", "1");
			intent.putExtra("com.fenrotia.video.ui.person.PayActivity.pay_id", detail.getId());
			intent.putExtra("title", detail.getFilename());
			// The download price is the price sent to the purchase screen.
			intent.putExtra("view_price", detail.getDownload_price());
			intent.putExtra("imageurl", detail.getImageurl());
			intent.putExtra("duration", detail.getDuration());
			intent.putExtra("author", detail.getMember_id());

			intent.setClass(getActivity(), PayActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_related1:
			clickRelatedVideo(mEquipDatas.get(0).getUrl());
			break;
		case R.id.iv_shop1:
			clickShop(mEquipDatas.get(0).getUrl());
			break;
		case R.id.iv_leftArrow:
			clickLeftArrow();
			break;
		case R.id.iv_related2:
			clickRelatedVideo(mEquipDatas.get(1).getUrl());
			break;
		case R.id.iv_shop2:
			clickShop(mEquipDatas.get(1).getUrl());
			break;
		case R.id.iv_related3:
			clickRelatedVideo(mEquipDatas.get(2).getUrl());
			break;		
		case R.id.iv_shop3:
			clickShop(mEquipDatas.get(2).getUrl());
			break;
		case R.id.iv_rightArrow:
			clickRightArrow();
			break;
		default:
			break;
		}
	}

	/**
	 * The equipment URL is sent under the key "equipmentid".
	 */
	private void clickRelatedVideo(String equipmentid){
		stopVideo();
		Intent intent = new Intent();
		intent.setClass(getActivity(), RelatedVideoActivity.class);
		intent.putExtra("equipmentid", equipmentid);
		startActivity(intent);
	}
	
	/**
	 * Stops the host's video, then leaves the URL to the host's clickAPP.
	 */
	public void clickShop(String url){
		stopVideo();
		((VenvyOriginalFragmentActivity)getActivity()).clickAPP(url);
	}
	
	/**
	 * Shifts the window one step right; for example, visible [0,1,2] with right [3,4] becomes left
	 * [0], visible [1,2,3] and right [4].
	 */
	private void clickRightArrow(){
		if(mEquipRightDatas.size() == 0){
			ToastCustom.showToast(getActivity(),"右边没有器材",1900);
			return ;
		}
		EquipData mEquipData1 = mEquipRightDatas.get(0);
		mEquipRightDatas.remove(0);
		// The new item is appended before the head is removed, so the visible list briefly holds
		// four items.
		mEquipDatas.add(mEquipData1);
		
		EquipData mEquipData2 = mEquipDatas.get(0);
		mEquipDatas.remove(0);
		mEquipLeftDatas.add(mEquipData2);
		
		initHView();
	}
	
	private void clickLeftArrow(){
		// When nothing is waiting on the left, a toast is shown and the window is left unchanged.
		if(mEquipLeftDatas.size() == 0){
			ToastCustom.showToast(getActivity(),"左边没有器材",1900);
			return ;
		}
		// Scrolling left puts the last item of the left list in front and moves the last visible
		// one to the front of the right list.
		EquipData mEquipData1 = mEquipLeftDatas.get(mEquipLeftDatas.size() - 1);
		mEquipLeftDatas.remove(mEquipLeftDatas.size() - 1);
		mEquipDatas.add(0, mEquipData1);
		
		// This undoes a right shift; for example, left [0], visible [1,2,3] and right [4] returns
		// to visible [0,1,2] and right [3,4].
		EquipData mEquipData2 = mEquipDatas.get(mEquipDatas.size() - 1);
		mEquipDatas.remove(mEquipDatas.size() - 1);
		mEquipRightDatas.add(0, mEquipData2);
		
		initHView();
	}
	
	private void stopVideo(){
		((VenvyOriginalFragmentActivity)getActivity()).stopVideo();
	}
	
	/**
	 * Sends the displayed title, the creation time, the stored image URL and videoId, with a fixed
	 * stateId of "3".
	 */
	private void clickReport(){
		stopVideo();
		Intent intent = new Intent();
		intent.setClass(getActivity(), ReportActivity.class);
		intent.putExtra("video_title", tv_title.getText().toString());
		intent.putExtra("video_time", video_time);
		intent.putExtra("video_url", video_url);
		intent.putExtra("typeId", videoId);
		intent.putExtra("stateId", "3");
		startActivity(intent);
	}
}
