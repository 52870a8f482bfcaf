/*
 * Binds purchase records to rows: the picture comes from pic, the title from title, and a
 * bracketed rights label is chosen from the pair of type and buyflg. The shop badge is set from
 * yun. Fields are read directly from the record rather than through getters.
 */
package com.fenrotia.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.fenrotia.video.R;
import com.fenrotia.video.jsonbean.Buylist;

import java.util.List;

public class PurchaseRecordsAdapter extends BaseListAdapter<Buylist> {
    private boolean flag = true;

    public PurchaseRecordsAdapter(Context ctx, List<Buylist> list) {
        super(ctx, list);
    }

    public void setIsFlag(boolean fl) {
        this.flag = fl;
    }

    public boolean getIsFlag() {
        return flag;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.purchase_records_item, null);
        }
        
        ImageView video_bg = (ImageView) convertView.findViewById(R.id.video_bg);
        ImageLoader.getInstance().displayImage(list.get(position).pic, video_bg);
        
        TextView movie_name = (TextView) convertView.findViewById(R.id.movie_name);
        
        // The label stays empty unless both codes match a known pair. This blanks the date view
        // for other records instead of leaving a recycled row's label there.
        String m = "";
        // Both fields are null-checked before equals is called, and either one being null gives
        // the empty label.
        if(list.get(position).type != null && list.get(position).buyflg != null){
            
            // Types "0" and "3" each map buyflg values "0" and "1" to one of four labels. For
            // example, type "3" with buyflg "1" gives the fourth. Any other buyflg leaves the
            // label empty.
            if(list.get(position).type.equals("0")){
                if(list.get(position).buyflg.equals("0")){
                    m = "(观看权)";
                }else if(list.get(position).buyflg.equals("1")){
                    m = "(下载权)";
                }
            } else if(list.get(position).type.equals("3")){
                if(list.get(position).buyflg.equals("0")){
                    m = "(直播权)";
                }else if(list.get(position).buyflg.equals("1")){
                    m = "(回看权)";
                }
            }
            
        }
        movie_name.setText(list.get(position).title);
        
        TextView movie_date = (TextView) convertView.findViewById(R.id.moive_date);
        movie_date.setText(m);

        ImageView iv_shop = (ImageView) convertView.findViewById(R.id.iv_shop);
        if ("0".equals(list.get(position).yun))
            iv_shop.setVisibility(View.GONE);
        else
            iv_shop.setVisibility(View.VISIBLE);

        return convertView;
    }
}
