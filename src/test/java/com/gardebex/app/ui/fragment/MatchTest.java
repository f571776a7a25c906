/*
 * Tests the events tab, index 2 of TabMainFraActivity, whose WebView shows the server's event
 * page. setUp clears the user fields, EventUrl and location, so each test starts logged out with
 * no event address. openEvents builds the activity, switches tabs and waits until a URL is
 * requested. Tests then call the WebViewClient and the "android" JavaScript bridge directly to
 * check the sign-in query, links, sharing and the return after login.
 */
package com.gardebex.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.gardebex.app.ui.activity.TabMainFraActivity;
import com.gardebex.app.ui.activity.UserLogin;
import com.wp.gardebex.app.ApplicationEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** The events tab (活动), a web page from the server with the share bridge and the login link. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {
	/**
	 * The controller is kept so the login test can stop and restart the same activity.
	 */
	private ActivityController<TabMainFraActivity> controller;
	private WebView web;

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
		ApplicationEx.userId = null;
		ApplicationEx.userNmae = null;
		ApplicationEx.userPass = null;
		ApplicationEx.EventUrl = null;
		ApplicationEx.location = null;
	}

	/** Opens the hub on the events tab and waits until the page is asked for. */
	private String openEvents() {
		return openEvents(10000);
	}

	/**
	 * Returns null when no page is requested within millis; the unreachable-server test uses this
	 * with 2000.
	 */
	private String openEvents(long millis) {
		controller = Robolectric.buildActivity(TabMainFraActivity.class).setup();
		AppRun.pump(300);
		controller.get().getFragmentTabHost().setCurrentTab(2);
		AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				View view = controller.get().findViewById(R.id.wv1);
				return view != null && shadowOf((WebView) view).getLastLoadedUrl() != null;
			}
		}, millis);
		web = (WebView) controller.get().findViewById(R.id.wv1);
		return shadowOf(web).getLastLoadedUrl();
	}

	private String eventPage() {
		return AppRun.serverUrl() + "event";
	}

	private WebViewClient client() {
		return shadowOf(web).getWebViewClient();
	}

	@Test
	public void aGuestGetsTheServersEventPageMarkedLoggedOut() {
		// A logged-out user gets "?opt=logout", and EventUrl is set to the server URL plus
		// "event".
		assertEquals(eventPage() + "?opt=logout", openEvents());
		assertEquals(eventPage(), ApplicationEx.EventUrl);
		assertEquals("活动", ((TextView) controller.get().findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void aLoggedInUserOpensThePageWithTheirNameButOtherSitesDoNotGetIt() {
		AppRun.loginAs("test", "123456");
		// For example, the page becomes the event page plus "?userName=test&pwd=" followed by the
		// stored password.
		assertEquals(eventPage() + "?userName=test&pwd=" + ApplicationEx.userPass, openEvents());
		client().shouldOverrideUrlLoading(web, AppRun.serverUrl() + "upload/detail.html");
		assertEquals(AppRun.serverUrl() + "upload/detail.html?userName=test&pwd=" + ApplicationEx.userPass, shadowOf(web).getLastLoadedUrl());
		client().shouldOverrideUrlLoading(web, "http://other.example/page.html");
		assertEquals("http://other.example/page.html", shadowOf(web).getLastLoadedUrl());
		client().shouldOverrideUrlLoading(web, "tel:02712345678");
		Intent dial = shadowOf(controller.get()).getNextStartedActivity();
		// Other screens may have been started first, so intents are skipped until the ACTION_VIEW
		// started by the tel: link.
		while (dial != null && !Intent.ACTION_VIEW.equals(dial.getAction())) {
			dial = shadowOf(controller.get()).getNextStartedActivity();
		}
		assertEquals("tel:02712345678", dial.getDataString());
	}

	@Test
	public void withTheServerUnreachableNothingLoadsUntilRefreshIsTapped() {
		String api = ApplicationEx.ipOfAPI;
		// Port 1 on the local machine refuses the connection, so no page loads. The address is
		// restored before the refresh tap, so only that tap brings the page in.
		ApplicationEx.ipOfAPI = "http://127.0.0.1:1/gardeBex/api";
		assertEquals(null, openEvents(2000));
		ApplicationEx.ipOfAPI = api;
		controller.get().findViewById(R.id.btn_refresh).performClick();
		AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return shadowOf(web).getLastLoadedUrl() != null;
			}
		}, 10000);
		assertEquals(eventPage() + "?opt=logout", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aDetailPageOffersShareAndThePagesShareCallShowsIt() throws Exception {
		openEvents();
		// Two history entries are pushed so the detail URL sits on top with the list page behind
		// it, then onPageFinished is called as if that page had just loaded.
		shadowOf(web).pushEntryToHistory(eventPage());
		shadowOf(web).pushEntryToHistory(eventPage() + "?id=1&detail");
		client().onPageFinished(web, eventPage() + "?id=1&detail");
		assertEquals("活动详情", ((TextView) controller.get().findViewById(R.id.title)).getText().toString());
		View share = controller.get().findViewById(R.id.btn_share);
		assertEquals(View.VISIBLE, share.getVisibility());
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.return_list).getVisibility());
		assertEquals(View.GONE, controller.get().getFragmentTabHost().getTabWidget().getVisibility());
		share.performClick();
		// The share button asks the page to share by loading a javascript: URL, not by sharing
		// directly.
		assertEquals("javascript:toShare()", shadowOf(web).getLastLoadedUrl());

		Object bridge = shadowOf(web).getJavascriptInterface("android");
		// The bridge's share method takes the title, text, image URL and link; setAccessible lets
		// the reflective call through even when the bridge's class is not public.
		Method method = bridge.getClass().getMethod("share", String.class, String.class, String.class, String.class);
		method.setAccessible(true);
		method.invoke(bridge, "城市篮球联赛", "报名开始了", AppRun.serverUrl() + "upload/ad2.png", eventPage() + "?id=1");
		AppRun.pump(100);
		OnekeyShare shown = OnekeyShare.getLastShown();
		assertEquals("城市篮球联赛", shown.getTitle());
		assertEquals("报名开始了", shown.getText());
		assertEquals(eventPage() + "?id=1", shown.getUrl());
	}

	@Test
	public void theLoginLinkOpensLoginAndTheNextTapReturnsLoggedIn() {
		openEvents();
		String back = AppRun.serverUrl() + "upload/detail.html";
		// A to_login link carries the page to return to in its back parameter and starts
		// UserLogin.
		client().shouldOverrideUrlLoading(web, AppRun.serverUrl() + "upload/to_login.html?back=" + back);
		Intent login = shadowOf(controller.get()).getNextStartedActivity();
		while (login != null && !UserLogin.class.getName().equals(login.getComponent().getClassName())) {
			login = shadowOf(controller.get()).getNextStartedActivity();
		}
		assertEquals(UserLogin.class.getName(), login.getComponent().getClassName());

		// The login happens while the activity is stopped, so the restart and resume must take it
		// up. The next tap on an event link then loads the saved back page with the sign-in query,
		// not the URL tapped.
		controller.pause().stop();
		AppRun.loginAs("test", "123456");
		controller.restart().start().resume();
		AppRun.pump(200);
		client().shouldOverrideUrlLoading(web, eventPage());
		assertEquals(back + "?userName=test&pwd=" + ApplicationEx.userPass, shadowOf(web).getLastLoadedUrl());
	}
}
