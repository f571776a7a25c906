/*
 * Stand-in for the Baidu Map SDK's RouteNode (not served by any registry): a named point of a
 * route (its start, its end, a step's entrance or exit).
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {

	private LatLng mLocation;
	private String mTitle;

	public static RouteNode location(LatLng location) {
		RouteNode node = new RouteNode();
		node.mLocation = location;
		return node;
	}

	public LatLng getLocation() {
		return mLocation;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}
}
