/*
 * Stand-in for com.amap.api.maps2d.model.MarkerOptions (AMap 2D map SDK): how a new marker looks.
 */
package com.amap.api.maps2d.model;

public final class MarkerOptions {

	BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(0f);

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
