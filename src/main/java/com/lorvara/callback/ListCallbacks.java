package com.lorvara.callback;

/**
 * The list item listener under the name some dialogs' callers use: a ListCallbacks.ClickListener is
 * a BaseViewHolder.ClickListener.
 */
public interface ListCallbacks {
    interface ClickListener extends BaseViewHolder.ClickListener {
    }
}
