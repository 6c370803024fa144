package com.lorvara.spotter.datacenter;

/**
 * One entry of the photo filter strip, as PhotoFilterHolder takes it.
 */
public class PhotoFilter {
}
