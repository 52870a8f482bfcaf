/*
 * Shows hobby tags in a grid, each with an image, a name and a check box. Ticking the box reports
 * addTag and unticking it reports deleteTag. Tags whose ordertype is "1" when the adapter is built
 * have their box hidden and drawn checked.
 */
package com.fenrotia.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.fenrotia.video.R;
import com.fenrotia.video.jsonbean.HobbyTagData;

import java.util.HashMap;
import java.util.List;

public class GridHobbiesAdapter extends BaseListAdapter<HobbyTagData> {
	private CallBackListener mCallBackListener;
	private HashMap<Integer, Boolean> hideCheckBox;

	public interface CallBackListener {
		void addTag(int position);

		void deleteTag(int position);
	}

	public GridHobbiesAdapter(Context context, List<HobbyTagData> list,
			CallBackListener mCallBackListener) {
		super(context, list);
		this.mCallBackListener = mCallBackListener;
		initCheckBox(list);
	}

	/**
	 * Stores, per position, whether ordertype was "1" at construction. Entries exist only for
	 * positions present then, and every ordertype must be non-null.
	 */
	private void initCheckBox(List<HobbyTagData> list) {
		hideCheckBox = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			hideCheckBox.put(i, list.get(i).getOrdertype().equals("1") );
		}
	}
	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_hobbies_tag, null);
		}
		ImageView iv_tagPic = (ImageView) convertView
				.findViewById(R.id.iv_tagPic);
		final CheckBox cb_choose = (CheckBox) convertView
				.findViewById(R.id.cb_choose);
		TextView tv_tagName = (TextView) convertView
				.findViewById(R.id.tv_tagName);
		// 设置候选图片
		ImageLoader
				.getInstance()
				.displayImage(list.get(position).getImgurl(), iv_tagPic);
		// 设置候选名字
		tv_tagName.setText(list.get(position).getClassname());

		if (hideCheckBox.get(position)) {// 隐藏选择框
			cb_choose.setVisibility(View.GONE);
		} else {
			cb_choose.setVisibility(View.VISIBLE);
		}

		// 上次选择标签
		if (list.get(position).getOrdertype().equals("1")) {
			cb_choose.setChecked(true);
		} else {
			cb_choose.setChecked(false);
		}

		// 添加选择
		cb_choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				// A CheckBox toggles before its click listener runs, so isChecked is the state the
				// user just chose: ticking an empty box gives true and calls addTag.
				if (cb.isChecked()) {
					mCallBackListener.addTag(position);
				} else {
					mCallBackListener.deleteTag(position);
				}
			}
		});
		return convertView;
	}

}
