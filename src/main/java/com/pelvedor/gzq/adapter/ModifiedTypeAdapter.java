/*
 * Shows ModifiedType names as a list. Each row reuses a recycled view through a ViewHolder kept in
 * the view's tag, and the item comes from the inherited getItem.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.ModifiedType;

/**
 * 改装分类列表
 */
public class ModifiedTypeAdapter extends ListBaseAdapter<ModifiedType> {

	private String className = getClass().getName();
	private Context context = null;
	/**
	 * Holds the holder of the row bound most recently; it is replaced on every getView call.
	 */
	private ViewHolder holder;

	public ModifiedTypeAdapter(Activity context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated through the inherited activity field only when there is no view to
		// recycle; a recycled row gets its holder back from the tag.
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

		ModifiedType bean = getItem(position);

		holder.nameText.setText(bean.getName());
		// A color of 0 is fully transparent in ARGB, which clears any background the recycled view
		// had.
		holder.nameText.setBackgroundColor(0);

		return convertView;
	}

	class ViewHolder {
		TextView nameText;
	}
}
