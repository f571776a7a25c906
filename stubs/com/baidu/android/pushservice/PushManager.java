/*
 * Stand-in for the Baidu Push SDK's PushManager (not served by any registry). No push server is
 * reached; it keeps, in the app's preferences as the real SDK does, whether push is on
 * (startWork turns it on, stopWork off, isPushEnabled reads it) and the api key of the last
 * startWork (getApiKey, for tests), and it keeps the notification builders by id
 * (getNotificationBuilder, for tests).
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PushManager {

	private static final String PREFS = "com.baidu.pushservice";
	private static final Map<Integer, CustomPushNotificationBuilder> sBuilders = new HashMap<Integer, CustomPushNotificationBuilder>();

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void startWork(Context context, int loginType, String apiKey) {
		prefs(context).edit().putBoolean("enabled", true).putString("api_key", apiKey).commit();
	}

	public static void stopWork(Context context) {
		prefs(context).edit().putBoolean("enabled", false).commit();
	}

	public static boolean isPushEnabled(Context context) {
		return prefs(context).getBoolean("enabled", false);
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		sBuilders.put(id, builder);
	}

	/** The api key of the last startWork, or null. */
	public static String getApiKey(Context context) {
		return prefs(context).getString("api_key", null);
	}

	public static CustomPushNotificationBuilder getNotificationBuilder(int id) {
		return sBuilders.get(id);
	}
}
