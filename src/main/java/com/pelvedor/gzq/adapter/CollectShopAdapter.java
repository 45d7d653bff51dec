/*
 * Shows collected shops in the near_shop_list_item layout: logo, a fixed shop badge, name, a
 * whole-star rating and the address. Each row is inflated once and its looked-up views are kept in
 * a CollectShopHolder stored as the row's tag; recycled rows are rebound from the item at the
 * given position.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.customview.MyRatingBar;
import com.pelvedor.gzq.entity.CollectShopEntity;

import java.util.ArrayList;

public class CollectShopAdapter extends ListBaseAdapter<CollectShopEntity> {
	private Context context = null;
	/**
	 * Holder of the row currently being bound; reassigned on every getView call.
	 */
	private CollectShopHolder holder;

	public CollectShopAdapter(Activity activity, ArrayList<CollectShopEntity> items) {
		super(activity);
		this.context = activity;
		setItems(items);
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// Inflate and look up child views only for a new row; a recycled row reuses its tagged
		// holder.
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.near_shop_list_item, null);

			holder = new CollectShopHolder();
			holder.avatarLayout = view.findViewById(R.id.discover_near_shop_list_item_avatar_layout);
			holder.avatarView = (ImageView) view.findViewById(R.id.discover_near_shop_list_item_avatar_iv);
			holder.userTypeView = (ImageView) view.findViewById(R.id.discover_near_shop_list_item_user_type_iv);
			holder.nameView = (TextView) view.findViewById(R.id.discover_near_shop_list_item_name_tv);
			holder.ratingBar = (MyRatingBar) view.findViewById(R.id.discover_near_shop_list_item_level_rb);
			holder.descriptionView = (TextView) view.findViewById(R.id.discover_near_shop_list_item_description_tv);
		    holder.distanceView = (TextView) view.findViewById(R.id.discover_near_shop_list_item_distance_tv);
		    holder.typeView = (TextView) view.findViewById(R.id.discover_near_shop_list_item_type_tv);
			
			view.setTag(holder);
		} else {
			holder = (CollectShopHolder) view.getTag();
		}

		final CollectShopEntity item = getItem(position);
		
		// A fresh, empty listener replaces the previous one on every bind.
		holder.avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
		
		// Logo loads show a gray image while loading and when the load fails.
		com.bumptech.glide.Glide.with(context).load(item.getLogo()).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.avatarView);
		// Every row in this list gets the shop badge, whatever the entity holds.
		holder.userTypeView.setImageResource(R.drawable.utype_shop_img);
		holder.nameView.setText(item.getName());
		// Rank is a decimal string truncated to whole stars, e.g. "4.7" gives 4. A null or
		// non-numeric rank shows no stars.
		try {
			holder.ratingBar.setRating((int) Float.parseFloat(item.getRank()));
		} catch (NullPointerException | NumberFormatException e) {
			holder.ratingBar.setRating(0);
		}
		
        // A null address clears the description text.
        if (null != item.getAddress()) {
            holder.descriptionView.setText(item.getAddress());
        } else {
            holder.descriptionView.setText("");
        }
        
		return view;
	}

	/**
	 * View references for one inflated row, kept as that row's tag.
	 */
	class CollectShopHolder {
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
