/*
 * Receives first and last visible positions; EndlessScrollListener reports changes here.
 */
package com.lorvara.spotter.listener;

public interface VisibleRangeListener {
    void onVisibleRangeChanged(int first, int last);
}
