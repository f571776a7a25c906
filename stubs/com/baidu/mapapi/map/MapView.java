/*
 * Stand-in for the Baidu Map SDK's MapView (not served by any registry): a FrameLayout that
 * draws what its BaiduMap holds (route lines, marker icons, the my-location dot) over a plain
 * background, lays out the shown InfoWindow's view above its point, and passes taps on markers
 * to the map. The map counts as loaded once the view first has a size.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/**
 * Draws overlays, the my-location dot and the info window over a flat colour with no map tiles in
 * this stub, unlike the Baidu MapView, which renders the map itself.
 */
public class MapView extends FrameLayout {

	private final BaiduMap mMap = new BaiduMap(this);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private View mInfoView;
	private boolean mLoaded;

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/**
	 * Empty in this stub, as is onPause, unlike the Baidu MapView, where these resume and pause
	 * map rendering.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		mMap.destroy();
	}

	void showInfoView(View view) {
		mInfoView = view;
		addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	void hideInfoView(View view) {
		removeView(view);
		if (mInfoView == view) {
			mInfoView = null;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!mLoaded && w > 0 && h > 0) {
			mLoaded = true;
			post(new Runnable() {
				@Override
				public void run() {
					mMap.onLoaded();
				}
			});
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow infoWindow = mMap.getInfoWindow();
		if (infoWindow != null && mInfoView != null && mInfoView.getParent() == this) {
			Point p = mMap.getProjection().toScreenLocation(infoWindow.mPosition);
			int w = mInfoView.getMeasuredWidth();
			int h = mInfoView.getMeasuredHeight();
			int x = p.x - w / 2;
			int y = p.y - h + infoWindow.mYOffset;
			mInfoView.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0xFFF2EFE9);
		Projection projection = mMap.getProjection();
		for (Overlay overlay : mMap.getOverlays()) {
			if (overlay instanceof Polyline) {
				Polyline line = (Polyline) overlay;
				Path path = new Path();
				for (int i = 0; i < line.mPoints.size(); i++) {
					Point p = projection.toScreenLocation(line.mPoints.get(i));
					if (i == 0) {
						path.moveTo(p.x, p.y);
					} else {
						path.lineTo(p.x, p.y);
					}
				}
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(line.mColor);
				mPaint.setStrokeWidth(line.mWidth);
				canvas.drawPath(path, mPaint);
			}
		}
		mPaint.setStyle(Paint.Style.FILL);
		for (Overlay overlay : mMap.getOverlays()) {
			if (overlay instanceof Marker) {
				Marker marker = (Marker) overlay;
				if (marker.mPosition == null) {
					continue;
				}
				Point p = projection.toScreenLocation(marker.mPosition);
				if (marker.mIcon != null && marker.mIcon.mBitmap != null) {
					canvas.drawBitmap(marker.mIcon.mBitmap, p.x - marker.mIcon.mBitmap.getWidth() / 2,
							p.y - marker.mIcon.mBitmap.getHeight(), mPaint);
				} else {
					mPaint.setColor(0xFFE53935);
					canvas.drawCircle(p.x, p.y - 12, 12, mPaint);
				}
			}
		}
		MyLocationData data = mMap.getMyLocationData();
		if (mMap.isMyLocationEnabled() && data != null) {
			Point p = projection.toScreenLocation(new LatLng(data.latitude, data.longitude));
			mPaint.setColor(0x331E88E5);
			canvas.drawCircle(p.x, p.y, 30, mPaint);
			mPaint.setColor(0xFF1E88E5);
			canvas.drawCircle(p.x, p.y, 9, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mMap.onTap((int) event.getX(), (int) event.getY());
		}
		return true;
	}
}
