/*
 * Shows one notification row: an icon and title picked from the message's type and state, plus an
 * embedded album preview. initViews finds the views and wires the long clicks. bind fills the
 * views and, if the message has no cached SpotDetail payload, sends a detail request. The reply
 * comes back through onItemEvent, is matched to the current message, cached on it and bound into
 * the preview.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.datacenter.MessageItem;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.datacenter.StickDetailRequest;
import com.lorvara.spotter.listener.CallbackList;
import com.lorvara.util.FormatUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NotificationHolder_Album extends ImageBaseHolder  implements ItemEventListener {
    ImageView avatarView;
    TextView titleView ;
    MessageItem notification;
    StickImageHolder albumHolder;
    /**
     * While loading, the avatar shows a transparent placeholder, and the loaded image is drawn as
     * a circle.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.transparent).displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer()).build();
    int position;
    CallbackList listener;
    public NotificationHolder_Album(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View inflateView) {

        avatarView=(ImageView)inflateView.findViewById(R.id.img_user);
        titleView=(TextView)inflateView.findViewById(R.id.tv_title);
        View albumHolderView = inflateView.findViewById(R.id.layout_album);
        albumHolder = new StickImageHolder(albumHolderView);
        // longClickListener, notification and position are read when the click fires, so the click
        // reports the last bind. With no listener the long click returns false and is not
        // consumed.
        inflateView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return longClickListener!=null?longClickListener.onItemLongClick(v,notification,position):false;
            }
        });
        // a long click on the album image reports the avatar view as its source
        albumHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return longClickListener!=null?longClickListener.onItemLongClick(avatarView,notification,position):false;
            }
        });
    }

    @Override
    public void bind(Object object, int position) {
        this.position = position;
        notification=(MessageItem)object;

        // Types 2 and 5, and types 3 and 13, put the sender's name in the title, so getFromUser
        // must be non-null for them. Types outside the three pairs set neither the icon nor the
        // title here.
        if (notification.getMsgType() == 2||notification.getMsgType()==5){
            ImageLoader.getInstance().displayImage("drawable://2130837825",avatarView,imageOptions);
            titleView.setText(titleView.getContext().getString(R.string.notify_comment,notification.getFromUser().getName()));

        }else if(notification.getMsgType() == 6||notification.getMsgType()== 100){
            ImageLoader.getInstance().displayImage("drawable://2130837834",avatarView,imageOptions);
            titleView.setText(titleView.getContext().getString(R.string.notify_burst));
        }else if(notification.getMsgType()== 3||notification.getMsgType()== 13){
            ImageLoader.getInstance().displayImage("drawable://2130837828",avatarView,imageOptions);
            titleView.setText(titleView.getContext().getString(R.string.notify_post,notification.getFromUser().getName()));
        }
        // States 0 and -1 override the title set above, hide the preview and bind null into it, so
        // a recycled holder shows no earlier spot.
        if(notification.getState()==0){
            albumHolder.setVisibility(View.GONE);
            albumHolder.bind(null,position);
            titleView.setBackgroundResource(R.color.graydark);
            titleView.setTextColor(titleView.getContext().getResources().getColor(R.color.white));
            titleView.setText(titleView.getContext().getString(R.string.post_recalled,notification.getFromUser().getName()));
        }else if(notification.getState()==-1){
            albumHolder.setVisibility(View.GONE);
            albumHolder.bind(null,position);
            titleView.setBackgroundResource(R.color.graydark);
            titleView.setTextColor(titleView.getContext().getResources().getColor(R.color.white));
            titleView.setText(titleView.getContext().getString(R.string.post_privated,notification.getFromUser().getName()));
        }else {
            // The colours are reset because this holder may last have been styled dark by a state
            // 0 or -1 bind.
            titleView.setBackgroundResource(R.color.white);
            titleView.setTextColor(titleView.getContext().getResources().getColor(R.color.dark));
            albumHolder.setVisibility(View.VISIBLE);
            SpotDetail spotDetail = (SpotDetail) notification.getPayload();
            albumHolder.bindSource(listener);
            if (spotDetail != null) {
                albumHolder.bind(spotDetail, position);
            } else {
                // The preview is cleared first, then the request goes out under code 10 with the
                // message id as text.
                albumHolder.bind(null, position);
                StickDetailRequest stickDetailRequest = new StickDetailRequest();
                stickDetailRequest.setType(1);
                stickDetailRequest.setItemId("" + notification.getMsId());
                RequestHelper.getRequest(10, stickDetailRequest, this);
            }
        }
    }
    public void setListener(CallbackList listener) {
        this.listener = listener;
    }
    @Override
    public void clearListeners() {
        super.clearListeners();
        listener=null;
        // The preview's listeners, handed over by bindSource, are cleared along with this
        // holder's.
        albumHolder.clearListeners();
    }

    @Override
    public void onItemEvent(int type, Object payload, Object param) {
        switch (type){
            case 10:
                // A reply can arrive after the holder has been rebound. A reply whose item id
                // differs from the current msId, say 42 against 57, is dropped without caching.
                if(FormatUtil.parseInt(((StickDetailRequest)param).getItemId())==notification.getMsId()) {
                    SpotDetail spotDetail = (SpotDetail) payload;
                    if(notification.getMsgType()!=3&&notification.getMsgType()!=13)
                        spotDetail.setSortIndex(13);
                    // Caching the detail on the message makes its next bind take the payload
                    // branch and send no request.
                    notification.setPayload(spotDetail);
                    // getAdapterPosition is used here instead of the position stored by the bind
                    // that sent the request.
                    albumHolder.bind(spotDetail, getAdapterPosition());
                }
                break;
        }
    }

    @Override
    public void onItemEvent(int type, Object payload) {

    }
    @Override
    public void onItemEvent(int type) {

    }
}
