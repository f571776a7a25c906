/*
 * Stand-in for the Baidu Map SDK's DrivingRouteResult (not served by any registry): the answer of
 * RoutePlanSearch.drivingSearch, its error code and its routes.
 */
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {

	List<DrivingRouteLine> mRouteLines = new ArrayList<DrivingRouteLine>();

	public List<DrivingRouteLine> getRouteLines() {
		return mRouteLines;
	}
}
