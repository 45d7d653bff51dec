/*
 * Stand-in for com.amap.api.services.poisearch.PoiSearch (AMap search SDK): searches the POI data
 * file of PoiTable by keyword, type codes, city and distance instead of the AMap service.
 * searchPOIAsyn() answers on the main thread with result code 0 (success). Pages count from 0.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.PoiTable;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);
	}

	public static class Query {
		private final String query;
		private final String ctgr;
		private final String city;
		private int pageSize = 20;
		private int pageNum;

		public Query(String query, String ctgr, String city) {
			this.query = query;
			this.ctgr = ctgr;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radiusInMeters;

		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
			this.radiusInMeters = radiusInMeters;
		}
	}

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * The search and paging run at once on the caller's thread, and only the answer is posted to
	 * the main thread, while the real SDK queries the AMap service in the background.
	 */
	public void searchPOIAsyn() {
		List<PoiItem> all = PoiTable.search(query.query, query.ctgr, query.city,
				bound == null ? null : bound.center, bound == null ? 0 : bound.radiusInMeters);
		int from = Math.min(all.size(), query.pageNum * query.pageSize);
		int to = Math.min(all.size(), from + query.pageSize);
		final PoiResult result = new PoiResult(query, new ArrayList<PoiItem>(all.subList(from, to)));
		final OnPoiSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onPoiSearched(result, 0);
				}
			}
		});
	}
}
