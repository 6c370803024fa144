/*
 * List entry that supplies its own view type and the content bound to its holder.
 */
package com.lorvara.callback;

public interface LayoutItem {
    int getOrder();
    int getLayoutType();
    Object getContent();
}
