/*
 * Stand-in for com.amap.api.maps2d.AMap (AMap 2D map SDK): the state of a MapView, without map
 * tiles: the camera (centre and zoom, Web Mercator with 256-pixel tiles, zoom 3 to 19, first
 * centred on Beijing at zoom 10), the markers, and the click listeners MapView calls.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng latLng);
	}

	private final MapView view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng target = new LatLng(39.908692, 116.397477);
	private float zoom = 10f;
	OnMapClickListener mapClickListener;
	OnMapLongClickListener mapLongClickListener;

	AMap(MapView view) {
		this.view = view;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, new Runnable() {
			@Override
			public void run() {
				view.invalidate();
			}
		});
		markers.add(marker);
		return marker;
	}

	public void animateCamera(CameraUpdate update) {
		target = update.target;
		zoom = Math.max(3f, Math.min(getMaxZoomLevel(), update.zoom));
		view.invalidate();
	}

	public float getMaxZoomLevel() {
		return 19f;
	}

	List<Marker> getMarkers() {
		return markers;
	}

	/** The point at view pixel (x, y). */
	LatLng fromScreen(float x, float y) {
		double scale = 256 * Math.pow(2, zoom);
		double wx = worldX(target.longitude, scale) + x - view.getWidth() / 2f;
		double wy = worldY(target.latitude, scale) + y - view.getHeight() / 2f;
		double lon = wx / scale * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / scale))));
		return new LatLng(lat, lon);
	}

	/** The view pixel of a point, as {x, y}. */
	float[] toScreen(LatLng point) {
		double scale = 256 * Math.pow(2, zoom);
		float x = (float) (worldX(point.longitude, scale) - worldX(target.longitude, scale)) + view.getWidth() / 2f;
		float y = (float) (worldY(point.latitude, scale) - worldY(target.latitude, scale)) + view.getHeight() / 2f;
		return new float[] { x, y };
	}

	private static double worldX(double longitude, double scale) {
		return (longitude + 180) / 360 * scale;
	}

	private static double worldY(double latitude, double scale) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
	}
}
