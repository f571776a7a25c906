/*
 * Shows a map with a ready-made route to a venue and a popup above the venue point, while tracking
 * the device position. onCreate reads the venue name, addresses and both coordinates from the
 * launching intent, then initMap sets up the map. Once the map has loaded, drawRouteLine takes the
 * route result cached in the application under "naviResult" and draws it with the overlay that
 * matches its type. A location client sends fixes to MyLocationListenner, which updates the
 * my-location layer and the city and address fields. onDestroy stops that client and nulls
 * mMapView, which the listener checks before touching the map.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.gardebex.app.R;
import com.wp.gardebex.app.ApplicationEx;

/**
 * 在地图上显示到场馆的路线（公交、驾车或步行）
 */
public class CGRouteLineActivity extends Activity {
	// 导航页面的请求码
	private static final int ACT_NAVI = 1;
	private TextView mTitle;// 名称

	private BaiduMap mMap;
	private MapView mMapView;
	/**
	 * Overlay currently drawn for the route; drawRouteLine removes it before drawing again, so at
	 * most one route overlay is on the map.
	 */
	private OverlayManager mNaviOverlay;

	/**
	 * The start can come from the extras or from the application's cached position, the end only
	 * from the extras; gotoCgNavi does nothing while either is null.
	 */
	private LatLng mFrCoord, mToCoord;
	private String mCgName, mToAddr;
	/**
	 * Venue marker icon, created on first use in showMapMaterials and recycled in onDestroy.
	 */
	private BitmapDescriptor mBdMarker;

	private LocationClient mLocClient;
	private String city = "";
	private String mFrAddr = "";
	private MyLocationListenner myListener = new MyLocationListenner();
	
