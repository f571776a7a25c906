/*
 * Stand-in for the Baidu Location SDK's BDLocation (not served by any registry): a position fix.
 * Runs and tests build one with the setters and hand it to LocationClient.setTestLocation.
 */
package com.baidu.location;

public class BDLocation {

	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private String mCity;
	private String mAddrStr;

	public BDLocation() {
	}

	public BDLocation(BDLocation other) {
		mLatitude = other.mLatitude;
		mLongitude = other.mLongitude;
		mRadius = other.mRadius;
		mCity = other.mCity;
		mAddrStr = other.mAddrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return mRadius;
	}

	public void setRadius(float radius) {
		mRadius = radius;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	public String getAddrStr() {
		return mAddrStr;
	}

	public void setAddrStr(String addrStr) {
		mAddrStr = addrStr;
	}
}
