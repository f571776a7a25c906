/*
 * Tests the order confirm screen through helpers in CGReserveActivity2Test: openGrid(day) opens
 * the booking grid, confirm picks cells, submit returns the next activity of a given class or null
 * when none started. Each test gets a fresh server and the logged-in test user. setUp and tearDown
 * call freeWindow with two time windows and reset the static WXPay state, and tearDown also clears
 * the PayTask test status, so payment results never carry over between tests.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gardebex.app.AppRun;
import com.alipay.sdk.app.PayTask;
import com.gardebex.app.R;
import com.gardebex.app.pay.AlipayWrapper;
import com.tencent.mm.sdk.pay.WXPay;
import com.wp.gardebex.app.ApplicationEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The order confirm screen, reached from the court booking of shop 1, and its ways to pay. */
@RunWith(RobolectricTestRunner.class)
public class CGOrderConfirmActivityTest {

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
		AppRun.loginAs("test", "123456");
		CGReserveActivity2Test.freeWindow("00:00", "23:59");
		WXPay.reset();
	}

	@After
	public void tearDown() {
		CGReserveActivity2Test.freeWindow("08:00", "22:00");
		WXPay.reset();
		PayTask.setTestResultStatus(null);
	}

	private CGOrderConfirmActivity confirm(int day, int row, int col) {
		// One cell of the grid on the given day; row and col index the grid as
		// CGReserveActivity2Test reads it.
		return CGReserveActivity2Test.confirm(CGReserveActivity2Test.openGrid(day), new int[][] {{row, col}});
	}

	private String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void weChatPaysOnlyWhenPaid() {
		CGOrderConfirmActivity c = confirm(3, 1, 0);
		// Selects the option whose payments WXPay records, as the asserts below read its price and
		// order number.
		c.findViewById(R.id.wapLayout4).performClick();
		assertEquals("支付金额:30.00元", text(c, R.id.pay_price));
		// While WXPay is not paid, submitting stays on this screen; the order is still created and
		// listed with the unpaid status.
		assertNull(CGReserveActivity2Test.submit(c, CGOrderSuccessActivity.class));
		assertEquals("6001", ShadowToast.getTextOfLatestToast());
		assertEquals(30f, WXPay.getLastPrice(), 0.001f);
		assertTrue(IUserOrderTest.listed(WXPay.getLastOrderNumber()).contains("待付款"));
		WXPay.setPaid(true);
		// A second submit of the same screen after setPaid(true) reaches the success screen, and
		// the pay count of 2 covers both attempts.
		CGOrderSuccessActivity ok = (CGOrderSuccessActivity) CGReserveActivity2Test.submit(c, CGOrderSuccessActivity.class);
		assertEquals(2, WXPay.getPayCount());
		assertEquals(WXPay.getLastOrderNumber(), text(ok, R.id.cgoc_tv_order));
		String code = text(ok, R.id.cgoc_tv_vcode);
		// The success screen shows an 8-character verification code, which is also found in the
		// order list with the booked status.
		assertEquals(8, code.length());
		String listed = IUserOrderTest.listed(code);
		assertTrue(listed, listed.contains("预定成功"));
	}

	@Test
	public void webPayPostsToThePayPageWhichTakesNoPaymentSoItsReturnShowsNoSuccess() {
		CGOrderConfirmActivity c = confirm(3, 1, 1);
		c.findViewById(R.id.wapLayout).performClick();
		assertEquals("支付金额:30.00元", text(c, R.id.pay_price));
		WapPayYiPiaoLian web = (WapPayYiPiaoLian) CGReserveActivity2Test.submit(c, WapPayYiPiaoLian.class);
		// The pay page gets a relative payUrl and the total as "30.0", while pay_price shows two
		// decimals.
		assertEquals("upload/pay.html", web.getIntent().getStringExtra("payUrl"));
		assertEquals("30.0", web.getIntent().getStringExtra("GoodsTotal"));
		WebView page = (WebView) web.findViewById(R.id.wap);
		// Simulates the pay page navigating to its return address; since the page took no payment,
		// no success screen opens and the order stays unpaid.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://shop.example/pay/return");
		assertNull(CGReserveActivity2Test.next(web, CGOrderSuccessActivity.class));
		String listed = IUserOrderTest.listed(web.getIntent().getStringExtra("OrderNumber"));
		assertTrue(listed, listed.contains("待付款"));
	}

	@Test
	public void aFreeSlotNeedsNoPayment() {
		CGOrderConfirmActivity c = confirm(3, 0, 2);
		// The chosen cell is free, so the fee is zero, the note is shown and the pay options and
		// amount are hidden.
		assertEquals("0.00元", text(c, R.id.cgoc_tv_fee));
		assertEquals(View.VISIBLE, c.findViewById(R.id.cgoc_tv_free_note).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.wapLayout3).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.pay_price).getVisibility());
		CGOrderSuccessActivity ok = (CGOrderSuccessActivity) CGReserveActivity2Test.submit(c, CGOrderSuccessActivity.class);
		assertEquals("0.00元", text(ok, R.id.cgoc_tv_fee));
		assertEquals(8, text(ok, R.id.cgoc_tv_vcode).length());
		assertTrue(text(ok, R.id.cgoc_tv_use_note).contains("诚信值"));
	}

	@Test
	public void noPhoneNoOrder() {
		CGOrderConfirmActivity c = confirm(4, 3, 0);
		// Clearing the phone after the confirm screen opened makes submit refuse the order.
		ApplicationEx.userPhone = "";
		assertNull(CGReserveActivity2Test.submit(c, CGOrderSuccessActivity.class));
		assertEquals("您当前的手机号码为空,请先绑定手机号", ShadowToast.getTextOfLatestToast());
		// The grid still shows this slot's price, so the refused submit booked nothing.
		assertEquals("￥ 30", CGReserveActivity2Test.price(CGReserveActivity2Test.openGrid(4), 3, 0));
	}

	@Test
	public void aSlotTakenMeanwhileIsRefused() {
		CGOrderConfirmActivity first = confirm(4, 5, 1);
		// Both screens are opened before either submits, so the second holds a slot that the first
		// then books.
		CGOrderConfirmActivity second = confirm(4, 5, 1);
		CGReserveActivity2Test.submit(first, CGOrderSuccessActivity.class);
		assertNull(CGReserveActivity2Test.submit(second, CGOrderSuccessActivity.class));
		String toast = ShadowToast.getTextOfLatestToast();
		// The refusal toast wraps the server's message between a fixed prefix and the "已被预订"
		// ending.
		assertTrue(toast, toast.startsWith("提交订单失败：") && toast.endsWith("已被预订"));
	}

	@Test
	public void anExpiredOrderIsNotSentToAlipay() {
		// An order timeout of 0 expires the order before payment; finally puts back 15 so later
		// tests can pay.
		CGReserveActivity2Test.sysSet("\"orderTimeOut\":\"0\"");
		AlipayWrapper.RSA_PRIVATE = ""; // the wrapper reads the settings again
		PayTask.setTestResultStatus("9000");
		try {
			CGOrderConfirmActivity c = confirm(5, 1, 2);
			c.findViewById(R.id.wapLayout2).performClick();
			assertNull(CGReserveActivity2Test.submit(c, CGOrderSuccessActivity.class));
			assertEquals("订单已过期", ShadowToast.getTextOfLatestToast());
		} finally {
			CGReserveActivity2Test.sysSet("\"orderTimeOut\":\"15\"");
			AlipayWrapper.RSA_PRIVATE = "";
		}
	}
}
