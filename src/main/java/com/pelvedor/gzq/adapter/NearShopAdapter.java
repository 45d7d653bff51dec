/*
 * Binds nearby shop entries into near_shop_list_item rows, caching the row's child views in a
 * holder stored in the row's tag. It builds on ListBaseAdapter: it hands that adapter the activity
 * and the item list, reads entries back through getItem, and inflates with the activity's layout
 * inflater. Each bind writes every shown field, either from the entry or with an empty value, so a
 * recycled row never keeps text from another shop.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.customview.MyRatingBar;
import com.pelvedor.gzq.entity.NearShopEntity;

import java.util.ArrayList;

public class NearShopAdapter extends ListBaseAdapter<NearShopEntity> {
	/**
	 * Only scratch state for the row being bound. getView reassigns it on every call, so it never
	 * refers to a particular row between calls.
	 */
	private ViewHolder holder;
	private Context context=null;
	/**
	 * The activity serves both as the base adapter's activity and as the Glide context.
	 */
	public NearShopAdapter(Activity activity, ArrayList<NearShopEntity> items) {
		super(activity);
		context = activity;
		setItems(items);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are looked up once per inflated row and kept in the tag. Later binds read
		// them back, so the holder must match the layout's ids.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.near_shop_list_item, null);
			holder = new ViewHolder();
			holder.avatarLayout = convertView.findViewById(R.id.discover_near_shop_list_item_avatar_layout);
			holder.avatarIv = (ImageView) convertView.findViewById(R.id.discover_near_shop_list_item_avatar_iv);
			holder.userTypeIv = (ImageView) convertView.findViewById(R.id.discover_near_shop_list_item_user_type_iv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.discover_near_shop_list_item_name_tv);
			holder.levelRb = (MyRatingBar) convertView.findViewById(R.id.discover_near_shop_list_item_level_rb);
			holder.descriptionTv = (TextView) convertView.findViewById(R.id.discover_near_shop_list_item_description_tv);
			holder.distanceTv = (TextView) convertView.findViewById(R.id.discover_near_shop_list_item_distance_tv);
			holder.typeTv = (TextView) convertView.findViewById(R.id.discover_near_shop_list_item_type_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NearShopEntity item = getItem(position);

		// A null or failed logo shows the gray drawable. dontAnimate shows the image without a
		// fade-in.
		Glide.with(context).load(item.getUlogo())
					.placeholder(R.drawable.gray)
					.dontAnimate()
					.error(R.drawable.gray)
					.into(holder.avatarIv);

			
		
		// Every row gets the shop badge, whatever the entry's own type is.
		holder.userTypeIv.setImageResource(R.drawable.utype_shop_img);
		holder.nameTv.setText(item.getUname());
		
		// rank must be a numeric string and is truncated, so "3.7" shows 3 stars. A null or
		// non-numeric rank shows no stars.
		try {
			holder.levelRb.setRating((int)Float.parseFloat(item.getRank()));
		} catch (NullPointerException | NumberFormatException e) {
			holder.levelRb.setRating(0);
		}
		
		// Type, address and distance are set only when present, and distance also needs non-blank
		// text. Otherwise the field is cleared.
		if(item.getType() != null){
			holder.typeTv.setText(item.getType());
		} else {
			holder.typeTv.setText("");
		}
		if(item.getAddress() != null){
			holder.descriptionTv.setText(item.getAddress());
		} else {
			holder.descriptionTv.setText("");
		}
		if(item.getDistance() != null && !"".equals(item.getDistance().trim())){
			holder.distanceTv.setText(""+item.getDistance());
		} else {
			holder.distanceTv.setText("");
		}
		return convertView;
	}

	/**
	 * Keeps one row's child views so that findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		/** ~头像布局`**/
		private View avatarLayout;
		/** ~头像`**/
		private ImageView avatarIv;
		/** ~用户类型`**/
		private ImageView userTypeIv;
		/** ~姓名`**/
		private TextView nameTv;
		/** ~级别`**/
		private MyRatingBar levelRb;
		/** ~描述`**/
		private TextView descriptionTv;
		/** ~距离`**/
		private TextView distanceTv;
		/** ~类型`**/
		private TextView typeTv;
	}
}
