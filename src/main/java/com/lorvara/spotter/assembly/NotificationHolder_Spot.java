/*
 * Shows a location notification. The title is the message's content text, and the preview is the
 * first note returned by a search built from the message's location. That note is cached on the
 * message once found. Tapping the preview opens SpotDetailActivity for that location.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.view.View;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.controller.SpotDetailActivity;
import com.lorvara.spotter.datacenter.LocationInfo;
import com.lorvara.spotter.datacenter.MessageItem;
import com.lorvara.spotter.datacenter.NoteList;
import com.lorvara.spotter.datacenter.NoteSearchRequest;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.datacenter.SpotLocation2;

/**
 * Spot variant with the same views. The title comes from getContentText and the preview from a note
 * search, regardless of message type or state.
 */
public class NotificationHolder_Spot extends NotificationHolder_Album  implements ItemEventListener {
    public NotificationHolder_Spot(View itemView) {
        super(itemView);
        // albumHolder is assigned only in initViews, so initViews must have run inside
        // super(itemView) for this line to work.
        albumHolder.setClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClick(View v, Object obj, int position) {
                Intent intent = new Intent(v.getContext(), SpotDetailActivity.class);
                // notification is read at tap time, so the latest bound message is used; a null
                // location puts a null extra.
                intent.putExtra("spot", toSpot(notification.getLocation()));
                v.getContext().startActivity(intent);

            }
        });
    }
    @Override
    public void bind(Object object, int position) {
        this.position=position;
        notification=(MessageItem)object;
        titleView.setText(notification.getContentText());
        // The cached payload is the first search result and is cast here to SpotDetail, so search
        // results must be SpotDetail objects.
        SpotDetail albumDetail = (SpotDetail) notification.getPayload();
        if(albumDetail!=null) {
            albumHolder.bind(albumDetail, -1);
        }else{
            // The preview is always bound with position -1 in this variant.
            albumHolder.bind(null, -1);
            NoteSearchRequest searchRequest = new NoteSearchRequest();
            searchRequest.setType(15);
            searchRequest.setAuthorInfo(toSpot(notification.getLocation()));
            // requested pins the message this search belongs to, so the reply can tell whether the
            // holder has been rebound in the meantime.
            final MessageItem requested = notification;
            RequestHelper.getRequest(26, searchRequest, new ItemEventListener() {
                @Override
                public void onItemEvent(int type, Object payload, Object param) {
                    // After a rebind, a non-empty type 26 reply is still cached on the requested
                    // message and the views are left alone, so binding that message later needs no
                    // new search.
                    if (notification != requested) {
                        if (type == 26) {
                            NoteList noteList = (NoteList) payload;
                            if (!noteList.isEmpty()) {
                                requested.setPayload(noteList.get(0));
                            }
                        }
                        return;
                    }
                    NotificationHolder_Spot.this.onItemEvent(type, payload, param);
                }
                @Override
                public void onItemEvent(int type, Object payload) {
                    NotificationHolder_Spot.this.onItemEvent(type, payload);
                }
                @Override
                public void onItemEvent(int type) {
                    NotificationHolder_Spot.this.onItemEvent(type);
                }
            });
        }
    }
    @Override
    public void onItemEvent(int type, Object payload, Object param) {
        switch (type){
            case 26:
                NoteList noteList = (NoteList) payload;
                // An empty list leaves the payload null and the preview empty, so the next bind
                // searches again.
                if(!noteList.isEmpty()&&noteList.size()>0) {
                    notification.setPayload(noteList.get(0));
                    albumHolder.bind(notification.getPayload(), -1);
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

    /** The notification's position as the spot that SpotDetailActivity and the search take; null stays null. */
    static SpotLocation2 toSpot(LocationInfo loc) {
        // Only latitude and longitude are carried over.
        return loc == null ? null : new SpotLocation2(loc.getLatitude(), loc.getLongitude());
    }
}
