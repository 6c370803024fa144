// Stand-in for the Baidu map SDK's UiSettings: the stand-in map has no pan or zoom gestures, so the switches only hold their value.
package com.baidu.mapapi.map;

public final class UiSettings {
	boolean scrollGestures = true;

	public void setAllGesturesEnabled(boolean enabled) {
		scrollGestures = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGestures = enabled;
	}
}
