/*
 * Binds one notification row, choosing its icon, title, tip text, time, unread dot and
 * deletability from the LocoNotification type. Sender notifications bind through the
 * UserHolder_Base avatar path. The other types show fixed drawables and string resources.
 * inflateView sets click and long-click listeners given this holder, and the front view, the
 * delete view and isDeleteable are exposed for outside code.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.LocoNotification;
import com.lorvara.spotter.datacenter.UserBase;
import com.lorvara.util.DateUtils;

import java.util.Date;

import org.json.JSONObject;

public class MessageViewHolder extends UserHolder_Base {

    public static int LayoutRes = R.layout.item_message;

    private TextView tvtime;
    private TextView tv_name;
    private TextView tv_tip;
    private View iv_red;
    View iv_arrow;
    public int pos;
    View layoutFront;
    View tv_delete;
    /**
     * Recomputed on every setInfo: true by default, false for the fixed entry types.
     */
    boolean isDeleteable;

    public MessageViewHolder(View v) {
        super(v);
    }

    /**
     * Does not call super.inflateView; imageView, the inherited field the parent's setInfo uses,
     * is assigned here instead.
     */
    @Override
    public void inflateView(View view) {
        layoutFront = view.findViewById(R.id.layout_front);
        imageView = (ImageView) view.findViewById(R.id.imageview);
        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        tvtime = (TextView) view.findViewById(R.id.xtvtime);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        iv_red = view.findViewById(R.id.iv_red);
        iv_arrow = view.findViewById(R.id.iv_arrowright);
        tv_delete = view.findViewById(R.id.tv_delete);
        view.setOnClickListener(new com.lorvara.spotter.assembly.MessageClickListener(this));
        view.setOnLongClickListener(new MessageLongClickListener(this));
    }

    /**
     * The front content layer and the delete view are returned as they are, for use together with
     * isDeleteable.
     */
    public View getFrontView() {
        return layoutFront;
    }

    public View getBehindView() {
        return tv_delete;
    }

    public boolean isDeleteable() {
        return isDeleteable;
    }

    public LocoNotification info;

    @Override
    public void setInfo(Object o, int pos) {
        this.pos = pos;
        info = (LocoNotification) o;
        // The defaults are reset on each bind because holders are reused, and each type branch
        // below changes only what differs. A type matching no branch keeps the image, name and tip
        // from the previous binding.
        isDeleteable = true;

        iv_arrow.setVisibility(View.GONE);
        tvtime.setVisibility(View.VISIBLE);

        // The sender goes through the parent's avatar binding. The tip comes from the first flag
        // that is set in order: valueOne, then valueTwo, otherwise the extra text.
        if (info.getType() == 11) {
            UserBase send = info.getSender();
            super.setInfo(send, pos);
            tv_name.setText(send.getDisplayName());

            if (info.isValueOne()) {
                tv_tip.setText(tv_tip.getContext().getString(R.string.recommend_spot));
            } else if (info.isValueTwo()) {
                tv_tip.setText(tv_tip.getContext().getString(R.string.recommend_post));
            } else {
                tv_tip.setText(info.getExtra());
            }
        } else if (info.getType() == 2
                || info.getType() == 5) {
            ImageLoader.getInstance().displayImage("drawable://2130837615",
                    imageView, displayOptions);
            tv_name.setText(tv_name.getContext().getString(R.string.comments_msg));
            if (isJson(info.getExtra())) {
                tv_tip.setText(tv_tip.getContext().getString(R.string.comments_tip));
            } else {
                tv_tip.setText(info.getExtra());
            }
        } else if (info.getType() == 3) {
            ImageLoader.getInstance().displayImage("drawable://2130837692",
                    imageView, displayOptions);
            tv_name.setText(tv_name.getContext().getString(R.string.spots_msg));
            if (isJson(info.getExtra())) {
                tv_tip.setText(tv_tip.getContext().getString(R.string.spots_tip));
            } else {
                tv_tip.setText(info.getExtra());
            }
        } else if (info.getType() == 100) {
            ImageLoader.getInstance().displayImage("drawable://2130837764",
                    imageView, displayOptions);
            tv_name.setText(tv_name.getContext().getString(R.string.system_msg));

            // For this type, JSON extra text gives an empty tip instead of a fixed string.
            if (isJson(info.getExtra())) {
                tv_tip.setText("");
            } else {
                tv_tip.setText(info.getExtra());
            }
            isDeleteable = false;
        } else if (info.getType() == 201) {
            ImageLoader.getInstance().displayImage("drawable://2130837777",
                    imageView, displayOptions);
            tv_name.setText(tv_name.getContext().getString(R.string.friendstrace));
            tv_tip.setText(tv_tip.getContext().getString(R.string.friendstrace_tip));
            isDeleteable = false;
            iv_arrow.setVisibility(View.VISIBLE);
            tvtime.setVisibility(View.GONE);
        } else if (info.getType() == 202) {
            ImageLoader.getInstance().displayImage("drawable://2130837759",
                    imageView, displayOptions);
            tv_name.setText(tv_name.getContext().getString(R.string.shake));
            tv_tip.setText(tv_tip.getContext().getString(R.string.shake_tip));
            isDeleteable = false;
            iv_arrow.setVisibility(View.VISIBLE);
            tvtime.setVisibility(View.GONE);
        } else if (info.getType() == 200) {
            ImageLoader.getInstance().displayImage("drawable://2130837619",
                    imageView, displayOptions);
            tv_name.setText(tv_name.getContext().getString(R.string.contacts));
            isDeleteable = false;
            iv_arrow.setVisibility(View.VISIBLE);
            tvtime.setVisibility(View.GONE);
            tv_tip.setText(tv_tip.getContext().getString(R.string.contacts_tip));
        }
        // The time is set for every type, even where it is hidden. The 1000L multiplier makes the
        // product a long, so seconds such as 90 become 90000 ms without int overflow.
        tvtime.setText(DateUtils.formatDateOrTime(new Date(info.getTime() * 1000L)));
        // Only state 1 shows the red dot, and every other state hides it.
        if (info.getState() == 1) {
            iv_red.setVisibility(View.VISIBLE);
        } else {
            iv_red.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the text parses as a JSON object. For example, "{\"a\":1}" gives
     * true, while null, plain text such as "hello", or a JSON array such as "[1]" gives false.
     */
    public static boolean isJson(String content) {
        boolean is = false;
        if (content == null) {
            return is;
        }

        try {
            new JSONObject(content);
            is = true;
        } catch (Exception e) {
        }
        return is;
    }
}
