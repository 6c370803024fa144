package com.lorvara.spotter.assembly;

import android.content.Context;

import com.lorvara.callback.BaseListAdapter;

import java.util.List;

/**
 * Grid adapter whose cells are the holders that HolderType binds to the given layout type.
 */
public class AlbumGridAdapter extends BaseListAdapter {

	public AlbumGridAdapter(Context context, int layoutType) {
		super(context, layoutType);
	}

	public void setData(List<?> data) {
		setItems(data);
		notifyDataSetChanged();
	}
}
