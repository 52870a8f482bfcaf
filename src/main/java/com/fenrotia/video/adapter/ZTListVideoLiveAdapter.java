/*
 * Shows a list of themed videos, with rows alternating between a left-styled layout and a
 * right-styled layout by index. Tapping a row's picture opens AlbumListDetailActivity for that
 * item. Tapping anywhere else on the row hands the position to the caller's playVideo callback. A
 * state label gets replay styling when the item's newstate is "1".
 */
package com.fenrotia.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.fenrotia.video.R;
import com.fenrotia.video.jsonbean.VideoTZTData;
import com.fenrotia.video.ui.album.AlbumListDetailActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 专题视频列表适配器
 * 
 */
public class ZTListVideoLiveAdapter extends BaseListAdapter<VideoTZTData> {
	private CallBackListener mCallBackListener;
	/**
	 * Keyed by list index and filled once in the constructor from the list's size at that time.
	 */
	private HashMap<Integer, Boolean> favorFlags = new HashMap<Integer, Boolean>();

	public ZTListVideoLiveAdapter(Context context, List<VideoTZTData> tztDataList, CallBackListener mCallBackListener) {
		super(context, tztDataList);
		this.mCallBackListener = mCallBackListener;
		initFavor();
	}

	/**
	 * Stores false for every index from 0 to size-1. Items added to the list later get no entry.
	 */
	private void initFavor() {
		for (int i = 0; i < list.size(); i++) {
			favorFlags.put(i, false);
		}
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		// 偶数位置用左侧布局，奇数位置用右侧布局
		if (position % 2 == 0) {
			// convertView is ignored and a fresh row is inflated on every call. A recycled row
			// could come from the other layout, because the layout alternates by index.
			Log.e("mpos", position + "left");
			convertView = mInflater.inflate(R.layout.item_ztvideolistleft, null);
		} else {
			Log.e("mpos", position + "right");
			convertView = mInflater.inflate(R.layout.item_ztvideolistright, null);
		}
		ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
		ImageLoader.getInstance().displayImage(list.get(position).getPhoto(), pic);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(list.get(position).getTitle());
		TextView sub_title = (TextView) convertView.findViewById(R.id.sub_title);
		sub_title.setText(list.get(position).getSubtitle());
		// The picture's own listener opens the album screen with "type" fixed to "1" and the
		// detailphoto, not the photo, as the album URL.
		pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("type", "1");
				b.putString("alumId", list.get(position).getId());
				b.putString("alumUrl", list.get(position).getDetailphoto());
				b.putString("alumTitle", list.get(position).getTitle());
				intent.setClass(mContext, AlbumListDetailActivity.class);
				intent.putExtras(b);
				mContext.startActivity(intent);
			}
		});

		TextView state = (TextView) convertView.findViewById(R.id.state);
		// The label is always made visible. Only a newstate of exactly "1" changes its text, color
		// and background, and other values keep the layout's defaults.
		state.setVisibility(View.VISIBLE);
		if (list.get(position).getNewstate().equals("1")) {
			state.setText(R.string.venvy_fragment_show_hk);
			state.setTextColor(mContext.getResources().getColor(R.color.black));
			state.setBackgroundResource(R.drawable.hf);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The raw list position is passed to the callback. Taps on the picture are handled
				// by its own listener instead.
				mCallBackListener.playVideo(position);
			}

		});
		return convertView;
	}

	private void shareDialog(final int position) {
	}

	public interface CallBackListener {
		/**
		 * 点赞回调
		 * 
		 * @param isCancel
		 *            是否是取消点赞
		 * @param postion
		 *            位置
		 */
		void praise(boolean isCancel, int postion);

		/**
		 * 播放视频回调
		 * 
		 * @param position
		 *            位置
		 */
		void playVideo(int position);
	}
}
