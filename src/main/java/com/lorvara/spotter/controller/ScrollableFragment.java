/*
 * Base fragment whose scrollToTop does nothing unless a subclass overrides it.
 */
package com.lorvara.spotter.controller;

import android.support.v4.app.Fragment;

public class ScrollableFragment extends Fragment {

    public void scrollToTop() {

    }

}
