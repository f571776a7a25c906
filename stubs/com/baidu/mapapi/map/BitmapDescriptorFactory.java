/*
 * Stand-in for the Baidu Map SDK's BitmapDescriptorFactory (not served by any registry).
 * fromResource loads through the context given to SDKInitializer.initialize, as the real SDK does.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		Context context = SDKInitializer.getContext();
		Bitmap bitmap = null;
		if (context != null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
		}
		return new BitmapDescriptor(bitmap);
	}

	/** The bitmap is copied, so the caller may reuse or recycle its own. */
	public static BitmapDescriptor fromBitmap(Bitmap image) {
		Bitmap copy = null;
		if (image != null) {
			copy = image.copy(image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888, false);
		}
		return new BitmapDescriptor(copy);
	}
}
