/*
 * Tests creating a war through WarAdd's two steps. Step one takes a sport, a venue picked in
 * ShopList and a time, and checks them, some against the server. Step two shows only once step one
 * passes and takes the title, site fee and pay mode. setUp sets the city, logs in and waits until
 * the sport spinner has an adapter, because pick reads that adapter. The success test reads the
 * new war back through WarDetailTest's list helpers.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.gardebex.app.model.base.War;
import com.wp.gardebex.app.ApplicationEx;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Starting a war (WarAdd), with the venue picked in ShopList's pick mode. */
@RunWith(RobolectricTestRunner.class)
public class WarAddTest {
	/**
	 * The WarAdd under test, rebuilt in setUp for each test.
	 */
	private WarAdd add;

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
		ApplicationEx.cityName = "武汉";
		AppRun.loginAs("test", "123456");
		add = Robolectric.buildActivity(WarAdd.class).setup().get();
		// Waits up to 10000 for the sports to load; picking before then would find no adapter.
		AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return ((Spinner) add.findViewById(R.id.cate_sp)).getAdapter() != null;
			}
		}, 10000);
	}

	private void pick(int spinner, String name) {
		Spinner s = (Spinner) add.findViewById(spinner);
		// Selects the adapter item equal to name; with no match the selection stays as it was, and
		// with several matches the last one is selected.
		for (int i = 0; i < s.getAdapter().getCount(); i++) {
			if (name.equals(s.getAdapter().getItem(i))) {
				s.setSelection(i);
			}
		}
		// The short pump lets the posted selection callback run before the next step.
		AppRun.pump(50);
	}

	/** Picks the first venue ShopList offers, started with the Intent WarAdd builds; returns its name. */
	private String pickVenue() {
		add.findViewById(R.id.shop_choose_ll).performClick();
		Intent intent = shadowOf(add).getNextStartedActivity();
		assertEquals(ShopList.class.getName(), intent.getComponent().getClassName());
		// The start is marked with addWar 2; 0 is the default, so an intent missing the extra
		// fails here.
		assertEquals(2, intent.getIntExtra("addWar", 0));
		final ShopList shops = Robolectric.buildActivity(ShopList.class, intent).setup().get();
		final ListView lv = (ListView) shops.findViewById(R.id.lv_shoplist);
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
			}
		}, 10000));
		// Row 0 is tapped and ShopList must finish. The name is then read from WarAdd's own field
		// with no result delivered, so the pick has to reach shop_edt directly.
		lv.performItemClick(null, 0, 0);
		assertTrue(shops.isFinishing());
		return ((TextView) add.findViewById(R.id.shop_edt)).getText().toString();
	}

	/** Picks a time in the dialog, days from today. */
	private void pickTime(int days) {
		add.findViewById(R.id.war_time_ll).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The date is today plus days, so -1 gives yesterday, which step one refuses. Only the
		// date picker is set.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.pump(50);
	}

	private boolean shown(int id) {
		return add.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void waitFor(final int id) {
		// If the wait runs out, the failure message shows the latest toast, which is usually the
		// screen's reason for refusing.
		assertTrue(ShadowToast.getTextOfLatestToast(), AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return shown(id);
			}
		}, 10000));
	}

	@Test
	public void aNewWarIsListedWithItsVenueTimeAndPayMode() {
		pick(R.id.cate_sp, "羽毛球");
		String venue = pickVenue();
		assertTrue(venue, venue.contains("羽毛球"));
		pickTime(3);
		// The time text is read before submitting; the war read back later carries the same text
		// with ":00" added.
		String time = ((TextView) add.findViewById(R.id.war_time_edt)).getText().toString();
		add.findViewById(R.id.step1_button).performClick();
		waitFor(R.id.addwar_step2_ll);
		// The suggested title is built from the user name and the sport.
		assertEquals("test的羽毛球个人挑战", ((EditText) add.findViewById(R.id.title_edt)).getText().toString());
		((EditText) add.findViewById(R.id.title_edt)).setText("周末羽毛球单挑");
		((EditText) add.findViewById(R.id.sitefees_edt)).setText("80");
		pick(R.id.pay_mode_sp, "主队付费");
		add.findViewById(R.id.reg_button).performClick();
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return add.isFinishing();
			}
		}, 10000));
		assertEquals("发起约战成功", ShadowToast.getTextOfLatestToast());
		// The test expects result code 1 when the war is made.
		assertEquals(1, shadowOf(add).getResultCode());

		WarList mine = WarDetailTest.list(1);
		int i = WarDetailTest.row(mine, "周末羽毛球单挑");
		assertTrue(i >= 0);
		War war = (War) ((ListView) mine.findViewById(R.id.lv_warlist)).getAdapter().getItem(i);
		assertEquals(venue, war.getShopName());
		assertEquals("主队付费", war.getPayModeName());
		assertEquals("约战中", war.getStatusName());
		assertEquals("test的羽毛球队", war.getHomeWarbandName());
		assertEquals(time + ":00", war.getWarTime());
	}

	@Test
	public void stepOneRefusesMissingFieldsAPastTimeAndTooFewTeamMembers() {
		// An empty form is refused with the fill-in message before any other check.
		add.findViewById(R.id.step1_button).performClick();
		assertEquals("请正确填写信息", ShadowToast.getTextOfLatestToast());
		pick(R.id.cate_sp, "篮球");
		pickVenue();
		// A past date is refused before the team checks run.
		pickTime(-1);
		add.findViewById(R.id.step1_button).performClick();
		assertEquals("约战时间不能在当前时间之前", ShadowToast.getTextOfLatestToast());
		pickTime(2);
		// team_tv switches to a team war, where war_num_edt counts; a count of 1 is refused.
		add.findViewById(R.id.team_tv).performClick();
		((EditText) add.findViewById(R.id.war_num_edt)).setText("1");
		add.findViewById(R.id.step1_button).performClick();
		assertEquals("团队约战参战人数必须大于1人", ShadowToast.getTextOfLatestToast());
		// my basketball team has 2 members
		((EditText) add.findViewById(R.id.war_num_edt)).setText("5");
		add.findViewById(R.id.step1_button).performClick();
		// The member-count check waits on the server, so the screen's toast is read only after
		// pumping.
		AppRun.pump(1500);
		assertEquals("参战人数不能大于战队现有成员人数", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(R.id.addwar_step2_ll));
		// no football team: the screen points to making one
		pick(R.id.cate_sp, "足球");
		add.findViewById(R.id.step1_button).performClick();
		// With no football team the screen shows info_ll and not step two.
		waitFor(R.id.info_ll);
		assertEquals("请点击新建按钮新建团队", ShadowToast.getTextOfLatestToast());
	}
}
