/*
 * Fans one onRefresh out to every registered RefreshListener in registration order. The list is
 * created on first add, and adding a listener already present by equals is ignored. Listeners must
 * not add or remove entries during onRefresh, since the for-each iterator would then throw.
 */
package com.lorvara.spotter.listener;

import java.util.ArrayList;

public class CallbackList implements RefreshListener {

    private ArrayList<RefreshListener> listeners;

    public CallbackList() {

    }

    public void addListener( RefreshListener listener ) {

        if ( listeners == null )
            listeners = new ArrayList<RefreshListener>();
        if ( ! listeners.contains(listener) )
            listeners.add( listener );
    }

    public void removeListener( RefreshListener listener ) {

        if ( listeners != null )
            listeners.remove(listener);
    }

    public void clearListeners() {

        if ( listeners != null )
            listeners.clear();
    }

    @Override
    public void onRefresh() {

        if ( listeners == null ) return;

        for ( RefreshListener listener : listeners ) {
            if ( listener != null )
                listener.onRefresh();
        }
    }
}
