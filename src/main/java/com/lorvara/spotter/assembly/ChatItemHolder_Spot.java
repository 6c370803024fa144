/*
 * Shows a chat message whose JSON text describes a Spot by nesting a DiscoverSpotHolder inside the
 * chat row. The chat base binds the sender and then the spot is parsed and handed to the nested
 * holder. Detaching is passed on to that holder as well.
 */
package com.lorvara.spotter.assembly;

import android.view.View;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.Spot;
import com.lorvara.util.CoordTransform;

import org.json.JSONObject;

public class ChatItemHolder_Spot extends ChatItemHolder_Base {
    public static int LayoutRes = R.layout.item_chat_spot;

    DiscoverSpotHolder spotHolder;

    public ChatItemHolder_Spot(View view) {
        super(view);
    }

    @Override
    public void inflateView(View view) {
        super.inflateView(view);
        View spotView = view.findViewById(R.id.layout_spot);
        spotHolder = new DiscoverSpotHolder(spotView);
        // The nested image width is fixed at 200 dp, converted to pixels for this context.
        spotHolder.setImageViewWidth(CoordTransform.dpToPx(200, view.getContext()));
    }

    Spot spot;

    @Override
    public void setInfo(Object o, int pos) {
        super.setInfo(o, pos);
        try {
            spot = new Spot();
            // Parses letterInfo, which super.setInfo has just set.
            spot.fromJson(new JSONObject(letterInfo.getContentText()));
            spotHolder.setInfo(spot, pos);
            // Fires a click on the nested image view on every bind, which runs whatever listener
            // DiscoverSpotHolder set on it.
            spotHolder.imageView.performClick();
            // Long presses on the nested spot then reach the chat long-click handling from the
            // base class.
            spotHolder.setOnItemLongClickListener(mLongClickListener);
        } catch (Exception e) {
            // On a parse failure only the stack trace is printed, and the nested holder keeps
            // whatever it showed before.
            e.printStackTrace();
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        spotHolder.onDetached();
    }
}
