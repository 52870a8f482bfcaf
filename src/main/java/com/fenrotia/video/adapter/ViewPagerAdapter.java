/*
 * Backs a banner ViewPager built from head-picture entries. When there is more than one entry, it
 * reports Integer.MAX_VALUE pages and maps each page position to position % size, so the banner
 * can keep scrolling. Each page is a new view that instantiateItem adds to the container and
 * destroyItem removes. A tap on an entry of type "3" opens the album detail screen. Any other
 * entry is routed by its parsed state to the live or original video screens, the way
 * RelatedVideoAdapter routes by type.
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
import com.fenrotia.video.ui.album.AlbumListDetailActivity;
import com.fenrotia.video.ui.live.VenvyFragmentActivity;
import com.fenrotia.video.ui.original.VenvyOriginalFragmentActivity;
import com.fenrotia.video.utils.ToastCustom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewPagerAdapter extends PagerAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<VideoHeadPicData> mListViewData;
	/**
	 * Sent as a string "type" extra to the album screen; inside the click handler a local int of
	 * the same name holds the parsed state instead.
	 */
	private int type;

	public ViewPagerAdapter(Context mContext, List<VideoHeadPicData> mListViewData, int type){
		super();
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.mListViewData = mListViewData;
		this.type = type;
	}

	@Override
	public int getCount(){
		// With 3 entries the count is Integer.MAX_VALUE, and page 7 shows entry 7 % 3 = 1. A
		// single entry gives 1 page with no wrapping, and a null or empty list gives 0.
		if(mListViewData != null && mListViewData.size() > 1){
			return Integer.MAX_VALUE;
		}else if(mListViewData != null && mListViewData.size() == 1){
			return 1;
		}else{
			return 0;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object){
		// Each page key is the inflated view itself, as returned by instantiateItem.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object){
		View view = ((View) object);
		container.removeView(view);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position){
		// A view is inflated for every page; destroyItem only detaches it, so nothing is reused.
		View view = mInflater.inflate(R.layout.viewpager_list, null);
		ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);

		// With no entries the view is returned without being added; getCount reports 0 in that
		// case.
		if(mListViewData != null && mListViewData.size() > 0){
			ImageLoader.getInstance().displayImage(mListViewData.get(position % mListViewData.size()).getUrl(), iv_pic);

			view.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v){
					// An entry of type "3" is an album; getType is dereferenced directly, so a
					// null type throws a NullPointerException.
					if(mListViewData.get(position % mListViewData.size()).getType().equals("3")){
						Intent intent = new Intent();
						Bundle b = new Bundle();
						// Same keys as VideoAlbumListAdapter's extras, but here the type is the
						// constructor's int turned into a string, for example 2 becomes "2".
						b.putString("type", type + "");
						b.putString("alumId", mListViewData.get(position % mListViewData.size()).getTypeid());
						b.putString("alumUrl", mListViewData.get(position % mListViewData.size()).getUrl());
						b.putString("alumTitle", mListViewData.get(position % mListViewData.size()).getName());
						intent.setClass(mContext, AlbumListDetailActivity.class);
						intent.putExtras(b);
						mContext.startActivity(intent);
					}else{
						// Routing uses the entry's state field, not its type, and parses it with
						// Integer.parseInt; non-numeric text throws.
						String typeString=mListViewData.get(position % mListViewData.size()).getState();
						if(Tool.isEmpty(typeString)){
							ToastCustom.showToast(mContext, "type值返回为空", 1900);
							return;
						}
						int type=Integer.parseInt(typeString);
						String videoId=mListViewData.get(position % mListViewData.size()).getTypeid();
						String videoUrlImg=mListViewData.get(position % mListViewData.size()).getUrl();
						if(type == 0){
							ExtraBody mExtraBodyLive = new ExtraBody();
							Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
							extraParamMapLive.put("video_id", videoId);
							extraParamMapLive.put("video_url_img", videoUrlImg);
							// Unlike the related-video list, a state of 0 here passes the entry's
							// live time rather than an empty string.
							extraParamMapLive.put("video_time", mListViewData.get(position % mListViewData.size()).getLivetime());
							extraParamMapLive.put("video_type", "0");
							mExtraBodyLive.setExtraParamMap(extraParamMapLive);
							VenvyFragmentActivity.onSeleItem(mContext, mExtraBodyLive);
						}else if(type == 1){
							ExtraBody mExtraBodyLive = new ExtraBody();
							Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
							extraParamMapLive.put("video_id", videoId);
							extraParamMapLive.put("video_url_img", videoUrlImg);
							extraParamMapLive.put("video_time", "");
							extraParamMapLive.put("video_type", "1");
							mExtraBodyLive.setExtraParamMap(extraParamMapLive);
							VenvyFragmentActivity.onSeleItem(mContext, mExtraBodyLive);
						}else if(type == 2){
							ExtraBody mExtraBodyLive = new ExtraBody();
							Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
							extraParamMapLive.put("video_id", videoId);
							extraParamMapLive.put("video_url_img", videoUrlImg);
							extraParamMapLive.put("video_time", mListViewData.get(position % mListViewData.size()).getLasttime());
							extraParamMapLive.put("video_type", "2");
							mExtraBodyLive.setExtraParamMap(extraParamMapLive);
							VenvyFragmentActivity.onSeleItem(mContext, mExtraBodyLive);
						}else if(type == 3){
							ExtraBody mExtraBodyLive = new ExtraBody();
							Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
							extraParamMapLive.put("video_id", videoId);
							extraParamMapLive.put("video_url_img", videoUrlImg);
							extraParamMapLive.put("video_time", "");
							extraParamMapLive.put("video_type", "3");
							mExtraBodyLive.setExtraParamMap(extraParamMapLive);
							VenvyFragmentActivity.onSeleItem(mContext, mExtraBodyLive);
						}else if(type == 4){
							ExtraBody mExtraBody = new ExtraBody();
							Map<String, Object> extraParamMap = new HashMap<String, Object>();
							extraParamMap.put("video_id", videoId);
							extraParamMap.put("video_url_img", videoUrlImg);
							extraParamMap.put("video_time", mListViewData.get(position % mListViewData.size()).getLasttime());
							mExtraBody.setExtraParamMap(extraParamMap);
							VenvyOriginalFragmentActivity.onSeleItem(mContext, mExtraBody);
						}else{
							// Any state outside 0 to 4 only shows a toast that includes the
							// number.
							ToastCustom.showToast(mContext, "type值返回错误：" +type, 1900);
						}	
					}
				}
			});
			container.addView(view);
		}

		return view;
	}

	/**
	 * Opens ImagePagerActivity at the given index over the URL array; FLAG_ACTIVITY_NEW_TASK lets
	 * the context start it even when it is not an Activity.
	 */
	private void imageBrower(int position, String[] urls){
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}

}
