/*
 * Lists brands as plain text rows. It reuses the brand-title row layout but restyles its text on
 * every call: vertically centered, 28 px left padding, black, size 12. Each row shows the brand's
 * trimmed cname; a null entry or an empty name leaves the layout's default text.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.SelectorBrandEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;

public class SelectorBrandAdapter extends BaseAdapter{
	private Context context;
	private List<SelectorBrandEntity> brands;
	
	public SelectorBrandAdapter(Context context, List<SelectorBrandEntity> brands){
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
		View view = LayoutInflater.from(context).inflate(R.layout.listview_selector_brand_item, null);
		TextView tv = ViewFinder.findView(view, R.id.listview_selector_brand_item_tv);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		// setPadding takes raw pixels, so the indent varies with screen density.
		tv.setPadding(28, 0, 0, 0);
		tv.setTextColor(Color.BLACK);
		// A plain float size is read as scaled pixels (sp).
		tv.setTextSize(12);
		if(brands.get(position) != null){
			if(!StringUtils.isEmpty(brands.get(position).cname)){
				tv.setText(brands.get(position).cname.trim());
			}
		}
		
		return view;
	}

}
