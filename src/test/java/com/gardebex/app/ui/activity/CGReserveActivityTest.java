/*
 * Robolectric tests for the count-based booking screen of shop 4, run against the server AppRun
 * points the app at, logged in as the test user. Rows are rebuilt through the list adapter and
 * tapped on their plus and minus buttons, and the latest toast is returned as the outcome of each
 * tap. The first test carries one order through confirm, an unpaid and then a paid Alipay result,
 * the user's order list, the success screen and its QR image, then reopens the day to check the
 * places left. The Alipay result is forced through the static PayTask test status. The second test
 * checks the rules for picking counts. Helpers from CGReserveActivity2Test build the intent, wait
 * for rows, read the total and submit.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.wp.gardebex.app.ApplicationEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Booking by count (shop 4, 游泳票: 09:00-12:00, 14:00-17:00 at 30, 18:00-21:00 at 40), paid by Alipay. */
@RunWith(RobolectricTestRunner.class)
public class CGReserveActivityTest {

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
		AppRun.loginAs("test", "123456");
		// A null status is what leaves a payment unpaid in the first test, so every test starts
		// from it.
		PayTask.setTestResultStatus(null);
	}

	@After
	public void tearDown() {
		// The status is static, so the 9000 set in the first test would otherwise carry over to
		// tests run later in the same process.
		PayTask.setTestResultStatus(null);
	}

	/**
	 * The class check makes sure shop 4's day opens this count screen and not another booking
	 * screen, before the helper waits for its rows.
	 */
	private CGReserveActivity open(int day) {
		Intent intent = CGReserveActivity2Test.reserveIntent(4, day);
		assertEquals(CGReserveActivity.class.getName(), intent.getComponent().getClassName());
		return CGReserveActivity2Test.waitForRows(Robolectric.buildActivity(CGReserveActivity.class, intent).setup().get());
	}

	/**
	 * Passing null builds a fresh row view from the adapter's current data each time, so a read
	 * after taps shows the new counts.
	 */
	private View row(CGReserveActivity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.list_cgr_goods);
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * Toasts are reset first, so a null result means the tap raised no toast at all.
	 */
	private String tap(CGReserveActivity a, int i, int button) {
		ShadowToast.reset();
		row(a, i).findViewById(button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void ticketsByCountArePaidByAlipayOnceAndTaken() throws Exception {
		CGReserveActivity a = open(2);
		// A row reads: time slot, price, places left, minus, count picked, plus; here 30 are left
		// and none are picked.
		assertEquals("09:00-12:00\n30.00\n30\n－\n0\n＋\n", AppRun.texts(row(a, 0)));
		assertNull(tap(a, 0, R.id.btn_gli_add));
		assertNull(tap(a, 0, R.id.btn_gli_add));
		// Two adds take the places left from 30 to 28 and the count to 2, so the total is 2 ×
		// 30.00 = 60.00.
		assertEquals("09:00-12:00\n30.00\n28\n－\n2\n＋\n", AppRun.texts(row(a, 0)));
		assertEquals("共 2 场 60.00 元 ", CGReserveActivity2Test.total(a));
		a.clickAddOrder(null);
		Intent next = shadowOf(a).getNextStartedActivity();
		CGOrderConfirmActivity confirm = Robolectric.buildActivity(CGOrderConfirmActivity.class, next).setup().get();
		// The confirm screen loads its order from the server, so the looper is pumped for 1.5 s
		// before reading it.
		AppRun.pump(1500);
		assertEquals("数量", ((TextView) confirm.findViewById(R.id.goods_count)).getText().toString());
		assertEquals("支付金额:60.00元", ((TextView) confirm.findViewById(R.id.pay_price)).getText().toString());

		// Alipay left unpaid: the screen stays; paid on the second try: the same order succeeds
		assertNull(CGReserveActivity2Test.submit(confirm, CGOrderSuccessActivity.class));
		String newest = AppRun.texts(IUserOrderTest.row(IUserOrderTest.open(), 0));
		assertTrue(newest, newest.contains("江汉游泳馆") && newest.contains("待付款"));
		PayTask.setTestResultStatus("9000");
		// The same confirm screen is submitted again, with a status that the PayTask stub now
		// reports.
		CGOrderSuccessActivity ok = (CGOrderSuccessActivity) CGReserveActivity2Test.submit(confirm, CGOrderSuccessActivity.class);
		String code = ((TextView) ok.findViewById(R.id.cgoc_tv_vcode)).getText().toString();
		assertEquals("60.00元", ((TextView) ok.findViewById(R.id.cgoc_tv_fee)).getText().toString());
		// The paid order is looked up in the order list by the code shown on the success screen.
		String listed = IUserOrderTest.listed(code);
		assertTrue(listed, listed.contains("预定成功"));

		// the code as a QR image
		ok.ToCodeOnClick(null);
		Code2D qr = Robolectric.buildActivity(Code2D.class, shadowOf(ok).getNextStartedActivity()).setup().get();
		Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.code_2d_iv)).getDrawable()).getBitmap();
		// The image's pixels are read into an ARGB array, binarized and decoded with ZXing; the
		// decoded text must be the same code.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
		assertEquals(code, new QRCodeReader().decode(bits).getText());

		// two tickets are taken, not four
		a = open(2);
		// A fresh screen starts its picked count at 0 again.
		assertEquals("09:00-12:00\n30.00\n28\n－\n0\n＋\n", AppRun.texts(row(a, 0)));
	}

	@Test
	public void countRules() {
		CGReserveActivity a = open(1);
		// On day 1 a first add on the second slot is allowed, but adding the first slot next is
		// refused with the toast that slots must be consecutive.
		assertNull(tap(a, 1, R.id.btn_gli_add));
		assertEquals("场次时段必须连续", tap(a, 0, R.id.btn_gli_add));
		// Three more adds bring the second slot to 4, so a fifth is refused by the four-per-order
		// limit; after one removal, one add is allowed again.
		for (int i = 0; i < 3; i++) {
			assertNull(tap(a, 1, R.id.btn_gli_add));
		}
		assertEquals("一个订单最多预定4个场次", tap(a, 1, R.id.btn_gli_add));
		assertNull(tap(a, 1, R.id.btn_gli_del));
		assertNull(tap(a, 1, R.id.btn_gli_add));
		// The untouched first slot still has 30 left; the second has 30 - 4 = 26 left.
		assertEquals("09:00-12:00\n30.00\n30\n－\n0\n＋\n14:00-17:00\n30.00\n26\n－\n4\n＋\n",
				AppRun.texts(row(a, 0)) + AppRun.texts(row(a, 1)));
		// another day starts a new order, so its slots are not held to the count picked before
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.scollercalendar)).getChildAt(0)).getChildAt(2).performClick();
		CGReserveActivity2Test.waitForRows(a);
		assertNull(tap(a, 1, R.id.btn_gli_add));
		assertNull(tap(a, 1, R.id.btn_gli_add));
		// clickRestOrder empties the picks, so the second slot's count goes back to 0 and its
		// places left to 30.
		a.clickRestOrder(null);
		CGReserveActivity2Test.waitForRows(a);
		assertEquals("14:00-17:00\n30.00\n30\n－\n0\n＋\n", AppRun.texts(row(a, 1)));

		// Clearing the static user id logs out; a tap then toasts the login prompt and starts
		// UserLogin instead of counting.
		ApplicationEx.userId = null;
		a = open(1);
		assertEquals("请先登录!", tap(a, 0, R.id.btn_gli_add));
		assertEquals(UserLogin.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
