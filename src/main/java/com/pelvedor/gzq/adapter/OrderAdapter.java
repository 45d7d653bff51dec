/*
 * Renders each OrderEntity as an order row showing its number, status, product picture, name, car
 * type, brand, prices, quantity and total. Prices are parsed as doubles and printed through
 * priceFormat with a ¥ sign. The row and its buy and comment buttons each run checkLogin first:
 * buy opens SaleDetailActivity with the product id, comment opens CommentsActivity with the
 * product id, and the row opens OrderStateActivity with the order id.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.cases.CommentsActivity;
import com.pelvedor.gzq.activity.detail.SaleDetailActivity;
import com.pelvedor.gzq.activity.discover.OrderStateActivity;
import com.pelvedor.gzq.entity.OrderEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 订单列表
 */
public class OrderAdapter extends BaseAdapter {

	private Context context;

	/**
	 * The caller's list, kept by reference; a null list shows zero rows.
	 */
	private List<OrderEntity> orders;
	
	/**
	 * "0.00" always prints two decimals and keeps a lone zero integer part: 12 gives 12.00, and
	 * 0.5 gives 0.50.
	 */
	private DecimalFormat priceFormat = new DecimalFormat("0.00");

	public OrderAdapter(Context mContext, List<OrderEntity> mOrders) {
		context = mContext;
		orders = mOrders;
	}

	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is ignored, so values from an
		// earlier order never carry into this row.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.listview_myorder_item, null);
		TextView orderNumber = ViewFinder.findView(convertView,
				R.id.myorder_item_order_nuber);
		TextView state = ViewFinder.findView(convertView,
				R.id.myorder_item_state_tv);
		ImageView icon = ViewFinder.findView(convertView,
				R.id.myorder_item_shop_iv);
		TextView iconTitle = ViewFinder.findView(convertView,
				R.id.myorder_item_shop_title_tv);
		TextView carType = ViewFinder.findView(convertView,
				R.id.myorder_item_shop_cartype_tv);
		TextView carBrand = ViewFinder.findView(convertView,
				R.id.myorder_item_shop_carbrand_tv);
		TextView oldSale = ViewFinder.findView(convertView,
				R.id.myorder_item_shop_oldsale_tv);
		TextView nowSale = ViewFinder.findView(convertView,
				R.id.myorder_item_shop_sale_tv);
		TextView iconNum = ViewFinder.findView(convertView,
				R.id.myorder_item_shop_num_tv);

		TextView buy = ViewFinder.findView(convertView, R.id.myorder_item_buy_tv);
		TextView comment = ViewFinder.findView(convertView,
				R.id.myorder_item_comment_tv);
		TextView all_price = ViewFinder.findView(convertView,
				R.id.myorder_item_all_price_tv);
		// The order number, car type and brand labels are always written with their prefix, even
		// when the value is empty; the other fields keep the layout's default text when empty.
		if (orders != null && !orders.isEmpty() && orders.get(position) != null) {
			if (!StringUtils.isEmpty(orders.get(position).getOrderNo())) {
				orderNumber.setText("订单号:" + orders.get(position).getOrderNo());
			}else{
				orderNumber.setText("订单号:");
			}
			if (!StringUtils.isEmpty(orders.get(position).getStatusName())) {
				state.setText(orders.get(position).getStatusName());
			}
			if (!StringUtils.isEmpty(orders.get(position).getPic())) {
				com.bumptech.glide.Glide.with(context).load(orders.get(position).getPic())
						.placeholder(R.drawable.gray)
						.dontAnimate()
						.error(R.drawable.gray).into(icon);
			}
			if (!StringUtils.isEmpty(orders.get(position).getName())) {
				iconTitle.setText(orders.get(position).getName());
			}
			if (!StringUtils.isEmpty(orders.get(position).getCar())) {
				carType.setText("适用车型:" + orders.get(position).getCar());
			}else{
				carType.setText("适用车型:");
			}
			if (!StringUtils.isEmpty(orders.get(position).getModify())) {
				carBrand.setText("改装品牌:" + orders.get(position).getModify());
			}else{
				carBrand.setText("改装品牌:");
			}
			if (!StringUtils.isEmpty(orders.get(position).getOriginalPrice())) {
				// The price strings must parse as doubles, or Double.parseDouble throws
				// NumberFormatException; for example "99.5" shows as ¥99.50.
				oldSale.setText("¥" + priceFormat.format(Double.parseDouble(orders.get(position).getOriginalPrice())));
			}
			if (!StringUtils.isEmpty(orders.get(position).getPrice())) {
				nowSale.setText("¥" + priceFormat.format(Double.parseDouble(orders.get(position).getPrice())));
			}
			if (!StringUtils.isEmpty(orders.get(position).getCount())) {
				// Quantity is shown with an x prefix, so a count of 2 shows as x2.
				iconNum.setText("x" + orders.get(position).getCount());
			}
			if (!StringUtils.isEmpty(orders.get(position).getTotalPrice())) {
				all_price.setText("¥" + priceFormat.format(Double.parseDouble(orders.get(position).getTotalPrice())));
			}
		}
		
		// buy opens the product screen, not the order, by passing getProductId under the id key.
		buy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkLogin()){
					Intent intent = new Intent(context,SaleDetailActivity.class);
					intent.putExtra("id", orders.get(position).getProductId());
					context.startActivity(intent);
				}
			}
		});
		
		comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkLogin()){
					Intent intent = new Intent(context, CommentsActivity.class);
					// The product id goes under the same comment_list_case_id key that the
					// published-entry list uses, so CommentsActivity reads both the same way.
					intent.putExtra("comment_list_case_id", orders.get(position).getProductId());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		
		// The row click passes the order id under the oid key, unlike the two buttons, which pass
		// the product id.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkLogin()){
					Intent intent = new Intent(context, OrderStateActivity.class);
					intent.putExtra("oid", orders.get(position).getOrderId());
					context.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Returns true when a current user exists; otherwise starts LoginActivity and returns false,
	 * so the click does nothing else.
	 */
	private boolean checkLogin() {
		boolean check = true;
		if (MyApplication.getCurrentUser() == null) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			check = false;
		}
		return check;
	}
}
