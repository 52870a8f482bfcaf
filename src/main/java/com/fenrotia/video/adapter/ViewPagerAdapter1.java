/*
 * Backs an endlessly looping banner pager: each page shows a VideoHeadPicData image, and a click
 * routes to a different screen depending on that item's fields. Every page position is reduced
 * modulo the list size, so a huge page count keeps cycling through the same few items. When an
 * item is clicked, a type of "3" opens the album detail screen. Otherwise the numeric state
 * chooses which video screen opens through an ExtraBody parameter map, or shows a toast for an
 * empty or unknown value.
 */
package com.fenrotia.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.ruijin.library.utils.ImagePagerActivity;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.common.ExtraBody;
import com.fenrotia.video.jsonbean.VideoHeadPicData;
import com.fenrotia.video.ui.album.YCAlbumListDetailActivity;
import com.fenrotia.video.ui.live.VenvyFragmentActivity;
import com.fenrotia.video.ui.original.VenvyOriginalFragmentActivity;
import com.fenrotia.video.utils.ToastCustom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ViewPager轮播适配器
 */
public class ViewPagerAdapter1 extends PagerAdapter {
	private Context mContext;
	private List<VideoHeadPicData> mListViewData;
	private LayoutInflater mInflater;
	/**
	 * Page-type code, sent as the "type" string extra only when a type-"3" banner opens the album
	 * detail screen.
	 */
	private int type;

	public ViewPagerAdapter1(Context context, List<VideoHeadPicData> listViewData, int type) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mListViewData = listViewData;
		this.type = type;
	}

	@Override
	public int getCount() {
		// With two or more items the count is Integer.MAX_VALUE, so the pager can keep scrolling
		// and instantiateItem wraps positions. A single item gives exactly one page, so it does
		// not loop, and a null or empty list gives no pages.
		if (mListViewData != null && mListViewData.size() > 1) {
			return Integer.MAX_VALUE;
		} else if (mListViewData != null && mListViewData.size() == 1) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The key object returned by instantiateItem is the page view itself, so plain identity
		// comparison matches a page to its view.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		// Removes the view added in instantiateItem, so the container only holds pages the pager
		// still keeps alive.
		container.removeView(view);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// The view is inflated with no parent and attached by hand further down, once data is
		// present.
		View view = mInflater.inflate(R.layout.viewpager_list1, null);
		ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		TextView time = (TextView) view.findViewById(R.id.tv_time);
		if (mListViewData != null && mListViewData.size() > 0) {
			// A pager position is mapped back into the list by modulo. With 3 items, position 7
			// gives 7 % 3 = 1, the second item.
			ImageLoader.getInstance().displayImage(mListViewData.get(position % (mListViewData.size())).getUrl(),
					iv_pic);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// An item type of "3" marks an album banner. Its typeid, url and name are
					// passed on as the album id, cover and title.
					if (mListViewData.get(position % (mListViewData.size())).getType().equals("3")) {
						Intent intent = new Intent();
						Bundle b = new Bundle();
						// Reads the adapter's type field. The local int type declared in the other
						// branch is not in scope here.
						b.putString("type", "" + type);
						b.putString("alumId", mListViewData.get(position % (mListViewData.size())).getTypeid());
						b.putString("alumUrl", mListViewData.get(position % (mListViewData.size())).getUrl());
						b.putString("alumTitle", mListViewData.get(position % mListViewData.size()).getName());
						intent.setClass(mContext, YCAlbumListDetailActivity.class);
						intent.putExtras(b);
						mContext.startActivity(intent);
					} else {
						String typeString = mListViewData.get(position % (mListViewData.size())).getState();
						// A blank state is rejected with a toast before it is parsed, so no screen
						// opens.
						if (Tool.isEmpty(typeString)) {
							ToastCustom.showToast(mContext, "type值返回为空", 1900);
							return;
						}
						// This local shadows the type field. Integer.parseInt throws
						// NumberFormatException on a non-numeric state.
						int type = Integer.parseInt(typeString);
						String videoId = mListViewData.get(position % (mListViewData.size())).getTypeid();
						String videoUrlImg = mListViewData.get(position % (mListViewData.size())).getUrl();
						// States 0 through 3 open VenvyFragmentActivity with a matching
						// video_type. video_time comes from livetime for 0, is empty for 1 and 3,
						// and comes from lasttime for 2.
						if (type == 0) {
							ExtraBody mExtraBodyLive = new ExtraBody();
							Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
							extraParamMapLive.put("video_id", videoId);
							extraParamMapLive.put("video_url_img", videoUrlImg);
							extraParamMapLive.put("video_time",
									mListViewData.get(position % (mListViewData.size())).getLivetime());
							extraParamMapLive.put("video_type", "0");
							mExtraBodyLive.setExtraParamMap(extraParamMapLive);
							VenvyFragmentActivity.onSeleItem(mContext, mExtraBodyLive);
						} else if (type == 1) {
							ExtraBody mExtraBodyLive = new ExtraBody();
							Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
							extraParamMapLive.put("video_id", videoId);
							extraParamMapLive.put("video_url_img", videoUrlImg);
							extraParamMapLive.put("video_time", "");
							extraParamMapLive.put("video_type", "1");
							mExtraBodyLive.setExtraParamMap(extraParamMapLive);
							VenvyFragmentActivity.onSeleItem(mContext, mExtraBodyLive);
						} else if (type == 2) {
							ExtraBody mExtraBodyLive = new ExtraBody();
							Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
							extraParamMapLive.put("video_id", videoId);
							extraParamMapLive.put("video_url_img", videoUrlImg);
							extraParamMapLive.put("video_time",
									mListViewData.get(position % (mListViewData.size())).getLasttime());
							extraParamMapLive.put("video_type", "2");
							mExtraBodyLive.setExtraParamMap(extraParamMapLive);
							VenvyFragmentActivity.onSeleItem(mContext, mExtraBodyLive);
						} else if (type == 3) {
							ExtraBody mExtraBodyLive = new ExtraBody();
							Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
							extraParamMapLive.put("video_id", videoId);
							extraParamMapLive.put("video_url_img", videoUrlImg);
							extraParamMapLive.put("video_time", "");
							extraParamMapLive.put("video_type", "3");
							mExtraBodyLive.setExtraParamMap(extraParamMapLive);
							VenvyFragmentActivity.onSeleItem(mContext, mExtraBodyLive);
						} else if (type == 4) {
							// State 4 opens VenvyOriginalFragmentActivity instead, with lasttime
							// as video_time and no video_type entry.
							ExtraBody extraBody = new ExtraBody();
							Map<String, Object> extraParamMap = new HashMap<String, Object>();
							extraParamMap.put("video_id", videoId);
							extraParamMap.put("video_url_img", videoUrlImg);
							extraParamMap.put("video_time",
									mListViewData.get(position % (mListViewData.size())).getLasttime());
							extraBody.setExtraParamMap(extraParamMap);
							VenvyOriginalFragmentActivity.onSeleItem(mContext, extraBody);
						} else {
							// Any other number, negative or above 4, only shows a toast with that
							// value.
							ToastCustom.showToast(mContext, "type值返回错误：" + type, 1900);
						}
					}
				}
			});
			container.addView(view);
		}
		// The view is returned as the page key that isViewFromObject and destroyItem receive.
		return view;
	}

	/**
	 * 调用ImagePagerActivity，查看大图
	 * 
	 * @param position
	 * @param urls
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}
}
