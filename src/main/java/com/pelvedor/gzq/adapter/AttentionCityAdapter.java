/*
 * Supplies a list or grid widget with one row per CityEntity, each showing the entity's trimmed
 * cname in the item_city_tv view of an item_city_gv layout. getCount treats a null list as empty,
 * and getView inflates a new row only when no recycled view is passed in.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.CityEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;

public class AttentionCityAdapter extends BaseAdapter {
    private Context context;
    private List<CityEntity> cities;

    public AttentionCityAdapter(Context context, List<CityEntity> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.item_city_gv, null);
        }
        TextView city_tv = (TextView) ViewFinder.findView(convertView, R.id.item_city_tv);
        // Text is set only when the list exists and cname is non-empty per StringUtils.isEmpty;
        // surrounding whitespace is trimmed before display.
        if (this.cities != null && (StringUtils.isEmpty(this.cities.get(position).cname)) == false) {
            city_tv.setText(this.cities.get(position).cname.trim());
        }
        return convertView;
    }
}
