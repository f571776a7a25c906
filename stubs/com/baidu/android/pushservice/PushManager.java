/*
 * Stand-in for the Baidu Push SDK's PushManager (not served by any registry). No push server is
 * reached; it keeps, in the app's preferences as the real SDK does, whether push is on
 * (startWork turns it on, stopWork off, isPushEnabled reads it) and the api key of the last
 * startWork (getApiKey, for tests), and it keeps the notification builders by id
 * (getNotificationBuilder, for tests). startWork answers as the push service does: it binds the device and
 * sends the app's push receiver the bind broadcast, with a user and channel id made from the api key and the
 * app's package.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.HashMap;
import java.util.Map;

public class PushManager {

	private static final String PREFS = "com.baidu.pushservice";
	private static final Map<Integer, CustomPushNotificationBuilder> sBuilders = new HashMap<Integer, CustomPushNotificationBuilder>();

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * loginType is ignored and apiKey always taken as an api key; the SDK reads loginType to tell
	 * an api key from an access token.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		prefs(context).edit().putBoolean("enabled", true).putString("api_key", apiKey).commit();
		String device = apiKey + "/" + context.getPackageName();
		Intent bind = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
		bind.setPackage(context.getPackageName());
		bind.putExtra("method", "method_bind");
		bind.putExtra("error_msg", 0);
		bind.putExtra("appid", String.valueOf(Math.abs(String.valueOf(apiKey).hashCode())));
		bind.putExtra("user_id", String.valueOf(Math.abs((long) device.hashCode()) * 1000 + 7));
		bind.putExtra("channel_id", String.valueOf(Math.abs((long) device.hashCode()) % 100000 + 100000));
		bind.putExtra("request_id", String.valueOf(System.currentTimeMillis()));
		context.sendBroadcast(bind);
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
