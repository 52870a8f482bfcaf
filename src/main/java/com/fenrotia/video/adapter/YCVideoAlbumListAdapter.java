/*
 * Lists albums as rows with a cover, title, subtitle and creation time, and hides the play and
 * price icons. Tapping a row opens YCAlbumListDetailActivity with that album's id, photo and
 * title, plus the type string given to the adapter.
 */
package com.fenrotia.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.fenrotia.video.R;
import com.fenrotia.video.jsonbean.AlumData;
import com.fenrotia.video.ui.album.YCAlbumListDetailActivity;

import java.util.List;

/**
 * 影创专辑列表
 * 
 */
public class YCVideoAlbumListAdapter extends BaseListAdapter<AlumData> {
	/**
	 * Forwarded unchanged as the "type" extra of every album detail launch from this list.
	 */
	private String type;

	public YCVideoAlbumListAdapter(Context context, List<AlumData> list, String type) {
		super(context, list);
		this.type = type;
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		// The layout is inflated only when there is no recycled row. All fields below are rebound
		// on every call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_video_original_other_list1, null);
		}
		ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
		ImageView iv_playbtn = (ImageView) convertView.findViewById(R.id.iv_playbtn);
		ImageView iv_money = (ImageView) convertView.findViewById(R.id.iv_money);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView sub_title = (TextView) convertView.findViewById(R.id.tv_sub_title);
		sub_title.setText(list.get(position).getSubtitle());
		// Both icons are forced GONE on every bind, so recycled rows never show them.
		iv_playbtn.setVisibility(View.GONE);
		iv_money.setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(list.get(position).getPhoto(), iv_pic);
		tv_title.setText(list.get(position).getTitle());
		tv_time.setText(list.get(position).getCreatetime());
		// A new listener replaces the old one on each bind. The captured position reads the list
		// when the row is clicked, not when it is bound.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, YCAlbumListDetailActivity.class);
				intent.putExtra("alumId", list.get(position).getId());
				intent.putExtra("alumUrl", list.get(position).getPhoto());
				intent.putExtra("alumTitle", list.get(position).getTitle());
				intent.putExtra("type", type);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
