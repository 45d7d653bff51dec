/*
 * Shows a list of coupons, each row binding a shop logo loaded through Glide, the coupon and shop
 * names, an expiry line and a used or unused label. The list is passed in once and never replaced,
 * so changes to it show up only after the caller calls notifyDataSetChanged.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.CouponEntity;

import java.util.List;

/**
 * 我的优惠券列表：店铺图标、券名、店名、有效期和是否已使用。列表按引用保存。
 */
public class CouponAdapter extends BaseAdapter {
	private Activity activity;
	private List<CouponEntity> coupons;

	public CouponAdapter(Activity activity, List<CouponEntity> coupons) {
		this.activity = activity;
		this.coupons = coupons;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view instead of failing.
		return coupons == null ? 0 : coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent without attaching keeps the row's layout params from the XML
			// root.
			convertView = LayoutInflater.from(activity).inflate(R.layout.coupon_list_item, parent, false);
		}
		ImageView logoView = (ImageView) convertView.findViewById(R.id.coupon_list_item_logo_iv);
		TextView nameView = (TextView) convertView.findViewById(R.id.coupon_list_item_name_tv);
		TextView shopView = (TextView) convertView.findViewById(R.id.coupon_list_item_shop_tv);
		TextView timeView = (TextView) convertView.findViewById(R.id.coupon_list_item_time_tv);
		TextView stateView = (TextView) convertView.findViewById(R.id.coupon_list_item_state_tv);

		CouponEntity coupon = coupons.get(position);
		// The gray placeholder is shown at once, so a recycled row never keeps the previous
		// coupon's logo while the new one loads, and it stays if loading fails.
		Glide.with(activity).load(coupon.ylogo).placeholder(R.drawable.gray).error(R.drawable.gray).into(logoView);
		nameView.setText(coupon.name);
		shopView.setText(coupon.shopname);
		timeView.setText("有效期至 " + coupon.yendtime);
		// isuse: 0 未使用，1 已使用
		stateView.setText("1".equals(coupon.isuse) ? "已使用" : "未使用");
		return convertView;
	}
}
