/*
 * Stand-in for the Baidu Map SDK's overlayutil WalkingRouteOverlay (not served by any registry): shows a
 * WalkingRouteLine on the map as RouteLineOverlay draws it.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

public class WalkingRouteOverlay extends RouteLineOverlay {

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap, 0xFFF08C3F);
	}

	public void setData(WalkingRouteLine line) {
		setRouteLine(line);
	}
}
