package com.lorvara.spotter.datacenter;

/**
 * Told which friend's trace a tapped trace row asks the map to fly to.
 */
public interface FlyToListener {
	void flyTo(Trace trace);
}
