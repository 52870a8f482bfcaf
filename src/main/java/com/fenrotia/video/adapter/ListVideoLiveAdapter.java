/*
 * Lists video entries with a cover, title, place, live time, a state badge, a share button and a
 * like check box. Row taps report playVideo, like taps report praise, and the share button opens
 * ShareActivity directly. The favorFlags map, keyed by row position, holds each like box's current
 * state. It is seeded false, overwritten from praisetype on every bind and updated when the box
 * toggles, and the click handler reads it.
 */
package com.fenrotia.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.fenrotia.video.R;
import com.fenrotia.video.jsonbean.VideoLiveData;
import com.fenrotia.video.ui.ShareActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 视视频
 * 
 */
public class ListVideoLiveAdapter extends BaseListAdapter<VideoLiveData> {

	private CallBackListener mCallBackListener;
	private HashMap<Integer, Boolean> favorFlags = new HashMap<Integer, Boolean>();

	public interface CallBackListener {
		void playVideo(int position);

		void praise(boolean isPraised, int position);

	}

	public ListVideoLiveAdapter(Context context, List<VideoLiveData> list,
			CallBackListener mCallBackListener) {
		super(context, list);
		this.mCallBackListener = mCallBackListener;
		initFavor();
	}

	private void initFavor() {
		for (int i = 0; i < list.size(); i++) {
			favorFlags.put(i, false);
		}
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_videolist, null);
		}
		// 视屏首图
		ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
		ImageLoader.getInstance().displayImage(list.get(position).getPic(), pic);
		// 名称
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(list.get(position).getTitle());
		// 标签
		TextView place = (TextView) convertView.findViewById(R.id.place);
		place.setText(list.get(position).getPlace());
		// 直播模示
		TextView state = (TextView) convertView.findViewById(R.id.state);
		TextView bt_state = (TextView) convertView.findViewById(R.id.bt_state);
		TextView tv_showTime = (TextView) convertView
				.findViewById(R.id.tv_showTime);
		tv_showTime.setText(list.get(position).getLivetime());
		// 模式还原
		bt_state.setVisibility(View.GONE);
		state.setVisibility(View.GONE);

		String stateString = list.get(position).getState();
		// States "3" and "0" reuse the same text button, differing in text, text colour and
		// background.
		if (stateString.equals("3")) {// 等待重播
			bt_state.setVisibility(View.VISIBLE);
			bt_state.setText(R.string.venvy_fragment_show_waiting);
			bt_state.setTextColor(mContext.getResources()
					.getColor(R.color.black));
			bt_state.setBackgroundResource(R.drawable.wait_for_lookback_btn);
		} else if (stateString.equals("1")) {// 直播
			state.setVisibility(View.VISIBLE);
			state.setBackgroundResource(R.drawable.live_icon);
		} else if (stateString.equals("2")) {// 重播
			state.setVisibility(View.VISIBLE);
			state.setBackgroundResource(R.drawable.lookback_icon);
		} else if (stateString.equals("0")) {
			bt_state.setVisibility(View.VISIBLE);
			bt_state.setText(list.get(position).getFeature_time());
			bt_state.setTextColor(mContext.getResources().getColor(
					R.color.white));
			bt_state.setBackgroundResource(R.drawable.will_start_btn);
		}
		// 分享
		ImageView share = (ImageView) convertView.findViewById(R.id.iv_share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog(position);
			}
		});
		// 点赞
		CheckBox cb_favor = (CheckBox) convertView.findViewById(R.id.cb_favor);
		// A praisetype of "0" means not liked; any other value counts as liked and checks the box.
		if (list.get(position).getPraisetype().equals("0")) {
			favorFlags.put(position, false);
		} else {
			favorFlags.put(position, true);
		}
		cb_favor.setChecked(favorFlags.get(position));
		cb_favor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap toggles the box first, so onCheckedChanged has already stored the new
				// state. For praisetype "0", a tap checks the box, stores true and calls
				// praise(true, position), so true reports the state just chosen.
				if (favorFlags.get(position)) {
					// 已点赞
					mCallBackListener.praise(true, position);
				} else {
					// 未点赞
					mCallBackListener.praise(false, position);
				}
			}
		});
		cb_favor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				favorFlags.put(position, isChecked);

			}
		});
		// 播放
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallBackListener.playVideo(position);
			}
		});

		return convertView;
	}

	// 分享dialog
	private void shareDialog(int position) {
		// Fills the share_url string resource with the item's id and category_id, in that order.
		// The title, the description as content, that link and the cover URL then go to
		// ShareActivity as extras.
		Intent intent = new Intent();
		intent.setClass(mContext, ShareActivity.class);
		String url = String.format(mContext.getResources().getString(
				R.string.share_url), list.get(position).getId(), list.get(
				position).getCategory_id());
		String title = list.get(position).getTitle();

		String content = list.get(position).getDescription();
		intent.putExtra("com.fenrotia.video.ui.ShareActivity.tag_title", title);
		intent.putExtra("com.fenrotia.video.ui.ShareActivity.tag_url_content", content);
		intent.putExtra("com.fenrotia.video.ui.ShareActivity.tag_url", url);
		intent.putExtra("com.fenrotia.video.ui.ShareActivity.tag_url_img", list.get(position).getPic());
		mContext.startActivity(intent);
	}
}
