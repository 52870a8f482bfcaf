/*
 * Fills the rows of a video list with a picture, title and creation time, and sets the shop and
 * price badges from the item's yun and is_free fields. A row tap is reported by position to the
 * CallBackListener passed to the constructor. The adapter keeps no selection state, so the
 * listener decides what a tap does.
 */
package com.fenrotia.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.fenrotia.video.R;
import com.fenrotia.video.jsonbean.VideoOriginalOhterData;

import java.util.List;

public class ListVideoOriginalOtherAdapter extends BaseListAdapter<VideoOriginalOhterData>{
    private CallBackListener mCallBackListener;
    
    public ListVideoOriginalOtherAdapter(Context ctx, List<VideoOriginalOhterData> list,CallBackListener callBack) {
        super(ctx, list);
        mCallBackListener = callBack;
    }
    
    @Override
    public View bindView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_video_original_other_list, null);
        }
        
        ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        
        ImageLoader.getInstance().displayImage(list.get(position).getImageurl(), iv_pic);
        tv_title.setText(list.get(position).getFilename());
        tv_time.setText(list.get(position).getCreatetime());
        ImageView iv_shop = (ImageView) convertView.findViewById(R.id.iv_shop);
        // Both branches set visibility because a recycled row may still show the previous item's
        // badge.
        if("0".equals(list.get(position).getYun())) iv_shop.setVisibility(View.GONE);
        else iv_shop.setVisibility(View.VISIBLE);
        
        // A new listener is attached on every bind so that a recycled row reports its current
        // position rather than the one it first showed.
        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mCallBackListener.clickVideo(position);
            }
        });
        
        ImageView iv_money = (ImageView) convertView.findViewById(R.id.iv_money);
        // An is_free of "0" shows the money badge, and any other value hides it.
        if(list.get(position).getIs_free().equals("0")){
            iv_money.setVisibility(View.VISIBLE);
        }else{
            iv_money.setVisibility(View.GONE);
        }
        return convertView;
    }

    public interface CallBackListener {
        public void clickVideo(int position);
    }
}
