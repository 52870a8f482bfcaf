/*
 * Pages through a finite list of VoteImgDetail images, one ImageView per page loaded by URL. A tap
 * on a page's image area reports the page index to the CallBackListener given at construction, and
 * the caller decides what happens next.
 */
package com.fenrotia.video.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.fenrotia.video.R;
import com.fenrotia.video.jsonbean.VoteImgDetail;

import java.util.List;

/**
 * ViewPager轮播图片详情适配器
 */
public class ViewPagerImgAdapter extends PagerAdapter {
	private Context mContext;
	private List<VoteImgDetail> urls;
	private LayoutInflater mInflater;
	private CallBackListener mCallBackListener;

	public ViewPagerImgAdapter(Context context, List<VoteImgDetail> urls, CallBackListener mCallBackListener) {
		mContext = context;
		this.urls = urls;
		this.mCallBackListener = mCallBackListener;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// The count equals the list size, with no looping, so each position already lies within
		// the list.
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = mInflater.inflate(R.layout.viewpager_list_imgdetail, null);
		ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
		RelativeLayout rl_img=(RelativeLayout)view.findViewById(R.id.rl_img);
		if (urls != null && urls.size() > 0) {
			ImageLoader.getInstance().displayImage(urls.get(position % (urls.size())).getUrl(), iv_pic);
			// The page is attached to the container only when there are images. With an empty list
			// the count is zero, so no page is requested anyway.
			container.addView(view);
		}
		rl_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The modulo leaves the index unchanged here because position is always below the
				// size. With 4 images, tapping page 2 reports 2.
				mCallBackListener.clickImg(position % (urls.size()));
			}
		});
		return view;
	}

	public interface CallBackListener {
		/**
		 *点击图片回调
		 */
		void clickImg(int postion);
	}
}
