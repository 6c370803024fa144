package com.lorvara.spotter.commonview;

/**
 * The background of a user tag (border, state fill, shadow): a ShadowDrawable under this name.
 */
public class TagBackgroundDrawable extends ShadowDrawable {
}
