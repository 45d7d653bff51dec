/*
 * Holds a list of items for a list view that also reports section indexes; subclasses draw each
 * row and map positions to sections, while setItems swaps the list and tells the view to redraw.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.List;

public abstract class BaseSectionAdapter<T> extends BaseAdapter implements SectionIndexer {
    protected Context context;
    protected List<T> items = null;

    public BaseSectionAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		// Throws if items is null, so a non-null list must be set before the view asks for the
		// count.
		return items.size();
	}

	@Override
    public T getItem(int position) {
		return items.get(position);
	}

	@Override
    public long getItemId(int position) {
		return position;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
