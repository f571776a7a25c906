/*
 * Tests the chain venue map, route list, drawn route: each screen is built from the intent the
 * previous one started. LocationClient.setTestLocation fixes where the device is, and tearDown
 * clears it and ApplicationEx.location, both static, so no position leaks into the next test.
 * setUp starts each test logged out with no location.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.search.core.RouteLine;
import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.wp.gardebex.app.ApplicationEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The venue's map, the bus / car / walk routes to it and one route on the map. */
@RunWith(RobolectricTestRunner.class)
public class CGNaviActivityTest {

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
		ApplicationEx.userId = null;
		ApplicationEx.location = null;
	}

	@After
	public void tearDown() {
		LocationClient.setTestLocation(null);
		ApplicationEx.location = null;
	}

	private static void locateDeviceAtLuoyuRoad() {
		// A point near the venue, about 4 km west of it, with a city name that carries the 市
		// suffix a real fix would have.
		BDLocation here = new BDLocation();
		here.setLatitude(30.5200);
		here.setLongitude(114.3600);
		here.setRadius(30);
		here.setCity("武汉市");
		here.setAddrStr("武汉市洪山区珞喻路1号");
		LocationClient.setTestLocation(here);
	}

	/** The venue map, opened from the venue detail's address row. */
	private static CGPositionActivity openVenueMap() {
		// Opens the detail of shop 1; openCGPos gets a null view because it only starts the map
		// screen.
		ChangGuanDetail detail = ChangGuanDetailTest.open(1, "光谷羽毛球馆");
		detail.openCGPos(null);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		CGPositionActivity map = Robolectric.buildActivity(CGPositionActivity.class, intent).setup().get();
		// Lets the pending location and map updates run before the overlays are read.
		AppRun.pump(500);
		return map;
	}

	private static BaiduMap map(android.app.Activity a) {
		return ((MapView) a.findViewById(R.id.mapView)).getMap();
	}

	private static String row(ListView list, int i) {
		return AppRun.texts(list.getAdapter().getView(i, null, list));
	}

	@Test
	public void theVenueMapLeadsToBusCarAndWalkRoutesAndOneIsDrawn() {
		locateDeviceAtLuoyuRoad();
		CGPositionActivity pos = openVenueMap();
		assertEquals("光谷羽毛球馆", ((TextView) pos.findViewById(android.R.id.title)).getText().toString());
		// The first overlay is the venue marker, at the seeded venue coordinates.
		Marker venue = (Marker) map(pos).getOverlays().get(0);
		assertEquals(30.5059, venue.getPosition().latitude, 1e-6);
		assertEquals(114.4005, venue.getPosition().longitude, 1e-6);
		// The my-location layer shows the test location set above.
		assertEquals(30.52, map(pos).getMyLocationData().latitude, 1e-6);

		pos.gotoCgNavi(null);
		Intent navi = shadowOf(pos).getNextStartedActivity();
		assertEquals(CGNaviActivity.class.getName(), navi.getComponent().getClassName());
		CGNaviActivity routes = Robolectric.buildActivity(CGNaviActivity.class, navi).setup().get();
		AppRun.pump(300);
		ListView list = (ListView) routes.findViewById(R.id.route_line_list);

		// bus first: one plan, about 4 km from Luoyu Road to the venue
		assertEquals(1, list.getAdapter().getCount());
		// Each list item is the RouteLine itself, so the row text can be checked against its
		// distance.
		RouteLine bus = (RouteLine) list.getAdapter().getItem(0);
		assertTrue(bus.getDistance() > 3500 && bus.getDistance() < 4500);
		assertTrue(row(list, 0), row(list, 0).contains("公交方案1"));
		// The row shows kilometres with one decimal, e.g. 4000 m gives 4000 / 1000F = 4.0 and
		// "距离：4.0公里"; %-3.1f pads to width 3, which "4.0" already fills.
		assertTrue(row(list, 0), row(list, 0).contains(String.format("距离：%-3.1f公里", bus.getDistance() / 1000F)));

		// Switching to driving reuses the same list and shows expandtabview2.
		routes.onSearchDrive(routes.findViewById(R.id.btn_search_car));
		AppRun.pump(300);
		assertTrue(row(list, 0).contains("驾车方案1"));
		assertEquals(View.VISIBLE, routes.findViewById(R.id.expandtabview2).getVisibility());
		// The driving duration is kept to check that walking the same trip takes longer.
		int drive = ((RouteLine) list.getAdapter().getItem(0)).getDuration();

		routes.onSearchWalk(routes.findViewById(R.id.btn_search_walk));
		AppRun.pump(300);
		assertTrue(row(list, 0).contains("步行方案1"));
		assertTrue(((RouteLine) list.getAdapter().getItem(0)).getDuration() > drive);

		// the walk plan on the map
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent line = shadowOf(routes).getNextStartedActivity();
		assertEquals(CGRouteLineActivity.class.getName(), line.getComponent().getClassName());
		CGRouteLineActivity drawn = Robolectric.buildActivity(CGRouteLineActivity.class, line).setup().get();
		AppRun.pump(300);
		assertEquals("光谷羽毛球馆", ((TextView) drawn.findViewById(android.R.id.title)).getText().toString());
		boolean path = false;
		for (Overlay o : map(drawn).getOverlays()) {
			// Any Polyline overlay counts as the drawn path; markers and other overlays may come
			// first.
			path |= o instanceof Polyline;
		}
		assertTrue(path);
		assertEquals(30.52, map(drawn).getMyLocationData().latitude, 1e-6);

		// "换路线" goes back to the route choice from the device's position to the venue
		drawn.gotoCgNavi(null);
		Intent again = shadowOf(drawn).getNextStartedActivity();
		// The new route choice starts from the device position (frLat) and ends at the venue
		// (toLng).
		assertEquals(30.52, again.getDoubleExtra("frLat", 0), 1e-6);
		assertEquals(114.4005, again.getDoubleExtra("toLng", 0), 1e-6);
	}

	@Test
	public void withoutAPositionThereIsNoRoute() {
		CGPositionActivity pos = openVenueMap();
		pos.gotoCgNavi(null);
		// With no located position, gotoCgNavi starts nothing.
		assertNull(shadowOf(pos).getNextStartedActivity());

		// a route screen reached with no located city searches no bus
		Intent navi = new Intent(pos, CGNaviActivity.class);
		// The coordinates are given by hand because ApplicationEx.location is null here, so no
		// city is known.
		navi.putExtra("frLat", 30.52);
		navi.putExtra("frLng", 114.36);
		navi.putExtra("toLat", 30.5059);
		navi.putExtra("toLng", 114.4005);
		CGNaviActivity routes = Robolectric.buildActivity(CGNaviActivity.class, navi).setup().get();
		AppRun.pump(300);
		// A bus search needs the city, so the screen shows the toast and leaves the list empty.
		assertEquals("城市尚未定位", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) routes.findViewById(R.id.route_line_list)).getAdapter().getCount());
	}
}
