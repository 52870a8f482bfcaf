/*
 * Binds GetorderData items into list rows, each showing a cover image loaded through ImageLoader
 * and the item's classname. One flag switches every row between two modes. In the first the name
 * shows and a tap reports clickItem. In the second a delete overlay replaces the name and a tap
 * reports clickDelete. The caller supplies the listener and switches the mode through setIsFlag.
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
import com.fenrotia.video.jsonbean.GetorderData;

import java.util.List;

/**
 * 我的栏目  Adapter
 * 
 */
public class ChannelSubscriptionAdapter extends BaseListAdapter<GetorderData> {
	private boolean flag = true;
	private CallBackListener mCallBackListener;

	public interface CallBackListener {
		void clickItem(int position);

		void clickDelete(int position);
	}

	public ChannelSubscriptionAdapter(Context context,
			List<GetorderData> list, CallBackListener mCallBackListener) {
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
			convertView = mInflater.inflate(R.layout.channel_subscription_item_one,
					null);
		}
		RelativeLayout delete = (RelativeLayout) convertView
				.findViewById(R.id.delete);
		// 图片
		ImageView video_bg = (ImageView) convertView.findViewById(R.id.video_bg);
		ImageLoader.getInstance().displayImage(list.get(position).getImgurl(),
				video_bg);
		// 名字
		TextView tv_movie_name = (TextView) convertView.findViewById(R.id.tv_movie_name);
		tv_movie_name.setText(list.get(position).getClassname());
		if (flag) {
			delete.setVisibility(View.GONE);
		} else {
			delete.setVisibility(View.VISIBLE);
		}
		if (flag) {
			tv_movie_name.setVisibility(View.VISIBLE);
		} else {
			tv_movie_name.setVisibility(View.GONE);
		}

		// 选择
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag field is read when the tap happens, not when the row was bound. A tap
				// right after setIsFlag therefore already follows the new mode, even while the row
				// still shows the old layout.
				if (flag) {
					mCallBackListener.clickItem(position);
				} else {
					mCallBackListener.clickDelete(position);
				}
			}
		});
		return convertView;
	}
}
