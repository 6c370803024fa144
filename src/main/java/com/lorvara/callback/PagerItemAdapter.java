/*
 * PagerAdapter that builds one view per page from the item at that position. ViewHolderFactory
 * creates the view and holder, using the layout key from layoutOverride or from the item's
 * LayoutItem type. The holder is stored as the page view's tag so that destroyItem can clear its
 * listeners. With looping on, the count is Integer.MAX_VALUE and positions wrap onto the items.
 */
package com.lorvara.callback;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PagerItemAdapter extends PagerAdapter {

    protected ArrayList<?> items;
    int layoutOverride;
    BaseViewHolder.ClickListener clickListener;

    boolean  looping = false;

    public void setClickListener(BaseViewHolder.ClickListener listener) {
        this.clickListener = listener;
    }

    public void setItems(ArrayList<?> items) {
        this.items = items;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public int getCount() {
        return looping ? Integer.MAX_VALUE : getItemSize();
    }

    public int getItemSize() {
        return items == null ? 0 : items.size();
    }

    private Object getItemAt(int position) {
        return (items == null || position < 0 || position >= items.size()) ? null : items.get(position);
    }

    public Object getItem(int index) {
        // Example: with 3 items, index 7 reads item 7 % 3 = 1. No items gives null rather than a
        // division by zero.
        return getItemSize() == 0 ?  null : getItemAt(index % getItemSize());
    }

    public void setLayoutOverride(int layoutOverride) {
        this.layoutOverride = layoutOverride;
    }

    public int getLayoutRes(int index) {
        int layout = 0;
        // A positive override applies to every page. Otherwise, items that are not LayoutItem give
        // key 0.
        if ( layoutOverride > 0 ) {
            layout = layoutOverride;
        } else {
            Object obj = getItem(index);
            if ( obj != null && obj instanceof LayoutItem ) {
                layout = ( (LayoutItem)obj ).getLayoutType();
            }
        }
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key object.
        return view == object;
    }

    public View createPageView(ViewGroup viewGroup, int index) {
        View view = ViewHolderFactory.inflateLayout(LayoutInflater.from(viewGroup.getContext()),
                viewGroup, getLayoutRes(index));
        RecyclerView.ViewHolder holder = ViewHolderFactory.createViewHolder(view, getLayoutRes(index));
        view.setTag(holder);
        // Without a holder, the view is shown unbound.
        if ( holder == null ) return view;
        try {
            ((BaseViewHolder)holder).setClickListener(clickListener);
            ((BaseViewHolder)holder).bind(getItem(index), index);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failed bind, including running out of memory, hides the page instead of crashing
            // the pager.
            view.setVisibility(View.INVISIBLE);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        // Positions outside the count create no page.
        if ( position < 0 || position >= getCount() ) return null;
        View view = createPageView(viewGroup, position);
        viewGroup.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        if ( object == null || !(object instanceof View) ) return;
        // The tag is cast to BaseViewHolder, so any non-null tag must be one.
        if ( ((View) object).getTag() != null ) {
            ( (BaseViewHolder)((View) object).getTag() ).clearListeners();
        }
        viewGroup.removeView((View)object);
    }
}
