/*
 * Lets an item hold a checked state that a list sets and reads.
 */
package com.lorvara.callback;

public interface Checkable 
{
	public void setChecked(boolean checked);
		
	public boolean isChecked();
}
