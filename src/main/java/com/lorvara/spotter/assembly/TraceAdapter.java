/*
 * Adapter that builds TraceHolder rows from one of three trace layouts, chosen by the fullLayout
 * and twoLandmarks flags. Each holder gets the adapter's user when it is created. In dark mode
 * each holder also gets the dark landmark color, a cyan line and the shared extras map. The flags
 * and user are read at holder creation, so they must be set before the rows are created. extras is
 * emptied when the adapter is detached from its RecyclerView.
 */
package com.lorvara.spotter.assembly;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.callback.ItemAdapter;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.User;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class TraceAdapter extends ItemAdapter {

    boolean fullLayout;
    boolean twoLandmarks;
    boolean darkMode;
    User user;
    /**
     * Map passed to each holder's landmark lookup jobs as their cache. It is shared by all rows,
     * so a result stored once can serve the other rows.
     */
    HashMap<String, String> extras = new LinkedHashMap<>();

    public TraceAdapter(Context context) {
        super(context);
    }

    public void setFullLayout(boolean fullLayout) {
        this.fullLayout = fullLayout;
    }

    public void setTwoLandmarks(boolean twoLandmarks) {
        this.twoLandmarks = twoLandmarks;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // Inflates the layout chosen by getLayoutRes; the superclass path is taken only if that
        // returns -1.
        if (getLayoutRes() != -1)
            return inflater.inflate(getLayoutRes(), parent, false);
        return super.createItemView(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast relies on the superclass creating a TraceHolder for this adapter.
        TraceHolder holder = (TraceHolder)super.onCreateViewHolder(parent, viewType);
        holder.setUser(user);
        if (darkMode) {
            // This is a static flag, so it affects every TraceHolder in the process. This adapter
            // only ever sets it to true.
            TraceHolder.forceCircleCyan = darkMode;
            holder.setLandmarkColor(inflater.getContext().getResources().getColor(R.color.dark));
            // Only dark-mode holders receive extras; other holders keep a null map, which their
            // LandmarkJob then receives as its cache.
            holder.setExtras(extras);
            holder.highlightLine();
        }
        return holder;
    }

    /**
     * fullLayout takes precedence. For example, fullLayout false with twoLandmarks true gives
     * item_trace_2landmark, and both false give item_trace_landmarkonly.
     */
    public int getLayoutRes() {
        return fullLayout ? R.layout.item_trace :
                twoLandmarks ? R.layout.item_trace_2landmark :
                        R.layout.item_trace_landmarkonly;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        extras.clear();
    }
}
