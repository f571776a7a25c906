/*
 * Stand-in for the Baidu Map SDK's overlayutil TransitRouteOverlay (not served by any registry): shows a
 * TransitRouteLine on the map as RouteLineOverlay draws it.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.TransitRouteLine;

public class TransitRouteOverlay extends RouteLineOverlay {

	public TransitRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap, 0xFF00A854);
	}

	public void setData(TransitRouteLine line) {
		setRouteLine(line);
	}
}
