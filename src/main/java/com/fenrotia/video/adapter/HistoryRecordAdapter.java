package com.fenrotia.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotia.video.R;
import com.fenrotia.video.sqlite.HistoryRecord;

import java.util.List;

/**
 * Search history rows. As SearchActivity builds the list, the last row is the "clear history"
 * action: it shows its text without the history icon.
 */
public class HistoryRecordAdapter extends BaseListAdapter<HistoryRecord> {

    public HistoryRecordAdapter(Context context, List<HistoryRecord> list) {
        super(context, list);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_history, null);
        }
        ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);

        tv_content.setText(list.get(position).getContent());
        if (position == list.size() - 1) {
            iv_icon.setVisibility(View.GONE);
        } else {
            iv_icon.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
