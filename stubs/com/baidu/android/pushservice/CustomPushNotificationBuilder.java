/*
 * Stand-in for the Baidu Push SDK's CustomPushNotificationBuilder (not served by any registry):
 * keeps the layout, ids, flags and icons of the custom notification; nothing is posted here.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class CustomPushNotificationBuilder {

	private final int mLayoutId;
	private final int mIconId;
	private final int mTitleId;
	private final int mTextId;
	private int mNotificationFlags;
	private int mNotificationDefaults;
	private int mStatusbarIcon;
	private int mLayoutDrawable;

	public CustomPushNotificationBuilder(Context context, int layoutId, int layoutIconId,
			int layoutTitleId, int layoutTextId) {
		mLayoutId = layoutId;
		mIconId = layoutIconId;
		mTitleId = layoutTitleId;
		mTextId = layoutTextId;
	}

	public void setNotificationFlags(int flags) {
		mNotificationFlags = flags;
	}

	public void setNotificationDefaults(int defaults) {
		mNotificationDefaults = defaults;
	}

	public void setStatusbarIcon(int icon) {
		mStatusbarIcon = icon;
	}

	public void setLayoutDrawable(int drawable) {
		mLayoutDrawable = drawable;
	}

	public int getLayoutId() {
		return mLayoutId;
	}
}
