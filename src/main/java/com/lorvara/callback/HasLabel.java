/*
 * Gives an object a text label read through getLabel.
 */
package com.lorvara.callback;

public interface HasLabel 
{
	public String getLabel();
}
