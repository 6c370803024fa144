/*
 * Runs a once-per-second tick for notification rows while the adapter is attached to a
 * RecyclerView. Before the normal bind, each NotificationHolder_Album is registered on the shared
 * CallbackList. tickRunnable calls onRefresh on that list every 1000 ms and reposts itself.
 * Detaching stops the loop, clears the registered listeners and removes the pending tick.
 */
package com.lorvara.spotter.assembly;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import com.lorvara.callback.ItemAdapter;
import com.lorvara.spotter.listener.CallbackList;

public class NotificationAdapter extends ItemAdapter {
    boolean paused;

    CallbackList timer = new CallbackList();
    Handler handler = new Handler();

    public NotificationAdapter(Context context) {
        super(context);
    }

    private void scheduleTick(){
        if(handler != null)
            handler.postDelayed(tickRunnable, 1000);
    }

    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // The paused check ends the chain even if a tick has already been taken from the queue
            // when detach happens.
            if(!paused) {
                timer.onRefresh();
                scheduleTick();
            }
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Registered before super binds, so the holder already has the timer when its bind runs.
        if(holder instanceof NotificationHolder_Album) {
            ((NotificationHolder_Album) holder).setListener(timer);
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Attaching resets paused and starts the tick chain.
        paused = false;
        scheduleTick();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        paused = true;
        timer.clearListeners();
        if(handler != null) {
            handler.removeCallbacks(tickRunnable);
        }

    }
}
