/*
 * Holds a horizontal LinearLayout as its single scroll child and fills it with one view per
 * adapter item. A DataSetObserver registered on the current adapter rebuilds the row whenever that
 * adapter reports a change or an invalidation.
 */
package com.pelvedor.gzq.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表：把 adapter 的每一项从左到右排成一行，可以横向滑动。数据变化时整行重建。
 */
public class HorizontialListView extends HorizontalScrollView {
	private LinearLayout itemContainer;
	private ListAdapter adapter;
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public HorizontialListView(Context context) {
		this(context, null);
	}

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		itemContainer = new LinearLayout(context);
		itemContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(itemContainer);
	}

	/**
	 * Unregistering the old adapter stops its later changes from rebuilding this view.
	 */
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillItems();
	}

	private void fillItems() {
		// Every rebuild drops all item views and calls getView with a null convertView, so no item
		// view is reused.
		itemContainer.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			itemContainer.addView(adapter.getView(i, null, itemContainer));
		}
	}
}
