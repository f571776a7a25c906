/*
 * Drives the match web page screen from the two places that open it and checks the address its web
 * view loads. setUp points the app at the test server and clears the stored user and location, so
 * each test starts logged out. startedFrom finds the intent a screen started for a given class,
 * and loadedUrl builds the match screen from that intent and reads back the last URL its web view
 * loaded.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.wp.gardebex.app.ApplicationEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** HotMatch, the match page that the home tab's match banner and the points page open. */
@RunWith(RobolectricTestRunner.class)
public class HotMatchTest {

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
		ApplicationEx.userId = null;
		ApplicationEx.userNmae = null;
		ApplicationEx.userPass = null;
		ApplicationEx.location = null;
	}

	/**
	 * Drains the started-activity queue until an intent names cls; intents for other classes are
	 * taken off and dropped, and null comes back when none matches.
	 */
	private static Intent startedFrom(Activity activity, Class<?> cls) {
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	private static String loadedUrl(Intent intent) {
		HotMatch match = Robolectric.buildActivity(HotMatch.class, intent).setup().get();
		return shadowOf((WebView) match.findViewById(R.id.wv1)).getLastLoadedUrl();
	}

	@Test
	public void theMatchBannerOpensTheServersMatchPageForTheUser() {
		AppRun.loginAs("test", "123456");
		final TabMainFraActivity hub = Robolectric.buildActivity(TabMainFraActivity.class).setup().get();
		// Waits up to ten seconds for the home tab's data to show the banner layout before its
		// image is tapped.
		AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return hub.findViewById(R.id.cg_match_ll).getVisibility() == View.VISIBLE;
			}
		}, 10000);
		hub.findViewById(R.id.cg_match_iv).performClick();
		Intent intent = startedFrom(hub, HotMatch.class);
		// The password part of the query is read from the stored user after login rather than
		// written out.
		assertEquals(AppRun.serverUrl() + "upload/event.html?userName=test&pwd=" + ApplicationEx.userPass, loadedUrl(intent));
	}

	@Test
	public void aLinkWithAQueryGetsTheParametersJoinedAndAPushedAdvertOpensAsItIs() {
		UserScore score = Robolectric.buildActivity(UserScore.class).setup().get();
		// The expected address keeps the link's own query and adds one more parameter after an
		// ampersand.
		score.ScoreDHOnClick(null);
		assertEquals("http://bbs1.forum.example/shop/index.php?act=integral_mall&opt=logout",
				loadedUrl(startedFrom(score, HotMatch.class)));

		// Push type 5 with a URL as its value makes the home tab open the match page as soon as it
		// is built, with the address unchanged.
		ApplicationEx.pushType = "5";
		ApplicationEx.pushValue = AppRun.serverUrl() + "upload/event.html";
		TabMainFraActivity hub = Robolectric.buildActivity(TabMainFraActivity.class).setup().get();
		assertEquals(AppRun.serverUrl() + "upload/event.html", loadedUrl(startedFrom(hub, HotMatch.class)));
	}
}
