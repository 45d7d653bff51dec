/*
 * Stand-in for com.amap.api.maps2d.model.BitmapDescriptor (AMap 2D map SDK): the look of a
 * marker, here the colour of its dot.
 */
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {

	final int color;

	BitmapDescriptor(int color) {
		this.color = color;
	}
}
