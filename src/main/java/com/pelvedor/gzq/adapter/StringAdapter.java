/*
 * Shows plain strings, one per row, in the listview_pop_adress_item layout, reusing the recycled
 * view when one is given. A null list counts as zero rows, and each item id is simply its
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
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;

public class StringAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;

    public StringAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
        // The text is reset on every bind, so a recycled row never shows the previous string.
        tv.setText(items.get(position));
        return convertView;
    }

}
