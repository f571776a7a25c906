/*
 * Stand-in for the Baidu Map SDK's RouteStep (not served by any registry): one leg of a route,
 * its length in metres, its time in seconds and the points it passes.
 */
package com.baidu.mapapi.search.core;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class RouteStep {

	private int mDistance;
	private int mDuration;
	private List<LatLng> mWayPoints;

	public int getDistance() {
		return mDistance;
	}

	public void setDistance(int distance) {
		mDistance = distance;
	}

	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public List<LatLng> getWayPoints() {
		return mWayPoints;
	}

	public void setWayPoints(List<LatLng> wayPoints) {
		mWayPoints = wayPoints;
	}
}
