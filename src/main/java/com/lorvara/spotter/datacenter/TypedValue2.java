package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LayoutItem;

/**
 * Wraps any value as a list row whose layout type is set by the caller and whose order is 0.
 */
public class TypedValue2<T> implements LayoutItem {
	int type;
	T value;

	@Override
	public int getOrder() {
		return 0;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getLayoutType() {
		return type;
	}
	
	public void setValue(T value) {
		this.value = value;
	}
	
	@Override
	public Object getContent() {
		return value;
	}
}
