/*
 * Binds each product to a row with its first picture, trimmed name, type names and first model,
 * and keeps the check mark in step with checkedList. The list is the caller's own and is changed
 * in place: tapping a row adds or removes the product id, so the caller reads the selection from
 * checkedList. Rows are recycled, so every view is set again on each bind.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.AboutProductEntity;
import com.pelvedor.gzq.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关产品多选列表：图片、名称、改装类型和车型，点击一行勾选或取消。勾选的产品 id 在 checkedList 中，
 * 开始时是传入的已选 id。
 */
public class AboutProductAdapter extends BaseAdapter {
	private Context context;
	private List<AboutProductEntity> products;
	/**
	 * Must not be null, because getView calls contains on it for every row.
	 */
	public ArrayList<String> checkedList;

	public AboutProductAdapter(Context context, List<AboutProductEntity> products, ArrayList<String> checkedList) {
		this.context = context;
		this.products = products;
		this.checkedList = checkedList;
	}

	@Override
	public int getCount() {
		// A null product list shows as empty.
		return products == null ? 0 : products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.about_product_list_item, parent, false);
		}
		ImageView photoView = (ImageView) convertView.findViewById(R.id.about_product_list_item_photo_iv);
		TextView nameView = (TextView) convertView.findViewById(R.id.about_product_list_item_name_tv);
		TextView typeView = (TextView) convertView.findViewById(R.id.about_product_list_item_type_tv);
		TextView modelView = (TextView) convertView.findViewById(R.id.about_product_list_item_model_tv);
		final CheckBox checker = (CheckBox) convertView.findViewById(R.id.about_product_list_item_cb);
		// 由整行的点击来勾选
		checker.setClickable(false);
		checker.setFocusable(false);

		final AboutProductEntity product = products.get(position);
		// Only the first picture is loaded. A missing or empty picture list shows the gray
		// drawable directly.
		if (product.picture != null && !product.picture.isEmpty()) {
			Glide.with(context).load(product.picture.get(0)).placeholder(R.drawable.gray).error(R.drawable.gray).into(photoView);
		} else {
			photoView.setImageResource(R.drawable.gray);
		}
		nameView.setText(StringUtils.isEmpty(product.name) ? "" : product.name.trim());

		StringBuilder types = new StringBuilder();
		if (product.type != null) {
			for (int i = 0; i < product.type.size(); i++) {
				if (product.type.get(i) != null && !StringUtils.isEmpty(product.type.get(i).name)) {
					types.append(product.type.get(i).name.trim()).append(" ");
				}
			}
		}
		// Non-empty type names are joined by spaces and the trailing space is trimmed, so names a
		// and b give "a b".
		typeView.setText(types.toString().trim());

		if (product.models != null && !product.models.isEmpty() && product.models.get(0) != null
				&& !StringUtils.isEmpty(product.models.get(0).name) && !StringUtils.isEmpty(product.models.get(0).sname)) {
			// The model line needs both names of the first model. If either is empty, the line is
			// blank.
			modelView.setText("车型:" + product.models.get(0).name.trim() + " " + product.models.get(0).sname.trim());
		} else {
			modelView.setText("");
		}

		checker.setChecked(checkedList.contains(product.id));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkedList.contains(product.id)) {
					checkedList.remove(product.id);
					checker.setChecked(false);
				} else {
					checkedList.add(product.id);
					checker.setChecked(true);
				}
			}
		});
		return convertView;
	}
}
