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
    	void onClick(View target, Object data, int position);
    }
    
    /**
     * 长按回调接口。
     */
    public static interface LongClickListener 
    {
    	boolean onLongClick(View target, Object data, int position);
    }
}
