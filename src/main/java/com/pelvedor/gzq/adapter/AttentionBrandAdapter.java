/*
 * Shows each BrandEntity's name as a single text row in the item_city_gv layout, reusing the
 * recycled view when one is given. A null list counts as zero rows, and each item id is simply its
 * position.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.BrandEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;

public class AttentionBrandAdapter extends BaseAdapter {
    private Context context;
    private List<BrandEntity> brands;

    public AttentionBrandAdapter(Context context, List<BrandEntity> brands) {
        this.context = context;
        this.brands = brands;
    }

    @Override
    public int getCount() {
        return brands == null ? 0 : brands.size();
    }

    @Override
    public Object getItem(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city_gv, null);
        }
        // The text is set on every call, so a recycled view never keeps the previous brand's name.
        TextView tv = (TextView) ViewFinder.findView(convertView, R.id.item_city_tv);
        // Only a non-empty name is trimmed and shown. An empty name clears the text view.
        if (brands != null && !StringUtils.isEmpty(brands.get(position).name)) {
            tv.setText(brands.get(position).name.trim());
        } else {
            tv.setText("");
        }
        return convertView;
    }

}
