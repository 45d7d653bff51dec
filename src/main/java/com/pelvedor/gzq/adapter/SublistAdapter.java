/*
 * Shows the name of each CarBrandInfo.SublistEntity as one text row in the
 * listview_pop_adress_item layout, reusing the recycled view when one is given. A null list counts
 * as zero rows, and each item id is simply its position.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.CarBrandInfo;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;

public class SublistAdapter extends BaseAdapter {
    private Context context;
    private List<CarBrandInfo.SublistEntity> sublist;

    public SublistAdapter(Context context, List<CarBrandInfo.SublistEntity> sublist) {
        this.context = context;
        this.sublist = sublist;
    }

    @Override
    public int getCount() {
        return sublist == null ? 0 : sublist.size();
    }

    @Override
    public Object getItem(int position) {
        return sublist.get(position);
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
        // The name comes from getName and is reset on every bind, so a recycled row is
        // overwritten.
        tv.setText(sublist.get(position).getName());
        return convertView;
    }

}
