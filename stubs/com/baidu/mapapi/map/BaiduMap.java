/*
 * Stand-in for the Baidu Map SDK's BaiduMap (not served by any registry). The map is a renderer,
 * so this keeps what the app puts on it: the overlays (getOverlays), the shown InfoWindow
 * (getInfoWindow, its view is laid out inside the MapView), the status (getMapStatus), the
 * my-location layer (getMyLocationData). MapView draws them. Status changes call the status
 * listener at once; the loaded callback runs once the MapView first has a size; a tap on a
 * marker's icon calls the marker listener.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 21;

	private final MapView mMapView;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private MapStatus mStatus = new MapStatus(12, new LatLng(39.915, 116.404));
	private InfoWindow mInfoWindow;
	private boolean mMyLocationEnabled;
	private MyLocationConfiguration mLocationConfiguration;
	private MyLocationData mMyLocationData;
	private int mMapType = MAP_TYPE_NORMAL;
	private OnMapLoadedCallback mLoadedCallback;
	private OnMapStatusChangeListener mStatusListener;
	private OnMarkerClickListener mMarkerListener;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mLoadedCallback = callback;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerListener = listener;
	}

	public void setMapType(int mapType) {
		// Kept only: MapView draws one plain background for every type, where the SDK shows
		// satellite imagery.
		mMapType = mapType;
		mMapView.invalidate();
	}

	public int getMapType() {
		return mMapType;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		mMapView.invalidate();
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		// Kept only: MapView draws the same blue dot whatever the mode or custom marker.
		mLocationConfiguration = configuration;
	}

	public MyLocationConfiguration getLocationConfigeration() {
		return mLocationConfiguration;
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
		mMapView.invalidate();
	}

	public MyLocationData getMyLocationData() {
		return mMyLocationData;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.mMap = this;
		mOverlays.add(overlay);
		mMapView.invalidate();
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
		mMapView.invalidate();
	}

	/** What is on the map now, oldest first. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(mOverlays);
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay overlay : mOverlays) {
			overlay.mMap = null;
		}
		mOverlays.clear();
		hideInfoWindow();
		mMapView.invalidate();
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		hideInfoWindow();
		mInfoWindow = infoWindow;
		mMapView.showInfoView(infoWindow.mView);
	}

	public void hideInfoWindow() {
		if (mInfoWindow != null) {
			mMapView.hideInfoView(mInfoWindow.mView);
			mInfoWindow = null;
		}
	}

	/** The shown info window, or null. */
	public InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void setMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	/**
	 * Applied at once, as setMapStatus is, where the SDK moves the map in a short animation.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	private void changeStatus(MapStatusUpdate update) {
		LatLng target = update.target != null ? update.target : mStatus.target;
		float zoom = Float.isNaN(update.zoom) ? mStatus.zoom : update.zoom;
		if (update.bounds != null) {
			target = update.bounds.getCenter();
			zoom = fitZoom(update.bounds.northeast, update.bounds.southwest, zoom);
		}
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		if (mStatusListener != null) {
			mStatusListener.onMapStatusChangeStart(mStatus);
		}
		mStatus = new MapStatus(zoom, target);
		mMapView.requestLayout();
		mMapView.invalidate();
		if (mStatusListener != null) {
			mStatusListener.onMapStatusChange(mStatus);
			mStatusListener.onMapStatusChangeFinish(mStatus);
		}
	}

	/** The largest zoom at which the box takes at most 80% of the view. */
	private float fitZoom(LatLng northeast, LatLng southwest, float current) {
		double dx = Math.abs(Projection.worldX(northeast.longitude) - Projection.worldX(southwest.longitude));
		double dy = Math.abs(Projection.worldY(southwest.latitude) - Projection.worldY(northeast.latitude));
		int width = getViewWidth() > 0 ? getViewWidth() : 512;
		int height = getViewHeight() > 0 ? getViewHeight() : 512;
		double scale = Double.MAX_VALUE;
		if (dx > 0) {
			scale = Math.min(scale, width * 0.8 / (dx * 256));
		}
		if (dy > 0) {
			scale = Math.min(scale, height * 0.8 / (dy * 256));
		}
		if (scale == Double.MAX_VALUE) {
			return current;
		}
		return (float) Math.floor(Math.log(scale) / Math.log(2));
	}

	int getViewWidth() {
		return mMapView.getWidth();
	}

	int getViewHeight() {
		return mMapView.getHeight();
	}

	void onLoaded() {
		if (mLoadedCallback != null) {
			mLoadedCallback.onMapLoaded();
		}
	}

	/** Called by the MapView for a tap; true when a marker took it. */
	boolean onTap(int x, int y) {
		Projection projection = getProjection();
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			if (!(mOverlays.get(i) instanceof Marker)) {
				continue;
			}
			Marker marker = (Marker) mOverlays.get(i);
			if (marker.mPosition == null) {
				continue;
			}
			Point p = projection.toScreenLocation(marker.mPosition);
			int w = 40, h = 40;
			if (marker.mIcon != null && marker.mIcon.mBitmap != null) {
				w = marker.mIcon.mBitmap.getWidth();
				h = marker.mIcon.mBitmap.getHeight();
			}
			if (x >= p.x - w / 2 && x <= p.x + w / 2 && y >= p.y - h && y <= p.y) {
				return mMarkerListener != null && mMarkerListener.onMarkerClick(marker);
			}
		}
		return false;
	}

	void destroy() {
		clear();
		mLoadedCallback = null;
		mStatusListener = null;
		mMarkerListener = null;
	}
}
