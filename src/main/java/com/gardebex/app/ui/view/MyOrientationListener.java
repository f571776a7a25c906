/*
 * Registers itself with the system sensor service for the orientation sensor on start() and
 * removes itself on stop(). onSensorChanged filters the readings and passes the azimuth on. lastX
 * is the last value reported and drives the filter. A listener set at any time is used from the
 * next reading.
 */
package com.gardebex.app.ui.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The compass heading from the orientation sensor. Between start() and stop() the listener is
 * told the heading (0-360, clockwise from north) whenever it turns by more than one degree.
 */
public class MyOrientationListener implements SensorEventListener {

	private Context mContext;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private float lastX;
	private OnOrientationListener mOnOrientationListener;

	public MyOrientationListener(Context context) {
		this.mContext = context;
	}

	@SuppressWarnings("deprecation")
	public void start() {
		// The sensor is looked up again on each start(); when the device has none, nothing is
		// registered.
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager != null) {
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		}
		if (mSensor != null) {
			mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		// unregisterListener(this) detaches this object from every sensor it was registered for.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	@SuppressWarnings("deprecation")
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			// For the orientation sensor, values[0] is the azimuth in degrees.
			float x = event.values[SensorManager.DATA_X];
			// lastX starts at 0, so a first reading within one degree of north is not reported.
			// From 90, a reading of 90.8 is dropped and 91.5 is reported.
			if (Math.abs(x - lastX) > 1.0) {
				lastX = x;
				if (mOnOrientationListener != null) {
					mOnOrientationListener.onOrientationChanged(x);
				}
			}
		}
	}

	public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
		this.mOnOrientationListener = onOrientationListener;
	}

	public interface OnOrientationListener {
		void onOrientationChanged(float x);
	}
}
