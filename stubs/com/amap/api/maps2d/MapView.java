/*
 * Stand-in for com.amap.api.maps2d.MapView (AMap 2D map SDK), which fetches its tiles and its
 * licence from outside hosts: a plain view that draws no tiles, only the markers of its AMap, and
 * turns a tap into onMapClick and a long press into onMapLongClick at the point under the finger.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.model.Marker;

public class MapView extends View {

	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector gestureDetector;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (map.mapClickListener != null) {
					map.mapClickListener.onMapClick(map.fromScreen(e.getX(), e.getY()));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (map.mapLongClickListener != null) {
					map.mapLongClickListener.onMapLongClick(map.fromScreen(e.getX(), e.getY()));
				}
			}
		});
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xF1, 0xEF, 0xE8));
		float radius = 8 * getResources().getDisplayMetrics().density;
		for (Marker marker : map.getMarkers()) {
			if (marker.getPosition() == null) {
				continue;
			}
			float[] p = map.toScreen(marker.getPosition());
			paint.setColor(marker.getColor());
			canvas.drawCircle(p[0], p[1], radius, paint);
			if (marker.isInfoWindowShown() && marker.getTitle() != null) {
				paint.setColor(Color.BLACK);
				canvas.drawText(marker.getTitle(), p[0] - paint.measureText(marker.getTitle()) / 2, p[1] - 2 * radius, paint);
			}
		}
	}
}
