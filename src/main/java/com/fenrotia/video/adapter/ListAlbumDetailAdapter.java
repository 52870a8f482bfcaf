/*
 * Binds AlbumListDetailData items into grid cells, each with a picture that ImageLoader loads from
 * imageurl and the item's title. It attaches no click listeners and keeps no state beyond the
 * inherited list.
 */
package com.fenrotia.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.fenrotia.video.R;
import com.fenrotia.video.jsonbean.AlbumListDetailData;

import java.util.List;

/**
 * 专题内部数据
 * 
 */
public class ListAlbumDetailAdapter extends
		BaseListAdapter<AlbumListDetailData> {

	public ListAlbumDetailAdapter(Context context,
			List<AlbumListDetailData> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_zt_video, null);
		}
		ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
		ImageLoader.getInstance().displayImage(list.get(position).getImageurl(),
				iv_pic);
		// 专题标题
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		tv_title.setText(list.get(position).getTitle());
		return convertView;
	}
}
