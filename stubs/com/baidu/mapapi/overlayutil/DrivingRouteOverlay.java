/*
 * Stand-in for the Baidu Map SDK's overlayutil DrivingRouteOverlay (not served by any registry): shows a
 * DrivingRouteLine on the map as RouteLineOverlay draws it.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay extends RouteLineOverlay {

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap, 0xFF3F8EF0);
	}

	public void setData(DrivingRouteLine line) {
		setRouteLine(line);
	}
}
