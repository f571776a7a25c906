/*
 * Robolectric run that points the app at the in-process API server, builds the activity named by
 * the "activity" system property, and runs the main looper for "wait" milliseconds (4000 by
 * default). It then lays the window out at 480x800, prints the view tree through AppRun.tree and
 * writes a PNG of the drawn window. NATIVE graphics mode makes draw produce real pixels instead of
 * a blank bitmap.
 */
package com.gardebex.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (README): starts the server stand-in, points the app at it through SetServer,
 * starts the launcher activity (or -Dactivity=EPlayerMainActivity), prints its views and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		AppRun.pointAppAtServer();
		System.out.println("server stand-in: " + AppRun.serverUrl());
		String name = System.getProperty("activity", "TabMainFraActivity");
		// The name is resolved under com.gardebex.app.ui.activity; an unknown name throws
		// ClassNotFoundException, and a non-Activity class throws ClassCastException from
		// asSubclass.
		Class<? extends Activity> type = Class.forName("com.gardebex.app.ui.activity." + name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type).setup().get();
		AppRun.pump(Long.getLong("wait", 4000L));
		View root = activity.getWindow().getDecorView();
		// Exact measure and layout give the decor view a size before draw; without them it would
		// stay 0x0 and draw nothing into the 480x800 bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println(AppRun.tree(root));
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if target
		// does not exist.
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved: " + png.getAbsolutePath());
	}
}
