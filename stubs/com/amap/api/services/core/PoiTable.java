/*
 * Part of the stand-in for the AMap search SDK (no such class there): the points of interest that
 * PoiSearch and GeocodeSearch search instead of the AMap service. They are read from the CSV file
 * that the system property gzq.poi.file names, default "stubs/poi.csv" (relative to the working
 * directory, the repository root under mvn test); columns
 * id,lat,lon,title,typecode,province,city,citycode,adcode,adname,address after a header line.
 */
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PoiTable {

	private static List<PoiItem> rows;

	private PoiTable() {
	}

	private static synchronized List<PoiItem> rows() {
		if (rows == null) {
			List<PoiItem> list = new ArrayList<PoiItem>();
			String file = System.getProperty("gzq.poi.file", "stubs/poi.csv");
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
				in.readLine();
				for (String line; (line = in.readLine()) != null;) {
					if (!line.trim().isEmpty()) {
						list.add(new PoiItem(line.split(",", 11)));
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException("POI data file " + file + " cannot be read", e);
			}
			rows = list;
		}
		return rows;
	}

	/**
	 * The items that match: keyword in title or address (empty: any), types as "|"-separated type
	 * codes (a code ending in 0000 or 00 stands for its whole class; empty: any), city as name,
	 * city code or area code (empty: any), and, when center is given, within radius metres,
	 * nearest first.
	 */
	public static List<PoiItem> search(String keyword, String types, String city, final LatLonPoint center, int radius) {
		List<PoiItem> found = new ArrayList<PoiItem>();
		for (PoiItem item : rows()) {
			if (matchesKeyword(item, keyword) && matchesTypes(item, types) && matchesCity(item, city)
					&& (center == null || distance(center, item.point) <= radius)) {
				found.add(item);
			}
		}
		if (center != null) {
			Collections.sort(found, new Comparator<PoiItem>() {
				@Override
				public int compare(PoiItem a, PoiItem b) {
					return Double.compare(distance(center, a.point), distance(center, b.point));
				}
			});
		}
		return found;
	}

	/** The item nearest to the point, or null when there is none. */
	public static PoiItem nearest(LatLonPoint point) {
		PoiItem best = null;
		for (PoiItem item : rows()) {
			if (best == null || distance(point, item.point) < distance(point, best.point)) {
				best = item;
			}
		}
		return best;
	}

	/** The full address of an item: province, city (when not the province), area, address. */
	public static String formatAddress(PoiItem item) {
		String city = item.cityName.equals(item.provinceName) ? "" : item.cityName;
		return item.provinceName + city + item.adName + item.snippet;
	}

	private static boolean matchesKeyword(PoiItem item, String keyword) {
		return keyword == null || keyword.trim().isEmpty() || item.title.contains(keyword.trim())
				|| item.snippet.contains(keyword.trim());
	}

	private static boolean matchesTypes(PoiItem item, String types) {
		if (types == null || types.trim().isEmpty()) {
			return true;
		}
		for (String code : types.split("\\|")) {
			code = code.trim();
			String prefix = code.endsWith("0000") ? code.substring(0, 2) : code.endsWith("00") ? code.substring(0, 4) : code;
			if (!code.isEmpty() && item.typeCode.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	private static boolean matchesCity(PoiItem item, String city) {
		if (city == null || city.trim().isEmpty()) {
			return true;
		}
		city = city.trim();
		return city.equals(item.cityCode) || city.equals(item.adCode) || item.cityName.startsWith(city);
	}

	/** Great-circle distance in metres. */
	static double distance(LatLonPoint a, LatLonPoint b) {
		double lat1 = Math.toRadians(a.getLatitude());
		double lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
