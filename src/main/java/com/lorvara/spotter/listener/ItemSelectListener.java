/*
 * Callback reporting an item's new selection state from a calling view.
 */
package com.lorvara.spotter.listener;

import android.view.View;

public interface ItemSelectListener {

    boolean onItemSelect(View caller, Object item, boolean selected);

}
