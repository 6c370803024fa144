/*
 * Only the count is endless: getItemRealCount gives the true size, and each position-based read or
 * removal is reduced modulo that size before it reaches the parent adapter.
 */
package com.lorvara.callback;

import android.content.Context;

/**
 * Adapter that reports an endless item count and wraps positions around its items.
 */
public class InfiniteAdapter extends ClickableAdapter {
    public InfiniteAdapter(Context ctx, int itemLayout) {
        super(ctx, itemLayout);
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    public int getItemRealCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int index) {
        // Example: with 5 items, index 12 reads item 12 % 5 = 2. An empty list gives null instead
        // of dividing by zero.
        return getItemRealCount() == 0 ? null : super.getItem(index % getItemRealCount());
    }

    @Override
    public Object removeItemAt(int pos) {
        return getItemRealCount() == 0 ? null : super.removeItemAt(pos % getItemRealCount());
    }
}
