/*
 * Stand-in for com.amap.api.services.core.PoiItem (AMap search SDK): one point of interest, a row
 * of the POI data file (see PoiTable).
 */
package com.amap.api.services.core;

public class PoiItem {

	final LatLonPoint point;
	final String title;
	final String typeCode;
	final String provinceName;
	final String cityName;
	final String cityCode;
	final String adCode;
	final String adName;
	final String snippet;

	PoiItem(String[] row) {
		point = new LatLonPoint(Double.parseDouble(row[1]), Double.parseDouble(row[2]));
		title = row[3];
		typeCode = row[4];
		provinceName = row[5];
		cityName = row[6];
		cityCode = row[7];
		adCode = row[8];
		adName = row[9];
		snippet = row[10];
	}

	public String getTitle() {
		return title;
	}

	public String getCityName() {
		return cityName;
	}

	public String getAdName() {
		return adName;
	}

	public String getSnippet() {
		return snippet;
	}
}
