/*
 * Shows each Car's name in the my_brand_list_item layout, caching the name view in a ViewHolder
 * tag. The list starts empty and is filled through the base class's setItems or appendItems.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.Car;

public class MyBrandAdapter extends ListBaseAdapter<Car> {
    /**
     * Holds the runtime class name.
     */
    String className = getClass().getName();
    private Context context;
    private ViewHolder holder;

    public MyBrandAdapter(Activity activity) {
        super(activity);
        context = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.my_brand_list_item, null);
            holder = new ViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.brand_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The base getItem returns null only when the list is null, which cannot happen here while
        // the adapter reports rows.
        Car entity = getItem(position);

        holder.nameView.setText(entity.getName());

        return convertView;
    }

    class ViewHolder {
        TextView nameView;
    }
}
