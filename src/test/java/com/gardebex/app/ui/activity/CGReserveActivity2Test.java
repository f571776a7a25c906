/*
 * Tests the court-by-hour booking grid of shop 1 against the live server. setUp logs in and widens
 * the free-slot booking window in the server settings to the whole day, and tearDown puts back
 * 08:00-22:00, so the rule tests do not depend on the time of day. The static helpers chain
 * together: reserveIntent opens the venue detail and taps a day; openGrid builds the grid from
 * that Intent and waits for rows; cell, price, pick and total read or tap grid cells; confirm
 * moves on to the order confirm screen; submit and next follow whichever screen opens. Other test
 * classes can reuse these helpers because they are package-level statics.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.io.net.HttpClient;
import com.gardebex.app.ui.scollercalendar.ScollerCalendarListView;
import com.wp.gardebex.app.ApplicationEx;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Booking by court and hour (shop 1, 羽毛球: rows 08:00 free ... 21:00 members only, courts 1-3 as columns). */
@RunWith(RobolectricTestRunner.class)
public class CGReserveActivity2Test {

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
		AppRun.loginAs("test", "123456");
		freeWindow("00:00", "23:59");
	}

	@After
	public void tearDown() {
		freeWindow("08:00", "22:00");
	}

	/** Sets the free slots' booking hours in the server's settings (the seed's 08:00-22:00 depends on the clock). */
	static void freeWindow(String from, String to) {
		// Builds JSON members, e.g. freeWindow("08:00", "22:00") gives
		// "timeFrom":"08:00","timeTo":"22:00".
		sysSet("\"timeFrom\":\"" + from + "\",\"timeTo\":\"" + to + "\"");
	}

	/** Changes fields of the server's settings record (as JSON members). */
	static void sysSet(String fields) {
		// Always targets settings record 1; the given fields follow its id inside the same object.
		update("SysSet", "\"id\":\"1\"," + fields);
	}

	/** Changes fields of a record of a server table (as JSON members, its id among them). */
	static void update(String table, String fields) {
		HashMap<String, Object> post = new HashMap<String, Object>();
		post.put("opt", "update");
		post.put("hdr", table);
		// Wraps the members in a one-element data array, e.g. update("SysSet", "\"id\":\"1\"")
		// posts {"data":[{"id":"1"}]}.
		post.put("_json", "{\"data\":[{" + fields + "}]}");
		// A one-element array lets the anonymous callback set the flag; only onSucess sets it, so
		// a failed request fails the assertion when the 5-second wait runs out.
		final boolean[] done = {false};
		new HttpClient(RuntimeEnvironment.getApplication()).sendRequest(ApplicationEx.ipOfAPI, new APICallback() {
			@Override
			public void onSucess(JSONObject response, android.app.ProgressDialog dialog, android.os.Bundle data) {
				done[0] = true;
			}
		}, "POST", post, null);
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return done[0];
			}
		}, 5000));
	}

	/** Opens the venue as the shop list does and taps a day of its week strip (0 = today); gives the booking screen's Intent. */
	static Intent reserveIntent(int shopId, int day) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangGuanDetail.class);
		intent.putExtra("shopId", shopId);
		ChangGuanDetail detail = Robolectric.buildActivity(ChangGuanDetail.class, intent).setup().get();
		final ScollerCalendarListView week = (ScollerCalendarListView) detail.findViewById(R.id.scollercalendar);
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				// The week strip's first child holds the day cells; more than one child means the
				// days have been filled in.
				return ((ViewGroup) week.getChildAt(0)).getChildCount() > 1;
			}
		}, 10000));
		// Drains every Intent the detail started while loading, so the one read after the day tap
		// is the one that tap started.
		while (shadowOf(detail).getNextStartedActivity() != null) {
			// nothing else is looked at here
		}
		((ViewGroup) week.getChildAt(0)).getChildAt(day).performClick();
		return shadowOf(detail).getNextStartedActivity();
	}

	static CGReserveActivity2 openGrid(int day) {
		Intent intent = reserveIntent(1, day);
		// For shop 1 the day tap must lead to the court grid and not to another booking screen.
		assertEquals(CGReserveActivity2.class.getName(), intent.getComponent().getClassName());
		return waitForRows(Robolectric.buildActivity(CGReserveActivity2.class, intent).setup().get());
	}

	static <T extends Activity> T waitForRows(final T a) {
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return ((ListView) a.findViewById(R.id.list_cgr_goods)).getAdapter().getCount() > 0;
			}
		}, 10000));
		// A row count above zero does not show that the two side requests have returned, so a
		// fixed wait follows.
		AppRun.pump(1000); // the settings and the member card, asked at the same time
		return a;
	}

	static View cell(Activity a, int row, int col) {
		ListView list = (ListView) a.findViewById(R.id.list_cgr_goods);
		// Each call builds a fresh row from the adapter with no view to reuse, so it reflects the
		// adapter's current state after picks and reloads.
		View v = list.getAdapter().getView(row, null, list);
		return ((ViewGroup) v.findViewById(R.id.tablelike_cell_container)).getChildAt(col);
	}

	static String price(Activity a, int row, int col) {
		return ((TextView) cell(a, row, col).findViewById(R.id.label_real_price)).getText().toString();
	}

	static String pick(Activity a, int row, int col) {
		// The toast is reset first, so a null result means the tap raised no toast, which the
		// tests treat as an accepted pick.
		ShadowToast.reset();
		cell(a, row, col).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	static String total(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_cgr_total)).getText().toString();
	}

	/** Picks cells and taps 预订; gives the order confirm screen, started with the booking screen's Intent. */
	static CGOrderConfirmActivity confirm(CGReserveActivity2 grid, int[][] cells) {
		for (int[] c : cells) {
			// Each cell is given as {row, column}, and each pick must be accepted without a toast.
			assertNull(pick(grid, c[0], c[1]));
		}
		grid.clickAddOrder(null);
		Intent next = shadowOf(grid).getNextStartedActivity();
		assertEquals(CGOrderConfirmActivity.class.getName(), next.getComponent().getClassName());
		CGOrderConfirmActivity c = Robolectric.buildActivity(CGOrderConfirmActivity.class, next).setup().get();
		AppRun.pump(1500);
		return c;
	}

	/** Submits the order; gives the screen it opened, or null. */
	static Activity submit(CGOrderConfirmActivity confirm, Class<? extends Activity> expected) {
		ShadowToast.reset();
		// Passes the reserve button itself as the clicked view, unlike the other handlers called
		// here with null.
		confirm.clickAddOrder(confirm.findViewById(R.id.btn_cgr_reserve));
		return next(confirm, expected);
	}

	/** Waits for the screen that one opens; started, or null when none came. */
	static Activity next(Activity from, Class<? extends Activity> expected) {
		final org.robolectric.shadows.ShadowActivity shadow = shadowOf(from);
		final Intent[] next = {null};
		// The wait's own result is ignored; a null Intent after the 5 seconds is what signals that
		// no screen opened.
		AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				next[0] = shadow.getNextStartedActivity();
				return next[0] != null;
			}
		}, 5000);
		if (next[0] == null) {
			return null;
		}
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, next[0]).setup().get();
	}

	@Test
	public void courtHoursPaidByCardAreBookedAndThenTaken() {
		CGReserveActivity2 grid = openGrid(2);
		assertEquals("1号场", ((TextView) ((ViewGroup) grid.findViewById(R.id.tablelike_cell_container)).getChildAt(0)).getText());
		// Row 1 is the 09:00 hour on 1号场, a paid slot; row 13 is 21:00, which shows the member
		// label in place of a price.
		assertEquals("￥ 30", price(grid, 1, 0));
		assertEquals("场馆会员", price(grid, 13, 0));
		CGOrderConfirmActivity confirm = confirm(grid, new int[][] {{1, 0}, {2, 0}});
		// The grid's total counts the two picked hours: 2 × 30 = 60.00.
		assertEquals("共 2 场 60.00 元 ", total(grid));
		String shown = AppRun.texts(confirm.getWindow().getDecorView());
		assertTrue(shown, shown.contains("会员卡号:VIP10001") && shown.contains("会员折扣:8.0折"));
		assertEquals("60.00元", ((TextView) confirm.findViewById(R.id.cgoc_tv_fee)).getText().toString());
		// The 8.0折 card discount means paying 80 percent: 60.00 × 0.8 = 48.00.
		assertEquals("支付金额:48.00元", ((TextView) confirm.findViewById(R.id.pay_price)).getText().toString());

		CGOrderSuccessActivity ok = (CGOrderSuccessActivity) submit(confirm, CGOrderSuccessActivity.class);
		String code = ((TextView) ok.findViewById(R.id.cgoc_tv_vcode)).getText().toString();
		assertEquals(8, code.length());
		assertEquals("48.00元", ((TextView) ok.findViewById(R.id.cgoc_tv_fee)).getText().toString());

		// back on the booking screen the slots are taken; the others are still free
		ok.onBack(null);
		// Reports the confirm screen as cancelled back to the grid, which makes it reload, and
		// waitForRows then waits for the new rows.
		shadowOf(grid).receiveResult(new Intent(grid, CGOrderConfirmActivity.class), Activity.RESULT_CANCELED, null);
		waitForRows(grid);
		// Booked cells show an empty price, while the same hour on 1号场's neighbour is still free
		// at 30.
		assertEquals("", price(grid, 1, 0));
		assertEquals("", price(grid, 2, 0));
		assertEquals("￥ 30", price(grid, 1, 1));
		// Tapping a taken cell adds nothing to the order, so the total stays at zero.
		pick(grid, 1, 0);
		assertEquals("共 0 场 0.00 元 ", total(grid));

		// and the order is in the user's order list
		final IUserOrder orders = Robolectric.buildActivity(IUserOrder.class).setup().get();
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				ListView list = (ListView) orders.findViewById(R.id.lv_shoplist);
				// The adapter is null until the first response arrives, so the loop checks for it
				// on every pass.
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					if (AppRun.texts(list.getAdapter().getView(i, null, list)).contains(code)) {
						return true;
					}
				}
				return false;
			}
		}, 10000));
	}

	@Test
	public void twoStartsSharingOneEndEachShowTheirOwnRow() {
		// tomorrow's first slot on 1号场 (the 15th goods the seed makes) runs 08:00-10:00, to where the 09:00 one ends
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Tomorrow's date plus a fixed time is written so that the changed slot falls on the day
		// openGrid(1) taps.
		update("Goods", "\"id\":\"15\",\"timeTo\":\"" + new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 10:00:00\"");
		CGReserveActivity2 grid = openGrid(1);
		ListView list = (ListView) grid.findViewById(R.id.list_cgr_goods);
		// The rows still run from 08:00 to 21:00, 14 in all, even though two of them now end at
		// 10:00.
		assertEquals(14, list.getAdapter().getCount());
		String[] rows = {"08:00\n10:00", "09:00\n10:00", "10:00\n11:00"};
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i], ((TextView) row.findViewById(R.id.tablelike_row_header_cell)).getText().toString());
		}
	}

	@Test
	public void aRunOnOneCourtMustStayUnbroken() {
		CGReserveActivity2 grid = openGrid(1);
		// Court 2 (column 1): 11:00 is picked, and 13:00 is refused because it would leave a gap.
		assertNull(pick(grid, 3, 1));
		assertEquals("场次时段必须连续", pick(grid, 5, 1));
		// Filling 12:00 joins the run, 10:00 extends it at the front, and 13:00 on court 3 starts
		// a separate run: 4 × 30 = 120.00.
		assertNull(pick(grid, 4, 1));
		assertNull(pick(grid, 2, 1));
		assertNull(pick(grid, 5, 2));
		assertEquals("共 4 场 120.00 元 ", total(grid));
		// Dropping 11:00 would split 10:00 from 12:00, so it is refused; dropping the end hour
		// 12:00 is allowed, leaving 3 × 30 = 90.00.
		assertEquals("场次时段必须连续", pick(grid, 3, 1));
		assertNull(pick(grid, 4, 1));
		assertEquals("共 3 场 90.00 元 ", total(grid));
		grid.clickRestOrder(null);
		assertEquals("共 0 场 0.00 元 ", total(grid));
	}

	@Test
	public void anOrderHoldsOneKindOfSlotAndAtMostTheSetNumber() {
		CGReserveActivity2 grid = openGrid(1);
		// Row 0 is the free 08:00 slot, so a paid hour cannot join it, and a free slot on another
		// court is refused.
		assertNull(pick(grid, 0, 0));
		assertEquals("同一订单只能包含一种场次类型", pick(grid, 1, 0));
		assertEquals("免费场次只能选用相同场地", pick(grid, 0, 1));
		grid.clickRestOrder(null);
		// Four paid hours on court 3 are accepted and the fifth is refused: 4 × 30 = 120.00.
		for (int row = 6; row < 10; row++) {
			assertNull(pick(grid, row, 2));
		}
		assertEquals("一个订单最多预定4个场次", pick(grid, 10, 2));
		assertEquals("共 4 场 120.00 元 ", total(grid));
	}

	@Test
	public void memberSlotsAreForCardHoldersUpToTheirCardsNumber() {
		CGReserveActivity2 grid = openGrid(1);
		// Two member-only cells fill this user's allowance, so a third is refused, and a paid hour
		// cannot join them.
		assertNull(pick(grid, 13, 0));
		assertNull(pick(grid, 13, 1));
		assertEquals("一个订单最多预定2个会员专属场次", pick(grid, 13, 2));
		assertEquals("同一订单只能包含一种场次类型", pick(grid, 12, 2));

		// This user holds no venue member card, so the member row is refused outright.
		AppRun.loginAs("lihua", "123456");
		grid = openGrid(1);
		assertEquals("场馆会员卡用户才可预订", pick(grid, 13, 0));
	}

	@Test
	public void freeSlotRulesAndTheLoginGate() {
		ApplicationEx.userHasHealthCard = "2"; // what login sets for a user without a health card
		// Day 3 in the strip is beyond the two-day limit for booking free slots.
		assertEquals("免费场次最多可以提前2天预定", pick(openGrid(3), 0, 0));

		Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, 2);
		String from = new SimpleDateFormat("HH:mm").format(now.getTime());
		now.add(Calendar.HOUR_OF_DAY, 1);
		String to = new SimpleDateFormat("HH:mm").format(now.getTime());
		// The window starts two hours from now and lasts one hour, e.g. at 14:30 it is
		// 16:30-17:30, so the current time is always outside it.
		freeWindow(from, to);
		CGReserveActivity2 grid = openGrid(1);
		assertEquals("免费场次预定时间段为:" + from + "-" + to, pick(grid, 0, 0));
		// The window applies only to free slots, so the paid row 1 is still accepted.
		assertNull(pick(grid, 1, 0));

		// Logging out after the grid has loaded shows that the login check happens on a tap, not
		// when the grid opens.
		ApplicationEx.userId = null;
		grid = openGrid(1);
		assertEquals("请先登录!", pick(grid, 1, 0));
		assertEquals(UserLogin.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
	}
}
