/*
 * Stand-in for the Baidu Map SDK's WalkingRouteLine (not served by any registry): a route of this
 * kind, with its steps.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

	public static class WalkingStep extends RouteStep {
		private String mInstructions;
		private RouteNode mEntrance;
		private RouteNode mExit;

		public String getInstructions() {
			return mInstructions;
		}

		void setInstructions(String instructions) {
			mInstructions = instructions;
		}

		public RouteNode getEntrance() {
			return mEntrance;
		}

		void setEntrance(RouteNode entrance) {
			mEntrance = entrance;
		}

		public RouteNode getExit() {
			return mExit;
		}

		void setExit(RouteNode exit) {
			mExit = exit;
		}
	}
}
