/*
 * Drives an endlessly looping banner pager over VideoTZTData items, showing each item's photo.
 * Every pager position is reduced modulo the list size to find its item. A click on any page opens
 * AlbumListDetailActivity with the item's id, photo and title, plus the page-type code given at
 * construction.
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

import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.ruijin.library.utils.ImagePagerActivity;
import com.fenrotia.video.R;
import com.fenrotia.video.jsonbean.VideoTZTData;
import com.fenrotia.video.ui.album.AlbumListDetailActivity;

import java.util.List;

/**
 * ViewPager轮播适配器
 */
public class ZTLIVEViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	private List<VideoTZTData> mListViewData;
	private LayoutInflater mInflater;
	/**
	 * Sent as the "type" extra on every click, formatted as a decimal string.
	 */
	private int type;

	public ZTLIVEViewPagerAdapter(Context context, List<VideoTZTData> listViewData, int type) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mListViewData = listViewData;
		this.type = type;
	}

	@Override
	public int getCount() {
		// Two or more items give Integer.MAX_VALUE pages so the banner can wrap. One item gives a
		// single page, and null or empty data gives none.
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
		// Pages are keyed by their own view object, which instantiateItem returns.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated without a parent and added to the container only after data is confirmed
		// present.
		View view = mInflater.inflate(R.layout.viewpager_list, null);
		ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
		if (mListViewData != null && mListViewData.size() > 0) {

			// The modulo folds the huge position range onto the list. With 5 items, position 12
			// shows the item at index 2.
			ImageLoader.getInstance().displayImage(mListViewData.get(position % (mListViewData.size())).getPhoto(),
					iv_pic);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					Bundle b = new Bundle();
					// The extras go into a Bundle and are attached together with putExtras.
					b.putString("type", "" + type);
					b.putString("alumId", mListViewData.get(position % (mListViewData.size())).getId());
					b.putString("alumUrl", mListViewData.get(position % (mListViewData.size())).getPhoto());
					b.putString("alumTitle", mListViewData.get(position % mListViewData.size()).getTitle());
					intent.setClass(mContext, AlbumListDetailActivity.class);
					intent.putExtras(b);
					mContext.startActivity(intent);
				}
			});
			container.addView(view);
		}
		// The returned view serves as the key for isViewFromObject and destroyItem.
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
