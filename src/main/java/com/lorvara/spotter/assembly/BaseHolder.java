package com.lorvara.spotter.assembly;

import android.view.View;

/**
 * Holder written against inflateView/setInfo: the list's initViews and bind hand on to them.
 */
public abstract class BaseHolder extends BaseViewHolder {

	public BaseHolder(View itemView) {
		super(itemView);
	}

	public abstract void inflateView(View view);

	public abstract void setInfo(Object data, int position);

	/** Kept holders are recycled (onDestroy) when the adapter leaves its list. */
	public boolean needKeptInAdapter() {
		return false;
	}

	/** Runs when the list recycles the row. */
	public void onDetached() {
	}

	/** Runs when the adapter drops a kept holder. */
	public void onDestroy() {
	}

	@Override
	public boolean canRecycle() {
		return needKeptInAdapter();
	}

	@Override
	public void clearListeners() {
		super.clearListeners();
		onDetached();
	}

	@Override
	public void recycle() {
		super.recycle();
		onDestroy();
	}

	@Override
	public void initViews(View view) {
		inflateView(view);
	}

	@Override
	public void bind(Object data, int position) {
		setInfo(data, position);
	}
}
