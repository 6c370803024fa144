/*
 * Shows a list of data items as a row of inflated tag views and keeps each view's selected state
 * in step with the item's Checkable flag. setDatas stores the list and refreshItems rebuilds every
 * child from it, skipping items with an empty label or string, so there can be fewer children than
 * data indices; childIndexOf maps between the two for the selection methods. Each child's click
 * handler looks up its item's index in the current list and forwards it to the item click
 * listener. The item layout and view-holder mode are read while views are built, so they must be
 * set before refreshItems.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.Checkable;
import com.lorvara.callback.HasLabel;
import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.ViewHolderFactory;
import com.lorvara.spotter.R;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;

/**
 * Row of tag views built from datas, one child per item that passes the filter in refreshItems.
 * The selection methods map the datas index i to its child view.
 */
public class TiledTagView extends TiledLayout
{
    /**
     * Backing list, held by reference, so later changes to it appear only after the next
     * refreshItems.
     */
    ArrayList<? extends Object> datas;
    BaseViewHolder.ClickListener itemClickListener;
    /**
     * Layout for plain item views; createItemView looks up a TextView with id textview in it and
     * sets the label there.
     */
    int itemViewRes = R.layout.tiled_textitem;
    /**
     * When true, LayoutItem data are inflated through ViewHolderFactory by their layout type
     * instead of from itemViewRes.
     */
    boolean inflateWithViewHolder;
    
    public TiledTagView(Context context)
    {
        super(context);
    }
    
    public TiledTagView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public void setDatas(ArrayList<? extends Object> array)
    {
        datas = array;
    }
    
    /**
     * Returns null for a null list or an index outside 0..size-1, so callers may pass any index.
     */
    public Object getItem(int i)
    {
        if (datas == null)
            return null;
        if (i >= 0 && i < datas.size())
        {
            return datas.get(i);
        }
        return null;
    }
    
    /**
     * Collects, in list order, each item that is Checkable and checked; items of other types are
     * never included. Returns an empty list, not null, when no data is set.
     */
    public ArrayList<Object> getSelects()
    {
        ArrayList<Object> ret = new ArrayList<Object>();
        if (datas == null)
            return ret;
        for (int i = 0; i < datas.size(); i++)
        {
            Object obj = getItem(i);
            if (obj instanceof Checkable)
            {
                if (((Checkable)obj).isChecked())
                {
                    ret.add(obj);
                }
            }
        }
        return ret;
    }
    
    public void refreshItems()
    {
        // Old children are dropped first, so a null or empty list leaves the view empty.
        removeAllViews();
        if (datas == null)
            return;
        int count = datas.size();
        if (count <= 0)
            return;
        for (int i = 0; i < count; i++)
        {
            // Views are appended in data order, which childIndexOf relies on. Example: data [a,
            // "", c] gives two children, with c at child 1.
            if (shows(getItem(i)))
                addView(createItemView(i, getItemViewRes(), getItem(i)));
        }
    }
    
    /**
     * Whether refreshItems builds a view for the item: not for an empty label or string.
     */
    private static boolean shows(Object obj)
    {
        if (obj instanceof HasLabel)
            return StringUtil.isNotEmpty(((HasLabel)obj).getLabel());
        if (obj instanceof String)
            return StringUtil.isNotEmpty(((String)obj));
        return true;
    }
    
    /**
     * Writes the state into the item only when it is Checkable; other items keep their selection
     * only in the view's selected flag.
     */
    private void updateItemModel(boolean select, int i)
    {
        Object obj = getItem(i);
        if (obj instanceof Checkable)
            ((Checkable)obj).setChecked(select);
    }
    
    public void setItemSelected(boolean sel, int i)
    {
        // A hidden item or an index past the children makes this a no-op, and the model is then
        // not updated either.
        int c = childIndexOf(i);
        if (c >= getChildCount() || c < 0)
            return;
        getChildAt(c).setSelected(sel);
        updateItemModel(sel, i);
    }
    
