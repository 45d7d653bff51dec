/*
 * Lists PoiSearchEntity results as rows that show a trimmed title and address.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.PoiSearchEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;

public class PoiSearchAdapter extends BaseAdapter {
	private Context context;
	private List<PoiSearchEntity> poiList;

	public PoiSearchAdapter(Context context, List<PoiSearchEntity> poiList) {
		this.context = context;
		this.poiList = poiList;
	}

	@Override
	public int getCount() {
		// A null list is treated as zero rows.
		return poiList == null ? 0 : poiList.size();
	}

	@Override
	public Object getItem(int position) {
		return poiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no values can carry
		// over from a recycled row.
		convertView = LayoutInflater.from(context).inflate(R.layout.listview_poisearch_item, null);
		TextView titleTv = (TextView) ViewFinder.findView(convertView, R.id.poi_search_title_tv);
		TextView addressTv = (TextView) ViewFinder.findView(convertView, R.id.poi_search_address_tv);
		// An empty title or address leaves the freshly inflated layout's default text.
		if (poiList != null && !poiList.isEmpty()) {
			if (!StringUtils.isEmpty(poiList.get(position).title)) {
				titleTv.setText(poiList.get(position).title.trim());
			}
			if (!StringUtils.isEmpty(poiList.get(position).address)) {
				addressTv.setText(poiList.get(position).address.trim());
			}
		}
		return convertView;
	}
}
