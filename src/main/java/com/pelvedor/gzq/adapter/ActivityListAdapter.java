package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base for list adapters built on an Activity and a list of items. Subclasses supply getView.
 */
public abstract class ActivityListAdapter<T> extends BaseAdapter {

	protected Activity activity;

	protected List<T> items;

	public ActivityListAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	/**
	 * Keeps the given list by reference and refreshes the view. A null list shows no rows.
	 */
	public void setItems(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public List<T> getItems() {
		return items;
	}
}