    /**
     * Child position of the view built for datas item i by refreshItems, or -1 if it has none.
     */
    private int childIndexOf(int i)
    {
        if (i < 0)
            return -1;
        if (!shows(getItem(i)))
            return -1;
        int c = 0;
        for (int k = 0; k < i; k++)
        {
            if (shows(getItem(k)))
                c++;
        }
        return c;
    }
    
    /**
     * For a Checkable item the new state comes from the model and is written to both view and
     * model; for other items only the view's own selected flag is flipped.
     */
    public void toggleItem(int i)
    {
        Object obj = getItem(i);
        if (obj instanceof Checkable)
            setItemSelected(!((Checkable)obj).isChecked(), i);
        else
        {
            int c = childIndexOf(i);
            if (c >= getChildCount() || c < 0)
                return;
            getChildAt(c).setSelected(!getChildAt(c).isSelected());
        }
    }
    
    /**
     * Clears every child view, then every Checkable item, including items that have no view
     * because they were filtered out.
     */
    public void clearSelection()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).setSelected(false);
        }
        for (int i = 0; datas != null && i < datas.size(); i++)
            updateItemModel(false, i);
    }
    
    public void setItemViewRes(int res)
    {
        itemViewRes = res;
    }
    
    public int getItemViewRes()
    {
        return itemViewRes;
    }
    
    public void setInflateItemWithViewHolderType(boolean inflateWithType)
    {
        inflateWithViewHolder = inflateWithType;
    }
    
    /**
     * Inflates the layout without a parent and sets the spannable on its textview child; the view
     * is returned, not added anywhere.
     */
    public static View createTextItemView(Context context, int itemViewRes, Spannable str)
    {
        View view = LayoutInflater.from(context).inflate(itemViewRes, null);
        TextView v = (TextView)view.findViewById(R.id.textview);
        v.setText(str);
        return view;
    }
    
    /**
     * Unlike refreshItems, this inserts at child position i directly, without the empty-label
     * filter or the childIndexOf mapping.
     */
    public View addItemView(final int i, int itemViewRes, final Object data)
    {
        View view = createItemView(i, itemViewRes, data);
        if (view != null)
            addView(view, i);
        return view;
    }
    
    private View createItemView(final int i, int itemViewRes, final Object data)
    {
        View view;
        // The view-holder path needs both the flag and a LayoutItem; any other data falls back to
        // itemViewRes.
        if (inflateWithViewHolder && data != null && data instanceof LayoutItem)
        {
            view = ViewHolderFactory.inflateLayout(LayoutInflater.from(getContext()),
                null,
                ((LayoutItem)data).getLayoutType());
            BaseViewHolder holder =
                (BaseViewHolder)ViewHolderFactory.createViewHolder(view, ((LayoutItem)data).getLayoutType());
            // The holder receives the listener as it stands at build time.
            holder.setClickListener(itemClickListener);
            holder.bind(data, i);
        }
        else
        {
            view = LayoutInflater.from(getContext()).inflate(itemViewRes, null);
            TextView v = (TextView)view.findViewById(R.id.textview);
            if (data != null)
            {
                if (data instanceof HasLabel)
                    v.setText(((HasLabel)data).getLabel());
                else if (data instanceof String)
                    v.setText(((String)data));
                
                // The view's selected state starts from the Checkable flag, so refreshItems
                // reproduces earlier selections.
                if (data instanceof Checkable)
                    view.setSelected(((Checkable)data).isChecked());
            }
        }
        
        view.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (itemClickListener != null && datas != null)
                {
                    // The index is looked up at click time, so it follows the current list rather
                    // than the i captured at build time; it is -1 if the item is gone, and the
                    // first match for equal duplicates.
                    int i = datas.indexOf(data);
                    itemClickListener.onItemClick(v, data, i);
                }
            }
        });
        return view;
    }
    
    public void setOnItemClickListener(BaseViewHolder.ClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }
    
}
