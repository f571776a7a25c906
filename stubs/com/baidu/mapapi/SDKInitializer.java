/*
 * Stand-in for the Baidu Map SDK's SDKInitializer (not served by any registry).
 * initialize keeps the application context, which BitmapDescriptorFactory.fromResource
 * uses to load images, as the real SDK does.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context sContext;

	/**
	 * No key check is made and nothing is broadcast, unlike the SDK.
	 */
	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
	}

	/** The context given to initialize, or null before it. */
	public static Context getContext() {
		return sContext;
	}
}
