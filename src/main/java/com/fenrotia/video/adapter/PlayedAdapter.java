/*
 * Binds played videos to rows with a picture, title and badges, and wires each control in the row
 * to the CallBackListener by position: delete, collect, praise and row tap. A shared flag, set
 * from outside through setIsFlag, decides whether each row shows its delete control, and a change
 * takes effect on the next bind. Collect and praise choices are read from the item's collecttype
 * and praisetype. The adapter never writes them back, so the listener must update the items.
 * Sharing is handled here by starting ShareActivity with the item's details.
 */
package com.fenrotia.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.fenrotia.video.R;
import com.fenrotia.video.jsonbean.Playlist;
import com.fenrotia.video.ui.ShareActivity;
import com.fenrotia.video.utils.ToastCustom;

import java.util.List;

public class PlayedAdapter extends BaseListAdapter<Playlist> {

    /**
     * When true, every row's delete control is hidden; when false, it is shown. It starts as true.
     */
    private boolean flag = true;
    private CallBackListener mCallBackListener;

    public PlayedAdapter(Context ctx, List<Playlist> list, CallBackListener callBack) {
        super(ctx, list);
        mCallBackListener = callBack;
    }

    public void setIsFlag(boolean fl) {
        this.flag = fl;
    }

    public boolean getIsFlag() {
        return flag;
    }

    @Override
    public View bindView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.played_item, null);
        }
        RelativeLayout delete = (RelativeLayout) convertView.findViewById(R.id.delete);
        ImageView video_bg = (ImageView) convertView.findViewById(R.id.video_bg);
        ImageLoader.getInstance().displayImage(list.get(position).getImageurl(), video_bg);

        TextView movie_name = (TextView) convertView.findViewById(R.id.movie_name);
        movie_name.setText(list.get(position).getFilename());

        // This is set on every bind because a recycled row may have been bound while the flag had
        // the other value.
        if (flag) {
            delete.setVisibility(View.GONE);
        } else {
            delete.setVisibility(View.VISIBLE);
        }

        delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mCallBackListener.delectVideo(position);
            }
        });

        ImageView iv_collect = (ImageView) convertView.findViewById(R.id.iv_collect);
        // A collecttype of "0" shows favor1, and any other value shows favor.
        if (list.get(position).getCollecttype().equals("0")) {
            iv_collect.setImageResource(R.drawable.favor1);
        } else {
            iv_collect.setImageResource(R.drawable.favor);
        }
        iv_collect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The decision reads the item, not the icon. For "0" the listener is asked to add,
                // and the icon switches to favor at once. The item still reads "0" until the
                // listener changes it, so a second tap calls addCollect again. Any other value
                // only shows a toast, with 1900 as its duration argument.
                if (list.get(position).getCollecttype().equals("0")) {
                    mCallBackListener.addCollect(position);
                    ((ImageView) v).setImageResource(R.drawable.favor);
                } else {
                    ToastCustom.showToast(mContext, R.string.collect_video, 1900);
                }
            }
        });

        CheckBox cb_favor = (CheckBox) convertView.findViewById(R.id.cb_favor);
        if (list.get(position).getPraisetype().equals("0")) {
            cb_favor.setChecked(false);
        } else {
            cb_favor.setChecked(true);
        }
        // The CheckBox flips its own checked state when tapped, but this branch ignores that state
        // and uses praisetype: "0" asks to add and any other value asks to remove.
        cb_favor.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (list.get(position).getPraisetype().equals("0")) {
                    mCallBackListener.addFavor(position);
                } else {
                    mCallBackListener.delectFavor(position);
                }
            }
        });

        ImageView iv_share = (ImageView) convertView.findViewById(R.id.iv_share);
        iv_share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ShareActivity.class);
                // share_url is a format string filled with the item's id and then its category_id.
                // The title, description and image URL are passed as extras under the
                // ShareActivity tag keys.
                String url = String.format(mContext.getResources().getString(R.string.share_url), list.get(position)
                        .getId(), list.get(position).getCategory_id());
                String title = list.get(position).getFilename();
                String content = list.get(position).getDescription();
                intent.putExtra("com.fenrotia.video.ui.ShareActivity.tag_title", title);
                intent.putExtra("com.fenrotia.video.ui.ShareActivity.tag_url", url);
                intent.putExtra("com.fenrotia.video.ui.ShareActivity.tag_url_content", content);
                intent.putExtra("com.fenrotia.video.ui.ShareActivity.tag_url_img", list.get(position).getImageurl());
                mContext.startActivity(intent);
            }
        });

        // A tap on the row reports the position captured at this bind.
        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mCallBackListener.clickList(position);
            }
        });

        ImageView iv_money = (ImageView) convertView.findViewById(R.id.iv_money);
        // An is_free of "0" shows the money badge, and any other value hides it.
        if (list.get(position).getIs_free().equals("0")) {
            iv_money.setVisibility(View.VISIBLE);
        } else {
            iv_money.setVisibility(View.GONE);
        }

        ImageView iv_shop = (ImageView) convertView.findViewById(R.id.iv_shop);
        // A null yun falls to the else branch and keeps the shop badge visible.
        if ("0".equals(list.get(position).getYun()))
            iv_shop.setVisibility(View.GONE);
        else
            iv_shop.setVisibility(View.VISIBLE);

        return convertView;
    }

    public interface CallBackListener {
        public void delectVideo(int position);

        public void clickList(int position);

        public void addCollect(int position);

        public void delectCollect(int position);

        public void addFavor(int position);

        public void delectFavor(int position);
    }
}
