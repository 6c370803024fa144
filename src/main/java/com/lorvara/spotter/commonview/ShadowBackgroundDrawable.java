package com.lorvara.spotter.commonview;

/**
 * The shadowed button background: a ShadowDrawable under this name.
 */
public class ShadowBackgroundDrawable extends ShadowDrawable {
}
