/*
 * Exercises the fourth tab of TabMainFraActivity, the user panel, under Robolectric: its
 * logged-out and logged-in panels, the screen each tile opens, a quiet relogin at start, logout
 * and the head picture upload. setUp clears the saved login so each test starts logged out. myTab
 * builds the activity, switches to tab index 3, drains the activities started so far and returns
 * the fragment's view, keeping the activity in hub for the other helpers. pickAndCrop then drives
 * the gallery pick and the crop through hub's result handling, after which the tab is expected to
 * upload the picture.
 */
package com.gardebex.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.gardebex.app.ZXing.activity.MainActivity;
import com.gardebex.app.ui.activity.Collection;
import com.gardebex.app.ui.activity.IUserOrder;
import com.gardebex.app.ui.activity.LoginShopReview;
import com.gardebex.app.ui.activity.Setup;
import com.gardebex.app.ui.activity.TabMainFraActivity;
import com.gardebex.app.ui.activity.UserCard;
import com.gardebex.app.ui.activity.UserCardsPok;
import com.gardebex.app.ui.activity.UserEvent;
import com.gardebex.app.ui.activity.UserInfo;
import com.gardebex.app.ui.activity.UserLogin;
import com.gardebex.app.ui.activity.UserScore;
import com.gardebex.app.ui.activity.UserTra;
import com.gardebex.app.ui.activity.WarBandList;
import com.gardebex.app.ui.activity.WarList;
import com.wp.gardebex.app.ApplicationEx;
import com.wp.gardebex.app.NotificationDetails;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The "my" tab, logged out and in, its tiles and the head picture upload. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
	/**
	 * Set by myTab; pickAndCrop and the tests read started activities from it, so myTab must run
	 * first.
	 */
	private TabMainFraActivity hub;

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
		ApplicationEx.userId = null;
		// Clearing userInfo together with setting userId to null keeps a login from an earlier
		// test from carrying over.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().clear().commit();
	}

	private View myTab() {
		hub = Robolectric.buildActivity(TabMainFraActivity.class).setup().get();
		// Lets the home tab's startup work settle before switching to tab index 3, the user panel.
		AppRun.pump(1000);
		hub.getFragmentTabHost().setCurrentTab(3);
		AppRun.pump(1500);
		// Empties the queue of started intents, so the next getNextStartedActivity returns only
		// what the user tab itself starts.
		while (shadowOf(hub).getNextStartedActivity() != null) {
			// the city choice the home tab opens on a first start
		}
		return hub.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
	}

	/** Picks a picture from the gallery on the head's dialog and answers the crop screen with it. */
	private void pickAndCrop(View my) throws Exception {
		my.findViewById(R.id.private_img).performClick();
		// Item 1 of the head dialog is the gallery; item 0, used in the last test, is the camera.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1);
		AppRun.pump(100);
		Intent pick = shadowOf(hub).getNextStartedActivity();
		// Writes a real 60 by 60 red PNG to the cache so the Uri returned as the pick points at a
		// readable file.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
		Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Answering the pick must make the hub start an intent with the CROP action, which is then
		// answered with the bitmap under "data".
		shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent crop = shadowOf(hub).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(hub).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}


	@Test
	public void loggedOutTheTabAsksForALoginAndThenShowsTheUser() {
		View my = myTab();
		assertEquals(View.VISIBLE, my.findViewById(R.id.logLayout).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.infoLayout).getVisibility());
		my.findViewById(R.id.collection_ll).performClick();
		// Logged out, a tile only shows a toast and starts nothing.
		assertTrue(AppRun.toast("请先登录!"));
		assertNull(shadowOf(hub).getNextStartedActivity());

		my.findViewById(R.id.btn_login).performClick();
		Intent open = shadowOf(hub).getNextStartedActivity();
		assertEquals(UserLogin.class.getName(), open.getComponent().getClassName());
		// Builds the login screen from the same intent the tab started, so its result can be fed
		// back as the answer to that request.
		UserLogin login = Robolectric.buildActivity(UserLogin.class, open).setup().get();
		((EditText) login.findViewById(R.id.user_edt)).setText("test");
		((EditText) login.findViewById(R.id.passwd_edt)).setText("123456");
		login.BtnLoginOnClick(null);
		// Waits until the login screen finishes after the server answers; its result intent is
		// then delivered to the hub.
		AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return login.isFinishing();
			}
		}, 10000);
		shadowOf(hub).receiveResult(open, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		AppRun.pump(300);
		assertEquals(View.VISIBLE, my.findViewById(R.id.infoLayout).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.logLayout).getVisibility());
		assertEquals("test", text(my, R.id.user_name));
		assertEquals("【120积分】", text(my, R.id.user_score));
		// The panel must show whatever ApplicationEx.orders holds after the login.
		assertEquals(ApplicationEx.orders, text(my, R.id.friend_log));
	}

	@Test
	public void loggedInTheTabLogsInAgainQuietlyAndEveryTileOpensItsScreen() {
		AppRun.loginAs("test", "123456");
		// A marker value: the wait below ends only when the tab's relogin at start overwrites it.
		ApplicationEx.orders = "stale";
		View my = myTab();
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return !"stale".equals(ApplicationEx.orders);
			}
		}, 10000));
		AppRun.pump(200);
		assertEquals(View.VISIBLE, my.findViewById(R.id.infoLayout).getVisibility());
		assertEquals("100", text(my, R.id.tv_credit));
		assertEquals(ApplicationEx.orders, text(my, R.id.friend_log));
		assertEquals(ApplicationEx.favs, text(my, R.id.friend_fav));

		// tiles and screens are parallel arrays, fifteen pairs in all: the tile at index i must
		// open the screen at index i.
		int[] tiles = {R.id.order_ll, R.id.collection_ll, R.id.login_shop_review_ll, R.id.user_tra_ll, R.id.score_ll,
				R.id.cards_pok_ll, R.id.mycard_ll, R.id.myEvent_ll, R.id.myteam_ll, R.id.myyuezhan_ll,
				R.id.myyingzhan_ll, R.id.message_ll, R.id.set_tv, R.id.user_info_ll, R.id.code_sweep};
		Class<?>[] screens = {IUserOrder.class, Collection.class, LoginShopReview.class, UserTra.class, UserScore.class,
				UserCardsPok.class, UserCard.class, UserEvent.class, WarBandList.class, WarList.class, WarList.class,
				NotificationDetails.class, Setup.class, UserInfo.class, MainActivity.class};
		for (int i = 0; i < tiles.length; i++) {
			my.findViewById(tiles[i]).performClick();
			Intent intent = shadowOf(hub).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// myyuezhan_ll and myyingzhan_ll both open WarList; the second is told apart by
			// warTypeLeaderId 2, and the default 0 stands for an absent extra.
			if (tiles[i] == R.id.myyingzhan_ll) {
				assertEquals(2, intent.getIntExtra("warTypeLeaderId", 0));
			}
		}

		// a logout on the profile screen turns the tab back to its logged-out panel
		my.findViewById(R.id.user_info_ll).performClick();
		Intent open = shadowOf(hub).getNextStartedActivity();
		UserInfo info = Robolectric.buildActivity(UserInfo.class, open).setup().get();
		// BtnExitOnClick logs out; its result, fed back to the tab, must switch the panels back.
		info.BtnExitOnClick(null);
		shadowOf(hub).receiveResult(open, Activity.RESULT_OK, shadowOf(info).getResultIntent());
		assertEquals(View.VISIBLE, my.findViewById(R.id.logLayout).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.infoLayout).getVisibility());
	}

	@Test
	public void aPasswordChangedElsewhereLogsTheTabOut() {
		AppRun.loginAs("test", "123456");
		// no saved login for the hub to redo at its start
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().clear().commit();
		// With no saved login and a wrong password in memory, the tab's check must clear userId
		// before the wait runs out.
		ApplicationEx.userPass = "not-the-password";
		View my = myTab();
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return ApplicationEx.userId == null;
			}
		}, 10000));
		assertEquals(View.VISIBLE, my.findViewById(R.id.logLayout).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.infoLayout).getVisibility());
	}

	@Test
	public void aPickedAndCroppedHeadPictureIsUploadedAndKept() throws Exception {
		AppRun.loginAs("lihua", "123456");
		// Kept to show that the next login returns a different icon path.
		String before = ApplicationEx.icon;
		View my = myTab();
		AppRun.pump(1000);
		pickAndCrop(my);
		assertTrue(AppRun.toast("上传成功！"));

		// the next login answers the new picture
		AppRun.loginAs("lihua", "123456");
		assertTrue(ApplicationEx.icon.contains("upload/"));
		assertTrue(!ApplicationEx.icon.equals(before));
	}

	@Test
	public void aCancelledCameraCropsNothingAndAFailedUploadEndsItsDialog() throws Exception {
		AppRun.loginAs("lihua", "123456");
		View my = myTab();
		my.findViewById(R.id.private_img).performClick();
		// Item 0 is the camera; a cancelled result with no data must not start the crop.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(hub).receiveResult(shadowOf(hub).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(hub).getNextStartedActivity());

		// a cropped picture that can't reach the server
		ApplicationEx.ipOfAPI = "http://127.0.0.1:1/gardeBex/api";
		pickAndCrop(my);
		// The upload shows a dialog; the wait passes only if the failed request dismisses it
		// rather than leaving it shown.
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		}, 10000));
	}
}
