/*
 * Binds message rows the same way as the plain news adapter, but on top of SwipeLayoutAdapter,
 * which takes separate content and action layouts and calls setContentView and setActionView for
 * each position. The content side shows the message collapsed or expanded according to the item's
 * spread flag, and tints chosen items. The action side shows a single action view, and tapping it
 * asks the CallBackListener to delete that position. Neither side edits the list; the listener
 * must change the items and trigger a redraw.
 */
package com.fenrotia.video.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotia.video.R;
import com.fenrotia.video.jsonbean.Msglist;
import com.fenrotia.video.utils.SwipeLayoutAdapter;

import java.util.HashMap;
import java.util.List;

public class MyNewsSwipeAdapter extends SwipeLayoutAdapter<Msglist> {
    private CallBackListener mCallBackListener;
    private Context mContext;
    private HashMap<Integer, Boolean> mHideFrag;
    /**
     * Holds the list passed to the constructor. Both bind methods read items from it by position.
     */
    private List<Msglist> list;

    public MyNewsSwipeAdapter(Context context, int contentViewResourceId,
            int actionViewResourceId, List<Msglist> objects,CallBackListener callBack) {
        super(context, contentViewResourceId, actionViewResourceId, objects);
        mCallBackListener = callBack;
        this.list = objects;
        this.mContext = context;
        init();
    }

    @SuppressLint("UseSparseArrays")
    private void init() {
        mHideFrag = new HashMap<Integer, Boolean>();
    }

    @Override
    public void setContentView(View convertView, final int position, HorizontalScrollView parent) {
        final TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        final TextView adjust_text1 = (TextView) convertView.findViewById(R.id.adjust_text1);
        final TextView adjust_text2 = (TextView) convertView.findViewById(R.id.adjust_text2);
        ImageView turn_over_icon = (ImageView) convertView.findViewById(R.id.turn_over_icon);
        ImageView turn_packup_icon = (ImageView) convertView.findViewById(R.id.iv_right_arrow);

        tv_time.setText(list.get(position).getCreatetime());
        adjust_text1.setText(list.get(position).getContent());
        adjust_text2.setText(list.get(position).getContent());
        // When spread is true, adjust_text2 and the turn-over icon are shown. When it is false,
        // adjust_text1 and the arrow are shown. On expand the arrow becomes invisible rather than
        // gone, so the row keeps its layout.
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

        // A chosen item gets the red_vbo tint. Otherwise the background is cleared so a recycled
        // row does not keep the tint.
        if (list.get(position).isChoose()) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.red_vbo));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        turn_packup_icon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mCallBackListener.setSpread(position, true);
            }

        });

        turn_over_icon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mCallBackListener.setSpread(position, false);
            }

        });

    }

    @Override
    public void setActionView(View actionView, final int position,
            HorizontalScrollView parent) {
        // Visibility is set on each bind, so the action shows even if the layout starts with it
        // hidden.
        actionView.findViewById(R.id.action).setVisibility(View.VISIBLE);
        actionView.findViewById(R.id.action).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The listener does the actual deletion. The position is the one captured
                        // when this row was last bound.
                        mCallBackListener.deleteNews(position);

                    }
                });
    }

    public interface CallBackListener {

        public void setSpread(int position, boolean spread);
        
        public void deleteNews(int position);
        
    }
}
