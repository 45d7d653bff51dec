/*
 * Builds the rows of a list of brand titles, each showing its trimmed cname, and highlights one
 * row. The caller picks that row with setSelectedPosition, and getView compares each position
 * against it, giving the selected row a white background and every other row a fixed gray tone.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.SelectorBrandTitleEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;

public class BrandTitleAdapter extends BaseAdapter{
	private Context context;
	private List<SelectorBrandTitleEntity> titles;
	/**
	 * -1 matches no position, so no row is highlighted until a position is set.
	 */
	private int selectedPosition = -1;
	
	public BrandTitleAdapter(Context context, List<SelectorBrandTitleEntity> titles){
		this.context = context;
		this.titles = titles;
	}
	
	@Override
	public int getCount() {
		return titles == null ? 0 : titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored, so no state from
		// another row carries over.
		View view = LayoutInflater.from(context).inflate(R.layout.listview_selector_brand_item, null);
		TextView tv = ViewFinder.findView(view, R.id.listview_selector_brand_item_tv);
		
		if(selectedPosition == position){
			view.setBackgroundColor(Color.WHITE);
		}else{
			view.setBackgroundColor(Color.parseColor("#f3f4f6"));
		}
		
		if(titles.get(position) != null){
			if(!StringUtils.isEmpty(titles.get(position).cname)){
				tv.setText(titles.get(position).cname.trim());
			}
		}
		
		return view;
	}
	
	/**
	 * Only stores the index. Rows already on screen keep their old background until the list
	 * redraws them, for example after notifyDataSetChanged.
	 */
	public void setSelectedPosition(int selectedPosition){
		this.selectedPosition = selectedPosition;
	}
}
