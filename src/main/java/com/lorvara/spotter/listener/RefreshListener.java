/*
 * Single no-argument callback; CallbackList implements it to fan calls out.
 */
package com.lorvara.spotter.listener;

public interface RefreshListener {

    void onRefresh();
}
