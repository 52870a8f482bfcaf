/*
 * Fills search result rows with a picture, title and time. It chooses a status badge from the
 * item's type code, which is either a text button or an icon background but never both. A row tap
 * is reported by position to the CallBackListener.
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
import com.fenrotia.video.jsonbean.SearchResult;

import java.util.List;

public class ListVideoSearchDetailAdapter extends BaseListAdapter<SearchResult>{
    private CallBackListener mCallBackListener;
    
    public ListVideoSearchDetailAdapter(Context ctx, List<SearchResult> list, CallBackListener callBack) {
        super(ctx, list);
        mCallBackListener = callBack;
    }
    
    @Override
    public View bindView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_video_search_list, null);
        }
        
        ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        
        ImageLoader.getInstance().displayImage(list.get(position).getImageurl(), iv_pic);
        tv_title.setText(list.get(position).getFilename());
        tv_time.setText(list.get(position).getCreatetime());

        TextView state = (TextView) convertView.findViewById(R.id.state);
        TextView bt_state = (TextView) convertView.findViewById(R.id.bt_state);
        // Both status views are hidden first so a recycled row starts clean. Each branch then
        // shows only the view it needs, and a type outside "0" to "3" leaves both hidden.
        bt_state.setVisibility(View.GONE);
        state.setVisibility(View.GONE);
        
        String stateString = list.get(position).getType();
        // Type "3" shows the button with a fixed string resource, in black, on the
        // wait_for_lookback_btn background.
        if (stateString.equals("3")) {
            bt_state.setVisibility(View.VISIBLE);
            bt_state.setText(R.string.venvy_fragment_show_waiting);
            bt_state.setTextColor(mContext.getResources().getColor(R.color.black));
            bt_state.setBackgroundResource(R.drawable.wait_for_lookback_btn);

        } else if (stateString.equals("1")) {
            state.setVisibility(View.VISIBLE);
            state.setBackgroundResource(R.drawable.live_icon);
        } else if (stateString.equals("2")) {
            state.setVisibility(View.VISIBLE);
            state.setBackgroundResource(R.drawable.lookback_icon);
        } else if (stateString.equals("0")) {
            bt_state.setVisibility(View.VISIBLE);
            bt_state.setText(list.get(position).getFeature_time());
            bt_state.setTextColor(mContext.getResources().getColor(R.color.white));
            bt_state.setBackgroundResource(R.drawable.will_start_btn);
        }
        
        // The listener is attached again on each call so a recycled row reports its current
        // position.
        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mCallBackListener.clickVideo(position);
            }
        });
        
        return convertView;
    }

    public interface CallBackListener {
        public void clickVideo(int position);
    }
}
