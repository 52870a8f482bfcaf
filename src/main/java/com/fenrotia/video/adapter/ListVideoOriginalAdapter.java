/*
 * Shows VideoOriginalAllData groups: each row has a title bar with the classname and a nested grid
 * of that group's videos. A title tap reports clickTitle with the row position. A video tap
 * reports clickVideo with both the row position and the video's position inside the grid.
 */
package com.fenrotia.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrotia.video.R;
import com.fenrotia.video.jsonbean.VideoOriginalAllData;
import com.fenrotia.video.view.AllGridView;

import java.util.List;

public class ListVideoOriginalAdapter extends BaseListAdapter<VideoOriginalAllData> {
	private CallBackListener mCallBackListener;

	public interface CallBackListener {
		void clickTitle(int position);

		void clickVideo(int position,int positionChild);

	}

	public ListVideoOriginalAdapter(Context context, List<VideoOriginalAllData> list,
			CallBackListener mCallBackListener) {
		super(context, list);
		this.mCallBackListener = mCallBackListener;
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_video_original_all_list, null);
		}

		RelativeLayout rl_title = (RelativeLayout) convertView.findViewById(R.id.rl_title);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		AllGridView gv_video = (AllGridView) convertView.findViewById(R.id.gv_video);

		tv_title.setText(list.get(position).getClassname());
		// A new child adapter is built on every bind, so a recycled row shows this row's videos
		// rather than those of the item it last displayed.
		ListVideoOriginalChildAdapter mListVideoOriginalChildAdapter = new ListVideoOriginalChildAdapter(
				mContext, list.get(position).getData());

		gv_video.setAdapter(mListVideoOriginalChildAdapter);

		rl_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallBackListener.clickTitle(position);

			}
		});
		// 选择

		gv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positionChirld, long id) {
				mCallBackListener.clickVideo(position,positionChirld);
			}
		});
		return convertView;
	}
}
