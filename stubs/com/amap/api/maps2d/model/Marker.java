/*
 * Stand-in for com.amap.api.maps2d.model.Marker (AMap 2D map SDK): a dot on the map with a title
 * shown above it once showInfoWindow() is called. It is drawn only once it has a position.
 */
package com.amap.api.maps2d.model;

public final class Marker {

	private final int color;
	private final Runnable onChange;
	private LatLng position;
	private String title;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options, Runnable onChange) {
		this.color = options.icon.color;
		this.onChange = onChange;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		onChange.run();
	}

	public void setTitle(String title) {
		this.title = title;
		onChange.run();
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		onChange.run();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public int getColor() {
		return color;
	}
}
