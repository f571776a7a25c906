/*
 * Stand-in for the Baidu Map SDK's TransitRouteResult (not served by any registry): the answer of
 * RoutePlanSearch.transitSearch, its error code and its routes.
 */
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {

	List<TransitRouteLine> mRouteLines = new ArrayList<TransitRouteLine>();

	public List<TransitRouteLine> getRouteLines() {
		return mRouteLines;
	}
}
