/*
 * Shows a friend's location update: the posting user's avatar and name through UserHolder2, the
 * update time, and the landmark prefixed with a map-marker glyph. Tapping the row opens
 * SpotDetailActivity for the spot's coordinates and landmark. bind stores the AuthorDetail before
 * delegating, so the click handler reads the most recently bound spot.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.SpotDetailActivity;
import com.lorvara.spotter.datacenter.AuthorDetail;
import com.lorvara.spotter.datacenter.SpotLocation2;
import com.lorvara.util.DateUtils;

import java.util.Date;

public class UpdateHolder extends UserHolder2 {
    private TextView tipText;

    public AuthorDetail spot;
    private TextView timeText;
    private TextView landmarkText;

    public UpdateHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        landmarkText = (TextView)view.findViewById(R.id.tv_landmark);
        // The landmark text uses the icon font so that the fa_map_marker string added in bind
        // shows as a marker glyph.
        landmarkText.setTypeface(Typeface.createFromAsset(landmarkText.getContext().getAssets(), "fontawesome-webfont.ttf"));
        tipText = (TextView)view.findViewById(R.id.tv_tip);
        timeText = (TextView)view.findViewById(R.id.xtvtime);

        // The tip text is fixed per view and is set once here rather than on every bind.
        tipText.setText(view.getContext().getString(R.string.trace_update));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open spot

                Intent intent = new Intent(view.getContext(), SpotDetailActivity.class);
                intent.putExtra("spot", new SpotLocation2(spot.getLatitude(),
                        spot.getLongitude(), spot.getLandmark()));
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void bind(Object object, int position) {
        // The base bind receives the update's user, not the AuthorDetail, because it only handles
        // User items.
        spot = (AuthorDetail) object;
        super.bind(spot.getFUser(), position);
        // The time is in seconds and is multiplied by 1000 for Date. The long literal keeps the
        // product from overflowing int.
        timeText.setText(DateUtils.formatDateOrTime(new Date(spot.getTime() * 1000L)));
        landmarkText.setText(landmarkText.getContext().getString(R.string.fa_map_marker)+" "+spot.getLandmark());
    }
}
