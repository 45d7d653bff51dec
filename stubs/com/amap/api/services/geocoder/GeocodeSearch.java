/*
 * Stand-in for com.amap.api.services.geocoder.GeocodeSearch (AMap search SDK): reverse-geocodes a
 * point to the address of the nearest entry of the POI data file (see PoiTable), answering on the
 * main thread with result code 0 (success).
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.PoiTable;

public class GeocodeSearch {

	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		PoiItem nearest = PoiTable.nearest(query.point);
		final RegeocodeResult result = new RegeocodeResult(query,
				new RegeocodeAddress(nearest == null ? null : PoiTable.formatAddress(nearest)));
		final OnGeocodeSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onRegeocodeSearched(result, 0);
				}
			}
		});
	}
}
