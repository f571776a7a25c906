package com.wp.gardebex.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * 推送相关的工具: 绑定状态和 AndroidManifest 里 application 的 meta-data。
 */
public class Utils {

	/** 推送绑定成功后写入默认 SharedPreferences 的标志 */
	private static final String BIND_FLAG = "bind_flag";

	/**
	 * 推送是否已绑定(默认 SharedPreferences 中的 bind_flag)。
	 */
	public static boolean hasBind(Context context) {
		// This stays false until PushMessageReceiver.onBind has succeeded once; nothing here
		// resets it.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(BIND_FLAG, false);
	}

	/**
	 * 取 application 的 meta-data 中 metaKey 的值; 没有时返回 null。
	 */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null) {
				// Any value type is converted with toString, so a numeric meta-data entry such as
				// 123 comes back as "123".
				Object value = metaData.get(metaKey);
				return value == null ? null : value.toString();
			}
		} catch (NameNotFoundException e) {
			// If the package info cannot be read, this falls through to null.
			e.printStackTrace();
		}
		return null;
	}
}
