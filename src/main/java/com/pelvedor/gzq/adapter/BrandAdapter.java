/*
 * Supplies a list or grid widget with one text cell per brand, inflating item_city_gv for new
 * cells and reusing recycled ones. Each cell shows the brand's name.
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

/**
 * 品牌列表Adapter
 */
public class BrandAdapter extends BaseAdapter {
    private Context context;
    private List<BrandEntity> items;

    public BrandAdapter(Context context, List<BrandEntity> items) {
        this.context=context;
        this.items=items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget asks for no views and getItem is never
        // reached with a null list.
        return items==null?0:items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflating with a null parent means the root's layout_* attributes are not applied
            // against the grid.
            view = LayoutInflater.from(context).inflate(R.layout.item_city_gv,null);
        }
        TextView nameTv = ViewFinder.findView(view, R.id.item_city_tv);
        // Names are trimmed. An empty name clears the text of the recycled view.
        if(items!=null)nameTv.setText(StringUtils.isEmpty(items.get(position).name)?"":items.get(position).name.trim());
        return view;
    }
}
