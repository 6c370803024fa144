package com.lorvara.callback;

/**
 * Exposes a second label string for list items: the path or url of the item's image, which some
 * items name getImageUrl. Each is the other; an item overrides one of them.
 */
public interface NamedItem {
    default String getLabel2() { return getImageUrl(); }

    default String getImageUrl() { return getLabel2(); }
}
