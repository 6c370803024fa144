/*
 * Groups up to five child StickItemHolder2 rows, found by fixed ids, inside one list item, and
 * forwards bind, clearListeners and recycle to them. bind expects an ArrayList. It hands the
 * shared CallbackList to each child that gets an element and binds the remaining children with
 * null. setTimer has to be called before bind for the children to receive the timer.
 */
package com.lorvara.spotter.assembly;

import android.view.View;

import com.lorvara.spotter.R;
import com.lorvara.spotter.listener.CallbackList;

import java.util.ArrayList;
import java.util.List;

public class ItemListHolder extends ImageBaseHolder {
    /**
     * Shared CallbackList passed to the children that receive data; clearListeners sets it to
     * null.
     */
    CallbackList timer;

    List<StickItemHolder2> itemHolders;
    public ItemListHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        // Only the slots present in the layout get a holder, so the list holds zero to five
        // children in item_1 to item_5 order.
        itemHolders = new ArrayList<>();

        View itemView1 = itemView.findViewById(R.id.item_1);
        if (itemView1 != null) {
            StickItemHolder2 holder1 = new StickItemHolder2(itemView1);
            itemHolders.add(holder1);
        }

        View itemView2 = itemView.findViewById(R.id.item_2);
        if (itemView2 != null) {
            StickItemHolder2 holder2 = new StickItemHolder2(itemView2);
            itemHolders.add(holder2);
        }

        View itemView3 = itemView.findViewById(R.id.item_3);
        if (itemView3 != null) {
            StickItemHolder2 holder3 = new StickItemHolder2(itemView3);
            itemHolders.add(holder3);
        }

        View itemView4 = itemView.findViewById(R.id.item_4);
        if (itemView4 != null) {
            StickItemHolder2 holder4 = new StickItemHolder2(itemView4);
            itemHolders.add(holder4);
        }

        View itemView5 = itemView.findViewById(R.id.item_5);
        if (itemView5 != null) {
            StickItemHolder2 holder5 = new StickItemHolder2(itemView5);
            itemHolders.add(holder5);
        }
    }

    public void setTimer(CallbackList timer) {
        this.timer = timer;
    }

    @Override
    public void bind(Object data, int index) {
        // Any other data type leaves the children as they were.
        if(data instanceof ArrayList){
            ArrayList list = (ArrayList) data;

            if (list == null) return;

            // For example, with five children and a three-element list, children 0 to 2 get the
            // timer and an element, and children 3 and 4 are bound with null without the timer.
            for (int i = 0; i < itemHolders.size(); i++) {
                if (i < list.size()) {
                    itemHolders.get(i).setDataSource(timer);
                    itemHolders.get(i).bind(list.get(i), i);
                } else {
                    itemHolders.get(i).bind(null, i);
                }
            }
        }
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        timer = null;
        for(int i = 0; i < itemHolders.size(); i ++){
            itemHolders.get(i).clearListeners();
        }
    }

    @Override
    public boolean canRecycle() {
        // Always recyclable, so recycle runs for this holder and cascades to its children.
        return true;
    }

    @Override
    public void recycle() {
        super.recycle();

        for(int i = 0; i < itemHolders.size(); i ++){
            itemHolders.get(i).recycle();
        }
        // After the list is cleared, bind, clearListeners and recycle no longer reach any child.
        itemHolders.clear();
    }
}
