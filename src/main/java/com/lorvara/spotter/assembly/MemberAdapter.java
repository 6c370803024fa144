/*
 * Adapter for member rows that can show a check box. Each MemberViewHolder receives the adapter's
 * selectable flag and check listener when it is created. Because of this, setSelectable and
 * setCheckListener affect only holders created after the call. getCheckedItems scans every item
 * for its checked flag.
 */
package com.lorvara.spotter.assembly;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.callback.ClickableAdapter;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.listener.ItemSelectListener;

import java.util.ArrayList;

public class MemberAdapter extends ClickableAdapter {
	
	boolean selectable;
	ItemSelectListener checkListener;
	
	public MemberAdapter(Context context) {
		super(context, 0);
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
	
    public void setCheckListener(ItemSelectListener checkListener) {
		this.checkListener = checkListener;
	}

	@Override  
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The flag and listener are copied into the holder once, here, and are not refreshed when
        // the holder is bound again.
        final View view = inflater.inflate(R.layout.item_member, parent, false);
        MemberViewHolder holder = new MemberViewHolder(view, selectable);
        holder.setCheckListener(checkListener);
        return holder;  
    }
	
	/**
	 * Returns a new list, in adapter order, of the items whose checked flag is set, or an empty
	 * list if none are set. Each item is cast to User, so the adapter must hold only User items.
	 */
	public ArrayList<User> getCheckedItems() {
		ArrayList<User> items = new ArrayList<User>();
		
		for(int i = 0; i < getItemCount(); i++) {
			User item = (User)getItem(i);
			if (item.isChecked()) items.add(item);
		}
		
		return items;
	}

}
