/*
 * Callback for item events given as an int code, with up to two attached objects.
 */
package com.lorvara.callback;

public interface ItemEventListener {
    void onItemEvent(int event);
    void onItemEvent(int event, Object obj);
    void onItemEvent(int event, Object obj, Object obj2);
}
