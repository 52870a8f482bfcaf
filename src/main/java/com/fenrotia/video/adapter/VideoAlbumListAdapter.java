/*
 * Fills reused list rows with an album's photo, title and creation time, hiding the play-button
 * and price icons. A tap opens AlbumListDetailActivity with the album id, photo URL, title and the
 * type string given to the constructor.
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
import com.fenrotia.video.ui.album.AlbumListDetailActivity;

import java.util.List;

public class VideoAlbumListAdapter extends BaseListAdapter<AlumData> {

	/**
	 * Passed unchanged as the "type" extra to every detail screen this adapter opens.
	 */
	private String type;

	public VideoAlbumListAdapter(Context context, List<AlumData> list,
			String type) {
		super(context, list);
		this.type = type;
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_video_original_other_list, null);
		}
		ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
		ImageView iv_playbtn = (ImageView) convertView
				.findViewById(R.id.iv_playbtn);
		ImageView iv_money = (ImageView) convertView
				.findViewById(R.id.iv_money);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);

		// This is the same row layout RelatedVideoAdapter inflates; both icons are hidden on every
		// bind so album rows never show them.
		iv_playbtn.setVisibility(View.GONE);
		iv_money.setVisibility(View.GONE);

		ImageLoader.getInstance().displayImage(list.get(position).getPhoto(),
				iv_pic);
		tv_title.setText(list.get(position).getTitle());
		tv_time.setText(list.get(position).getCreatetime());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These extra keys are the ones ViewPagerAdapter also puts in its Bundle when it
				// opens the same detail screen.
				Intent intent = new Intent();
				intent.setClass(mContext,
						AlbumListDetailActivity.class);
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
