/*
 * Lets a type compare two items for sameness and reset itself.
 */
package com.lorvara.callback;

public interface Selectable 
{
	boolean isSame(Object item, Object anotherItem);
	
	void reset();
}
