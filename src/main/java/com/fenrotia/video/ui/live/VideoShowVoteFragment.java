/*
 * Shows the vote page for one video: a header picture with a close button, a count of votes, and a
 * list of candidates that the user can vote for. initData loads the vote data with request 0, and
 * update fills the shared candidate list and the header from the reply. A confirmed vote sends
 * request 1 and, on a result of 0 or 1, loads the data again. The interactive callback runs both
 * requests and sends each reply to the right place by its request id.
 */
package com.fenrotia.video.ui.live;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ruijin.library.service.Interactive;
import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.ruijin.library.utils.JsonUtils;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.adapter.VideoShowVoteAdapter;
import com.fenrotia.video.dialog.DialogTips;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.dialog.VoteImgDetailDialog;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.jsonbean.VoteShow;
import com.fenrotia.video.jsonbean.VoteShowInfo;
import com.fenrotia.video.jsonbean.VoteShowUser;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.BaseFragment;
import com.fenrotia.video.utils.ChangeTextColor;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.ToastCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoShowVoteFragment extends BaseFragment implements
		View.OnClickListener {
	private View headview;

	private ListView listview;

	private ImageView iv_pic;

	private ImageView iv_close;

	private TextView tv_votedNum;

	private String voteShowId;

	/**
	 * The same list object is handed to the adapter, so update changes it in place and then calls
	 * notifyDataSetChanged instead of giving the adapter a new list.
	 */
	private List<VoteShowUser> mVoteShowUsers;
	private VideoShowVoteAdapter mVideoShowVoteAdapter;

	private String videoId;
	
	/**
	 * Set only through the two-argument constructor; the close button calls it to move to the next
	 * page.
	 */
	private VenvyFragmentActivity.MyViewPagerAdapter.CalendarPageListener listener;
	public static VideoShowVoteFragment newInstance(String videoId, VenvyFragmentActivity.MyViewPagerAdapter.CalendarPageListener listener){
		return new VideoShowVoteFragment(videoId, listener);
	}
	
	/**
	 * For the framework, which brings the page back when its screen is recreated; the screen
	 * drops it for a new one.
	 */
	public VideoShowVoteFragment() {
	}

	public VideoShowVoteFragment(String videoId, VenvyFragmentActivity.MyViewPagerAdapter.CalendarPageListener listener){
		this.videoId = videoId;
		this.listener = listener;
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.fragment_video_show_vote;
	}

	@Override
	protected void onMyViewCreated(View view, Bundle savedInstanceState) {
		// The order matters: initListener needs iv_close from initView, and initData sets the
		// adapter on the list that initView has already given its header.
		initView(view);
		initListener();
		initData();
	}

	private void initView(View view) {
		setHideTitle();
		headview = View.inflate(getActivity(), R.layout.vote_headview, null);
		iv_pic = (ImageView) headview.findViewById(R.id.iv_pic);
		iv_close = (ImageView) headview.findViewById(R.id.iv_close);
		// The vote counter is found in the fragment's own layout, not in the header view.
		tv_votedNum = (TextView) view.findViewById(R.id.tv_votedNum);
		listview = (ListView) view.findViewById(R.id.listview);
		listview.addHeaderView(headview);

	}

	private void initListener() {
		iv_close.setOnClickListener(this);
	}

	private void initData() {
		mVoteShowUsers = new ArrayList<VoteShowUser>();
		mVideoShowVoteAdapter = new VideoShowVoteAdapter(getActivity(),
				mVoteShowUsers, new VideoShowVoteAdapter.CallBackListener() {

					@Override
					public void clickVote(int position) {
						voteDialog(position);
					}

					@Override
					public void clickHeadImg(int position) {
						// Both a missing url list and an empty one count as having no pictures;
						// only a list with at least one url opens the picture dialog.
						if (Tool.isEmpty(mVoteShowUsers.get(position).getUrl())||mVoteShowUsers.get(position).getUrl().size()<=0) {
							ToastCustom.showToast(getActivity(), "没有投票人的详细图片",
									1900);
						} else {
							VoteImgDetailDialog mVoteImgDetailDialog = new VoteImgDetailDialog(
									getActivity(), mVoteShowUsers.get(position)
											.getUrl());
							mVoteImgDetailDialog.show();
						}
					}
				});
		listview.setAdapter(mVideoShowVoteAdapter);
		DialogUtils.startProgressDialog(getActivity());
		// This dialog stays up until the reply to request 0 reaches onPostExecute.
		exeRequest(0, null, interactive);

	}

	private void voteDialog(final int position) {
		String messeage = String.format(
				getString(R.string.video_show_detail_dialog),
				mVoteShowUsers.get(position).getUsername());
		DialogTips mDialogTips = new DialogTips(getActivity(), messeage,
				getResources().getString(R.string.text_ok),
				getResources().getString(R.string.text_cancle), "提示", true);
		mDialogTips.SetOnSuccessListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				DialogUtils.startProgressDialog(getActivity());
				// The boxed position travels as the request data and is read back as an int in
				// doInBackground; for example, 3 becomes "3" and then 3.
				exeRequest(1, position, interactive);
			}
		});
		mDialogTips.show();

	}

	@Override
	protected void LeftTopButtonClick() {

	}

	@Override
	protected void LeftTopTextClick() {
	}

	@Override
	protected void RightTopButtonClick() {
	}

	Interactive interactive = new Interactive() {
		private int position;

		@Override
		public void onPreExecute(int id) {

		}

		@Override
		public Object doInBackground(Object data, int id) {
			String reString = null;
			if (id == 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mid", videoId);
				params.put("uid", SharedPreferencesUtil.getPrefString(
						"com.fenrotia.video.common.UserInfo.id", ""));
				reString = RequestDataManagerNew
						.PostDataNews(
								RequestDataManagerNew.getMediaURL("VoteShow"),
								params, null, "UTF-8");
				Log.i("myLog", "投票详情：：：" + reString);
			} else if (id == 1) {
				// Kept in a field of the callback, so a second vote sent before the first finishes
				// overwrites it.
				position = Integer.parseInt(data.toString());
				Map<String, String> params = new HashMap<String, String>();
				params.put("voterid", mVoteShowUsers.get(position).getId());
				params.put("uid", SharedPreferencesUtil.getPrefString(
						"com.fenrotia.video.common.UserInfo.id", ""));
				// voteShowId comes from the last successful load in update, so a vote is sent
				// against the data the user is looking at.
				params.put("voteid", voteShowId);
				reString = RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew.getMediaURL("Vote"), params,
						null, "UTF-8");
				Log.i("myLog", "投票：：：" + reString);
			}
			return reString;
		}

		@Override
		public void onPostExecute(Object result, int id) {
			// An empty reply only closes the progress dialog, so the list keeps what it showed
			// before.
			if (Tool.isEmpty(result)) {
				DialogUtils.DismissProgressDialog();

			} else {
				OneResult oneResult = new OneResult();
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				JsonObject obj = parser.parse(result.toString())
						.getAsJsonObject();
				oneResult = gson.fromJson(obj, OneResult.class);
				// A result of 0 shows the server's message. After a vote it still reloads, so the
				// counts match the server.
				if (oneResult.getResult() == 0) {
					ToastCustom.showToast(getActivity(),
							oneResult.getContent(), 1900);

					if (id == 1) {
						exeRequest(0, null, interactive);// 再次刷新

					}

				} else if (oneResult.getResult() == 1) {
					if (id == 0) {
						update(obj);

					} else if (id == 1) {
						exeRequest(0, null, interactive);// 再次刷新
					}

				}
				// A vote does not close the progress dialog here; the reload it starts (request 0)
				// closes it when that reply arrives. For example, vote, then result 1, then
				// exeRequest(0), then dismiss.
				if (id == 0) {
					DialogUtils.DismissProgressDialog();
				}
			}

		}

		@Override
		public void onCancelled(int id) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			listener.onSwitchToNextFragment();
			break;
		}
	}

	private void update(JsonObject obj) {
		// Reads the "querry" object and uses only the first entry of its info list for the
		// picture, the vote id, the state and the count.
		VoteShow voteShow = JsonUtils.fromJson(obj.getAsJsonObject("querry")
				.toString(), new TypeToken<VoteShow>() {
		});
		VoteShowInfo mVoteShowInfo = voteShow.getInfo().get(0);
		voteShowId = mVoteShowInfo.getId();
		ImageLoader.getInstance().displayImage(mVoteShowInfo.getPic(), iv_pic);
		// Cleared before the new users are added, so a reload replaces the rows instead of adding
		// to them.
		mVoteShowUsers.clear();
		mVideoShowVoteAdapter.setVoteState(mVoteShowInfo.getState());
		mVideoShowVoteAdapter.setVoteNumber(mVoteShowInfo.getNum());
		String color = "#ca2f4e";
		String mStringValue = String.format(
				getString(R.string.venvy_fragment_show_vote_number),
				mVoteShowInfo.getNum() + "");
		ArrayList<String> mStrings = new ArrayList<String>();
		mStrings.add(mVoteShowInfo.getNum() + "");
		tv_votedNum.setText(ChangeTextColor.getColorText(color, mStringValue,
				mStrings));
		tv_votedNum.setVisibility(View.GONE);
		// The counter is shown only when the state equals "ing" and the count is not zero; in
		// every other case it stays hidden.
		if (mVoteShowInfo.getState().equals("ing")
				&& mVoteShowInfo.getNum() != 0) {
			tv_votedNum.setVisibility(View.VISIBLE);
		} else {
			tv_votedNum.setVisibility(View.GONE);
		}
		mVoteShowUsers.addAll(voteShow.getUsers());
		if (mVoteShowUsers.size() > 0) {
			listview.setSelection(0);
		}
		// Called after the list has been refilled and before notifyDataSetChanged, so the adapter
		// rebuilds its map from the new users before it draws them.
		mVideoShowVoteAdapter.intiMap();

		mVideoShowVoteAdapter.notifyDataSetChanged();
	}

}
