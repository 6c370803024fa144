/*
 * Describes a photo parsed from JSON, with its url and original size as text. It also carries
 * local-only fields for the original file path, its position and group, and selection state.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;
import com.lorvara.util.FormatUtil;

public class PhotoItem extends JsonModel {
	@JsonKey(key = "url")
	public String url;
	
	@JsonKey(key = "orisize")
	public String oriSize;
	
	public String oriPath;
	
	public int pos;
	public int group;
	public int order;
	
	public boolean selected;
	
	public long getOriSizeBytes(){
		// The text size from "orisize" is parsed on each call rather than cached.
		return FormatUtil.parseLong(oriSize);
	}
	
	@Override
	public String toString(){
		// Adds url, path, group and pos to the base class's text; order and selected are left out.
		return super.toString() + ", url=" + url + ", oriPath=" + oriPath + ", group=" + group + ", pos=" + pos;
	}

	// the names that screens call these members by
	public long getOriSize() { return getOriSizeBytes(); }
}
