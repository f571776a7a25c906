/*
 * Tests WarDetail's steps on wars opened from WarList, and the status each step leaves. The steps
 * are responding, accepting, refusing, uploading a result, confirming it and disputing it; the ids
 * checked are 2 after responding, 3 after accepting, 4 after uploading, 6 after confirming and 5
 * after disputing. Each step is a button whose success closes the screen with result code 1 and
 * the updated war. The static helpers list, row, open, text and waitForToast are also used by
 * WarAddTest and WarListTest. The tests change wars on the server, so later reads reopen the list
 * to see the new state.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.gardebex.app.model.base.War;
import com.wp.gardebex.app.ApplicationEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A war's detail and each step of it (update/War), from the war lists. */
@RunWith(RobolectricTestRunner.class)
public class WarDetailTest {

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
		// warLevel and warbandLevel are reset before login so each test starts from the same
		// values.
		ApplicationEx.warLevel = 0;
		ApplicationEx.warbandLevel = null;
		AppRun.loginAs("test", "123456");
	}

	/** WarList in the given mode, loaded. */
	static WarList list(int mode) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WarList.class);
		// warTypeLeaderId picks the list's mode; the tests use 1 for my wars, 2 for my responses,
		// 3 for open wars and 4 for a team's wars.
		intent.putExtra("warTypeLeaderId", mode);
		final WarList list = Robolectric.buildActivity(WarList.class, intent).setup().get();
		// The pumpUntil result is ignored, so a list still unloaded after 10000 is returned
		// anyway.
		AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return ((ListView) list.findViewById(R.id.lv_warlist)).getAdapter() != null;
			}
		}, 10000);
		return list;
	}

	/** The row of the war with this title in a loaded WarList, or -1. */
	static int row(WarList list, String title) {
		ListView lv = (ListView) list.findViewById(R.id.lv_warlist);
		// Returns the first row whose War title equals the given one.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (title.equals(((War) lv.getAdapter().getItem(i)).getTitle())) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the war's row in WarList in the given mode and opens the WarDetail it starts. */
	static WarDetail open(int mode, String title) {
		WarList list = list(mode);
		ListView lv = (ListView) list.findViewById(R.id.lv_warlist);
		int i = row(list, title);
		assertTrue(title, i >= 0);
		// A real row view is passed, with position and id both i.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		Intent intent = shadowOf(list).getNextStartedActivity();
		WarDetail detail = Robolectric.buildActivity(WarDetail.class, intent).setup().get();
		AppRun.pump(300);
		return detail;
	}

	static String text(android.app.Activity d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static boolean shown(WarDetail d, int id) {
		return d.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Clicks and waits for the screen to close with the server's answer; returns the war it hands back. */
	private static War step(final WarDetail d, int button) {
		// Success is judged by the screen finishing; while waiting, the latest toast serves as the
		// failure message.
		d.findViewById(button).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return d.isFinishing();
			}
		}, 10000));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(d).getResultCode());
		// The updated war comes back as the serializable "war" extra of the result intent.
		return (War) shadowOf(d).getResultIntent().getSerializableExtra("war");
	}

	static void waitForToast(final String text) {
		assertTrue(ShadowToast.getTextOfLatestToast(), AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
	}

	@Test
	public void respondingWithMyTeamAnswersTheWar() {
		final WarDetail d = open(3, "羽毛球个人挑战");
		assertEquals("飞羽个人", text(d, R.id.warband_home_name_tv));
		assertEquals("约战中", text(d, R.id.status_name_tv));
		assertEquals("test的羽毛球队", text(d, R.id.warband_guest_name_tv));
		assertTrue(shown(d, R.id.reg_button));
		War war = step(d, R.id.reg_button);
		// Responding moves the war to status 2, with the user's team as guest.
		assertEquals("2", war.getStatusId());
		assertEquals("test的羽毛球队", war.getGuestWarbandName());
		// a later read: my responses
		WarList mine = list(2);
		ListView lv = (ListView) mine.findViewById(R.id.lv_warlist);
		int i = row(mine, "羽毛球个人挑战");
		assertTrue(i >= 0);
		assertEquals("已应战", ((War) lv.getAdapter().getItem(i)).getStatusName());
	}

	@Test
	public void respondingNeedsEnoughMembersOrOffersAOnePersonTeam() {
		WarDetail d = open(3, "周六篮球友谊赛");
		d.findViewById(R.id.reg_button).performClick();
		// The team's member count doesn't fit this war, so the screen refuses before asking the
		// server and stays open.
		assertEquals("战队成员不符合该约战的人数要求", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());

		// no personal basketball team yet: the screen offers to make one, then responds with it
		d = open(3, "篮球单挑");
		assertEquals("无应战战队", text(d, R.id.warband_guest_name_tv));
		d.findViewById(R.id.reg_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// Confirming the dialog makes the personal team and then responds with it, which closes
		// the screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final WarDetail screen = d;
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return screen.isFinishing();
			}
		}, 10000));
		War war = (War) shadowOf(d).getResultIntent().getSerializableExtra("war");
		assertEquals("2", war.getStatusId());
		assertEquals("test的篮球队", war.getGuestWarbandName());
	}

	@Test
	public void theHomeLeaderAcceptsAndAStaleScreenIsRefused() {
		WarDetail first = open(1, "篮球约战待接受");
		// Both screens load the war before any step, so the second still shows the pending buttons
		// after the first accepts.
		WarDetail stale = open(1, "篮球约战待接受");
		assertTrue(shown(first, R.id.acc_war_ll));
		assertEquals("光谷篮球队", text(first, R.id.warband_guest_name_tv));
		assertEquals("3", step(first, R.id.acc_button).getStatusId());
		// the other screen still offers to refuse; the server refuses a step from a status that is gone
		stale.findViewById(R.id.ref_button).performClick();
		waitForToast("约战状态已变化或您无权执行该操作");
		assertFalse(stale.isFinishing());
		// a later read: accepted, and each leader sees the other's phone
		WarDetail again = open(1, "篮球约战待接受");
		assertEquals("约战成功", text(again, R.id.status_name_tv));
		assertEquals("VS", text(again, R.id.result_tv));
		assertTrue(shown(again, R.id.phone_ll));
		assertEquals("13900139000", text(again, R.id.home_phone_tv));
	}

	@Test
	public void aResultIsUploadedAfterTheWarAndTheOtherLeaderConfirmsIt() {
		WarDetail early = open(1, "篮球赛未开打");
		assertTrue(shown(early, R.id.war_up_ll));
		early.findViewById(R.id.up_button).performClick();
		// The toast is read with no pump, so the 15-minute rule is checked on the device before
		// any request.
		assertEquals("约战时间15分钟后才能上传赛果", ShadowToast.getTextOfLatestToast());

		WarDetail d = open(1, "篮球赛待传赛果");
		((Spinner) d.findViewById(R.id.up_war_sp)).setSelection(1);
		AppRun.pump(100);
		((EditText) d.findViewById(R.id.war_res_edt)).setText("60:68");
		War war = step(d, R.id.up_button);
		assertEquals("4", war.getStatusId());
		assertEquals("主队:60:68", war.getResultText());

		// the guest's leader confirms it
		AppRun.loginAs("lihua", "123456");
		d = open(2, "篮球赛待传赛果");
		assertEquals("赛果待确认", text(d, R.id.result_tv));
		assertTrue(shown(d, R.id.sure_war_ll));
		war = step(d, R.id.sure_button);
		assertEquals("6", war.getStatusId());
		d = open(2, "篮球赛待传赛果");
		assertEquals("主队负", text(d, R.id.result_tv));
		assertTrue(shown(d, R.id.score_ll));
		assertEquals("60", text(d, R.id.home_score_tv));
		assertEquals("68", text(d, R.id.guest_score_tv));
	}

	@Test
	public void theGuestDisputesAResultTheHomeUploaded() {
		WarDetail d = open(2, "篮球夜赛");
		assertEquals("赛果待确认", text(d, R.id.result_tv));
		assertEquals("主队:68:60", text(d, R.id.res_text_tv));
		assertTrue(shown(d, R.id.sure_war_ll));
		// Disputing gives status 5, after which the confirm buttons are hidden.
		assertEquals("5", step(d, R.id.no_button).getStatusId());
		d = open(2, "篮球夜赛");
		assertEquals("赛果有异议", text(d, R.id.status_name_tv));
		assertFalse(shown(d, R.id.sure_war_ll));
	}
}
