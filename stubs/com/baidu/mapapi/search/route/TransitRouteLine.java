/*
 * Stand-in for the Baidu Map SDK's TransitRouteLine (not served by any registry): a route of this kind.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class TransitRouteLine extends RouteLine<RouteStep> {
}
