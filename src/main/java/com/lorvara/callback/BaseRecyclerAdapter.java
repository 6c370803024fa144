package com.lorvara.callback;

/**
 * The recycler adapters' item listener under the name some holders use: an OnItemClickListener is
 * a BaseViewHolder.ClickListener, so ItemAdapter.setItemClickListener takes it.
 */
public interface BaseRecyclerAdapter {
    interface OnItemClickListener extends BaseViewHolder.ClickListener {
    }
}
