/*
 * Tests CityChoose, the city picker, under Robolectric. It picks cities from the pinyin list, the
 * located row, the hot and recent grids, the letter bar and the search screen. Each test checks
 * that the choice reaches the "city" preferences, the ApplicationEx statics and the home tab.
 * setUp resets the location and the current city and keeps a handle on the preferences, and open
 * builds the picker and waits for its list adapter. row and grid render single list positions into
 * strings, and venues reads the home tab's venue names, so every assertion compares text.
 */
package com.gardebex.app.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.gardebex.app.model.base.Shop;
import com.gardebex.app.ui.activity.SearchDictionary;
import com.gardebex.app.ui.activity.TabMainFraActivity;
import com.wp.gardebex.app.ApplicationEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Choosing the city, from the list, the located city, the hot and recent cities, the letter bar and the search. */
@RunWith(RobolectricTestRunner.class)
public class CityChooseTest {
	private Application app;
	/**
	 * The "city" preferences, where a pick stores cityName and cityPid.
	 */
	private SharedPreferences city;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppRun.pointAppAtServer();
		ApplicationEx.location = null;
		ApplicationEx.cityName = "武汉";
		ApplicationEx.cityPid = "1";
		city = app.getSharedPreferences("city", 0);
	}

	/**
	 * Fails the test unless the list gets its adapter within the 10000 limit, which marks the city
	 * data as loaded.
	 */
	private CityChoose open(Intent intent) {
		final CityChoose choose = Robolectric.buildActivity(CityChoose.class, intent).setup().get();
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return list(choose).getAdapter() != null;
			}
		}, 10000));
		return choose;
	}

	private static ListView list(Activity choose) {
		return (ListView) choose.findViewById(R.id.list_view);
	}

	/**
	 * Renders the position afresh and returns its texts; a letter row gives the letter and the
	 * city, each followed by a newline, as in "B\n北京\n".
	 */
	private static String row(Activity choose, int position) {
		ListView list = list(choose);
		return AppRun.texts(list.getAdapter().getView(position, null, list));
	}

	/** The title and the city names of the recent (2) or hot (3) row. */
	private static String grid(Activity choose, int position) {
		ListView list = list(choose);
		View row = list.getAdapter().getView(position, null, list);
		// Builds "title:name,name,"; for the hot row the result is "热门城市:北京,武汉,".
		StringBuilder sb = new StringBuilder(((TextView) row.findViewById(R.id.history_tv)).getText()).append(':');
		GridView grid = (GridView) row.findViewById(R.id.history_gv);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			sb.append(((City) grid.getAdapter().getItem(i)).getName()).append(',');
		}
		return sb.toString();
	}

	private static String venues(Activity hub) {
		ListView list = (ListView) hub.findViewById(R.id.list);
		StringBuilder sb = new StringBuilder();
		// The home list has a header, so its adapter is unwrapped, and every wrapped item is cast
		// to Shop.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
			sb.append(((Shop) adapter.getWrappedAdapter().getItem(i)).getShopName()).append(',');
		}
		return sb.toString();
	}

	@Test
	public void aCityPickedInTheListIsKeptShownOnTheHomeTabAndAmongTheRecent() {
		// The home tab starts with 武汉, so the pick below is a change of city.
		city.edit().putString("cityName", "武汉").putString("cityPid", "1").commit();
		ActivityController<TabMainFraActivity> controller = Robolectric.buildActivity(TabMainFraActivity.class).setup();
		final Activity hub = controller.get();
		AppRun.pump(1500);
		hub.findViewById(R.id.city_Ll).performClick();
		Intent intent = shadowOf(hub).getNextStartedActivity();
		assertEquals(CityChoose.class.getName(), intent.getComponent().getClassName());

		CityChoose choose = open(intent);
		// search, located, recent and hot rows, then the cities by their pinyin
		assertEquals(7, list(choose).getAdapter().getCount());
		// With no location set, the located row shows its fallback message.
		assertTrue(row(choose, 1).contains("无法获取当前城市!"));
		assertEquals("热门城市:北京,武汉,", grid(choose, 3));
		assertEquals("B\n北京\n", row(choose, 4));
		assertEquals("C\n长沙\n", row(choose, 5));
		// Position 4 is the first city row, 北京, after the four fixed rows.
		list(choose).performItemClick(null, 4, 4);
		assertTrue(choose.isFinishing());
		assertEquals("北京", city.getString("cityName", null));
		assertEquals("2", city.getString("cityPid", null));

		// Pausing and resuming the home tab must make it reload for the city now stored.
		controller.pause().resume();
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return venues(hub).equals("中关村羽毛球中心,望京篮球馆,");
			}
		}, 10000));
		assertEquals("北京", ((TextView) hub.findViewById(R.id.city_tv)).getText().toString());

		// A new picker must list 北京 as the only recent city.
		assertEquals("最近访问的城市:北京,", grid(open(new Intent(app, CityChoose.class)), 2));
	}

	@Test
	public void theLocatedCityIsTakenWhenServedElseTheDefault() {
		// The located city carries the 市 suffix; the picker must match it to 北京 with pid 2.
		ApplicationEx.location = new BDLocation();
		ApplicationEx.location.setCity("北京市");
		CityChoose choose = open(new Intent(app, CityChoose.class));
		assertTrue(row(choose, 1).contains("北京"));
		list(choose).performItemClick(null, 1, 1);
		assertEquals("北京", city.getString("cityName", null));
		assertEquals("2", ApplicationEx.cityPid);

		// 长春 is not among the listed cities, so clicking the located row falls back to 武汉 with pid
		// 1 and shows a toast.
		ApplicationEx.location.setCity("长春市");
		choose = open(new Intent(app, CityChoose.class));
		list(choose).performItemClick(null, 1, 1);
		assertEquals("对不起,您选的区域暂不支持,默认显示武汉", ShadowToast.getTextOfLatestToast());
		assertEquals("武汉", city.getString("cityName", null));
		assertEquals("1", city.getString("cityPid", null));
	}

	@Test
	public void aHotCityIsPickedFromItsGrid() {
		CityChoose choose = open(new Intent(app, CityChoose.class));
		ListView list = list(choose);
		// Row 3 holds the hot grid, ordered 北京, 武汉, so cell 1 is 武汉.
		GridView hot = (GridView) list.getAdapter().getView(3, null, list).findViewById(R.id.history_gv);
		// a cell that the grid reuses from another city picks the city it shows
		hot.getAdapter().getView(1, hot.getAdapter().getView(0, null, hot), hot).performClick();
		assertTrue(choose.isFinishing());
		assertEquals("武汉", city.getString("cityName", null));
		assertEquals("1", city.getString("cityPid", null));
	}

	@Test
	public void theLetterBarShowsTheTouchedLetter() {
		CityChoose choose = open(new Intent(app, CityChoose.class));
		View root = choose.getWindow().getDecorView();
		// Measures and lays out the window at 480 by 800 so the letter bar has a real height to
		// place the touch on.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		View bar = choose.findViewById(R.id.MyLetterListView01);
		// "C" is the fourth of the 27 letters
		long now = SystemClock.uptimeMillis();
		// y = height × 3.5 / 27 is the middle of slot 3 when the bar is split into 27 equal slots:
		// for a 270 px bar, y = 35, inside slot 3, which spans 30 to 40.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, bar.getHeight() * 3.5f / 27, 0));
		TextView overlay = null;
		// The letter overlay is a window view of its own; the last visible TextView among the
		// window views is taken as the overlay.
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
				overlay = (TextView) v;
			}
		}
		assertEquals("C", overlay.getText().toString());
		// Advancing the main looper by 1600 ms must run the overlay's delayed hide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertFalse(overlay.getVisibility() == View.VISIBLE);
	}

	@Test
	public void theSearchRowFindsACityAndClearingItsHistoryKeepsTheCity() {
		CityChoose choose = open(new Intent(app, CityChoose.class));
		// Row 0 is the search row, which starts SearchDictionary.
		list(choose).performItemClick(null, 0, 0);
		Intent intent = shadowOf(choose).getNextStartedActivity();
		assertEquals(SearchDictionary.class.getName(), intent.getComponent().getClassName());

		SearchDictionary search = Robolectric.buildActivity(SearchDictionary.class, intent).setup().get();
		((EditText) search.findViewById(R.id.etSearch)).setText("长");
		ListView found = (ListView) search.findViewById(R.id.lv_history_show);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("长沙\n", AppRun.texts(found.getAdapter().getView(0, null, found)));
		found.performItemClick(null, 0, 0);
		assertTrue(search.isFinishing());
		assertEquals("长沙", city.getString("cityName", null));
		assertEquals("3", ApplicationEx.cityPid);
		// the choice is among the recent cities too
		choose = open(new Intent(app, CityChoose.class));
		assertEquals("最近访问的城市:长沙,", grid(choose, 2));

		// A second search screen lists the earlier pick as history, and clearing the history
		// empties that list.
		list(choose).performItemClick(null, 0, 0);
		search = Robolectric.buildActivity(SearchDictionary.class, shadowOf(choose).getNextStartedActivity()).setup().get();
		ListView history = (ListView) search.findViewById(R.id.lv_history_show);
		assertEquals("长沙\n", AppRun.texts(history.getAdapter().getView(0, null, history)));
		search.findViewById(R.id.tv_history_clear).performClick();
		assertEquals(0, history.getAdapter().getCount());
		// the next start keeps the city and asks for none
		ApplicationEx.cityName = "武汉";
		Activity hub = Robolectric.buildActivity(TabMainFraActivity.class).setup().get();
		AppRun.pump(300);
		assertEquals("长沙", ((TextView) hub.findViewById(R.id.city_tv)).getText().toString());
		assertEquals(null, shadowOf(hub).getNextStartedActivity());
		// Clearing the search history must also empty the recent cities row, shown as 暂无.
		assertEquals("最近访问的城市:暂无,", grid(open(new Intent(app, CityChoose.class)), 2));
	}
}
