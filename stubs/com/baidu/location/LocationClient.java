/*
 * Stand-in for the Baidu Location SDK's LocationClient (not served by any registry). The device's
 * position is whatever a run or test sets with the static setTestLocation(BDLocation); until one is
 * set there is no fix and listeners are not called. With a position set, a started client answers
 * its listeners (on the main looper, each with its own copy) on start() and on requestLocation(),
 * and every started client gets the new position when setTestLocation is called again.
 * setTestLocation(null) takes the position away.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {

	private static BDLocation sTestLocation;
	private static final List<LocationClient> sStarted = new ArrayList<LocationClient>();

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption;
	private boolean mStarted;

	/**
	 * The context is ignored here; the SDK uses it to reach its location service.
	 */
	public LocationClient(Context context) {
	}

	/** Sets (or with null, clears) the device's position, for runs and tests. */
	public static void setTestLocation(BDLocation location) {
		sTestLocation = location;
		for (LocationClient client : new ArrayList<LocationClient>(sStarted)) {
			client.answer();
		}
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			sStarted.add(this);
			answer();
		}
	}

	public void stop() {
		mStarted = false;
		sStarted.remove(this);
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** 0 when asked, 1 when the client is not started. */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		answer();
		return 0;
	}

	private void answer() {
		final BDLocation location = sTestLocation;
		if (location == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(new BDLocation(location));
				}
			}
		});
	}
}
