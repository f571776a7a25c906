/*
 * Stand-in for the Baidu Map SDK's BitmapDescriptor (not served by any registry): the image of
 * a marker.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	Bitmap mBitmap;

	BitmapDescriptor(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	/** The image, or null once recycled or when it could not be loaded. */
	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void recycle() {
		mBitmap = null;
	}
}
