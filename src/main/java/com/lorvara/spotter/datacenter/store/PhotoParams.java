package com.lorvara.spotter.datacenter.store;

/**
 * What a picked photo becomes in a note: its place in the list, its uploaded url and, when useInfo
 * is set, the info text to keep instead of the one worked out from the photo.
 */
public class PhotoParams {
	public int index = -1;
	public String url;
	public boolean useInfo;
	public String info;
}
