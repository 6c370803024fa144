/*
 * RecyclerView adapter over a caller-supplied list of arbitrary objects. Each position's view type
 * comes from a forced type, from the item's LayoutItem.getLayoutType, or is 0. ViewHolderFactory
 * turns that type into both the inflated view and the holder. Binding gives the holder the click
 * listeners and the item's data, with LayoutItem entries unwrapped to their content. Holders that
 * report canRecycle are tracked from creation and recycled together when the adapter leaves its
 * RecyclerView.
 */
package com.lorvara.callback;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<?> items;

    protected BaseViewHolder.ClickListener itemClickListener;
    protected BaseViewHolder.LongClickListener longClickListener;
    protected LayoutInflater inflater;
    /**
     * Holds only holders whose canRecycle was true at creation. Filled in onCreateViewHolder and
     * emptied in onDetachedFromRecyclerView.
     */
    List<BaseViewHolder> attachedHolders;

    public ItemAdapter(Context ctx) {
        inflater = LayoutInflater.from(ctx);
        attachedHolders = new ArrayList<BaseViewHolder>();
    }

    public void setItemClickListener(BaseViewHolder.ClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setLongClickListener(BaseViewHolder.LongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setItems(List<?> items) {
        // The caller's list is kept by reference, so later changes to it show here too. No change
        // notification is sent to the RecyclerView.
        this.items = items;
    }

    public Object removeItemAt(int pos) {
        if (items == null || pos < 0 || pos >= items.size()) return null;
        return items.remove(pos);
    }

    public void removeItem(Object item) {
        if (items == null) return;
        items.remove(item);
    }

    public List<?> getItems() {
        return items;
    }

    public Object getItem (int index) {
        if (items == null || index < 0 || index >= items.size()) return null;
        return items.get(index);
    }

    public int indexOfItem(Object item) {
        return items == null ? -1 : items.indexOf(item);
    }

    public Object getItemData(int index) {
        // getItem is overridable, so a subclass that remaps positions also changes what is bound
        // here and which view type is chosen.
        Object item = getItem(index);
        if ( item == null || !(item instanceof LayoutItem) ) {
            return item;
        }
        return ((LayoutItem)item).getContent();
    }

    public Object findItemById(int id) {
        if ( getItems() == null ) return null;

        for ( Object item : getItems() ) {
            if ( ! ( item instanceof ItemIdentifiable ) ) continue;
            // The first matching item wins. Items that are not ItemIdentifiable are passed over.
            if ( id == ( (ItemIdentifiable) item ).getKey() ) {
                return item;
            }
        }
        return null;
    }

    public List<?> getSelectedItems() {
        // A null list gives null, while a list with nothing checked gives an empty list.
        if ( getItems() == null ) return null;
        List <Object> selectedItems = new ArrayList<Object>();
        for ( Object item : getItems() ) {
            if ( item instanceof Checkable && ( (Checkable)item ).isChecked() ) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    public List<Integer> getSelectedIds() {
        if ( getItems() == null ) return null;
        List<Integer> ids = new ArrayList<Integer>();
        for ( Object item : getItems() ) {
            // Only items that are both ItemIdentifiable and Checkable contribute an id.
            if ( !( item instanceof ItemIdentifiable ) || !( item instanceof Checkable )) continue;
            if ( ((Checkable)item).isChecked() ) {
                ids.add(((ItemIdentifiable)item).getKey());
            }
        }
        return ids;
    }

    /**
     * When positive, every position uses this view type instead of the item's own.
     */
    int forcedViewType;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type doubles as the layout key for ViewHolderFactory, which returns null when
        // no binding matches that key.
        RecyclerView.ViewHolder holder = ViewHolderFactory.createViewHolder(
                createItemView(parent, viewType), viewType);

        if ( holder instanceof BaseViewHolder
                && ( (BaseViewHolder)holder ).canRecycle() ) {
            attachedHolders.add((BaseViewHolder)holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if ( holder instanceof BaseViewHolder ) {
            ((BaseViewHolder)holder).setClickListener(itemClickListener);
            ((BaseViewHolder)holder).setLongClickListener(longClickListener);
            ((BaseViewHolder)holder).bind(getItemData(position), position);
        }
        // Compares each item with the one before it, so position 0, which has no predecessor, is
        // skipped. A Selectable holder that calls the two items the same is reset.
        if ( position > 0 && holder instanceof Selectable && ((Selectable)holder).isSame(getItem(position - 1), getItem(position)) ) {
            ((Selectable)holder).reset();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if ( forcedViewType > 0 ) return forcedViewType;
        Object obj = getItem(position);
        // Items that are not LayoutItem get view type 0.
        if ( obj == null || !(obj instanceof LayoutItem) ) return 0;
        return ((LayoutItem)obj).getLayoutType();
    }

    public View createItemView(ViewGroup parent, int viewType) {
        return ViewHolderFactory.inflateLayout(inflater, parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Drops the listeners set in onBindViewHolder, so a recycled holder no longer calls them.
        if ( holder instanceof BaseViewHolder ) {
            ((BaseViewHolder)holder).clearListeners();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        for ( BaseViewHolder holder : attachedHolders ) {
            // Each tracked holder is recycled before the list is cleared, so a later detach does
            // not recycle it again.
            holder.recycle();
        }
        attachedHolders.clear();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    // the names that screens call these members by
    public void setClickListener(BaseViewHolder.ClickListener listener) { setItemClickListener(listener); }
    public void setData(List<?> items) { setItems(items); }
}
