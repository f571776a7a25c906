/*
 * Stand-in for the Baidu Map SDK's Marker (not served by any registry): an icon at a point.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	LatLng mPosition;
	BitmapDescriptor mIcon;
	private Bundle mExtraInfo;

	Marker() {
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public void setExtraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}
}
