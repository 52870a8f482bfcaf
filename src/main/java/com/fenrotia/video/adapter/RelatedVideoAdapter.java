/*
 * Binds each related-video entry to a list row showing its image, filename and creation time, and
 * turns a tap on the row into navigation. The click handler reads the entry's type string and
 * parses it to an int. For types 0 to 4 it builds an ExtraBody whose parameter map carries the
 * video id, image URL and a time value. Types 0 to 3 also carry the type itself and go to
 * VenvyFragmentActivity.onSeleItem, while type 4 goes to VenvyOriginalFragmentActivity.onSeleItem.
 * The list, inflater and context come from BaseListAdapter.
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
import com.fenrotia.video.common.ExtraBody;
import com.fenrotia.video.jsonbean.RelatedVideo;
import com.fenrotia.video.ui.live.VenvyFragmentActivity;
import com.fenrotia.video.ui.original.VenvyOriginalFragmentActivity;
import com.fenrotia.video.utils.ToastCustom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelatedVideoAdapter extends BaseListAdapter<RelatedVideo>{

	public RelatedVideoAdapter(Context context, List<RelatedVideo> list){
		super(context, list);
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent){

		// A row is inflated only when the list view offers no recycled one; recycled rows are
		// refilled below, so every view shown must be set again on each bind.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_video_original_other_list, null);
		}
		ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);

		ImageLoader.getInstance().displayImage(list.get(position).getImageurl(), iv_pic);
		tv_title.setText(list.get(position).getFilename());
		tv_time.setText(list.get(position).getCreatetime());

		// A new listener is attached on every bind so a recycled row never keeps the previous
		// position's target; position is final so the anonymous class can capture it.
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				String typeString=list.get(position).getType();
				// A type that Tool.isEmpty rejects shows a toast and returns before parsing.
				if(Tool.isEmpty(typeString)){
					ToastCustom.showToast(mContext, "type值返回为空", 1900);
					return;
				}
				// Integer.parseInt throws NumberFormatException for non-numeric text, and nothing
				// here catches it.
				int type=Integer.parseInt(typeString);
				String videoId=list.get(position).getId();
				String videoUrlImg=list.get(position).getImageurl();
				// Types 0, 1 and 3 send an empty video_time, while types 2 and 4 send the entry's
				// last time.
				if(type == 0){
					ExtraBody mExtraBodyLive = new ExtraBody();
					Map<String, Object> extraParamMapLive = new HashMap<String, Object>();
					extraParamMapLive.put("video_id", videoId);
					extraParamMapLive.put("video_url_img", videoUrlImg);
					extraParamMapLive.put("video_time", "");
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
					extraParamMapLive.put("video_time", list.get(position).getLasttime());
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
					// Type 4 puts no video_type key in the map and goes to the original-video
					// screen instead.
					ExtraBody mExtraBody = new ExtraBody();
					Map<String, Object> extraParamMap = new HashMap<String, Object>();
					extraParamMap.put("video_id", videoId);
					extraParamMap.put("video_url_img", videoUrlImg);
					extraParamMap.put("video_time", list.get(position).getLasttime());
					mExtraBody.setExtraParamMap(extraParamMap);
					VenvyOriginalFragmentActivity.onSeleItem(mContext, mExtraBody);
				}else{
					// Any other parsed number, for example 7, only shows a toast that includes the
					// value.
					ToastCustom.showToast(mContext, "type值返回错误：" +type, 1900);
				}	
			}
			
		});
		return convertView;
	}
}
