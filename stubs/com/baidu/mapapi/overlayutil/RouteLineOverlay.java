/*
 * Part of the stand-in for the Baidu Map SDK's overlayutil (not served by any registry): what the
 * driving, transit and walking route overlays share. It shows a route on the map: a line through its
 * steps' points, in the overlay's colour, a start marker and an end marker.
 */
package com.baidu.mapapi.overlayutil;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

abstract class RouteLineOverlay extends OverlayManager {

	private final int mColor;
	private RouteLine<RouteStep> mRouteLine;

	RouteLineOverlay(BaiduMap baiduMap, int color) {
		super(baiduMap);
		mColor = color;
	}

	void setRouteLine(RouteLine<RouteStep> line) {
		mRouteLine = line;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (mRouteLine == null) {
			return options;
		}
		List<LatLng> points = new ArrayList<LatLng>();
		if (mRouteLine.getAllStep() != null) {
			for (RouteStep step : mRouteLine.getAllStep()) {
				if (step.getWayPoints() != null) {
					points.addAll(step.getWayPoints());
				}
			}
		}
		if (points.size() >= 2) {
			// The SDK's route overlays also put a marker on each step's node; this stub draws only
			// one line and the two end markers.
			options.add(new PolylineOptions().points(points).color(mColor).width(10));
		}
		if (mRouteLine.getStarting() != null && mRouteLine.getStarting().getLocation() != null) {
			options.add(new MarkerOptions().position(mRouteLine.getStarting().getLocation())
					.icon(nodeIcon(0xFF00A854, "起")));
		}
		if (mRouteLine.getTerminal() != null && mRouteLine.getTerminal().getLocation() != null) {
			options.add(new MarkerOptions().position(mRouteLine.getTerminal().getLocation())
					.icon(nodeIcon(0xFFE53935, "终")));
		}
		return options;
	}
}
