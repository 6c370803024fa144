// Stand-in for Fresco's GenericDraweeHierarchyBuilder.
package com.facebook.drawee.generic;

import android.content.res.Resources;

public class GenericDraweeHierarchyBuilder {
	private int fadeDuration = 300;

	public GenericDraweeHierarchyBuilder(Resources resources) {
	}

	public GenericDraweeHierarchyBuilder setFadeDuration(int fadeDuration) {
		this.fadeDuration = fadeDuration;
		return this;
	}

	public GenericDraweeHierarchy build() {
		return new GenericDraweeHierarchy(fadeDuration);
	}
}
