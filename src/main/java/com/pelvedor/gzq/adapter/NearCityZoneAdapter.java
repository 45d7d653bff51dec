/*
 * Shows NearCityEntity names in a list and reuses rows through a ViewHolder stored in each row's
 * tag. The first row is painted white and every other row light grey.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.NearCityEntity;

public class NearCityZoneAdapter extends ListBaseAdapter<NearCityEntity> {
	/**
	 * Overwritten on every getView call, so it refers to the row being bound only during that
	 * call.
	 */
	private ViewHolder holder;
	private String className = getClass().getName();

	private Context context = null;

    public NearCityZoneAdapter(Activity activity) {
        super(activity);
        this.context = activity;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.near_act_zone_list_item, null);

			holder = new ViewHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.menu_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NearCityEntity entity = getItem(position);
		holder.nameText.setText(entity.getName());
		// Both branches set a colour because a recycled row keeps whatever background it was last
		// given.
		if(position == 0){
			holder.nameText.setBackgroundColor(context.getResources().getColor(R.color.white));
		} else {
			holder.nameText.setBackgroundColor(context.getResources().getColor(R.color.color_f4f4f4));
		}

		return convertView;
	}

	class ViewHolder {
		TextView nameText;
	}
}
