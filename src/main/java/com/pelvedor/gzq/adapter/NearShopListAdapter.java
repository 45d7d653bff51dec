/*
 * Shows the same shop row as NearShopAdapter, but as a plain BaseAdapter over a List. It inflates
 * a fresh row on every getView call, ignoring any recycled view, and finds children through
 * ViewFinder. Because each row starts from the XML layout, fields it leaves unset show the
 * layout's defaults rather than another shop's values.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.customview.MyRatingBar;
import com.pelvedor.gzq.entity.NearShopEntity;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;

/**
 * 商家列表的适配器
 */
public class NearShopListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Used as given, without copying, so the caller's list is the data shown.
	 */
	private List<NearShopEntity> items;

	public NearShopListAdapter(Context context,List<NearShopEntity> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return null == items ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每次都重新创建条目视图
		convertView = LayoutInflater.from(context).inflate(R.layout.near_shop_list_item, null);
		/** ~头像布局`**/
		 ViewFinder.findView(convertView, R.id.discover_near_shop_list_item_avatar_layout);
		/** ~头像`**/
		 ImageView avatarIv = ViewFinder.findView(convertView, R.id.discover_near_shop_list_item_avatar_iv);
		/** ~用户类型`**/
		 ImageView userTypeIv = ViewFinder.findView(convertView, R.id.discover_near_shop_list_item_user_type_iv);
		/** ~姓名`**/
		 TextView nameTv = ViewFinder.findView(convertView, R.id.discover_near_shop_list_item_name_tv);
		/** ~级别`**/
		 MyRatingBar levelRb = ViewFinder.findView(convertView, R.id.discover_near_shop_list_item_level_rb);
		/** ~描述`**/
		 TextView descriptionTv = ViewFinder.findView(convertView, R.id.discover_near_shop_list_item_description_tv);
		/** ~距离`**/
		 TextView distanceTv = ViewFinder.findView(convertView, R.id.discover_near_shop_list_item_distance_tv);
		/** ~类型`**/
		 TextView typeTv = ViewFinder.findView(convertView, R.id.discover_near_shop_list_item_type_tv);
		
		
		// If the list is empty or the entry is null, the new row is returned with only its XML
		// contents.
		if (items != null && !items.isEmpty()) {
			if(items.get(position) !=null){
		
				
				// The gray drawable shows while loading, for a null logo and on failure.
				Glide.with(context).load(items.get(position).getUlogo())
							.placeholder(R.drawable.gray)
							.dontAnimate()
							.error(R.drawable.gray)
							.into(avatarIv);
				

				
				// Every row shows the shop badge.
				userTypeIv.setImageResource(R.drawable.utype_shop_img);
				nameTv.setText(items.get(position).getUname());
				// rank must parse as a float and is truncated, so "4.5" gives 4 stars. A null or
				// non-numeric rank leaves the layout's default rating.
				String rank = items.get(position).getRank();
				if(rank != null){
					try {
						levelRb.setRating((int)Float.parseFloat(rank));
					} catch (NumberFormatException e) {
						// keep the layout's default rating
					}
				}
				
				// No else branches are needed here, because the row is freshly inflated and holds
				// no earlier shop's text.
				if(items.get(position).getType() != null){
					typeTv.setText(items.get(position).getType());
				}
				if(items.get(position).getAddress() != null){
					descriptionTv.setText(items.get(position).getAddress());
				}
				if(items.get(position).getDistance() != null && !"".equals(items.get(position).getDistance().trim())){
					distanceTv.setText(""+items.get(position).getDistance());
				}
			}
		}
		// Returns a new view on each call, so rows are never recycled.
		return convertView;
	}

	
}
