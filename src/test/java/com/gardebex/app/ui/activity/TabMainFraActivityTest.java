/*
 * Starts TabMainFraActivity against the server AppRun points the app at and checks its startup and
 * key handling. It checks the four-tab host, the push service key, an automatic login from
 * credentials saved in the userInfo preferences, the update offer that starts DownloadService, and
 * the two-press back exit. start() pumps after setup so replies that arrive on startup are handled
 * before any assertion.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;

import com.baidu.android.pushservice.PushManager;
import com.gardebex.app.AppRun;
import com.gardebex.app.service.DownloadService;
import com.gardebex.app.ui.fragment.MainChangGuan;
import com.gardebex.app.ui.fragment.YueZhan;
import com.wp.gardebex.app.ApplicationEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start and hub. */
@RunWith(RobolectricTestRunner.class)
public class TabMainFraActivityTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppRun.pointAppAtServer();
		ApplicationEx.userId = null;
	}

	private TabMainFraActivity start() {
		TabMainFraActivity activity = Robolectric.buildActivity(TabMainFraActivity.class).setup().get();
		AppRun.pump(1500);
		return activity;
	}

	@Test
	public void theHubShowsFourTabsAndSwitches() {
		TabMainFraActivity activity = start();
		FragmentTabHost host = activity.getFragmentTabHost();
		assertEquals(4, host.getTabWidget().getTabCount());
		// realtabcontent holds the current tab's fragment: MainChangGuan on start, and YueZhan
		// once the tab at index 1 is clicked.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(com.gardebex.app.R.id.realtabcontent) instanceof MainChangGuan);
		assertTrue(AppRun.texts(host.getTabWidget()).contains("约战"));
		host.getTabWidget().getChildTabViewAt(1).performClick();
		AppRun.pump(300);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(com.gardebex.app.R.id.realtabcontent) instanceof YueZhan);
		// The hub's startup must have handed the push service this key.
		assertEquals("push-api-key", PushManager.getApiKey(app));
	}

	@Test
	public void savedCredentialsLogInByThemselvesWithThePushIds() {
		// Exit_Start false with AUTO_ISCHECK true and a saved name and password is the state under
		// which the hub logs in by itself; commit writes it before the activity reads it.
		app.getSharedPreferences("userInfo", 0).edit().putBoolean("Exit_Start", false).putBoolean("AUTO_ISCHECK", true)
				.putString("USER_NAME", "test").putString("PASSWORD", "123456").commit();
		start();
		// The condition needs both userId and ShareUrl, so the wait lasts until the later of the
		// two is set.
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return ApplicationEx.userId != null && ApplicationEx.ShareUrl != null;
			}
		}, 10000));
		assertEquals("test", ApplicationEx.userNmae);
		assertNotNull(ApplicationEx.pushUserId);
		assertTrue(ApplicationEx.ShareUrl.startsWith("http"));
	}

	@Test
	public void aWrongSavedPasswordLeavesTheUserLoggedOut() {
		app.getSharedPreferences("userInfo", 0).edit().putBoolean("Exit_Start", false).putBoolean("AUTO_ISCHECK", true)
				.putString("USER_NAME", "test").putString("PASSWORD", "wrong").commit();
		start();
		AppRun.pump(1500);
		// When the server refuses the saved password, userId stays null after the wait.
		assertEquals(null, ApplicationEx.userId);
	}

	@Test
	public void aNewerVersionOnTheServerOffersTheDownload() {
		start();
		// The latest alert dialog after start is the update offer; its positive button must start
		// DownloadService with a url extra pointing at the server.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.pump(100);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		assertTrue(service.getStringExtra("url").startsWith("http://127.0.0.1"));
	}

	@Test
	public void backTwiceLeavesAndOtherKeysDoNot() {
		TabMainFraActivity activity = start();
		// Drains every start already queued, such as the city choice, so later reads see only what
		// the key presses start.
		while (shadowOf(activity).getNextStartedActivity() != null) {
			// the city choice the home tab opens on a first start
		}
		// A key other than back starts nothing.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back only arms the exit.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(activity).getNextStartedActivity();
		// The second back sends the user to the home screen with a CATEGORY_HOME intent.
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
