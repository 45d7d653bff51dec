/*
 * Binds follower rows to list cells and opens a profile page when a cell's avatar is tapped.
 * getView inflates fans_list_item once per new cell, stores a ViewHolder as that view's tag and
 * attaches one avatar click listener. Each later call takes the holder back from the recycled view
 * and rebinds the avatar image, type badge, gender icon, brand, prestige and follow label. The
 * avatar also carries the bound FansEntity under R.id.fanstag, so the single listener always reads
 * the row that the cell currently shows.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.entity.FansEntity;
import com.pelvedor.gzq.entity.User;

import java.util.ArrayList;

public class FansAdapter extends ListBaseAdapter<FansEntity> {

	/**
	 * Reassigned at the start of every getView call, either to a new holder or to the recycled
	 * view's tag, so its value is only meaningful within one call.
	 */
	private ViewHolder holder;
	private Context context;
	
	/**
	 * Caches the child views of one inflated cell so findViewById runs once per cell instead of on
	 * every bind.
	 */
	class ViewHolder {
		ImageView logoView;
		ImageView vipIcon;
		TextView typeText;
		ImageView genderIcon;
		TextView carText;
		TextView prestigeText;
		TextView attentionText;
	}
	
	public FansAdapter(Activity activity) {
		super(activity);
		this.context = activity;
	}

	/**
	 * Same as the single-argument constructor but fills the list at once through setItems.
	 */
	public FansAdapter(Activity activity, ArrayList<FansEntity> list) {
		super(activity);
		this.context = activity;
		setItems(list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A null convertView means no cell is free for reuse, so the layout is inflated and its
		// holder and listener are set up once here.
		if(convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.fans_list_item, null);
			holder = new ViewHolder();
			
			holder.logoView = (ImageView) convertView.findViewById(R.id.fans_logo);
			holder.vipIcon = (ImageView) convertView.findViewById(R.id.fans_v);
			holder.typeText = (TextView) convertView.findViewById(R.id.fans_type);
			holder.genderIcon = (ImageView) convertView.findViewById(R.id.fans_gender);
			holder.carText = (TextView) convertView.findViewById(R.id.fans_car);
			holder.prestigeText = (TextView) convertView.findViewById(R.id.fans_prestige);
			holder.attentionText = (TextView) convertView.findViewById(R.id.fans_attention);
			
			// Created once per inflated cell; it reads its row from the view tag rather than from
			// getView's position, which would be stale after the cell is recycled.
			holder.logoView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag holds the FansEntity set during binding.
					FansEntity user = (FansEntity) v.getTag(R.id.fanstag);
					// utype 2 opens ShopDetailActivity; every other value opens
					// UserDetailActivity, and in both cases the uid is joined with "" so the extra
					// is sent as a String.
					if (user.getUtype() == 2) {
						Intent shop_intent = new Intent(context, ShopDetailActivity.class);
						shop_intent.putExtra("id", user.getUid()+"");
						context.startActivity(shop_intent);
					}else {
					    Intent user_intent = new Intent(context, UserDetailActivity.class);
						user_intent.putExtra("id", user.getUid()+"");
						context.startActivity(user_intent);
					}
				}
			});
			
			// Storing the holder on the cell lets the else branch get it back when this view is
			// passed in again for reuse.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		FansEntity entity = getItem(position);
		// The tag must be reset on every bind; without it a recycled cell's avatar would open the
		// profile of the row it showed earlier.
		holder.logoView.setTag(R.id.fanstag, entity);
		Glide.with(context).load(entity.getUlogo())
        .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.logoView);
		String name = entity.getUname();
		// Each handled utype sets the name, and types 1 to 5 also show the badge with their own
		// drawable, while type 0 hides the badge but keeps its space in the layout.
		switch (entity.getUtype()) {
		case 0://普通用户
			holder.typeText.setText(name);
			holder.vipIcon.setVisibility(View.INVISIBLE);
			break;
		case 1://模特
			holder.typeText.setText(name);
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.vipIcon.setImageResource(R.drawable.utype_model_img);
			break;
		case 2://车商店铺
			holder.typeText.setText(name);
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.vipIcon.setImageResource(R.drawable.utype_shop_img);
			break;
		case 3://车多多
			holder.typeText.setText(name);
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.vipIcon.setImageResource(R.drawable.utype_car_img);
			break;
		case 4://专业摄影师
			holder.typeText.setText(name);
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.vipIcon.setImageResource(R.drawable.utype_photo_img);
			break;
		case 5://改装车手
			holder.typeText.setText(name);
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.vipIcon.setImageResource(R.drawable.utype_modified_car_img);
			break;
		}
		// Any gender value other than 0 gets the second icon, so only 0 selects the first one.
		if (entity.getGender() == 0) {//0男1女
			holder.genderIcon.setImageResource(R.drawable.common_man_icon);
		}else {
			holder.genderIcon.setImageResource(R.drawable.common_woman_icon);
		}
		String brandName = entity.getBrand();
		holder.carText.setText(brandName);
		String prestige = entity.getPrestige();
		// The label and the prestige string are joined with one space, so a prestige of "120"
		// shows as "威望值 120".
		holder.prestigeText.setText("威望值 " + prestige);
		// Only the value 1 shows the followed label; 0 and every other value show the follow
		// prompt.
		if (entity.getAttention() == 1) {//1已关注 0未关注
			holder.attentionText.setText("已关注");
		}else {
			holder.attentionText.setText("+关注");
		}
		return convertView;
	}
}
