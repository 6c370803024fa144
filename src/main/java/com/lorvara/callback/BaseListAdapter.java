/*
 * Adapts a list of any objects to an AbsListView, building each row from a view holder chosen by
 * one fixed view type. getView inflates a row and its holder once, keeps the holder in the view's
 * tag for reuse, then hands the listeners and the item to the holder's bind. getFilter copies the
 * current items on a worker thread and swaps the copy in on the UI thread, telling the list to
 * refresh.
 */
package com.lorvara.callback;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class BaseListAdapter extends BaseAdapter implements Filterable
{
	BaseViewHolder.ClickListener listener;
	BaseViewHolder.LongClickListener longListener;
	
	protected List<?> items;

	protected LayoutInflater inflater = null;
	
	/**
	 * Every row reports this one type, and the same value picks the layout and holder through
	 * ViewHolderFactory.
	 */
	int viewType = 0;
	
	/**
	 * When set, Checkable items take their checked state from this list before each bind.
	 */
	AbsListView listView;
	
	public BaseListAdapter(Context context, int viewType)
	{
		inflater = LayoutInflater.from(context);
		this.viewType = viewType;
	}
	
	public void setOnItemClickListener(final BaseViewHolder.ClickListener listener)
	{
		this.listener = listener;
	}
	
	public void setItems(List<?> items)
	{
		this.items = items;
	}
	
	@Override
	public Object getItem(int position) 
	{
		// Out-of-range positions and a missing list give null rather than throwing.
		return (items == null || position < 0 || position >= items.size()) ? null : items.get(position);
	}
	
	@Override
	public int getCount() 
	{
		return (items == null) ? 0 : items.size();
	}
	
	public Object getItemAt(int position) 
	{
		return getItem(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		return viewType;
	}
	
	@Override
    public int getViewTypeCount() 
	{
        return 1;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = null;
		RecyclerView.ViewHolder holder = null;

		// Outside the item range no view is built, so the method returns null.
		if (position >= 0 && position < getCount()) 
		{
			// A fresh row needs its holder stored as the tag, because a reused row gets its holder
			// back only from that tag.
			if (convertView == null) 
			{
				view = ViewHolderFactory.inflateLayout(inflater, parent, getItemViewType(position));
			
				holder = ViewHolderFactory.createViewHolder(view, getItemViewType(position));
				if (view != null) view.setTag(holder);
			} 
			else 
			{
				view = convertView;
				holder = (RecyclerView.ViewHolder) convertView.getTag();
			}
			
			if (holder != null) 
			{
				try
				{
					// The item's checked state is synced before bind, so the holder draws the
					// list's current selection.
					if (listView != null && getItemAt(position) instanceof Checkable)
					{
						((Checkable)getItemAt(position)).setChecked(listView.isItemChecked(position));
					}
					((BaseViewHolder)holder).setClickListener(listener);
					((BaseViewHolder)holder).setLongClickListener(longListener);
					((BaseViewHolder)holder).bind(getItemAt(position), position);
					holder.itemView.setVisibility(View.VISIBLE);
	 			} 
				catch (Exception e) 
				{
					// A row that can't be bound is hidden rather than showing another item's data.
					e.printStackTrace();
					holder.itemView.setVisibility(View.INVISIBLE);
				}	
				catch (OutOfMemoryError e)
				{
					// On running out of memory a collection is requested and the row keeps its
					// previous visibility.
					System.gc();
				}
			}
		}
		
		return view;
	}
	
	@Override
	public Filter getFilter() 
	{
		return new DataFilter();
	}
	
	private class DataFilter extends Filter
	{
		protected FilterResults performFiltering(CharSequence charSequence) 
		{
			FilterResults results = new FilterResults();
			// Every item is copied whatever the constraint text, so the results hold the whole
			// current list.
			List<Object> list = new ArrayList<Object>((List)items);
			results.values = list;
			results.count = list.size();
			return results;
		}

		protected void publishResults(CharSequence charSequence, FilterResults results) 
		{
			items = (List<?>)results.values;
			// An empty result invalidates the list's data instead of only reporting a change.
			if (results.count > 0) notifyDataSetChanged();
			else notifyDataSetInvalidated();
		}
	}
}
