/*
 * Stand-in for the Baidu Map SDK's Projection (not served by any registry): converts between map
 * points and pixels of the MapView, with a Web Mercator projection of 256 * 2^zoom pixels around
 * the world, the map's target at the centre of the view.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

	private final BaiduMap mMap;

	Projection(BaiduMap map) {
		mMap = map;
	}

	/** A null point is taken as the map's centre. */
	public Point toScreenLocation(LatLng location) {
		MapStatus status = mMap.getMapStatus();
		if (location == null) {
			location = status.target;
		}
		double size = worldSize(status.zoom);
		double x = worldX(location.longitude) * size - worldX(status.target.longitude) * size;
		double y = worldY(location.latitude) * size - worldY(status.target.latitude) * size;
		return new Point((int) Math.round(x + mMap.getViewWidth() / 2.0),
				(int) Math.round(y + mMap.getViewHeight() / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		MapStatus status = mMap.getMapStatus();
		double size = worldSize(status.zoom);
		double x = worldX(status.target.longitude) + (point.x - mMap.getViewWidth() / 2.0) / size;
		double y = worldY(status.target.latitude) + (point.y - mMap.getViewHeight() / 2.0) / size;
		return new LatLng(latitudeOf(y), longitudeOf(x));
	}

	static double worldSize(float zoom) {
		return 256 * Math.pow(2, zoom);
	}

	/** 0..1 from west to east. */
	static double worldX(double longitude) {
		return (longitude + 180) / 360;
	}

	/** 0..1 from north to south. */
	static double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double longitudeOf(double x) {
		return x * 360 - 180;
	}

	static double latitudeOf(double y) {
		double n = Math.PI - 2 * Math.PI * y;
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}
}
