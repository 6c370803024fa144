/*
 * Callback that receives a single item as an untyped Object.
 */
package com.lorvara.spotter.listener;

public interface ItemCallback {

    void onItem(Object item);
}
