/*
 * Renders video comments with an avatar, nickname, time and text, plus a report icon for entries
 * flagged as reportable. Tapping the icon calls clickReport with the row position, leaving the
 * report action to the listener the caller passes in.
 */
package com.fenrotia.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.jsonbean.VideoCommentData;
import com.fenrotia.video.view.RoundCornerImage;

import java.util.List;

public class ListVideoCommentAdapter extends BaseListAdapter<VideoCommentData> {
	private CallBackListener mCallBackListener;

	public interface CallBackListener {
		void clickReport(int position);
	}

	public ListVideoCommentAdapter(Context context,
			List<VideoCommentData> list, CallBackListener mCallBackListener) {
		super(context, list);
		this.mCallBackListener = mCallBackListener;
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_video_comment, null);
		}
		// 头像
		RoundCornerImage iv_headPic = (RoundCornerImage) convertView
				.findViewById(R.id.iv_headPic);
		// The avatar URL is loaded only when Tool.isEmpty does not report it empty. Otherwise the
		// bundled default photo is set, which also replaces any avatar left from a recycled row.
		if (!Tool.isEmpty(list.get(position).getPhoto())) {
			ImageLoader.getInstance().displayImage(list.get(position).getPhoto(),
					iv_headPic);
		} else {
			iv_headPic.setImageResource(R.drawable.default_photo);
		}
		// 时间
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		// 名字
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		// 留言内容
		TextView tv_content = (TextView) convertView
				.findViewById(R.id.tv_content);
		// 举报图标
		ImageView iv_report = (ImageView) convertView
				.findViewById(R.id.iv_report);
		if (list.get(position).isReport()) {
			iv_report.setVisibility(View.VISIBLE);
		} else {
			iv_report.setVisibility(View.GONE);
		}
		// 举报
		iv_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallBackListener.clickReport(position);
			}
		});
		tv_time.setText(list.get(position).getCreatetime());
		tv_name.setText(list.get(position).getNickname());
		tv_content.setText(list.get(position).getContent());
		return convertView;
	}
}
