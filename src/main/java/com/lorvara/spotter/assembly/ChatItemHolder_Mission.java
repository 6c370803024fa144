/*
 * Binds a chat message whose text is JSON into a mission card with an image, a tag and a
 * description, keeping the parsed MissionInfo in missionInfo. inflateView wires the detail view to
 * MissionDetailClickListener, which is given this holder. setInfo binds the sender through the
 * base class before parsing. Detaching cancels any pending image load.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.ChatMessage;
import com.lorvara.spotter.datacenter.MissionInfo;

import org.json.JSONObject;

public class ChatItemHolder_Mission extends ChatItemHolder_Base {
    public static int LayoutRes = R.layout.item_chat_mission;

    View tv_detail;
    TextView tv_tag;
    TextView tv_description;
    ImageView iv_image;
    MissionInfo missionInfo;

    public ChatItemHolder_Mission(View view) {
        super(view);
    }

    @Override
    public void inflateView(View view) {
        super.inflateView(view);
        iv_image = (ImageView) view.findViewById(R.id.imageview);
        tv_tag = (TextView) view.findViewById(R.id.tv_tag);
        tv_description = (TextView) view.findViewById(R.id.tv_description);
        tv_detail = view.findViewById(R.id.tv_detail);
        tv_detail.setOnClickListener(new MissionDetailClickListener(this));
    }

    @Override
    public void setInfo(Object o, int pos) {
        super.setInfo(o, pos);
        ChatMessage info = (ChatMessage) o;
        // A parse failure clears the image and texts instead of binding them. Unlike the media row,
        // empty fields are set as they are rather than hidden.
        try {
            // A new MissionInfo is made on each bind, so a reused row never keeps fields from its
            // previous message.
            missionInfo = new MissionInfo();
            missionInfo.fromJson(new JSONObject(info.getContentText()));
            // The image URL goes through RemoteServer.getImageUrl with no emptiness check, and the
            // views always stay visible.
            ImageLoader.getInstance().displayImage(
                    RemoteServer.getInstance().getImageUrl(missionInfo.getImageUrl()),
                    iv_image);
            tv_tag.setText(missionInfo.getTitle());
            tv_description.setText(missionInfo.getDescription());
        } catch (Exception e) {
            // The pending load is cancelled before the drawable is cleared, so a request from an
            // earlier bind cannot fill the image afterwards.
            ImageLoader.getInstance().cancelDisplayTask(iv_image);
            iv_image.setImageDrawable(null);
            tv_tag.setText("");
            tv_description.setText("");
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        ImageLoader.getInstance().cancelDisplayTask(iv_image);
    }
}
