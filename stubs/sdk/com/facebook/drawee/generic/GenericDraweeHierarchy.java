// Stand-in for Fresco's GenericDraweeHierarchy: the settings a SimpleDraweeView is given.
package com.facebook.drawee.generic;

public class GenericDraweeHierarchy {
	final int fadeDuration;

	GenericDraweeHierarchy(int fadeDuration) {
		this.fadeDuration = fadeDuration;
	}
}
