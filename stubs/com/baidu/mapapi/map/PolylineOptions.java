/*
 * Stand-in for the Baidu Map SDK's PolylineOptions (not served by any registry).
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

/**
 * Unlike the SDK, which throws for fewer than two points, this stub copies any list.
 */
public final class PolylineOptions extends OverlayOptions {

	private List<LatLng> mPoints = new ArrayList<LatLng>();
	private int mColor = 0xFF000000;
	private int mWidth = 5;

	public PolylineOptions points(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(int width) {
		mWidth = width;
		return this;
	}

	@Override
	Overlay createOverlay() {
		Polyline line = new Polyline();
		line.mPoints = mPoints;
		line.mColor = mColor;
		line.mWidth = mWidth;
		return line;
	}
}
