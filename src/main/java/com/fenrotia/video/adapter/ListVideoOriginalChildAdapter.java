/*
 * Binds each video item to a grid cell. The item's image URL goes to the shared ImageLoader, its
 * filename becomes the title, and its yun field decides whether the shop badge shows. Cells are
 * recycled through convertView, so every piece of cell state is set again on each call.
 */
package com.fenrotia.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.fenrotia.video.R;
import com.fenrotia.video.jsonbean.VideoOriginalAllChildData;

import java.util.List;

public class ListVideoOriginalChildAdapter extends BaseListAdapter<VideoOriginalAllChildData> {
    
    public ListVideoOriginalChildAdapter(Context ctx, List<VideoOriginalAllChildData> list) {
        super(ctx, list);
    }
    
    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.grid_original_video, null);
        }
        
        ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
        ImageLoader.getInstance().displayImage(list.get(position).getImageurl(), iv_pic);
        
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        tv_title.setText(list.get(position).getFilename());
        
        ImageView iv_shop = (ImageView) convertView.findViewById(R.id.iv_shop);
        // Calling equals on the constant means a null yun leaves the badge visible. Only an exact
        // "0" hides it.
        if("0".equals(list.get(position).getYun())) iv_shop.setVisibility(View.GONE);
        else iv_shop.setVisibility(View.VISIBLE);
        
        return convertView;
    }
}
