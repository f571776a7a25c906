/*
 * Robolectric tests for the partners' map screen, with the Baidu location client fed a test fix at
 * 30.51, 114.40 with radius 25, which is cleared after each test. start builds the screen, keeps
 * its controller for later lifecycle steps and its BaiduMap, and pumps briefly so the fix is
 * delivered. markers() filters the map's overlays down to markers, in overlay order. The tests
 * check three things: the first fix and the server's partners, the orientation sensor turning the
 * arrow only while the screen is resumed, and the sport buttons and list menu, with the location
 * layer off after destroy.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.gardebex.app.model.base.Partner;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The sparring partners' map (the second launcher entry): position, heading, markers, sport buttons. */
@RunWith(RobolectricTestRunner.class)
public class EPlayerMainActivityTest {
	/**
	 * Kept so a test can pause, stop and destroy the same screen it started.
	 */
	private ActivityController<EPlayerMainActivity> controller;
	private BaiduMap map;

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
		LocationClient.setTestLocation(fix(30.51, 114.40));
	}

	@After
	public void tearDown() {
		LocationClient.setTestLocation(null);
	}

	private static BDLocation fix(double lat, double lng) {
		BDLocation location = new BDLocation();
		location.setLatitude(lat);
		location.setLongitude(lng);
		// The radius shows up as the location data's accuracy.
		location.setRadius(25);
		return location;
	}

	private EPlayerMainActivity start() {
		controller = Robolectric.buildActivity(EPlayerMainActivity.class).setup();
		map = ((MapView) controller.get().findViewById(R.id.mapView_eplayer)).getMap();
		// A 100 ms pump lets the location callback run before any assertion.
		AppRun.pump(100);
		return controller.get();
	}

	private List<Marker> markers() {
		List<Marker> markers = new ArrayList<Marker>();
		// Overlays other than markers are skipped.
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof Marker) {
				markers.add((Marker) overlay);
			}
		}
		return markers;
	}

	@Test
	public void theFirstFixCentresTheMapOnceAndShowsThePartners() {
		start();
		MyLocationData me = map.getMyLocationData();
		assertEquals(30.51, me.latitude, 1e-9);
		assertEquals(114.40, me.longitude, 1e-9);
		assertEquals(25f, me.accuracy, 0f);
		// the server's partners replace the sample markers, the map centred on the last of them
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return markers().size() == 5 && markers().get(0).getExtraInfo() != null;
			}
		}, 10000));
		Partner first = (Partner) markers().get(0).getExtraInfo().getSerializable("info");
		assertEquals("陈教练", first.getUserName());
		assertEquals(30.507, markers().get(0).getPosition().latitude, 1e-9);
		assertNotNull(markers().get(0).getIcon().getBitmap());
		// 30.592 is the latitude the map is centred on once the partners are shown.
		assertEquals(30.592, map.getMapStatus().target.latitude, 1e-9);

		// A later fix updates the location data but leaves the map target unchanged, so centring
		// happens only once.
		LocationClient.setTestLocation(fix(30.60, 114.30));
		AppRun.pump(100);
		assertEquals(30.60, map.getMyLocationData().latitude, 1e-9);
		assertEquals(30.592, map.getMapStatus().target.latitude, 1e-9);
	}

	@Test
	public void theCompassTurnsTheLocationArrowWhileTheScreenIsShown() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sensors);
		// The orientation sensor is added before start, so the screen finds it when it registers
		// its single listener.
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadow.addSensor(compass);
		start();
		assertEquals(1, shadow.getListeners().size());
		// An orientation event with azimuth 90 sets the arrow's direction to 90 without moving the
		// position.
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] {90f, 0f, 0f})
				.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		MyLocationData me = map.getMyLocationData();
		assertEquals(90f, me.direction, 0f);
		assertEquals(30.51, me.latitude, 1e-9);

		// Pausing unregisters the listener, so the arrow only turns while the screen is shown.
		controller.pause();
		assertTrue(shadow.getListeners().isEmpty());
	}

	@Test
	public void aSportButtonLightsUpAndTheMenuOpensTheList() {
		EPlayerMainActivity activity = start();
		ImageView tennis = (ImageView) activity.findViewById(R.id.btn_tennis);
		// A down and an up at the same point make a tap; afterwards tennis shows its clicked icon,
		// the all button shows its normal one, and the location is kept.
		tennis.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		tennis.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		AppRun.pump(100);
		assertEquals(R.drawable.ico_menu_click_tennis, shadowOf(tennis.getDrawable()).getCreatedFromResId());
		ImageView all = (ImageView) activity.findViewById(R.id.btn_all);
		assertEquals(R.drawable.ico_menu_nomal_all, shadowOf(all.getDrawable()).getCreatedFromResId());
		assertEquals(30.51, map.getMyLocationData().latitude, 1e-9);

		// The menu handler takes the list icon's view and starts the list screen.
		activity.EpMenuOnClick(activity.findViewById(R.id.ico_menu_list));
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(EplayerListActivity.class.getName(), list.getComponent().getClassName());
		// After the full teardown, the my-location layer is disabled on the map.
		controller.pause().stop().destroy();
		assertFalse(map.isMyLocationEnabled());
	}
}
