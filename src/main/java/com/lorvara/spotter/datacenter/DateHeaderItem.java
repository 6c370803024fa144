/*
 * A list row that carries only a Date, returned as its content, with fixed order 0 and a fixed
 * layout type.
 */
package com.lorvara.spotter.datacenter;

import java.util.Date;

import com.lorvara.callback.LayoutItem;

public class DateHeaderItem implements LayoutItem {
	
	Date date;
	
	public void setDate(Date date){
		this.date = date;
	}
	
	@Override
	public int getOrder() { return 0; }

	@Override
	public int getLayoutType() { return 439; }

	@Override
	public Object getContent() { return date; }
}
