/*
 * Draws each report-reason map as a grid cell whose icon shows its flag, and hands taps back to
 * the owner through setReportCheck. The adapter never changes the maps itself. The listener must
 * update the flag in the shared list and call notifyDataSetChanged before the icon changes.
 */
package com.fenrotia.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotia.video.R;

import java.util.HashMap;
import java.util.List;

/**
 * Grid of report reasons. Each entry is a map with "id", "content" and "flag" ("1" chosen, "0"
 * not); several may be chosen. A tap only tells the listener, which flips the flag.
 */
public class ReportInfoAdater extends BaseListAdapter<HashMap<String, Object>> {

    /**
     * Set once in the constructor. onClick calls it without a null check, so a null here makes any
     * tap throw.
     */
    private setReportCheck mReportCheck;

    public interface setReportCheck {
        void setCheck(int position);
    }

    public ReportInfoAdater(List<HashMap<String, Object>> list, Context context,
            setReportCheck reportCheck) {
        super(context, list);
        this.mReportCheck = reportCheck;
    }

    @Override
    public View bindView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.report_gridview_item, null);
        }
        ImageView iv_report_grid_icon = (ImageView) convertView
                .findViewById(R.id.iv_report_grid_icon);
        TextView tv_report_grid_text = (TextView) convertView
                .findViewById(R.id.tv_report_grid_text);

        // content is shown through String.valueOf, so a map with no content entry shows the text
        // null rather than failing.
        HashMap<String, Object> item = list.get(position);
        tv_report_grid_text.setText(String.valueOf(item.get("content")));
        // Compares against the String "1", so a flag held as the Integer 1, or any other value,
        // shows the unselected icon.
        if ("1".equals(item.get("flag"))) {
            iv_report_grid_icon.setImageResource(R.drawable.selected);
        } else {
            iv_report_grid_icon.setImageResource(R.drawable.unselected);
        }

        // A fresh listener is set on every bind because a recycled cell would otherwise still
        // report the position of the row it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReportCheck.setCheck(position);
            }
        });
        return convertView;
    }
}
