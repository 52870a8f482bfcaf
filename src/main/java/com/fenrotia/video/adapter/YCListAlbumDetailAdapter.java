/*
 * Binds album entries to grid cells showing the cover image and title. A badge is shown or hidden
 * based on the entry's yun value.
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
 * 影创专辑列表
 */
public class YCListAlbumDetailAdapter extends BaseListAdapter<AlbumListDetailData> {

	public YCListAlbumDetailAdapter(Context context, List<AlbumListDetailData> list) {
		super(context, list);
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is. Every bound field is set again below, so no earlier
		// item's data carries over.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_original_video, null);
		}
		ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
		ImageLoader.getInstance().displayImage(list.get(position).getImageurl(), iv_pic);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		tv_title.setText(list.get(position).getTitle());
		ImageView iv_shop = (ImageView) convertView.findViewById(R.id.iv_shop);
		// The badge is hidden only for exactly "0". Any other value, including null, shows it,
		// because "0".equals(null) is false.
		if("0".equals(list.get(position).getYun())){
			iv_shop.setVisibility(View.GONE);
		}else{
			iv_shop.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
