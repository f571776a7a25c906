/*
 * Stand-in for the Baidu Map SDK's RoutePlanSearch (not served by any registry). The real one asks
 * Baidu's route server; this one answers through the listener, posted to the main looper, with one
 * straight route between the two given points: its length is the great-circle (haversine) distance
 * between them, its time that length at a walking (4.5 km/h), bus (15 km/h, plus 5 minutes of
 * waiting) or driving (30 km/h) pace, and its one step goes straight from start to end. A start or
 * end given only by city and place name can't be geocoded here, so such a search gets
 * RESULT_NOT_FOUND with no routes. Policies are accepted and change nothing.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {

	private static final double WALK_SPEED = 4.5 / 3.6;
	private static final double BUS_SPEED = 15 / 3.6;
	private static final int BUS_WAIT = 300;
	private static final double DRIVE_SPEED = 30 / 3.6;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener mListener;
	private boolean mDestroyed;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	public void destroy() {
		mDestroyed = true;
		mListener = null;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = new WalkingRouteResult();
		if (hasLocations(option.mFrom, option.mTo, result)) {
			WalkingRouteLine line = new WalkingRouteLine();
			fill(line, option.mFrom.mLocation, option.mTo.mLocation, WALK_SPEED, 0);
			result.mRouteLines.add(line);
		}
		post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetWalkingRouteResult(result);
			}
		});
		// Always true in this stub; the SDK's search returns false when it can't send the request.
		return true;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = new TransitRouteResult();
		if (hasLocations(option.mFrom, option.mTo, result)) {
			TransitRouteLine line = new TransitRouteLine();
			fill(line, option.mFrom.mLocation, option.mTo.mLocation, BUS_SPEED, BUS_WAIT);
			result.mRouteLines.add(line);
		}
		post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetTransitRouteResult(result);
			}
		});
		return true;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult();
		if (hasLocations(option.mFrom, option.mTo, result)) {
			DrivingRouteLine line = new DrivingRouteLine();
			fill(line, option.mFrom.mLocation, option.mTo.mLocation, DRIVE_SPEED, 0);
			result.mRouteLines.add(line);
		}
		post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetDrivingRouteResult(result);
			}
		});
		return true;
	}

	private void post(final Runnable answer) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed && mListener != null) {
					answer.run();
				}
			}
		});
	}

	/** False, with the result's error set, when either end has no coordinate. */
	private static boolean hasLocations(PlanNode from, PlanNode to, SearchResult result) {
		if (from == null || to == null || from.mLocation == null || to.mLocation == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
			return false;
		}
		result.error = SearchResult.ERRORNO.NO_ERROR;
		return true;
	}

	/** Fills the line with its ends and one straight step. */
	private static void fill(RouteLine<RouteStep> line, LatLng from, LatLng to, double speed, int wait) {
		RouteStep step = new RouteStep();
		int distance = (int) Math.round(haversine(from, to));
		int duration = (int) Math.round(distance / speed) + wait;
		RouteNode start = RouteNode.location(from);
		start.setTitle("起点");
		RouteNode end = RouteNode.location(to);
		end.setTitle("终点");
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(from);
		points.add(to);
		step.setWayPoints(points);
		step.setDistance(distance);
		step.setDuration(duration);
		List<RouteStep> steps = new ArrayList<RouteStep>();
		steps.add(step);
		line.setStarting(start);
		line.setTerminal(end);
		line.setSteps(steps);
		line.setDistance(distance);
		line.setDuration(duration);
	}

	/** Great-circle distance in metres. */
	static double haversine(LatLng a, LatLng b) {
		double r = 6371000;
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
