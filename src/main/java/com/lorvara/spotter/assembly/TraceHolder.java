/*
 * Binds one trace entry (an AuthorDetail) into a row: time, landmark text, a connector graphic and
 * a crown badge. A tap opens the spot's detail screen, and a long press goes to the inherited
 * long-click listener. The row's layout decides which branch bind takes: two-landmark rows have
 * landmark2Text, and the other rows have only landmarkText. When a landmark-only row has an
 * unresolved empty landmark, a LandmarkJob is submitted to the application thread pool with this
 * holder as its callback. onResult then posts the name back onto the view. clearListeners cancels
 * any pending job.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.gallery.util.AsyncResult;
import com.lorvara.gallery.util.DataCallback;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.LinkView;
import com.lorvara.spotter.controller.SpotDetailActivity2;
import com.lorvara.spotter.datacenter.AuthorDetail;
import com.lorvara.spotter.datacenter.LandmarkJob;
import com.lorvara.spotter.datacenter.SpotItem2;
import com.lorvara.spotter.datacenter.SpotLocation2;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.util.SpanUtils;
import com.lorvara.util.StringUtil;

import java.util.HashMap;

public class TraceHolder extends ImageBaseHolder implements DataCallback<SpotItem2> {

    TextView landmarkText;
    TextView landmark2Text;
    TextView timeText;
    LinkView linkView;
    ImageView crownView;
    User user;

    /**
     * Static switch shared by all holders. When it is true, single-landmark rows draw a cyan
     * circle on the connector.
     */
    public static boolean forceCircleCyan = false;
    /**
     * Static switch shared by all holders. While it is true, the row at position 0 is drawn as a
     * straight line with blank texts and opens nothing when tapped.
     */
    public static boolean compactMode = true;
    /** Set by TraceFragment while another user's private trace is shown: its rows open no spot. */
    public static boolean privacyHidden = false;

    /**
     * Landmark cache handed to each LandmarkJob. It is null unless the adapter supplied one.
     */
    HashMap<String, String> extras;

    AuthorDetail spot;

    /**
     * The pending landmark lookup. It is cancelled when the holder is rebound to another
     * unresolved spot or when its listeners are cleared.
     */
    AsyncResult<SpotItem2> loadTask;

    /**
     * Stored by bind so the click handler can recognize the compact first row.
     */
    int position;

    public TraceHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        timeText = (TextView)view.findViewById(R.id.tv_time);
        landmarkText = (TextView)view.findViewById(R.id.tv_landmark);
        landmark2Text = (TextView)view.findViewById(R.id.tv_landmark2);
        linkView = (LinkView)view.findViewById(R.id.linkview);
        crownView = (ImageView)view.findViewById(R.id.iv_crown);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open spot
                if (!privacyHidden && (!compactMode || position != 0)) {
                    Intent intent = new Intent(view.getContext(), SpotDetailActivity2.class);
                    // The trace owner's urid and name go with the spot only when the adapter
                    // supplied a user.
                    if (user != null) {
                        intent.putExtra("furid", user.getUrid());
                        intent.putExtra("fnickname", user.getDisplayName());
                    }
                    intent.putExtra("spot", new SpotLocation2(spot.getLatitude(),
                            spot.getLongitude(), spot.getLandmark()));
                    view.getContext().startActivity(intent);
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The spot is reported with the adapter position, not the stored bind position.
                // Without a listener the long press is not consumed.
                return longClickListener != null ?
                        longClickListener.onItemLongClick(view, spot, getAdapterPosition()) : false;
            }
        });
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setLandmarkColor(int color) {
        landmarkText.setTextColor(color);
    }

    public void highlightLine() {
        linkView.setLineCyan(true);
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    @Override
    public void bind(Object object, int position) {
        this.position = position;
        spot = (AuthorDetail) object;

        if (compactMode && position == 0) {
            linkView.setStraight(true);
        } else {
            linkView.setStraight(false);
        }

        if (timeText != null) {
            if (compactMode && position == 0) {
                timeText.setText("");
            } else {
                // The spot's time is in seconds and is scaled to milliseconds for the date span.
                // For example, 1000 becomes 1000000.
                timeText.setText(SpanUtils.createDateSpan(spot.getTime() * 1000L));
            }
        }

        // landmark2Text exists only in the two-landmark layout.
        if (landmark2Text != null) {
            if (compactMode && position == 0) {
                landmarkText.setText("");
                landmark2Text.setText("");
            }  else {
                // A location type of 1 puts the landmark in the second column and draws a cyan
                // circle. Every other type uses the first column with a plain circle.
                if (spot.getLocationType() == 1) {
                    landmark2Text.setText(spot.getLandmark());
                    landmarkText.setText("");
                    linkView.setCircleCyan(true);
                } else {
                    landmark2Text.setText("");
                    landmarkText.setText(spot.getLandmark());
                    linkView.setCircleCyan(false);
                }
            }
        } else {
            if (compactMode && position == 0) {
                landmarkText.setText("");
            } else {
                if (StringUtil.isNotEmpty(spot.getLandmark())) {
                    landmarkText.setText(spot.getLandmark());
                } else {
                    landmarkText.setText("");
                    // A spot that is already resolved but has an empty landmark stays blank and is
                    // not looked up again.
                    if (!spot.isResolved()) {
                        if (loadTask != null) {
                            // The holder is recycled, so a lookup still running for the previously
                            // bound spot is cancelled first.
                            loadTask.cancel();
                        }

                        LocoApplication app = (LocoApplication)landmarkText.getContext()
                                .getApplicationContext();
                        LandmarkJob job = new LandmarkJob();
                        job.setCache(extras);
                        job.setTarget(spot);
                        // The job writes the landmark into the spot and reports back through
                        // onResult on this holder.
                        loadTask = app.getThreadPool().submit(job, this);
                    }
                }
                if (forceCircleCyan) {
                    linkView.setCircleCyan(true);
                } else {
                    linkView.setCircleCyan(false);
                }
            }
        }

        // A blocked spot hides the line above its circle, and a focused spot hides the line below
        // it. The redraw picks up all the connector changes made above.
        linkView.setNoTopLine(spot.isBlocked());
        linkView.setNoBottomLine(spot.isFocused());
        linkView.invalidate();

        if (crownView != null) {
            // Values 1, 2 and 3 show gold, silver and bronze. Any other value clears and hides the
            // crown.
            switch (spot.getCrownValue()) {
                case 1:
                    crownView.setImageResource(R.drawable.crown_gold);
                    crownView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    crownView.setImageResource(R.drawable.crown_sliver);
                    crownView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    crownView.setImageResource(R.drawable.crown_bronze);
                    crownView.setVisibility(View.VISIBLE);
                    break;
                default:
                    crownView.setImageDrawable(null);
                    crownView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onResult(AsyncResult<SpotItem2> future) {
        // The result is applied only if the holder is still bound to the spot the job was
        // resolving. This stops a late result from landing on a recycled row.
        if (future.isDone() && spot != null && spot.equals(future.get())) {
            if (StringUtil.isNotEmpty(spot.getLandmark())) {
                // The callback comes from the thread pool, so the text is set through post on the
                // view's thread.
                landmarkText.post(new Runnable() {
                    @Override
                    public void run() {
                        landmarkText.setText(spot.getLandmark());
                    }
                });
            }
        }
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        if (loadTask != null)
            loadTask.cancel();
    }
}
