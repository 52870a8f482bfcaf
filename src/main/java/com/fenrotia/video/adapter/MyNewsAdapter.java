/*
 * Binds message items to expandable rows. Each message's content goes into two text views, and the
 * item's spread flag picks which one is visible along with the matching arrow. Arrow taps do not
 * change the item; they pass the position and the wanted state to the CallBackListener, which must
 * update the item and have the list redrawn before the row changes. The item's choose flag tints
 * the row background.
 */
package com.fenrotia.video.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotia.video.R;
import com.fenrotia.video.jsonbean.Msglist;

import java.util.HashMap;
import java.util.List;

public class MyNewsAdapter extends BaseListAdapter<Msglist> {

    private CallBackListener mCallBackListener;
    
    
    private HashMap<Integer, Boolean> mHideFrag;

    public MyNewsAdapter(Context ctx, List<Msglist> list,CallBackListener callBack) {
        super(ctx, list);
        mCallBackListener = callBack;
        init();
    }
    
    @SuppressLint("UseSparseArrays")
    private void init() {
        mHideFrag = new HashMap<Integer, Boolean>();
    }

    @Override
    public View bindView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.my_news_item, null);
        }
        
        final TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        final TextView adjust_text1 = (TextView) convertView.findViewById(R.id.adjust_text1);
        final TextView adjust_text2 = (TextView) convertView.findViewById(R.id.adjust_text2);
        ImageView turn_over_icon = (ImageView) convertView.findViewById(R.id.turn_over_icon);
        ImageView turn_packup_icon = (ImageView) convertView.findViewById(R.id.iv_right_arrow);
        
        tv_time.setText(list.get(position).getCreatetime());
        // The same content goes into both views, so switching between them is only a matter of
        // visibility.
        adjust_text1.setText(list.get(position).getContent());
        adjust_text2.setText(list.get(position).getContent());
        // When spread is true, adjust_text2 and turn_over_icon are shown and adjust_text1 is
        // hidden. iv_right_arrow becomes invisible rather than gone, so it still takes up its
        // space in the row.
        if (list.get(position).isSpread()) {
            turn_packup_icon.setVisibility(View.INVISIBLE);
            adjust_text1.setVisibility(View.GONE);
            adjust_text2.setVisibility(View.VISIBLE);
            turn_over_icon.setVisibility(View.VISIBLE);
        } else {
            turn_packup_icon.setVisibility(View.VISIBLE);
            adjust_text1.setVisibility(View.VISIBLE);
            adjust_text2.setVisibility(View.GONE);
            turn_over_icon.setVisibility(View.GONE);
        }

        if (list.get(position).isChoose()) {
            // Both branches set a background because a recycled row would otherwise keep the last
            // colour.
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.red_vbo));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        turn_packup_icon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The arrow asks to expand (true), and the turn-over icon below asks to collapse
                // (false).
                mCallBackListener.setSpread(position, true);
            }

        });

        turn_over_icon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mCallBackListener.setSpread(position, false);
            }

        });

        return convertView;
    }
    
    public interface CallBackListener {

        public void setSpread(int position, boolean spread);
    }
    
}
