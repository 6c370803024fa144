package com.lorvara.spotter.datacenter.base;

/**
 * An item that carries a short summary text.
 */
public interface Summarized {
	String getSummary();
}
