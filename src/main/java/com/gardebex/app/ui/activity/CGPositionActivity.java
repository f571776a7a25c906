/*
 * Shows a venue on a Baidu map and offers navigation to it. onCreate reads the venue name, address
 * and coordinate from the extras and the last known user coordinate from ApplicationEx; initMap
 * then sets up the map, its load and status callbacks and a location client. Once the map loads,
 * it is centred on the venue (or a fallback point) with a marker and an info window holding name
 * and address, and that window is rebuilt whenever the zoom changes. The first location fix
 * updates the location layer, city, address and shared location and then stops the client;
 * gotoCgNavi passes these and the venue to CGNaviActivity.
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
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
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
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.gardebex.app.R;
import com.wp.gardebex.app.ApplicationEx;

public class CGPositionActivity extends Activity {
	private String mCgName;
	private String mCgAddr;
	private LatLng mCgCoord;
	
	private TextView mTitle;
	
	private BaiduMap mMap;
	private MapView mMapView;
	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	private LatLng mMyCoord;
	
	private String mCity = ""; //城市
	private String mMyAddr = ""; //当前地址
	private BitmapDescriptor mBdMarker;
	/**
	 * Centre used by moveMap when no venue coordinate was passed.
	 */
	private LatLng mDefaultPosition = new LatLng(30.573016, 114.297758);
	
	/**
	 * Zoom the info window was last placed for; -1 matches no real zoom, so the first status
	 * change with a venue coordinate rebuilds the window.
	 */
	private float mMapZoom = -1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cg_pos);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mCgName = extras.getString("name");  
	        mCgAddr = extras.getString("address");
	        // Missing lat or lng keys read as 0.0, so any extras bundle yields a coordinate;
	        // mCgCoord stays null only when there are no extras at all.
	        mCgCoord = new LatLng(extras.getDouble("lat"), extras.getDouble("lng"));
		}

	
		ApplicationEx mA = (ApplicationEx)this.getApplication();
		// May be null here; gotoCgNavi does nothing while it is.
		mMyCoord = mA.getMyCoord();
		
		mTitle = (TextView) findViewById(android.R.id.title);
		mTitle.setText(mCgName);
		
		initMap();
	}

		
	private void initMap() {
		mMapView = (MapView) findViewById(R.id.mapView);  
		
		int count = mMapView.getChildCount();
		// Hides the MapView's built-in zoom buttons by finding its ZoomControls child; they keep
		// their place in the layout but are invisible.
		for (int i = count-1; i >= 0; i--) {
			 View child = mMapView.getChildAt(i);
			 if (child instanceof ZoomControls) {
				 child.setVisibility(View.INVISIBLE);
			 }
		}
		
		mMap = mMapView.getMap();
		// The venue marker and info window are added only once the map reports it has loaded.
		mMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				showMapMaterials();
			}			
		});
		mMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
			}
			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
			}
			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
				// The info window sits a fixed 56 pixels above the marker on screen, which is a
				// different map distance at each zoom level, so it is rebuilt only when the zoom
				// really changes; panning keeps the existing window.
				if (mMapZoom != mapStatus.zoom && mCgCoord != null) {
					mMapZoom = mapStatus.zoom;
					
					mMap.hideInfoWindow();
					// Name and address on two lines separated by CRLF; the text is empty only when
					// both are null.
					String s1 = (mCgName == null) && (mCgAddr == null) ? "" : (mCgName + "\r\n" + mCgAddr);						

					TextView popupText = new TextView(getApplicationContext());
					popupText.setBackgroundResource(R.drawable.popup);
					popupText.setPadding(10, 10, 10, 15);
					popupText.setTextColor(0xFF101010);
					popupText.setGravity(Gravity.CENTER);
					popupText.setText(s1);

					Point p = mMap.getProjection().toScreenLocation(mCgCoord);
					// Moves the anchor 56 screen pixels up, then converts back to a map coordinate
					// so the popup appears above the marker icon.
					p.y -= 56;
					LatLng llInfo = mMap.getProjection().fromScreenLocation(p);
					InfoWindow mInfoWindow = new InfoWindow(popupText, llInfo, 0);
					mMap.showInfoWindow(mInfoWindow);
				}
			}		
		});
		    
        mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mMap.setMyLocationEnabled(true);
        // NORMAL mode draws the user's position without moving the map; true turns on the
        // direction indicator and null keeps the default icon.
        mMap.setMyLocationConfigeration(new MyLocationConfiguration( LocationMode.NORMAL, true, null) );
        
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll is the coordinate system the Baidu map uses, so fixes are drawn without
        // conversion; address lookup is turned on so getCity and getAddrStr return values.
        option.setCoorType("bd09ll"); 
        // Asks for a fix every 30000 ms, but the listener stops the client after the first result
        // it handles.
        option.setScanSpan(30000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(false);
        mLocClient.setLocOption(option);
        mLocClient.start();
	}
	
	private void showMapMaterials() {
		moveMap();
		
		 if (mCgCoord != null) {
			 // The descriptor is created once and reused; onDestroy recycles it.
			 mBdMarker = (mBdMarker != null) ? mBdMarker : BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	    	 OverlayOptions option = new MarkerOptions().position(mCgCoord).icon(mBdMarker);
			 Marker marker= (Marker) mMap.addOverlay(option);
			 
			 String s1 = (mCgName == null) && (mCgAddr == null) ? "" : (mCgName + "\r\n" + mCgAddr);
			 
			TextView popupText = new TextView(getApplicationContext());
			popupText.setBackgroundResource(R.drawable.popup);
			popupText.setPadding(10, 10, 10, 15);
			popupText.setTextColor(0xFF101010);
			popupText.setGravity(Gravity.CENTER);
			popupText.setText(s1); 
			 
			Point p = mMap.getProjection().toScreenLocation(mCgCoord);
			p.y -= 56;
			LatLng llInfo = mMap.getProjection().fromScreenLocation(p);
			InfoWindow mInfoWindow = new InfoWindow(popupText, llInfo, 0);
			mMap.showInfoWindow(mInfoWindow);
		 }
	}
	
	/**
	 * Only pans to the venue or the fallback centre; the zoom level is kept.
	 */
	private void moveMap() {
		LatLng pos = mCgCoord;
		if (pos == null) {
			pos = mDefaultPosition;
		}
		
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(pos);
		mMap.animateMapStatus(update);
	}
	
	
	public void onBack(View view) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops the client if no handled fix has stopped it yet.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
		
		if (mBdMarker != null) {
			mBdMarker.recycle();
			mBdMarker = null;
		}
		
		mMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Cleared so a location callback arriving after destruction returns early in
		// onReceiveLocation.
		mMapView = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// MapView follows the activity lifecycle only through these forwarded calls.
		mMapView.onResume();		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	
	public class MyLocationListenner implements BDLocationListener {
        
		@Override
        public void onReceiveLocation(BDLocation location) { 		       
            // Ignores empty results and any that arrive after onDestroy cleared mMapView.
            if (location == null || mMapView == null){
                return;
            }
            
            MyLocationData locData = new MyLocationData.Builder()
            .accuracy(location.getRadius())
            .direction(100)
            .latitude(location.getLatitude())
            .longitude(location.getLongitude())
            .build();
            mMap.setMyLocationData(locData);;  
            
            mCity = location.getCity();
            mMyAddr = location.getAddrStr();
            // 保存为全局位置, 路线查询从这里取起点和城市
            ApplicationEx.location = location;
            // Re-read after the shared location is replaced so gotoCgNavi uses this fix as the
            // route start.
            mMyCoord = ((ApplicationEx) getApplication()).getMyCoord();
      	   
      	   	// Re-centres on the venue, or on the fallback when there is none; the user's position
      	   	// is drawn but not centred.
      	   	moveMap();
      	   	
      	   	// One fix is enough for this screen, so updates stop after the first handled result.
      	   	mLocClient.stop();
        }


		public void onReceivePoi(BDLocation poiLocation) {			
		}
        
        
	}
	
	
	public void gotoCgNavi(View view) {
		// Navigation needs the app-wide coordinate (read in onCreate or stored by the first fix), the
		// venue coordinate and the city from the first location fix; until that fix arrives nothing happens.
		if (mCgAddr != null && mCgAddr != null && mCity != null && mMyCoord != null && mCgCoord != null) {
			// Sends both endpoints as separate latitude and longitude doubles along with the city
			// and both addresses; mCity and mMyAddr stay empty strings until a fix arrives.
			Intent intent = new Intent(CGPositionActivity.this, CGNaviActivity.class);
			intent.putExtra("cgName", mCgName);
			intent.putExtra("city", mCity);
			intent.putExtra("frAddr", mMyAddr);
			intent.putExtra("toAddr", mCgAddr); 
			intent.putExtra("frLat", mMyCoord.latitude);
			intent.putExtra("frLng", mMyCoord.longitude);
			intent.putExtra("toLat", mCgCoord.latitude);
			intent.putExtra("toLng", mCgCoord.longitude);
			CGPositionActivity.this.startActivity(intent);			
		}
	}
}
