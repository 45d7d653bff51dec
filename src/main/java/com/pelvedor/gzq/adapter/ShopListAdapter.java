package com.pelvedor.gzq.adapter;

import android.app.Activity;

import com.pelvedor.gzq.entity.ModifiedShop;

import java.util.ArrayList;
import java.util.List;

/**
 * 商铺搜索结果列表，行的样式与 ModifiedShopAdapter 相同。
 */
public class ShopListAdapter extends ModifiedShopAdapter {

	public ShopListAdapter(Activity activity, ArrayList<ModifiedShop> list) {
		super(activity, list);
	}

	/**
	 * Appends to the rows shown; with none shown yet the list becomes the rows.
	 */
	public void addData(ArrayList<ModifiedShop> list) {
		List<ModifiedShop> items = getItems();
		if (items == null) {
			setItems(list);
		} else {
			items.addAll(list);
			notifyDataSetChanged();
		}
	}
}
