/*
 * Shows a list of users as one horizontal row that scrolls itself for as long as the row stays
 * bound. initViews sets up a single-span horizontal GridLayoutManager and an InfiniteAdapter. bind
 * hands the FriendList's users to that adapter and posts the scroll runnable, which then reposts
 * itself on the RecyclerView every scrollDelay milliseconds. clearListeners detaches the adapter,
 * removes the pending runnable and nulls scrollTask; startAutoScroll and the runnable both check
 * that field before posting, so the loop stops there.
 */
package com.lorvara.spotter.assembly;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvara.callback.ClickableAdapter;
import com.lorvara.callback.InfiniteAdapter;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.FriendList;
import com.lorvara.spotter.datacenter.User;

public class PostUsersHolder extends ImageBaseHolder {

    RecyclerView recyclerView;
    ClickableAdapter adapter;
    FriendList data;
    View container;
    ScrollTimerTask scrollTask;
    /**
     * Milliseconds between scroll steps; at 4 pixels per step this moves the row about 114 pixels
     * per second (4 * 1000 / 35).
     */
    final long scrollDelay = 35;


    public PostUsersHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        container = itemView;
        recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview);
        // One span with horizontal orientation lays every item out in a single row.
        GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 1);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new InfiniteAdapter(this.itemView.getContext(), HolderType.UserRandomY);
        recyclerView.setAdapter(adapter);

        // Created once here; after clearListeners sets it to null, neither startAutoScroll nor the
        // task's own repost check posts it again.
        scrollTask = new ScrollTimerTask();
    }


    @Override
    public void bind(Object model, int position) {
        // A null model hides the whole item and leaves the adapter contents and any running scroll
        // as they were.
        if(model == null) {
            container.setVisibility(View.GONE);
            return;
        }
        data = (FriendList)model;
        if(data.getCount() > 0) {
            // A list with exactly one user gets a second entry appended to the bound FriendList
            // itself, so binding the same model again finds a count of 2 and adds nothing more.
            if(data.getCount() == 1) {
                data.addUser(new User("-2", "welcome to the spotter world!"));
            }
            container.setVisibility(View.VISIBLE);

        } else {
            container.setVisibility(View.GONE);
        }

        // An empty list is still pushed to the adapter; startAutoScroll then posts nothing because
        // the item count is zero.
        adapter.setItems(data.getUsers());
        adapter.notifyDataSetChanged();
        startAutoScroll();

    }


    @Override
    public void clearListeners() {
        super.clearListeners();
        recyclerView.setAdapter(null);
        recyclerView.removeCallbacks(scrollTask);
        scrollTask = null;
    }


    private void startAutoScroll() {
        if(adapter.getItemCount() > 0 && scrollTask!=null) {
            recyclerView.postDelayed(scrollTask, scrollDelay);

        }
    }


    // Keeps scrolling the list horizontally by reposting itself
    private class ScrollTimerTask implements Runnable {

        @Override
        public void run() {
            if (recyclerView != null) {
                if (recyclerView.getLayoutManager()
                        .canScrollHorizontally() == true) {
                    // Advances the row by 4 pixels horizontally on each tick.
                    recyclerView.scrollBy(4, 0);
                } else {
                    if (recyclerView.getLayoutManager()
                            .canScrollVertically() == true) {
                    }
                }

                if(scrollTask!=null) {
                    // Removing every pending post of this runnable before reposting leaves at most
                    // one queued copy, even when bind posted it several times.
                    recyclerView.removeCallbacks(scrollTask);
                    recyclerView.postDelayed(scrollTask, scrollDelay);
                }
            }
        }
    }

}
