package com.lorvara.callback;

/**
 * Exposes a second label string for list items.
 */
public interface NamedItem {
    String getLabel2();
}
