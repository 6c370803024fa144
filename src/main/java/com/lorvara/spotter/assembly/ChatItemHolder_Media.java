/*
 * Binds a chat message whose text is a JSON object into a card with an image, a title, a
 * description and a detail button. setInfo lets the base class bind the sender first, then parses
 * the content into mediaInfo. That is the field held by this holder, which inflateView hands to
 * MediaDetailClickListener. Each part is shown only when its field is non-empty. A pending image
 * load is cancelled when the row is detached.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvara.spotter.LinkResolver;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.ChatMessage;
import com.lorvara.spotter.datacenter.Banner;
import com.lorvara.util.StringUtil;

import org.json.JSONObject;

/**
 * Chat row for a letter whose content is a JSON object parsed into a Banner.
 */
public class ChatItemHolder_Media extends ChatItemHolder_Base {
    public static int LayoutRes = R.layout.item_chat_media;

    View tv_detail;
    TextView tv_title;
    TextView tv_description;
    ImageView iv_image;
    Banner mediaInfo;

    public ChatItemHolder_Media(View view) {
        super(view);
    }

    @Override
    public void inflateView(View view) {
        super.inflateView(view);
        iv_image = (ImageView) view.findViewById(R.id.imageview);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_description = (TextView) view.findViewById(R.id.tv_description);
        tv_detail = view.findViewById(R.id.tv_detail);
        tv_detail.setOnClickListener(new MediaDetailClickListener(this));
    }

    @Override
    public void setInfo(Object o, int pos) {
        // Runs first so that letterInfo and the sender avatar are bound before the content is
        // parsed.
        super.setInfo(o, pos);
        ChatMessage info = (ChatMessage) o;
        // If the content is not valid JSON, the exception ends binding here. The media views are
        // then hidden.
        try {
            // A fresh Banner is made on each bind so no field carries over from an earlier message
            // on a reused row. After a parse failure, mediaInfo holds this new, partly filled
            // object.
            mediaInfo = new Banner();
            mediaInfo.parseJson(new JSONObject(info.getContentText()));

            // The image is loaded only for a non-empty URL, and the URL is first passed through
            // RemoteServer.getImageUrl. Otherwise the view is removed from layout with GONE.
            if (StringUtil.isNotEmpty(mediaInfo.getImageUrl())) {
                iv_image.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(
                        RemoteServer.getInstance().getImageUrl(mediaInfo.getImageUrl()),
                        iv_image);
            } else {
                iv_image.setVisibility(View.GONE);
            }

            if (StringUtil.isNotEmpty(mediaInfo.getTitle())) {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(mediaInfo.getTitle());
            } else {
                tv_title.setVisibility(View.GONE);
            }

            if (StringUtil.isNotEmpty(mediaInfo.getDescription())) {
                tv_description.setVisibility(View.VISIBLE);
                tv_description.setText(mediaInfo.getDescription());
            } else {
                tv_description.setVisibility(View.GONE);
            }

            // The detail button appears only when LinkResolver can resolve the link into a
            // non-null result in this context. Taps on it go to the listener set in inflateView.
            if (LinkResolver.resolve(tv_detail.getContext(), mediaInfo.getLink()) != null) {
                tv_detail.setVisibility(View.VISIBLE);
            } else {
                tv_detail.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            iv_image.setVisibility(View.GONE);
            tv_title.setVisibility(View.GONE);
            tv_description.setVisibility(View.GONE);
            tv_detail.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        // Cancelling stops an image request from an earlier bind from landing in this view after
        // the row has been reused.
        ImageLoader.getInstance().cancelDisplayTask(iv_image);
    }
}
