package com.lorvara.callback;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder
{
	protected ClickListener clickListener;
	protected LongClickListener longClickListener;
	
	abstract public void initViews(View view);
	
	public BaseViewHolder(View view)
	{
		super(view);
		// This runs before subclass field initializers, so a value set here in a subclass field
		// that has an initializer is overwritten.
		initViews(view);
	}
	
	public abstract void bind(Object data, int position);
	
	public void clearListeners()
	{
		this.clickListener = null;
		this.longClickListener = null;
	}
	
	/**
	 * Drops both listeners so a reused holder keeps no old callbacks.
	 */
	public void recycle()
	{
		clearListeners();
	}
	
	public boolean canRecycle()
	{
		return false;
	}
		
	public void setClickListener(final ClickListener clickListener)
	{
		this.clickListener = clickListener;
	}
	
	public void setLongClickListener(final LongClickListener clickListener)
	{
		this.longClickListener = clickListener;
	}
	
    /**
     * 单击回调接口。
     */
    public static interface ClickListener 
    {
    	// The sources call and implement this one method under three names: an implementation
    	// overrides one of them, and each default hands on to the next until it reaches that one.
    	default void onClick(View target, Object data, int position) { onItemClick(target, data, position); }
    	default void onItemClick(View target, Object data, int position) { onItemClicked(target, data, position); }
    	default void onItemClicked(View target, Object data, int position) { onClick(target, data, position); }
    }
    
    /**
     * 长按回调接口。
     */
    public static interface LongClickListener 
    {
    	// three names for one method, as in ClickListener
    	default boolean onLongClick(View target, Object data, int position) { return onItemLongClick(target, data, position); }
    	default boolean onItemLongClick(View target, Object data, int position) { return onItemLongClicked(target, data, position); }
    	default boolean onItemLongClicked(View target, Object data, int position) { return onLongClick(target, data, position); }
    }
}
