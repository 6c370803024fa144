package com.lorvara.spotter.commonview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemAdapter;
import com.lorvara.spotter.R;

import java.util.List;

/**
 * A popup list of items (TagItems and the like), each shown by the holder of its layout type.
 * The content view holds the list itself or a RecyclerView with id recyclerview.
 */
public class BaseListPopup extends PopupHelper {
	protected RecyclerView recyclerView;
	protected ItemAdapter adapter;

	public BaseListPopup(Context context) {
		anchor = createContentView(context);
		recyclerView = anchor instanceof RecyclerView ? (RecyclerView) anchor : (RecyclerView) anchor.findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		adapter = new ItemAdapter(context);
		recyclerView.setAdapter(adapter);
	}

	public View createContentView(Context context) {
		RecyclerView list = new RecyclerView(context);
		list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		list.setBackgroundColor(0xffffffff);
		return list;
	}

	public void setItems(List<?> items) {
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(BaseViewHolder.ClickListener listener) {
		adapter.setItemClickListener(listener);
	}

	/** Drops the list below the view, moved by x and y. */
	public void showAt(View view, int x, int y) {
		showAsDropDown(view, x, y);
	}
}
