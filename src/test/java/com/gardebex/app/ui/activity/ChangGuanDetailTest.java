/*
 * Robolectric tests for the venue detail screen, opened with the int shopId and shopName extras
 * and checked against what the server returns for shops 1, 4, 6 and 7. open waits until the day
 * strip under the calendar scroller has children. sum adds one numeric field across all days of
 * that strip, and the tests compare it with ApplicationEx.freeNumber, the share text and the
 * discounted totals. Switching the sport tab reloads the strip, and a day click then starts either
 * CGReserveActivity2 or CGReserveActivity, depending on the sport. Each test starts logged out,
 * and those that need a user log in themselves.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.wp.gardebex.app.ApplicationEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The venue detail, opened from a venue row. */
@RunWith(RobolectricTestRunner.class)
public class ChangGuanDetailTest {

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
		// Logged out is the starting state the favourite test relies on for its login prompt.
		ApplicationEx.userId = null;
	}

	/** Opens the detail with the extras a venue row of ShopList / MainChangGuan puts. */
	static ChangGuanDetail open(int shopId, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangGuanDetail.class);
		intent.putExtra("shopId", shopId);
		intent.putExtra("shopName", name);
		// setup runs the screen's whole start, but the week loads from the server afterwards, so
		// the strip is polled for up to 10 seconds and the test fails if it stays empty.
		final ChangGuanDetail a = Robolectric.buildActivity(ChangGuanDetail.class, intent).setup().get();
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return strip(a).getChildCount() > 0;
			}
		}, 10000));
		return a;
	}

	static ViewGroup strip(ChangGuanDetail a) {
		// The scroller's first child is the row holding one view per day.
		return (ViewGroup) ((ViewGroup) a.findViewById(R.id.scollercalendar)).getChildAt(0);
	}

	private static int sum(ChangGuanDetail a, int id) {
		// Each day's field goes through Integer.parseInt, so a blank or non-numeric value fails
		// the test with NumberFormatException; over seven days the result is the week's total.
		int n = 0;
		for (int i = 0; i < strip(a).getChildCount(); i++) {
			n += Integer.parseInt(((TextView) strip(a).getChildAt(i).findViewById(id)).getText().toString());
		}
		return n;
	}

	private static String text(ChangGuanDetail a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aVenueRowOpensItsDetailAsTheServerHoldsIt() {
		ChangGuanDetail a = open(1, "光谷羽毛球馆");
		assertEquals("光谷羽毛球馆", text(a, R.id.title));
		assertEquals("武汉市洪山区光谷体育路8号", text(a, R.id.address));
		assertEquals("027-87650001", text(a, R.id.phone));
		assertEquals("4.5分", text(a, R.id.shopStarsText));
		assertTrue(text(a, R.id.content).startsWith("光谷羽毛球馆，场地宽敞"));
		// Two advert pages, four service icons and three features come from shop 1's server
		// record.
		assertEquals(2, ((ViewPager) a.findViewById(R.id.img_advert)).getAdapter().getCount());
		assertEquals(4, ((ViewGroup) a.findViewById(R.id.cg_services)).getChildCount());
		assertEquals(3, ((GridView) a.findViewById(R.id.featureGrid)).getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.cg_price_pane).getVisibility());
		// the latest reviews and check-ins
		assertEquals(View.GONE, a.findViewById(R.id.iNoContent1).getVisibility());
		assertTrue(text(a, R.id.shopReviewContent).length() > 0);
		// A second review is shown alongside the first.
		assertEquals(View.VISIBLE, a.findViewById(R.id.shopReviewContent2).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.iNoContent2).getVisibility());
		assertTrue(text(a, R.id.shopCheckinContent).length() > 0);
		// one tab per sport, the first one's week in the strip: seven days, with free places
		TabHost tabs = (TabHost) a.findViewById(android.R.id.tabhost);
		String all = AppRun.texts(tabs);
		assertTrue(all, all.contains("羽毛球") && all.contains("网球"));
		// Tab tags are used as sport type ids: with tag 2 selected, a booked day sends
		// shopGoodsTypeId 2 in the next test.
		assertEquals("1", tabs.getCurrentTabTag());
		assertEquals(7, strip(a).getChildCount());
		assertTrue(sum(a, R.id.remain_number) > 0);
		assertTrue(sum(a, R.id.free_number) > 0);
		// freeNumber holds the week's free total as a string and must match the strip's sum.
		assertEquals(ApplicationEx.freeNumber, String.valueOf(sum(a, R.id.free_number)));
	}

	@Test
	public void anotherSportReloadsTheWeekAndADayOpensItsBooking() {
		ChangGuanDetail a = open(1, "光谷羽毛球馆");
		// This is read before the tab switch, because the switch reloads the strip in place.
		int badmintonFree = sum(a, R.id.free_number);
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTabByTag("2");
		// The reload is asynchronous, so the looper is pumped for 1.5 s before the strip is read
		// again.
		AppRun.pump(1500);
		// tennis has no free hour, and every open place is on sale
		assertTrue(badmintonFree > 0);
		assertEquals(0, sum(a, R.id.free_number));
		assertEquals(sum(a, R.id.remain_number), sum(a, R.id.discount_number));

		strip(a).getChildAt(2).performClick();
		// The third day opens CGReserveActivity2 with the tab's type id, the shop id as a string,
		// all seven strip dates in cals and a date that starts with cals[2].
		Intent booking = shadowOf(a).getNextStartedActivity();
		assertEquals(CGReserveActivity2.class.getName(), booking.getComponent().getClassName());
		assertEquals("2", booking.getStringExtra("shopGoodsTypeId"));
		assertEquals("1", booking.getStringExtra("shopId"));
		assertEquals(7, booking.getStringArrayListExtra("cals").size());
		assertTrue(booking.getStringExtra("date").startsWith(booking.getStringArrayListExtra("cals").get(2)));
	}

	@Test
	public void aTicketSportIsBookedByCount() {
		ChangGuanDetail a = open(4, "江汉游泳馆");
		// Shop 4's first sport, type 6, is sold by count, so its first day opens CGReserveActivity
		// and also passes the type name.
		strip(a).getChildAt(0).performClick();
		Intent booking = shadowOf(a).getNextStartedActivity();
		assertEquals(CGReserveActivity.class.getName(), booking.getComponent().getClassName());
		assertEquals("6", booking.getStringExtra("shopGoodsTypeId"));
		assertEquals("游泳票", booking.getStringExtra("shopGoodsTypeName"));
	}

	@Test
	public void aSportWithNoOpenPlacesShowsTheServersNote() {
		ChangGuanDetail a = open(7, "望京篮球馆");
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTabByTag("10");
		AppRun.pump(1500);
		// With tag 10 selected, the strip holds only the server's note text and no day views.
		assertEquals("该项目近期没有开放的场次", AppRun.texts(strip(a)).trim());
	}

	@Test
	public void aFavouriteNeedsLoginAndIsKeptOnce() {
		ChangGuanDetail a = open(6, "中关村羽毛球中心");
		// Logged out, the favourite button toasts the login prompt and starts UserLogin.
		a.BtnFavOnClick(null);
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(UserLogin.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		AppRun.loginAs("test", "123456");
		// Each click sends a request, so the looper is pumped before its toast is read; a second
		// click on the same shop gets the already-kept reply.
		a.BtnFavOnClick(null);
		AppRun.pump(1500);
		assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());
		a.BtnFavOnClick(null);
		AppRun.pump(1500);
		assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());

		// the favourites screen lists it
		Collection c = Robolectric.buildActivity(Collection.class).setup().get();
		AppRun.pump(1500);
		ListView list = (ListView) c.findViewById(R.id.lv_filterinfolist);
		boolean found = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			found |= AppRun.texts(list.getAdapter().getView(i, null, list)).contains(text(a, R.id.title));
		}
		assertTrue(found);
	}

	@Test
	public void shareDialMapAndTheListsCarryTheVenue() {
		ChangGuanDetail a = open(1, "光谷羽毛球馆");
		AppRun.loginAs("test", "123456");
		a.BtnShareOnClick(null);
		String shared = OnekeyShare.getLastShown().getText();
		// The share text embeds the week's free total summed from the strip, and the link ends
		// with the shop id.
		assertTrue(shared, shared.contains("【光谷羽毛球馆】本周还有【" + sum(a, R.id.free_number) + "】片免费"));
		assertTrue(OnekeyShare.getLastShown().getUrl().endsWith("&id=1"));

		// ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
		a.clickPhone(null);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:027-87650001", dial.getDataString());

		// The map screen gets the shop's coordinates as double extras, along with its address.
		a.openCGPos(null);
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(CGPositionActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(30.5059, map.getDoubleExtra("lat", 0), 1e-6);
		assertEquals(114.4005, map.getDoubleExtra("lng", 0), 1e-6);
		assertEquals("武汉市洪山区光谷体育路8号", map.getStringExtra("address"));

		a.LlShopReviewOnClick(null);
		Intent reviews = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopReview.class.getName(), reviews.getComponent().getClassName());
		assertEquals("1", reviews.getStringExtra("shopId"));
		// The rating is passed as the bare string 4.5, while the detail screen shows it with a
		// suffix.
		assertEquals("4.5", reviews.getStringExtra("ratings"));

		a.LlCheckinOnClick(null);
		Intent checkins = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopCheckin.class.getName(), checkins.getComponent().getClassName());
		assertEquals("1", checkins.getStringExtra("shopId"));
	}
}
