/*
 * Renders a voting list. Each row shows a candidate's head image, name, vote count, a progress bar
 * filled from the percent, and an intro text that can be expanded. It also shows a vote button
 * whose label and style depend on the candidate's own state and on the vote phase set through
 * setVoteState. Head taps, and vote taps that pass the checks, are forwarded by row position to
 * the CallBackListener given at construction. Row taps flip a per-position flag in
 * mIsVisiableContent and redraw. setVoted keeps nothing.
 */
package com.fenrotia.video.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.jsonbean.VoteShowUser;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.view.RoundImageView;

import java.util.List;

public class VideoShowVoteAdapter extends BaseListAdapter<VoteShowUser> {
	/**
	 * Index order matters: entries 0, 1 and 2 are compared below as not started, ended and in
	 * progress.
	 */
	private String[] VOTESTATED = { "unstart", "end", "ing" };
	/**
	 * Indexed directly by the candidate's state. Only 0 (not voted) and 1 (voted) have a label;
	 * any other state throws ArrayIndexOutOfBoundsException.
	 */
	private String[] VOTE_STRING = { "投票", "已投" };
	private String voteState;
	private CallBackListener mCallBackListener;
	/**
	 * Maps each row position to whether its intro is expanded; it only holds keys for the
	 * positions that existed when intiMap last ran.
	 */
	public ArrayMap<Integer, Boolean> mIsVisiableContent;
	/**
	 * During the in-progress phase, 0 hides the button on rows not yet voted and blocks vote taps;
	 * only a value above 0 lets a tap through.
	 */
	private int voteNum;

	public interface CallBackListener {
		void clickHeadImg(int position);

		void clickVote(int position);
	}

	public VideoShowVoteAdapter(Context context, List<VoteShowUser> list,
			CallBackListener mCallBackListener) {
		super(context, list);
		this.mCallBackListener = mCallBackListener;
		this.intiMap();
	}

	/**
	 * Resets every flag to collapsed. Call it again after the list changes size: bindView unboxes
	 * the flag for its position, and a missing key gives null and a NullPointerException.
	 */
	public void intiMap() {
		mIsVisiableContent = new ArrayMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			mIsVisiableContent.put(i, false);
		}
	}

	public void setVoteState(String voteState) {
		this.voteState = voteState;
	}

	public void setVoted(String voted) {
	}

	public void setVoteNumber(int voteNum) {
		this.voteNum = voteNum;
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_video_show_vote, null);
		}
		RoundImageView iv_head = (RoundImageView) convertView
				.findViewById(R.id.iv_head);
		ImageLoader.getInstance().displayImage(list.get(position).getPic(),
				iv_head);
		iv_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallBackListener.clickHeadImg(position);
			}

		});

		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_voteNum = (TextView) convertView
				.findViewById(R.id.tv_voteNum);
		ProgressBar progressBar = (ProgressBar) convertView
				.findViewById(R.id.progressBar);
		TextView tv_content = (TextView) convertView
				.findViewById(R.id.tv_content);
		if (!Tool.isEmpty(list.get(position).getContent())) {
			tv_content.setText(list.get(position).getContent());
		} else {
			tv_content.setText("暂无简介");
		}
		if (mIsVisiableContent.get(position)) {
			tv_content.setVisibility(View.VISIBLE);
		} else {
			tv_content.setVisibility(View.GONE);
		}

		tv_name.setText(list.get(position).getUsername());
		tv_voteNum.setText(list.get(position).getVotenums());
		// The percent is treated as a fraction of the bar's default maximum of 100; for example,
		// 0.375 becomes 37 after the int cast truncates.
		progressBar.setProgress((int) (list.get(position).getPercent() * 100));

		TextView tv_vote = (TextView) convertView.findViewById(R.id.tv_vote);
		tv_vote.setVisibility(View.VISIBLE);
		// The label from the candidate's state is set first; the phase checks below may replace
		// it.
		tv_vote.setText(VOTE_STRING[list.get(position).getState()]);
		switch (list.get(position).getState()) {
		case 0:
			tv_vote.setBackgroundResource(R.drawable.vote_btn);
			tv_vote.setTextColor(mContext.getResources()
					.getColor(R.color.white));
			break;
		case 1:
			// A voted row keeps the normal style once voting has ended and takes the pressed style
			// in other phases; with no phase set, its style is left as the recycled view had it.
			if (!Tool.isEmpty(voteState)) {
				if (VOTESTATED[1].equals(voteState)) {
					tv_vote.setBackgroundResource(R.drawable.vote_btn);
					tv_vote.setTextColor(mContext.getResources().getColor(
							R.color.white));
				} else {
					tv_vote.setBackgroundResource(R.drawable.vote_btn_pressed);
					tv_vote.setTextColor(mContext.getResources().getColor(
							R.color.red_vbo));
				}
			}
			break;
		}
		// 设置投票判断
		if (!Tool.isEmpty(voteState)) {
			// 状态值，有3个unstart，ing，end
			if (VOTESTATED[0].equals(voteState)) {// 未开始
				// The not-started and ended phases replace the text and background on every row,
				// whatever the candidate's state.
				tv_vote.setBackgroundResource(R.drawable.vote_state);
				tv_vote.setText(R.string.video_show_detail_unstart);
				tv_vote.setTextColor(mContext.getResources().getColor(
						R.color.red_vbo));
			} else if (VOTESTATED[1].equals(voteState)) {// 以结束
				tv_vote.setBackgroundResource(R.drawable.vote_state);
				tv_vote.setText(R.string.video_show_detail_end);
			} else if (VOTESTATED[2].equals(voteState)) {// 以开始
				// With no votes left in the in-progress phase, only unvoted rows lose their
				// button; voted rows still show their voted label.
				if (voteNum == 0) {
					if (list.get(position).getState() == 0) {//投票状态，0未投，1已投
						tv_vote.setVisibility(View.GONE);
					}
				}
			} else {
				// This toast is raised on every bind, so an unknown or missing phase produces one
				// toast per row drawn.
				ToastCustom.showToast(mContext, "没有投票状态！返回值错误voteState="
						+ voteState, 1900);
			}
		} else {
			ToastCustom.showToast(mContext, "没有投票状态！没有返回值", 1900);
		}
		// Taps are forwarded only while the phase is in progress, votes remain and this candidate
		// is not yet voted; all other taps are ignored.
		tv_vote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (VOTESTATED[2].equals(voteState)) {// 以开始
					if (voteNum > 0) {
						if (list.get(position).getState() == 0) {
							mCallBackListener.clickVote(position);
						}
					}
				}
			}

		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the flag stored for this position and redraws the whole list, so the
				// expanded state follows the position, not the row view.
				mIsVisiableContent.put(position,
						!mIsVisiableContent.get(position));
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
