/*
 * Keeps user, login and notification settings in static fields shared across the app, and copies
 * them to and from the private SharedPreferences file named by PREFS_NAME. loadSettings reads each
 * field back, using a default when its key is absent, and then creates the save directory.
 * saveSettings writes the fields and commits them in one batch. Keys are case-sensitive, so a
 * field is restored only when both methods spell its key the same way.
 */
package com.gardebex.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class Preferences {
	public static final String PREFS_NAME = "TcConfig";

	public static final int NOTIFICATION_ID = 1;

	public static String savePath = "";

	public static String appVersion = "1.2";

	public static String firstname = "";

	public static String phonenumber;

	public static String user = "";

	public static String userid = "";

	public static String pwd = "";

	// 注册邮箱
	public static String email = "";

	public static int photoWidth = 200;

	public static int maxNoticeId = 0;

	public static String lastLoginTime = "";

	public static boolean vibrate = true;
	
	public static boolean ringtone = true;

	public static boolean flashLed = true;

	public static int x;
	public static int y;

	/**
	 * Only saveSettings uses these, and each call replaces both; loadSettings reads through a
	 * local handle instead.
	 */
	private static SharedPreferences settings;
	private static SharedPreferences.Editor editor;

	public static void loadSettings(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// This app-private directory becomes the save location only when no savePath key has been
		// stored.
		String path = context.getDir("", Context.MODE_PRIVATE)
				.toString();
		savePath = settings.getString("savePath", path);
		firstname = settings.getString("Firstname", "");
		phonenumber = settings.getString("Phonenumber", "");
		email = settings.getString("Email", "");
		photoWidth = settings.getInt("PhotoWidth", 200);
		appVersion = settings.getString("appVersion", "1.2");
		maxNoticeId = settings.getInt("maxNoticeId", 0);
		vibrate = settings.getBoolean("vibrate", true);
		ringtone =settings.getBoolean("ringtone", true);
		flashLed = settings.getBoolean("flashLed", true);
		lastLoginTime = settings.getString("lastLoginTime", "");
		userid=settings.getString("userid", "");
		
		x=settings.getInt("x", 0);
		y=settings.getInt("y", 0);

		// mkdirs also creates missing parents and does nothing if the directory already exists, so
		// loadSettings can be called again.
		File dir = new File(savePath);
		dir.mkdirs();
	}

	public static void saveSettings(Context context) {
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString("user", user);
		// pwd must not be null here, because equals is called on it.
		if (!pwd.equals("")) {
			editor.putString("pwd", pwd);
		} else {
			editor.putString("pwd", "");
		}
		editor.putString("Firstname", firstname);
		editor.putString("Email", email);
		editor.putString("Phonenumber",phonenumber);
		editor.putString("appVersion", appVersion);
		editor.putInt("maxNoticeId", maxNoticeId);
		editor.putBoolean("vibrate", vibrate);
		editor.putBoolean("ringtone", ringtone);
		editor.putBoolean("flashLed", flashLed);
		editor.putString("lastLoginTime", lastLoginTime);
		editor.putString("userid", userid);
		editor.putInt("x", x);
		editor.putInt("y", y);
		// commit writes to disk on the calling thread before it returns.
		editor.commit();
	}

}
