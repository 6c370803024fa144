/*
 * Adapter for sheets of photo modules that maps each module view type to its own layout and drives
 * a once-a-second refresh of its holders. While the adapter is attached to a RecyclerView, a
 * Handler reposts refreshTask every 1000 ms, and each run notifies the ticker CallbackList.
 * onBindViewHolder hands that ticker to every ItemListHolder. Detaching sets released, clears all
 * listeners registered on the ticker and removes the pending task.
 */
package com.lorvara.spotter.assembly;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.callback.ItemAdapter;
import com.lorvara.spotter.R;
import com.lorvara.spotter.listener.CallbackList;
import com.lorvara.util.Logger;

public class StickSheetAdapter extends ItemAdapter {

    String tag = "StickSheetAdapter";
    CallbackList ticker = new CallbackList();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
     * construction needs a Looper thread, and the ticks run on that thread.
     */
    Handler handler = new Handler();
    boolean released;

    // Ticks the bound holders once a second while attached
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Checked so that a run which slips past removeCallbacks after detach does not restart
            // the loop.
            if (!released) {
                ticker.onRefresh();
                scheduleRefresh();
            }
        }
    };

    private void scheduleRefresh() {
        if (handler != null) {
            handler.postDelayed(refreshTask, 1000L);
        }
    }

    public StickSheetAdapter(Context context) {
        super(context);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        int layoutRes = layoutResFor(viewType);
        Logger.debug(tag, "createConvertView, viewType=" + viewType + ", res=" + layoutRes);

        // -1 means the type is not a photo module, so the base adapter builds the view instead.
        if (layoutRes != -1) {
            return inflater.inflate(layoutRes, parent, false);
        } else {
            return super.createItemView(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemListHolder) {
            ItemListHolder itemListHolder = (ItemListHolder)holder;
            // The ticker is handed over on every bind, before the base adapter binds the data.
            itemListHolder.setTimer(ticker);
        }

        super.onBindViewHolder(holder, position);
    }

    /**
     * Static so a module layout can be resolved without an adapter instance; any unlisted type
     * returns -1.
     */
    public static int layoutResFor(int viewType) {
        int layoutRes = -1;
        switch (viewType) {
            case HolderType.PhotoModule11:
                layoutRes = R.layout.item_module11;
                break;
            case HolderType.PhotoModule1233:
                layoutRes = R.layout.item_module1233;
                break;
            case HolderType.PhotoModule22:
                layoutRes = R.layout.item_module22;
                break;
            case HolderType.PhotoModule233:
                layoutRes = R.layout.item_module233;
                break;
            case HolderType.PhotoModule332:
                layoutRes = R.layout.item_module332;
                break;
            case HolderType.PhotoModule3333:
                layoutRes = R.layout.item_module3333;
                break;
            case HolderType.PhotoModule1332:
                layoutRes = R.layout.item_module1332;
                break;
            case HolderType.PhotoModule2331:
                layoutRes = R.layout.item_module2331;
                break;
            case HolderType.PhotoModule3321:
                layoutRes = R.layout.item_module3321;
                break;
            case HolderType.PhotoModule122:
                layoutRes = R.layout.item_module122;
                break;
            case HolderType.PhotoModule221:
                layoutRes = R.layout.item_module221;
                break;
            case HolderType.PhotoModule13333:
                layoutRes = R.layout.item_module13333;
                break;
            case HolderType.PhotoModule33331:
                layoutRes = R.layout.item_module33331;
                break;
        }

        return layoutRes;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Clearing the flag and posting the task restarts the tick loop on each attach.
        released = false;
        scheduleRefresh();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        released = true;
        // Removes every callback registered through the ticker, so after a reattach it holds only
        // those added by later binds.
        ticker.clearListeners();

        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
    }
}
