/*
 * Stand-in for the Baidu Map SDK's WalkingRouteResult (not served by any registry): the answer of
 * RoutePlanSearch.walkingSearch, its error code and its routes.
 */
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {

	List<WalkingRouteLine> mRouteLines = new ArrayList<WalkingRouteLine>();

	public List<WalkingRouteLine> getRouteLines() {
		return mRouteLines;
	}
}
