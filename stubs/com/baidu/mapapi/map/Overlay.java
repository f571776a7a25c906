/*
 * Stand-in for the Baidu Map SDK's Overlay (not served by any registry): something put on the
 * map by BaiduMap.addOverlay (a Marker or a Polyline).
 */
package com.baidu.mapapi.map;

public abstract class Overlay {

	BaiduMap mMap;

	/** Takes this overlay off the map it was added to. */
	public void remove() {
		if (mMap != null) {
			mMap.removeOverlay(this);
			mMap = null;
		}
	}
}
