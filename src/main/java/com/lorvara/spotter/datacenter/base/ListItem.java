package com.lorvara.spotter.datacenter.base;

/**
 * An item of a typed list. Older items name the three members getKind, getType and getSelf, newer
 * ones getItemType, getViewType and getItem: each pair is one member, and an item overrides one name
 * of each pair.
 */
public interface ListItem {
	default int getItemType() { return getKind(); }

	default int getKind() { return getItemType(); }

	default int getViewType() { return getType(); }

	default int getType() { return getViewType(); }

	default Object getItem() { return getSelf(); }

	default Object getSelf() { return getItem(); }
}
