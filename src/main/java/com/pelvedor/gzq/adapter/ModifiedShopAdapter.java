/*
 * Draws rows of nearby shops (logo, name, star rating, type, address, distance) for a list held by
 * the ActivityListAdapter base, using the view-holder pattern. For a newly inflated row, its child
 * views are looked up once and stored in a NearShopHolder set as the view's tag. A recycled row
 * gets the holder back from the tag. Every field is then rebound from the item at that position.
 */
package com.pelvedor.gzq.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.customview.MyRatingBar;
import com.pelvedor.gzq.entity.ModifiedShop;

import java.util.ArrayList;

/**
 * 附近商铺列表
 * 
 */
public class ModifiedShopAdapter extends ActivityListAdapter<ModifiedShop> {

	/**
	 * Holder of the row bound most recently. It is reassigned on every getView call, so it only
	 * has meaning within that call.
	 */
	private NearShopHolder holder;
	/**
	 * The same object as the activity passed to the constructor, kept as a Context for Glide.
	 */
	private Context context = null;
	
	public ModifiedShopAdapter(Activity activity, ArrayList<ModifiedShop> list) {
		super(activity);
		this.context = activity;
		// The list is handed to the base class, which getItem reads from.
		this.setItems(list);
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View view, ViewGroup parent){
		ModifiedShop item;
		if(view == null){
			view = activity.getLayoutInflater().inflate(R.layout.near_shop_list_item, null);
			
			holder = new NearShopHolder();
			holder.avatarLayout = view.findViewById(R.id.discover_near_shop_list_item_avatar_layout);
			holder.avatarView = (ImageView) view.findViewById(R.id.discover_near_shop_list_item_avatar_iv);
			holder.userTypeView = (ImageView) view.findViewById(R.id.discover_near_shop_list_item_user_type_iv);
			holder.nameView = (TextView) view.findViewById(R.id.discover_near_shop_list_item_name_tv);
			holder.ratingBar = (MyRatingBar) view.findViewById(R.id.discover_near_shop_list_item_level_rb);
			holder.descriptionView = (TextView) view.findViewById(R.id.discover_near_shop_list_item_description_tv);
			holder.distanceView = (TextView) view.findViewById(R.id.discover_near_shop_list_item_distance_tv);
			holder.typeView = (TextView) view.findViewById(R.id.discover_near_shop_list_item_type_tv);
			
			view.setTag(holder);
		}else{
			holder = (NearShopHolder) view.getTag();
		}
		
		item = getItem(position);
		
		holder.avatarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		// Glide loads the logo asynchronously, showing the gray drawable while loading and on
		// failure. Loading into a recycled view replaces the request made for the shop it showed
		// before.
		com.bumptech.glide.Glide.with(context).load(item.getLogo()).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.avatarView);
		// Every row shows the same shop-type badge.
		holder.userTypeView.setImageResource(R.drawable.utype_shop_img);
		holder.nameView.setText(item.getName());
		// rank must be a numeric string. It is parsed and then truncated, so "4.7" gives 4. A null
		// or non-numeric rank shows no stars.
		try {
			holder.ratingBar.setRating((int) Float.parseFloat(item.getRank()));
		} catch (NullPointerException | NumberFormatException e) {
			holder.ratingBar.setRating(0);
		}
		
		// Views are recycled, so a null type, address or distance clears the text shown for the
		// previous shop.
		if(item.getType() != null){
			holder.typeView.setText(item.getType());
		}else{
			holder.typeView.setText("");
		}
		
		if(item.getAddress() != null){
			holder.descriptionView.setText(item.getAddress());
		}else{
			holder.descriptionView.setText("");
		}
		
		// A blank distance such as "  " is cleared as well.
		if(item.getDistance() != null && !"".equals(item.getDistance().trim())){
			// Appending an empty string leaves the distance text unchanged.
			holder.distanceView.setText(item.getDistance() + "");
		}else{
			holder.distanceView.setText("");
		}
		
		return view;
	}
	
	/**
	 * Child views of one row, found once at inflation so recycled rows skip findViewById.
	 */
	class NearShopHolder {
		private View avatarLayout;
		private ImageView avatarView;
		private ImageView userTypeView;
		private TextView nameView;
		private MyRatingBar ratingBar;
		private TextView descriptionView;
		private TextView distanceView;
		private TextView typeView;
	}
	
}
