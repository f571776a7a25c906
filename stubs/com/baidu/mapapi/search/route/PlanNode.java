/*
 * Stand-in for the Baidu Map SDK's PlanNode (not served by any registry): the start or end of a
 * route search, by coordinate or by city and place name.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class PlanNode {

	final LatLng mLocation;
	final String mCity;
	final String mName;

	private PlanNode(LatLng location, String city, String name) {
		mLocation = location;
		mCity = city;
		mName = name;
	}

	public static PlanNode withLocation(LatLng location) {
		return new PlanNode(location, null, null);
	}

	/** The stand-in search has nothing to geocode such a node with, so it finds no route. */
	public static PlanNode withCityNameAndPlaceName(String city, String name) {
		return new PlanNode(null, city, name);
	}
}
