/*
 * Stand-in for com.amap.api.maps2d.model.BitmapDescriptorFactory (AMap 2D map SDK): the default
 * marker, a dot of the given hue (0 is red).
 */
package com.amap.api.maps2d.model;

import android.graphics.Color;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(Color.HSVToColor(new float[] { hue, 1f, 1f }));
	}
}
