/*
 * Stand-in for the Baidu Location SDK's LocationClientOption (not served by any registry): the
 * settings are kept and change nothing here.
 */
package com.baidu.location;

public class LocationClientOption {

	private boolean mOpenGps;
	private String mCoorType = "gcj02";
	private int mScanSpan;
	private boolean mIsNeedAddress;
	private boolean mNeedDeviceDirect;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		mNeedDeviceDirect = needDeviceDirect;
	}
}
