/*
 * Shows each CityInfo's name as a single text row in the listview_pop_adress_item layout, reusing
 * the recycled view when one is given. A null list counts as zero rows, and each item id is simply
 * its position.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.CityInfo;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;

public class CityInfoAdapter extends BaseAdapter {
    private Context context;
    private List<CityInfo> cities;

    public CityInfoAdapter(Context context, List<CityInfo> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_pop_adress_item, null);
        }
        TextView tv = (TextView) ViewFinder.findView(convertView, R.id.dialoglv_item_tv);
        // Sets the name on every bind so a recycled row is overwritten.
        tv.setText(cities.get(position).name);
        return convertView;
    }

}
