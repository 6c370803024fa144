/*
 * Shows a feed row with a user, a name and time line, and one stick through a nested StickHolder2.
 * The stick is cached as the feed item's extra. When it is missing, bind blanks the nested holder
 * and requests the details with command 10, with this holder as listener. onItemEvent stores the
 * reply on the feed item the request carried, and rebinds only if this holder still shows that
 * same item.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.datacenter.FeedItem2;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.datacenter.StickDetailRequest;

public class UserWithSticksHolder extends UserHolder2 implements ItemEventListener {
    StickHolder2 contentsHolder;
    FeedItem2 item;
    TextView nameText;
    TextView timeText;

    public UserWithSticksHolder(final View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(final View view) {
        super.initViews(view);
        // A tap anywhere on the row acts as a tap on the image.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.performClick();
            }
        });

        nameText = (TextView)view.findViewById(R.id.tv_name);
        timeText = (TextView)view.findViewById(R.id.tv_time);

        contentsHolder = new StickHolder2(view.findViewById(R.id.layout_contents));
    }

    @Override
    public void bind(Object object, int position) {
        item = (FeedItem2)object;
        super.bind(item, position);

        nameText.setText(item.getUserName());
        // With no spanned text, the time line is hidden.
        if(item.getSpanned() == null) {
            timeText.setVisibility(View.GONE);
        } else {
            timeText.setText(item.getSpanned());
            timeText.setVisibility(View.VISIBLE);
        }

        try {
            SpotDetail stick = (SpotDetail) item.getExtra();
            if(stick != null) {
                contentsHolder.bind(stick, position);
            } else {
                // Blanks the contents until the reply arrives.
                contentsHolder.bind(null, position);
                try {
                    StickDetailRequest req = new StickDetailRequest();
                    // The content id is sent as text.
                    req.setStId(item.getContentId() + "");
                    req.setUser(item);
                    RequestHelper.getRequest(10, req, this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            // Errors while reading the extra or building the request are printed, and the row
            // stays as it has been bound so far.
            ex.printStackTrace();
        }
    }

    @Override
    public void onItemEvent(int command) {

    }

    @Override
    public void onItemEvent(int command, Object data, Object caller) {
        switch (command) {
            case 10: {
                StickDetailRequest req = (StickDetailRequest) caller;
                SpotDetail stick = (SpotDetail)data;
                FeedItem2 item = (FeedItem2)req.getUser();
                item.setExtra(stick);
                // This identity check matters because the holder may have been rebound to another
                // feed item while the request ran. The result is still cached on its own item for
                // that item's next bind.
                if(this.item == item) {
                    contentsHolder.bind(stick, getAdapterPosition());
                }
                break;
            }
        }
    }

    @Override
    public void onItemEvent(int command, Object data) {

    }

    @Override
    public void recycle() {
        super.recycle();
        // The nested holder is recycled together with this one.
        if(contentsHolder != null) {
            contentsHolder.recycle();
        }
    }
}
