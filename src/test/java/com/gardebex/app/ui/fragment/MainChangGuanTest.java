/*
 * Drives the home tab of TabMainFraActivity under Robolectric, checking its city label, advert
 * pagers, recommended venue list, hot category grid, buttons and city switching. Each test resets
 * the ApplicationEx statics in setUp. Then start writes the city into the "city" preferences,
 * builds the activity and waits until both the venue list and the category pager are filled. The
 * helpers venues, categories and names read the built views back into strings for the assertions.
 * rotations finds the banner rotation threads, so a test can count the ones it added and see them
 * end after destroy.
 */
package com.gardebex.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.gardebex.app.model.base.Shop;
import com.gardebex.app.model.base.ShopCate;
import com.gardebex.app.ui.activity.CGAdvertsAutoActivity;
import com.gardebex.app.ui.activity.SearchDictionary;
import com.gardebex.app.ui.activity.ShopList;
import com.gardebex.app.ui.activity.TabMainFraActivity;
import com.gardebex.app.ui.activity.UserLogin;
import com.gardebex.app.ui.view.CityChoose;
import com.wp.gardebex.app.ApplicationEx;
import com.wp.gardebex.app.NotificationDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The home tab. */
@RunWith(RobolectricTestRunner.class)
public class MainChangGuanTest {
	/**
	 * Used by start to write the city preferences, and by tests to read the activities the app
	 * starts.
	 */
	private Application app;
	/**
	 * Set by start; the first test uses it to reach the tab fragment and to destroy the activity.
	 */
	private ActivityController<TabMainFraActivity> controller;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Resets the shared ApplicationEx state that tests change or read, so each test starts
		// logged out, with no location and with 武汉 and pid 1 as the current city.
		AppRun.pointAppAtServer();
		ApplicationEx.userId = null;
		ApplicationEx.location = null;
		ApplicationEx.cityName = "武汉";
		ApplicationEx.cityPid = "1";
		ApplicationEx.destroyDataHelper();
	}

	/**
	 * Writes the city before the activity is built so its creation reads it. It then waits until
	 * the venue list has rows and the category pager has a first page, and fails the test if the
	 * 10000 limit passes; the extra 300 pump lets queued work settle. For example, start("北京",
	 * "2") leads to the two Beijing venues asserted in the second test.
	 */
	private Activity start(String city, String pid) {
		app.getSharedPreferences("city", 0).edit().putString("cityName", city).putString("cityPid", pid).commit();
		controller = Robolectric.buildActivity(TabMainFraActivity.class).setup();
		final Activity hub = controller.get();
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return venues(hub).getCount() > 0 && categories(hub) != null;
			}
		}, 10000));
		AppRun.pump(300);
		return hub;
	}

	/**
	 * The list has a header, so its adapter is a HeaderViewListAdapter and the rows under test
	 * come from the adapter it wraps; returns null while the list has no adapter yet.
	 */
	private static ListAdapter venues(Activity hub) {
		ListAdapter withHeader = ((ListView) hub.findViewById(R.id.list)).getAdapter();
		return withHeader == null ? null : ((android.widget.HeaderViewListAdapter) withHeader).getWrappedAdapter();
	}

	/** The first page of the category pager, or null before it is built. */
	private static GridView categories(Activity hub) {
		ViewPager pager = (ViewPager) hub.findViewById(R.id.img_advert);
		if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
			return null;
		}
		return (GridView) pager.getChildAt(0);
	}

	/** The banner rotations that are running. */
	private static List<Thread> rotations() {
		List<Thread> running = new ArrayList<Thread>();
		// Scans every thread in the process and keeps the live CGAdvertsAutoActivity instances;
		// callers subtract an earlier snapshot to see only the ones they started.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof CGAdvertsAutoActivity && t.isAlive()) {
				running.add(t);
			}
		}
		return running;
	}

	/**
	 * Joins the item names, each followed by a comma, so three shops give "a,b,c," and an empty
	 * adapter gives "". Items that are not Shop are cast to ShopCate, so the same helper reads
	 * both the venue list and the category grid.
	 */
	private static String names(ListAdapter adapter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			sb.append(item instanceof Shop ? ((Shop) item).getShopName() : ((ShopCate) item).getCateName()).append(',');
		}
		return sb.toString();
	}

	@Test
	public void homeShowsTheCityItsBannersRecommendedVenuesAndHotCategories() throws Exception {
		// Snapshot taken before the activity starts, so threads left over from earlier work are
		// removed from the count below.
		List<Thread> earlier = rotations();
		Activity hub = start("武汉", "1");
		assertEquals("武汉", ((TextView) hub.findViewById(R.id.city_tv)).getText().toString());
		assertEquals("光谷羽毛球馆,街道口篮球公园,中南体育中心,", names(venues(hub)));
		// Renders row 0 without a recycled view to read the district text the adapter binds.
		View row = venues(hub).getView(0, null, (ListView) hub.findViewById(R.id.list));
		assertTrue(AppRun.texts(row).contains("洪山区 光谷"));
		// adverts of type 1 in the pager; type 4 is the match banner
		assertEquals(2, ((ViewPager) hub.findViewById(R.id.img_advert_s)).getAdapter().getCount());
		assertEquals(View.VISIBLE, hub.findViewById(R.id.cg_match_ll).getVisibility());
		ViewPager adverts = (ViewPager) hub.findViewById(R.id.img_advert_s);
		// If the pager has not laid out a child yet, page 0 is built from the adapter directly so
		// that a click can still be made on it.
		View page = adverts.getChildCount() > 0 ? adverts.getChildAt(0) : (View) adverts.getAdapter().instantiateItem(adverts, 0);
		page.performClick();
		// The started intent carries the view intent inside EXTRA_INTENT; that inner intent must
		// view the event page.
		Intent browse = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertTrue(browse.getDataString().endsWith("upload/event.html"));
		// The banner height is 100 dp in pixels: at density 1.5 this is Math.round(150.0) = 150.
		float density = hub.getResources().getDisplayMetrics().density;
		assertEquals(Math.round(100 * density), hub.findViewById(R.id.cg_match_iv).getLayoutParams().height);
		// hot categories, kept in the local table, on one page of eight with 全部 last as "more"
		GridView grid = categories(hub);
		assertEquals("羽毛球,篮球,足球,游泳,网球,台球,全部,", names(grid.getAdapter()));
		assertEquals(1, ((ViewPager) hub.findViewById(R.id.img_advert)).getAdapter().getCount());
		// Position 6 is the seventh cell, 全部, whose icon must come from ico_more rather than from
		// a category picture.
		ImageView more = (ImageView) grid.getAdapter().getView(6, null, grid).findViewById(R.id.ivProIcon);
		assertEquals(R.drawable.ico_more, shadowOf(more.getDrawable()).getCreatedFromResId());
		// Read through the data helper, so the seven categories, 全部 included, must be in the local
		// table and not only on screen.
		List<ShopCate> stored = ApplicationEx.getDataHelper(app).getShopCateDao().queryForAll();
		assertEquals(7, stored.size());

		// a pull reloads the banners with one rotation, which ends with the tab
		((MainChangGuan) controller.get().getSupportFragmentManager().findFragmentById(R.id.realtabcontent)).onHeaderRefresh(null);
		AppRun.pump(1000);
		List<Thread> running = rotations();
		running.removeAll(earlier);
		// Exactly one new rotation thread, so a refresh must not leave a second rotation running.
		assertEquals(1, running.size());
		controller.pause().stop().destroy();
		// join waits at most 2000 ms, so a thread that keeps running fails the assertion instead
		// of hanging the test.
		running.get(0).join(2000);
		assertFalse(running.get(0).isAlive());
	}

	@Test
	public void theStoredCityChoosesTheVenuesAndNoCityAsksForOne() {
		Activity hub = start("北京", "2");
		assertEquals("北京", ((TextView) hub.findViewById(R.id.city_tv)).getText().toString());
		assertEquals("中关村羽毛球中心,望京篮球馆,", names(venues(hub)));

		// With the city preferences cleared, a fresh activity must ask for a city even though the
		// ApplicationEx statics still hold 武汉 from setUp.
		app.getSharedPreferences("city", 0).edit().clear().commit();
		Activity first = Robolectric.buildActivity(TabMainFraActivity.class).setup().get();
		AppRun.pump(300);
		assertEquals("请选择城市!", ShadowToast.getTextOfLatestToast());
		assertEquals(CityChoose.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLocationInAnotherCityOffersToSwitchToIt() {
		// The located city carries the 市 suffix and differs from the stored 武汉; the offer's
		// message names 北京 without the suffix.
		ApplicationEx.location = new BDLocation();
		ApplicationEx.location.setCity("北京市");
		final Activity hub = start("武汉", "1");
		AlertDialog offer = null;
		// Picks the dialog by its exact message among all dialogs shown; if several match, the
		// last one is kept.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).equals("您的所在地是北京,是否切换至北京?")) {
				offer = (AlertDialog) d;
			}
		}
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting must reload the venue list for 北京; after that, the toast, the label and the
		// pid 2 in preferences are checked.
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return names(venues(hub)).equals("中关村羽毛球中心,望京篮球馆,");
			}
		}, 10000));
		assertEquals("切换成功,当前选择地区为:[北京]", ShadowToast.getTextOfLatestToast());
		assertEquals("北京", ((TextView) hub.findViewById(R.id.city_tv)).getText().toString());
		assertEquals("2", app.getSharedPreferences("city", 0).getString("cityPid", null));
	}

	@Test
	public void aCategoryOpensItsVenuesAndCountsTheClick() throws Exception {
		Activity hub = start("武汉", "1");
		GridView grid = categories(hub);
		// a cell that the grid reuses from another category opens the one it shows
		View tennis = grid.getAdapter().getView(4, grid.getAdapter().getView(0, null, grid), grid);
		tennis.performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ShopList.class.getName(), intent.getComponent().getClassName());
		assertEquals("网球", intent.getStringExtra("shopCateString"));
		// Read from the local table, so the click must be written there; the test expects the row
		// with id "5" to hold 4.
		assertEquals(4, ApplicationEx.getDataHelper(app).getShopCateDao().queryForId("5").getClickCounts());

		// The 全部 cell opens the venue list with no shopCateString extra at all.
		grid.getAdapter().getView(6, null, grid).performClick();
		assertEquals(null, shadowOf(app).getNextStartedActivity().getStringExtra("shopCateString"));
	}

	@Test
	public void theButtonsOpenTheirScreensAndTheMatchBannerAsksForALogin() {
		Activity hub = start("武汉", "1");
		// setUp left userId null, so the match banner must refuse and open the login screen.
		hub.findViewById(R.id.cg_match_iv).performClick();
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(UserLogin.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		// cg_book_iv and cg_free_iv both open the venue list but differ by the extra they set:
		// isFree or supportYouhui.
		hub.findViewById(R.id.cg_book_iv).performClick();
		Intent free = shadowOf(hub).getNextStartedActivity();
		assertEquals(ShopList.class.getName(), free.getComponent().getClassName());
		assertEquals("1", free.getStringExtra("isFree"));
		hub.findViewById(R.id.cg_free_iv).performClick();
		assertEquals("1", shadowOf(hub).getNextStartedActivity().getStringExtra("supportYouhui"));
		hub.findViewById(R.id.main_message_iv).performClick();
		assertEquals(NotificationDetails.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

		hub.findViewById(R.id.tv_search).performClick();
		Intent search = shadowOf(hub).getNextStartedActivity();
		assertEquals(SearchDictionary.class.getName(), search.getComponent().getClassName());
		// the search screen's answer opens the venue list for the word
		Intent answer = new Intent().putExtra("searchName", "篮球");
		// receiveResult answers the started search intent as if SearchDictionary had returned,
		// which runs the hub's result handling.
		shadowOf(hub).receiveResult(search, Activity.RESULT_OK, answer);
		Intent list = shadowOf(hub).getNextStartedActivity();
		assertEquals(ShopList.class.getName(), list.getComponent().getClassName());
		assertEquals("篮球", list.getStringExtra("searchName"));
	}
}
