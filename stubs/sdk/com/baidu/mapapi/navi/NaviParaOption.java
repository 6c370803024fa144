// Stand-in for the Baidu map SDK's NaviParaOption: the end point of a route.
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviParaOption {
	LatLng end;

	public NaviParaOption endPoint(LatLng end) {
		this.end = end;
		return this;
	}
}
