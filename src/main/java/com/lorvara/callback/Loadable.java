/*
 * Reports through isLoaded whether an object's data is loaded.
 */
package com.lorvara.callback;

public interface Loadable 
{
	public boolean isLoaded();
}
