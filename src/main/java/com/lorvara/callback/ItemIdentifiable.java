/*
 * Gives an item an int key, which ItemAdapter matches in findItemById and getSelectedIds.
 */
package com.lorvara.callback;

public interface ItemIdentifiable {
    int getKey();
}
