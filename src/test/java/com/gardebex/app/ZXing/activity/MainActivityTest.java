/*
 * Robolectric tests of the scan screen MainActivity. A QR bitmap from Utility.Create2DCode is
 * saved as a PNG in the cache directory and returned as the result of the screen's pick intent,
 * then the decoded text, the activity result and the history count are checked. setUp restarts the
 * server from its seed before each test, so the history starts at zero.
 */
package com.gardebex.app.ZXing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.gardebex.app.util.Utility;
import com.wp.gardebex.app.ApplicationEx;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The scan screen reads the QR code of a picked picture and keeps it in the user's scan history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
	}

	private static Uri saved(Bitmap bitmap, String name) throws Exception {
		// Files go in the app's cache directory; reusing a name overwrites the earlier picture.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	private static void pick(MainActivity scan, Uri picture) {
		scan.BtnPickOnClick(null);
		// The pick button must start an ACTION_GET_CONTENT intent; the reply then carries
		// RESULT_OK with the file Uri as data, as a gallery app would return it.
		Intent pick = shadowOf(scan).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
	}

	private static boolean shows(final TextView view, final String text) {
		// Polls for up to ten seconds, because the history count only changes once the server
		// reply is handled on the main looper.
		return AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return text.equals(view.getText().toString());
			}
		}, 10000);
	}

	@Test
	public void aPickedQRCodeIsReadAndKeptInTheHistory() throws Exception {
		// History is only kept for a logged-in user, so this test logs in first.
		AppRun.loginAs("wangfang", "123456");
		MainActivity scan = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView history = (TextView) scan.findViewById(R.id.tv_history);
		assertTrue(shows(history, "我的扫描记录(0)"));
		// The activity serves as context, so the QR size follows its display width (two thirds of
		// it).
		pick(scan, saved(Utility.Create2DCode(scan, "GB100003-场馆签到"), "qr.png"));
		assertEquals("GB100003-场馆签到", ((TextView) scan.findViewById(R.id.tv_result)).getText().toString());
		// The decoded text is also set as the activity result under the "result" extra.
		assertEquals("GB100003-场馆签到", shadowOf(scan).getResultIntent().getStringExtra("result"));
		assertTrue(shows(history, "我的扫描记录(1)"));

		// seen again when the screen is opened later
		MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A new instance reloads the history from the server, proving the scan was stored there
		// rather than only on the first screen.
		assertTrue(shows((TextView) later.findViewById(R.id.tv_history), "我的扫描记录(1)"));
		ListView list = (ListView) later.findViewById(R.id.lv_history);
		// getView with a null convertView builds the first row fresh, so its texts show what the
		// adapter holds.
		assertTrue(AppRun.texts(list.getAdapter().getView(0, null, list)).contains("GB100003-场馆签到"));
	}

	@Test
	public void aPictureWithoutACodeSaysSo() throws Exception {
		// A null userId means logged out, so the history line shows the login prompt instead of a
		// count.
		ApplicationEx.userId = null;
		MainActivity scan = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An all-white 200x200 picture has no code for the decoder to find.
		Bitmap plain = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		plain.eraseColor(Color.WHITE);
		pick(scan, saved(plain, "plain.png"));
		assertEquals("未识别到二维码", ((TextView) scan.findViewById(R.id.tv_result)).getText().toString());
		assertEquals("登录后可保存扫描记录", ((TextView) scan.findViewById(R.id.tv_history)).getText().toString());
	}
}