	/**
	 * Fallback centre used by showMapMaterials when neither the venue nor the start coordinate is
	 * known.
	 */
	private LatLng mDefaultPosition = new LatLng(30.573016, 114.297758);
	/**
	 * Last zoom for which the popup was placed; starting at -1 makes the first reported zoom
	 * differ from it, so the first status change places the popup.
	 */
	private float mMapZoom = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化地图
		setContentView(R.layout.activity_cg_routeline);
		// 获取传入的坐标及名称、地址
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mCgName = bundle.getString("cgName");
			city = bundle.getString("city");
			mFrAddr = bundle.getString("frAddr");
			mToAddr = bundle.getString("toAddr");
			// Bundle.getDouble returns 0 for a missing key, so a missing coordinate becomes 0,0
			// rather than null.
			mFrCoord = new LatLng(bundle.getDouble("frLat"),bundle.getDouble("frLng"));
			mToCoord = new LatLng(bundle.getDouble("toLat"),bundle.getDouble("toLng"));
		}
		// 取得当前人的坐标
		ApplicationEx app = ((ApplicationEx) getApplication());
		// Any start coordinate passed in the extras is replaced by the app's cached
		// position when one is cached.
		if (app.getMyCoord() != null)
			mFrCoord = app.getMyCoord();
		mTitle = (TextView) findViewById(android.R.id.title);
		mTitle.setText(mCgName);

		initMap();
	}
	
	private void initMap(){
		// 初始化地图及对象
		mMapView = (MapView) findViewById(R.id.mapView);
		// 隐藏缩放控件
		for (int i = mMapView.getChildCount() - 1; i >= 0; i--) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}
		mMap = mMapView.getMap();
		// 加载完成后画出路线
		mMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				drawRouteLine();				
			}
		});
		mMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener()
		{
			@Override
			public void onMapStatusChangeStart(MapStatus status){}
			@Override
		    public void onMapStatusChangeFinish(MapStatus status){}
			@Override
			public void onMapStatusChange(MapStatus status) {
				// 当缩放级别有更改时，才更新弹出框的位置
				if (mMapZoom != status.zoom) {
					mMapZoom = status.zoom;
					mMap.hideInfoWindow();
					// 弹出标注框
					String title = "";
					// With no address the popup text is empty; otherwise it is the venue name and
					// the address on two lines.
					if (mToAddr != null)
						title = mCgName + "\r\n" + mToAddr;
					TextView textView = new TextView(getApplicationContext());
					textView.setBackgroundResource(R.drawable.popup);
					textView.setPadding(10, 10, 10, 15);
					textView.setTextColor(0xFF101010);
					textView.setGravity(Gravity.CENTER);
					textView.setText(title);
					// 定位到上方
					Point point = mMap.getProjection().toScreenLocation(
							mToCoord);
					// Moves the anchor 56 screen pixels up, e.g. a venue drawn at (400, 600) gets
					// its popup at (400, 544), then converts that point back to a LatLng valid for
					// the current zoom only.
					point.y -= 56;
					LatLng llInfo = mMap.getProjection().fromScreenLocation(
							point);  
					// The y offset is 0 because the shift is already built into llInfo.
					InfoWindow mInfoWindow = new InfoWindow(textView, llInfo, 0);
					mMap.showInfoWindow(mInfoWindow);
				}
			}
		});

		mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		// 定位初始化
		mMap.setMyLocationEnabled(true);
		// NORMAL mode shows the position without moving the map, true enables the direction arrow,
		// and null keeps the default icon.
		mMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL,
				true, null));
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll asks for Baidu latitude/longitude, the coordinate type the Baidu map draws in.
		option.setCoorType("bd09ll");
		// Requests a new fix every 30000 ms, that is every 30 seconds, while the client runs.
		option.setScanSpan(30000);
		// Address lookup is needed for getCity and getAddrStr in the listener to return values.
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(false);
		// 添加定位
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	// 显示地图上的图标
	private void showMapMaterials(){
		// 加载代表场馆的标志图标并定位
		if (mToCoord != null) {
			// Reuses the icon if it already exists, so repeated calls create no new bitmap.
			mBdMarker = (mBdMarker != null ? mBdMarker : BitmapDescriptorFactory
					.fromResource(R.drawable.icon_gcoding));
			OverlayOptions option = new MarkerOptions().position(mToCoord).icon(
					mBdMarker);
			Marker marker = (Marker) mMap.addOverlay(option);
			// 弹出标注框
			String title = (mCgName == null && mToAddr == null) ? ""
					: (mCgName + "\r\n" + mToAddr);
			TextView textView = new TextView(getApplicationContext());
			textView.setBackgroundResource(R.drawable.popup);
			textView.setPadding(10, 10, 10, 15);
			textView.setTextColor(0xFF101010);
			textView.setGravity(Gravity.CENTER);
			textView.setText(title);
			// 定位到上方
			Point point = mMap.getProjection().toScreenLocation(mToCoord);
			// Same 56-pixel upward shift as in the zoom listener.
			point.y -= 56;
			LatLng llInfo = mMap.getProjection().fromScreenLocation(point);  
			InfoWindow mInfoWindow = new InfoWindow(textView, llInfo, 0);
			mMap.showInfoWindow(mInfoWindow);
		}
		
		// 移动到目的地
		LatLng point = mToCoord != null ? mToCoord : mFrCoord;
		// Centres on the venue, else the start point, else mDefaultPosition when both are null.
		if (point == null) point = mDefaultPosition;
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
		mMap.animateMapStatus(u);
	}

	// 返回
	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭定位
		mLocClient.stop();
		// 回收 bitmap 资源
		if (mBdMarker != null) {
			// Frees the icon's bitmap and clears the field so the recycled descriptor is not
			// reused.
			mBdMarker.recycle();
			mBdMarker = null;
		}

		mMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// With mMapView null, MyLocationListenner drops any fix delivered after destruction.
		mMapView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must follow the activity's resume and pause, so both callbacks are forwarded
		// to it.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	// 导航
	public void gotoCgNavi(View v) {
		// Navigation starts only when both ends are known; the coordinates go as four doubles
		// under frLat, frLng, toLat and toLng.
		if (mFrCoord != null && mToCoord != null) {
			Intent intent = new Intent(this, CGNaviActivity.class);
			intent.putExtra("frLat", mFrCoord.latitude);
			intent.putExtra("frLng", mFrCoord.longitude);
			intent.putExtra("toLat", mToCoord.latitude);
			intent.putExtra("toLng", mToCoord.longitude);
			startActivityForResult(intent, ACT_NAVI);
		}
	}

	// 画出场馆路线
	private void drawRouteLine() {
		// Clears any earlier route overlay so that redraws do not stack routes.
		if (mNaviOverlay != null) {
			mNaviOverlay.removeFromMap();
			mNaviOverlay = null;
		}

		ApplicationEx app = ((ApplicationEx) getApplication());
		if (app.isCached("naviResult")) {
			// removeCache takes the result out of the cache, so a route is drawn once; a later
			// call finds nothing and leaves no route on the map.
			RouteLine routeLine = (RouteLine) app.removeCache("naviResult");
			// 通过公交路径规划
			if (routeLine instanceof TransitRouteLine) {
				TransitRouteOverlay overlay = new TransitRouteOverlay(mMap);
				overlay.setData((TransitRouteLine) routeLine);
				overlay.addToMap();
				overlay.zoomToSpan();
				mNaviOverlay = overlay;
			} 
			// 通过驾车路径规划
			if (routeLine instanceof DrivingRouteLine) {
				DrivingRouteOverlay overlay = new DrivingRouteOverlay(mMap);
				overlay.setData((DrivingRouteLine) routeLine);
				overlay.addToMap();
				overlay.zoomToSpan();
				mNaviOverlay = overlay;
			} 
			// 通过步行路径规划显示
			if (routeLine instanceof WalkingRouteLine) {
				WalkingRouteOverlay overlay = new WalkingRouteOverlay(mMap);
				overlay.setData((WalkingRouteLine) routeLine);
				overlay.addToMap();
				overlay.zoomToSpan();
				mNaviOverlay = overlay;
			}
		}
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Ignores empty fixes and any fix that arrives after onDestroy cleared mMapView.
			if (location == null || mMapView == null)
				return;
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			mMap.setMyLocationData(locData);
			// 设置当前值
			city = location.getCity();
			// City and address overwrite the values from the intent, so they follow the latest
			// fix.
			mFrAddr = location.getAddrStr();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
