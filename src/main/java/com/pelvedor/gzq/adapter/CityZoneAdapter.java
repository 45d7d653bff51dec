/*
 * Binds each City to a row of the near_act_zone_list_item layout and sets only the menu_name text
 * to the city's name, with the items coming from the inherited getItem.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.City;

/**
 * 城市区域列表（旧版活动列表用），每行显示区域名称。
 */
public class CityZoneAdapter extends ListBaseAdapter<City> {

	public CityZoneAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows keep no holder, so even a recycled row looks up menu_name again on every bind.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.near_act_zone_list_item, null);
		}
		TextView nameText = (TextView) convertView.findViewById(R.id.menu_name);
		nameText.setText(getItem(position).getName());
		return convertView;
	}
}
