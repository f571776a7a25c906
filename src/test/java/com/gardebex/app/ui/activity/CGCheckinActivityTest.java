/*
 * Runs the check-in flow against the live server through Robolectric. Each test opens venue 3's
 * check-in list, taps its add action, and builds the write screen from the Intent that tap
 * started. The first test logs in and sends text with a gallery photo. It waits for the write
 * screen to finish, then pulls down on the list and on the venue detail opened earlier, and checks
 * that each shows the new check-in. The second test works through the guards in order while logged
 * out: empty text, the login prompt, a cancelled picker, and then an unreachable server after
 * logging in.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.wp.gardebex.app.ApplicationEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A check-in written from the venue's check-in list, then read in that list and on the venue. */
@RunWith(RobolectricTestRunner.class)
public class CGCheckinActivityTest {

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
		// Clearing the static user id starts every test logged out, which the second test relies
		// on to reach the login prompt before it logs in.
		ApplicationEx.userId = null;
	}

	/** The venue's check-ins, opened as the detail's check-in row does. */
	private static ShopCheckin checkins(String shopId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopCheckin.class);
		intent.putExtra("shopId", shopId);
		ShopCheckin list = Robolectric.buildActivity(ShopCheckin.class, intent).setup().get();
		// Gives the list's first load time to come back before the caller reads rows or pulls to
		// refresh.
		AppRun.pump(1500);
		return list;
	}

	private static CGCheckinActivity write(ShopCheckin list) {
		// The click handler is called directly with a null view, and the write screen is built
		// from the Intent it started, so it gets whatever extras the list put on it.
		list.addShopReviewClick(null);
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(CGCheckinActivity.class, intent).setup().get();
	}

	@Test
	public void aCheckinWithAPhotoIsSeenFirstInTheListAndOnTheVenue() throws Exception {
		AppRun.loginAs("test", "123456");
		ChangGuanDetail venue = ChangGuanDetailTest.open(3, "中南体育中心");
		TabWidget sports = ((TabHost) venue.findViewById(android.R.id.tabhost)).getTabWidget();
		// The tab count is read before the refresh so that the count after it can be compared with
		// the same TabWidget.
		int sportCount = sports.getTabCount();
		ShopCheckin checkins = checkins("3");
		final CGCheckinActivity w = write(checkins);
		((EditText) w.findViewById(R.id.et_acgc_comment)).setText("中南体育中心打卡，今天人不多");
		ShopReviewTest.pickFromGallery(w);
		w.clickSubmit(null);
		// The write screen finishing is the only sign that the upload and the post both completed;
		// the 15 seconds leave room for the photo upload.
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return w.isFinishing();
			}
		}, 15000));
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());

		// back on the list, a pull down shows it first
		checkins.onHeaderRefresh(null);
		AppRun.pump(1500);
		ListView list = (ListView) checkins.findViewById(R.id.lv_checkinlist);
		String first = AppRun.texts(list.getAdapter().getView(0, null, list));
		// The row's text is passed as the message so that a failure shows what row 0 held; it must
		// begin with the writer's name and contain the comment.
		assertTrue(first, first.startsWith("test\n") && first.contains("中南体育中心打卡，今天人不多"));

		// the venue's detail shows it after a pull down, its sport tabs rebuilt with their labels
		venue.onHeaderRefresh(null);
		AppRun.pump(1500);
		assertEquals(sportCount, sports.getTabCount());
		// The last rebuilt tab must still carry a non-blank label.
		assertTrue(AppRun.texts(sports.getChildTabViewAt(sportCount - 1)).trim().length() > 0);
		assertEquals("test", ((TextView) venue.findViewById(R.id.shopCheckiner)).getText().toString());
		assertEquals("中南体育中心打卡，今天人不多", ((TextView) venue.findViewById(R.id.shopCheckinContent)).getText().toString());
	}

	@Test
	public void anEmptyCheckinALoggedOutUserOrACancelledPickerIsStopped() throws Exception {
		CGCheckinActivity w = write(checkins("3"));
		// Both the text and the login are missing here; the empty-text toast shows that text is
		// checked first.
		w.clickSubmit(null);
		assertEquals("留言内容不允许为空", ShadowToast.getTextOfLatestToast());
		((EditText) w.findViewById(R.id.et_acgc_comment)).setText("来了");
		w.clickSubmit(null);
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(UserLogin.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());

		w.clickGetOrCaptureImage(null);
		// Item 1 of the chooser opens the picker, and answering it with RESULT_CANCELED and no
		// data gives the re-pick toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("请重新选择图片", ShadowToast.getTextOfLatestToast());

		// a photo that can't reach the server ends the upload's dialog and keeps the check-in to send again
		AppRun.loginAs("test", "123456");
		ShopReviewTest.pickFromGallery(w);
		// Port 1 on loopback refuses the connection; it is set after the login and the photo pick
		// so that only the submit hits it.
		ApplicationEx.ipOfAPI = "http://127.0.0.1:1/gardeBex/api";
		w.clickSubmit(null);
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		}, 10000));
		// The screen stays open, so the typed check-in is still there to send again.
		assertFalse(w.isFinishing());
	}
}
