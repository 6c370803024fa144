/*
 * Lists recommended users in a dialog that ignores touches outside it, so only the close button or
 * the back key dismisses it. setData replaces the list and refreshes it.
 */
package com.lorvara.spotter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.lorvara.callback.BaseListAdapter;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.User;

import java.util.ArrayList;

public class RecommendContactDialog extends Dialog {
	BaseListAdapter adapter;
	ArrayList<User> items;
	ListView listView;
	View closeButton;
	public RecommendContactDialog(Context context) {
		super(context, R.style.dialog_common);
		setContentView(R.layout.dlg_recommend_contact);
		setCanceledOnTouchOutside(false);
		listView=(ListView) findViewById(R.id.listview);
		closeButton=findViewById(R.id.iv_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		adapter=new BaseListAdapter(context, 509);
		listView.setAdapter(adapter);
	}
	/**
	 * The list is kept in items as well as handed to the adapter, and then a redraw is forced.
	 */
	public void setData(ArrayList<User> items){
		this.items=items;
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}
}
