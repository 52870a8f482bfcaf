/*
 * Fills list items with EquipData entries, each showing its title and an image that ImageLoader
 * loads from the item's image_default_id value. It keeps no state and attaches no click handling;
 * the caller only passes in the list to display.
 */
package com.fenrotia.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.fenrotia.video.R;
import com.fenrotia.video.jsonbean.EquipData;

import java.util.List;

public class HorizontalListAdapter extends BaseListAdapter<EquipData> {

	public HorizontalListAdapter(Context context, List<EquipData> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_equip, null);
		}

		// 设备名称
		TextView tv_equipName = (TextView) convertView
				.findViewById(R.id.tv_equipName);
		// 设备图首图片
		ImageView iv_equip = (ImageView) convertView
				.findViewById(R.id.iv_equip);

		ImageLoader.getInstance().displayImage(
				list.get(position).getImage_default_id(), iv_equip);
		// 设备名称
		tv_equipName.setText(list.get(position).getTitle());
		return convertView;
	}

}
