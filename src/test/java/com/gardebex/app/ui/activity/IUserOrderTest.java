/*
 * Exercises the order list and order detail screens against the test server as a logged-in user.
 * open builds the list and waits for its first page, rowOf finds an order by exchange code or
 * order number and pulls up for further pages when needed, and pick chooses a line from a
 * drop-down filter tab. book places a new one-item order through the app's own API, so cancel,
 * delete and pay can be tried on a fresh order, and detail taps a row and builds the detail screen
 * it starts. Each change is checked again on a freshly opened list, so it must come from the
 * server and not only from the screen's memory.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.UserOrder;
import com.gardebex.app.model.base.UserOrderItem;
import com.gardebex.app.ui.view.ExpandTabView;
import com.wp.gardebex.app.ApplicationEx;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** My orders (IUserOrder) and one order (IUserOrderInfo). */
@RunWith(RobolectricTestRunner.class)
public class IUserOrderTest {

	@Before
	public void setUp() {
		// Each test runs logged in as the same user, unless it switches user itself.
		AppRun.pointAppAtServer();
		AppRun.loginAs("test", "123456");
	}

	/**
	 * Waits up to ten seconds for the filter tabs to show and the list to have an adapter; the
	 * wait's result is not checked, so a slow server shows up as a failure in a later lookup.
	 */
	static IUserOrder open() {
		final IUserOrder screen = Robolectric.buildActivity(IUserOrder.class).setup().get();
		AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return screen.findViewById(R.id.expandtab_view).getVisibility() == View.VISIBLE && rows(screen) != null;
			}
		}, 10000);
		return screen;
	}

	private static ListAdapter rows(Activity screen) {
		return ((ListView) screen.findViewById(R.id.lv_shoplist)).getAdapter();
	}

	/**
	 * Builds a fresh row view for position i with no view to reuse, so what it shows comes only
	 * from that item.
	 */
	static View row(Activity screen, int i) {
		ListView list = (ListView) screen.findViewById(R.id.lv_shoplist);
		return list.getAdapter().getView(i, null, list);
	}

	/** The row of the order with this code or number, pulling up for more pages as a person would; -1 when no page has it. */
	private static int rowOf(final IUserOrder screen, String code) {
		// Each pass checks the rows loaded so far, then asks for the next page as a pull-up would.
		while (true) {
			for (int i = 0; i < rows(screen).getCount(); i++) {
				UserOrder order = (UserOrder) rows(screen).getItem(i);
				if (code.equals(order.getExchangeCode()) || code.equals(order.getOrderNumber())) {
					return i;
				}
			}
			final int n = rows(screen).getCount();
			// Clearing the toast count means only a toast shown after this request can end the
			// wait early.
			ShadowToast.reset();
			screen.onFooterRefresh(null);
			AppRun.pumpUntil(new AppRun.Condition() {
				public boolean done() {
					return rows(screen).getCount() > n || ShadowToast.shownToastCount() > 0;
				}
			}, 10000);
			// No new rows after the wait means the last page has been read, so the order is not in
			// the list.
			if (rows(screen).getCount() == n) {
				return -1;
			}
		}
	}

	/** The texts of the row of the order with this code or number in my orders, opened afresh. */
	static String listed(String code) {
		IUserOrder screen = open();
		return AppRun.texts(row(screen, rowOf(screen, code)));
	}

	/** Picks line `line` of drop-down tab `tab` and waits for the reloaded list. */
	private static void pick(final IUserOrder screen, int tab, int line) {
		ExpandTabView tabs = (ExpandTabView) screen.findViewById(R.id.expandtab_view);
		// Tapping the tab shows its drop-down in a popup window, which is found as the latest
		// popup the app showed.
		tabs.getChildAt(tab).performClick();
		ListView drop = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.drop_list);
		// The position and the id passed are both the line number.
		drop.performItemClick(null, line, line);
		AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				// The wait ends on a non-empty list with the message box hidden, or on the box's
				// no-booking-records text, so a filter that matches nothing also stops the wait.
				return screen.findViewById(R.id.imessagebox).getVisibility() == View.GONE && rows(screen).getCount() > 0
						|| "没有查询到预订记录!".equals(((TextView) screen.findViewById(R.id.imessagebox)).getText().toString());
			}
		}, 10000);
	}

	/**
	 * Taps the positive button of the latest alert dialog and gives the request it sends 1.5
	 * seconds to answer.
	 */
	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.pump(1500);
	}

	/** The day book() books, five days ahead. */
	private static String bookedDay() {
		// 86400000 ms is one day, so this is the date five days from now, in the same form the
		// order row shows its day.
		return DateFormat.format("yyyy-MM-dd", System.currentTimeMillis() + 5 * 86400000L).toString();
	}

	/** Books a slot five days ahead at the first venue, as the order screen sends it; answers its order number. */
	private static String book(Activity context, boolean free) {
		final API api = new API(context);
		// A one-element array lets the nested callbacks hand the order number out to this method.
		final String[] code = new String[1];
		List<FilterInfo> filters = new ArrayList<FilterInfo>();
		// The goods filters ask for type 1 on the booked day with stock left; a free booking asks
		// for a price equal to 0, a paid one for a price above 0.
		filters.add(api.iniFilterInfo("goodsType", "=", "1"));
		filters.add(api.iniFilterInfo("date", "=", bookedDay()));
		filters.add(api.iniFilterInfo("realPrice", free ? "=" : ">", "0"));
		filters.add(api.iniFilterInfo("remainNum", ">", "0"));
		// Sorted by id descending, so the first good in the answer is the one with the highest id.
		api.getGoods(api.iniMyJsonByFilterList(null, filters, api.iniSortInfo("id", "DESC"), null), new APICallback() {
			@Override
			public void onSucess(JSONObject response, ProgressDialog dialog, Bundle data) {
				UserOrderItem.Add item = new UserOrderItem.Add();
				item.setGoods(response.optJSONArray("data").optJSONObject(0).optLong("id"));
				item.setCount(1);
				UserOrder.Add order = new UserOrder.Add();
				// The order is sent with user 1 and goods type 1 as fixed values, for one unit of
				// the chosen good.
				order.setUserId(1);
				order.setShopGoodTypeId(1);
				order.setOrderItem(Collections.singletonList(item));
				api.addOrder(api.iniMyJson(null, null, null, null, Collections.singletonList(order)), new APICallback() {
					@Override
					public void onSucess(JSONObject response, ProgressDialog dialog, Bundle data) {
						// The order number is read from the first entry of the answer's data
						// array.
						code[0] = response.optJSONArray("data").optJSONObject(0).optString("orderNumber");
					}
				});
			}
		});
		// Runs the looper until the second callback has set the number; the assert fails the test
		// after ten seconds instead of returning null.
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return code[0] != null;
			}
		}, 10000));
		return code[0];
	}

	@Test
	public void theOrdersAreListedNewestFirstAndAReviewIsSeenOnTheNextRead() {
		IUserOrder screen = open();
		// The three orders checked next must sit just before 61408826, in this order; if it is at
		// row 7, first is 4 and they are at rows 4, 5 and 6.
		int first = rowOf(screen, "61408826") - 3;
		assertTrue(first >= 0 && rowOf(screen, "40737411") == first && rowOf(screen, "27158274") == first + 1
				&& rowOf(screen, "13579137") == first + 2);
		String cancelled = AppRun.texts(row(screen, first));
		// The first of them must show its venue, the cancelled status and its price, and offer the
		// delete button.
		assertTrue(cancelled, cancelled.contains("中南体育中心") && cancelled.contains("已退订") && cancelled.contains("￥260"));
		assertEquals(View.VISIBLE, row(screen, first).findViewById(R.id.btn_remove).getVisibility());
		// The third must already show the reviewed status.
		assertTrue(AppRun.texts(row(screen, first + 2)).contains("已点评"));

		// Row first + 3 is 61408826 itself, a consumed order whose review button starts the review
		// screen.
		View used = row(screen, first + 3);
		assertTrue(AppRun.texts(used).contains("已消费"));
		screen.BtnReviewOnClick(used.findViewById(R.id.btn_review));
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// The review screen gets the shop and order ids as string extras.
		assertEquals("1", intent.getStringExtra("shopId"));
		assertEquals("5", intent.getStringExtra("orderId"));
		final CGAddCommentActivity review = Robolectric.buildActivity(CGAddCommentActivity.class, intent).setup().get();
		((EditText) review.findViewById(R.id.et_acgc_comment)).setText("场地干净，灯光明亮。");
		review.clickSubmit(null);
		// The review screen finishing is taken as the server having accepted the review.
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return review.isFinishing();
			}
		}, 10000));
		// Reopened, the order reads as reviewed and its review button is hidden.
		screen = open();
		used = row(screen, rowOf(screen, "61408826"));
		assertTrue(AppRun.texts(used).contains("已点评"));
		assertEquals(View.GONE, used.findViewById(R.id.btn_review).getVisibility());
	}

	@Test
	public void theFiltersNarrowTheList() {
		IUserOrder screen = open();
		assertEquals(-1, rowOf(screen, "none")); // pulled up to the last page: a filter starts again from the first
		pick(screen, 0, 3); // 已消费
		assertEquals(3, rows(screen).getCount());
		assertEquals("已消费", ((ExpandTabView) screen.findViewById(R.id.expandtab_view)).getTitle(0));
		pick(screen, 1, 1); // 羽毛球
		// The sport filter on tab 1 narrows these to two, in the same order as in the full list.
		assertEquals(2, rows(screen).getCount());
		assertEquals("13579137", ((UserOrder) rows(screen).getItem(0)).getExchangeCode());
		assertEquals("61408826", ((UserOrder) rows(screen).getItem(1)).getExchangeCode());
		pick(screen, 0, 0);
		pick(screen, 1, 0);
		assertTrue(rows(screen).getCount() >= 3);
	}

	@Test
	public void anOrderOlderThanAMonthIsInTheOlderListOnly() {
		AppRun.loginAs("lihua", "123456");
		IUserOrder screen = open();
		// By default only recent orders are listed, so this order is not found even after reading
		// every page.
		assertEquals(-1, rowOf(screen, "52094466"));
		pick(screen, 2, 1); // 一个月前订单
		String older = AppRun.texts(row(screen, rowOf(screen, "52094466")));
		assertTrue(older, older.contains("江汉游泳馆") && older.contains("已点评"));
		pick(screen, 2, 0);
		assertEquals(-1, rowOf(screen, "52094466"));
	}

	@Test
	public void aCancelAndThenADeleteAreSeenOnTheNextRead() {
		// A free slot is booked, so the new order lists straight away as booked successfully.
		String code = book(open(), true);
		IUserOrder screen = open();
		int i = rowOf(screen, code);
		assertTrue(AppRun.texts(row(screen, i)).contains("预定成功"));
		// Building the booked row from the view of a cancelled order's row checks that the adapter
		// hides the delete button again when it reuses a view.
		View recycled = rows(screen).getView(i, row(screen, rowOf(screen, "40737411")), (ListView) screen.findViewById(R.id.lv_shoplist));
		assertEquals(View.GONE, recycled.findViewById(R.id.btn_remove).getVisibility()); // a cancelled order's row shows this one
		// The cancel is asked on the row's cancel button, confirmed, and shown at once in the same
		// row.
		screen.BtnOutOnClick(row(screen, i).findViewById(R.id.btn_del));
		confirm();
		assertEquals("退订成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppRun.texts(row(screen, i)).contains("已退订"));

		screen = open();
		i = rowOf(screen, code);
		assertTrue(AppRun.texts(row(screen, i)).contains("已退订"));
		// Deleting must take exactly one row off the list shown.
		int count = rows(screen).getCount();
		screen.BtnRemoveOnClick(row(screen, i).findViewById(R.id.btn_remove));
		confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(count - 1, rows(screen).getCount());

		// A freshly opened list no longer has the order on any page.
		assertEquals(-1, rowOf(open(), code));
	}

	/** Taps the row of the order with this code and opens the detail screen it starts. */
	private static IUserOrderInfo detail(IUserOrder list, String code) {
		int i = rowOf(list, code);
		((ListView) list.findViewById(R.id.lv_shoplist)).performItemClick(row(list, i), i, i);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(IUserOrderInfo.class.getName(), intent.getComponent().getClassName());
		final IUserOrderInfo screen = Robolectric.buildActivity(IUserOrderInfo.class, intent).setup().get();
		// The detail screen is waited on until its order number is filled, then given half a
		// second more for its other fields.
		AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return ((TextView) screen.findViewById(R.id.TextViewDingDanHao)).getText().length() > 0;
			}
		}, 10000);
		AppRun.pump(500);
		return screen;
	}

	@Test
	public void aRowOpensTheOrderWithItsCode() {
		// 27158274 is a consumed order, so the detail offers no pay button, and tapping the code
		// line opens the code screen with the exchange code.
		IUserOrderInfo screen = detail(open(), "27158274");
		String shown = AppRun.texts(screen.findViewById(R.id.layer));
		// The order number, exchange code, status, price, venue and slot must all appear somewhere
		// in the layout's texts.
		for (String s : new String[] {"202602015838", "27158274", "已消费", "80元", "街道口篮球公园", "篮球 10:00-11:00", "10:00-11:00"}) {
			assertTrue(s + " in " + shown, shown.contains(s));
		}
		assertEquals(View.GONE, screen.findViewById(R.id.btn_buy).getVisibility());
		screen.ToCodeOnClick(screen.findViewById(R.id.ll_code));
		Intent code = shadowOf(screen).getNextStartedActivity();
		assertEquals(Code2D.class.getName(), code.getComponent().getClassName());
		assertEquals("27158274", code.getStringExtra("code_2d"));
	}

	@Test
	public void anUnpaidOrderIsPaidWithTheMemberCardAtItsPrice() {
		// A priced slot is booked, so the order waits for payment.
		String number = book(open(), false);
		String day = bookedDay();
		IUserOrder list = open();
		View row = row(list, rowOf(list, number));
		assertTrue(AppRun.texts(row).contains("待付款"));
		// The row shows the booked day in the field checked here.
		assertEquals(day, ((TextView) row.findViewById(R.id.TextViewDHNum)).getText().toString());
		IUserOrderInfo screen = detail(list, number);
		assertEquals(day, ((TextView) screen.findViewById(R.id.TextViewRiQi)).getText().toString());
		// The member card block shows for an unpaid order, with the user's card number and the
		// price to pay.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.wapLayout3).getVisibility());
		assertEquals("会员卡号:VIP10001", ((TextView) screen.findViewById(R.id.cardNo)).getText().toString());
		assertEquals("支付金额:24.00元", ((TextView) screen.findViewById(R.id.pay_price)).getText().toString());
		// Paying starts the success screen with an eight-character exchange code and the amount
		// paid, and the list then shows the order as booked.
		screen.OrderBuyOnClick(screen.findViewById(R.id.btn_buy));
		AppRun.pump(1500);
		Intent success = shadowOf(screen).getNextStartedActivity();
		assertEquals(CGOrderSuccessActivity.class.getName(), success.getComponent().getClassName());
		String code = success.getStringExtra("vCode");
		assertEquals(8, code.length());
		assertEquals("24.00", success.getStringExtra("paySum"));
		assertTrue(listed(code).contains("预定成功"));
	}

	@Test
	public void aCancelOnTheDetailIsHandedBackToTheList() {
		// Cancelling on the detail must finish it with RESULT_OK.
		String code = book(open(), true);
		IUserOrder list = open();
		IUserOrderInfo screen = detail(list, code);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_del).getVisibility());
		screen.OrderDelOnClick(screen.findViewById(R.id.btn_del));
		confirm();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Hands the detail's result back to the list as the platform would on return, so the list
		// updates the row without a reload; the reopened list then confirms the server's state.
		shadowOf(list).receiveResult(new Intent(list, IUserOrderInfo.class), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		assertTrue(AppRun.texts(row(list, rowOf(list, code))).contains("已退订"));
		list = open();
		assertTrue(AppRun.texts(row(list, rowOf(list, code))).contains("已退订"));
	}

	@Test
	public void anOrderOpenedByIdAsksForALoginFirst() {
		// With no user id, opening an order by id starts the login screen first.
		ApplicationEx.userId = null;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IUserOrderInfo.class);
		intent.putExtra("id", "1");
		IUserOrderInfo screen = Robolectric.buildActivity(IUserOrderInfo.class, intent).setup().get();
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserLogin.class.getName(), login.getComponent().getClassName());
		AppRun.loginAs("test", "123456");
		// The login result makes the screen load order 1, whose number and hidden review button
		// are checked.
		shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent());
		AppRun.pump(1500);
		assertEquals("202601007919", ((TextView) screen.findViewById(R.id.TextViewDingDanHao)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.btn_review).getVisibility());
	}
}
