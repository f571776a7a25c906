/*
 * Stand-in for the Baidu Map SDK's Polyline (not served by any registry): a line through points,
 * as the route overlays draw a route.
 */
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public final class Polyline extends Overlay {

	List<LatLng> mPoints;
	int mColor;
	int mWidth;

	Polyline() {
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public int getColor() {
		return mColor;
	}

	public int getWidth() {
		return mWidth;
	}
}
