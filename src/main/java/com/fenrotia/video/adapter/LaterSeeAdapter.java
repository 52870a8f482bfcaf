/*
 * Lists CollectList videos, each row showing a cover image, file name and creation time, plus
 * badges driven by the item's is_free and yun fields. Tapping a row reports clickList and tapping
 * its delete overlay reports deleteVideo. setIsFlag controls whether that overlay is shown.
 * Because bindView reads the flag, the change appears as rows are bound again.
 */
package com.fenrotia.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.fenrotia.video.R;
import com.fenrotia.video.jsonbean.CollectList;

import java.util.List;

/**
 * 稍后观看
 * 
 */
public class LaterSeeAdapter extends BaseListAdapter<CollectList> {

	private boolean flag = true;

	private CallBackListener mCallBackListener;

	public interface CallBackListener {
		void deleteVideo(int position);

		void clickList(int position);
	}

	public LaterSeeAdapter(Context context, List<CollectList> list,
			CallBackListener mCallBackListener) {
		super(context, list);
		this.mCallBackListener = mCallBackListener;
	}

	// 是否可见
	public void setIsFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean getIsFlag() {
		return flag;
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.later_see_item, null);
		}
		RelativeLayout delete = (RelativeLayout) convertView
				.findViewById(R.id.delete);
		// 图片
		ImageView video_bg = (ImageView) convertView.findViewById(R.id.video_bg);
		ImageLoader.getInstance().displayImage(list.get(position).getImageurl(),
				video_bg);
		// 视频名
		TextView movie_name = (TextView) convertView
				.findViewById(R.id.movie_name);
		movie_name.setText(list.get(position).getFilename());

		// 观看时间
		TextView moive_date = (TextView) convertView
				.findViewById(R.id.moive_date);
		moive_date.setText(list.get(position).getCreatetime());
		if (flag) {

			delete.setVisibility(View.GONE);
		} else {
			delete.setVisibility(View.VISIBLE);
		}

		ImageView iv_money = (ImageView) convertView.findViewById(R.id.iv_money);
		// An is_free value of "0" shows the money badge; is_free must be non-null because equals
		// is called on it.
		if (list.get(position).getIs_free().equals("0")) {
			iv_money.setVisibility(View.VISIBLE);
		} else {
			iv_money.setVisibility(View.GONE);
		}

		// 删除
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallBackListener.deleteVideo(position);
			}
		});
		// 选择
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallBackListener.clickList(position);
			}
		});
		ImageView iv_shop = (ImageView) convertView.findViewById(R.id.iv_shop);
		// Comparing from the literal tolerates a null yun: null makes the test false, so the shop
		// icon is shown, as for any value other than "0".
		if ("0".equals(list.get(position).getYun())) {// 隐藏
			iv_shop.setVisibility(View.GONE);
		} else {
			iv_shop.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
