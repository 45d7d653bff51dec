/*
 * Renders a prestige ranking list in which each row shows a rank number, avatar, verification
 * badge, gender icon, name, and prestige, share, attention and fans counts. Each inflated view has
 * its child views looked up once and stored in a ViewHolder set as the view's tag, and all of them
 * are rebound on every getView call. The first three positions get medal backgrounds and white
 * rank text, and the logged-in user's row gets a different background. Tapping an avatar opens the
 * shop or user page for the entry currently bound to that row.
 */
package com.pelvedor.gzq.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.entity.PrestigeRankEntity;
import com.pelvedor.gzq.utils.LogHelper;

import java.util.ArrayList;

public class PrestigeRankAdapter extends ListBaseAdapter <PrestigeRankEntity>{
	/**
	 * Reassigned on every getView call, so it only holds the holder of the row being bound.
	 */
	private ViewHolder holder;
	private Context context=null;

	public PrestigeRankAdapter(Activity activity,
			ArrayList<PrestigeRankEntity> items) {
		super(activity);
		// The activity is also kept as a Context for resources, Glide and starting activities.
		this.context=activity;
		setItems(items);
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.prestige_rank_item, null);
			holder = new ViewHolder();
			holder.rankItemLayout=convertView.findViewById(R.id.prestige_rank_item_layout);
			holder.orderTv=(TextView) convertView
					.findViewById(R.id.prestige_rank_item_order_tv);
			holder.avatarLayout=convertView.findViewById(R.id.prestige_rank_item_avatar_layout);
			holder.avatarIv=(ImageView) convertView
					.findViewById(R.id.prestige_rank_item_avatar_iv);
			holder.userTypeIv=(ImageView)convertView
					.findViewById(R.id.prestige_rank_item_user_type_iv);
			holder.carGenderTv = (TextView) convertView
					.findViewById(R.id.prestige_rank_item_car_gender_car_tv);
			holder.authorTv=(TextView) convertView
					.findViewById(R.id.prestige_rank_item_author_tv);
			holder.prestigeValueTv=(TextView) convertView
					.findViewById(R.id.prestige_rank_item_prestige_value_tv);
			holder.shareCountTv=(TextView) convertView
					.findViewById(R.id.prestige_rank_item_share_count_tv);
			holder.attentionCountTv=(TextView) convertView
					.findViewById(R.id.prestige_rank_item_attention_count_tv);
			holder.fansCountTv=(TextView) convertView
					.findViewById(R.id.prestige_rank_item_fans_count_tv);
			// The listener is added once per inflated view and reads the entry from the avatar
			// layout's tag, which is reset on each bind, so a recycled row opens the entry it now
			// shows.
			holder.avatarLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					PrestigeRankEntity prestige = (PrestigeRankEntity) v.getTag();
					// utype 2 opens the shop page and every other value opens the user page; both
					// pass uid as a string.
					if (prestige.utype==2) {
						Intent intent = new Intent(context, ShopDetailActivity.class);
						intent.putExtra("id", prestige.uid+"");
						context.startActivity(intent);
					}else{
						Intent intent = new Intent(context, UserDetailActivity.class);
						intent.putExtra("id", prestige.uid+"");
						context.startActivity(intent);
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PrestigeRankEntity prestigeRank = getItem(position);
		// The row whose objectid equals the current user's uid gets the highlighted background.
		if (prestigeRank.objectid==MyApplication.getCurrentUser().getUid()) {
			holder.rankItemLayout.setBackgroundResource(R.drawable.listview_prestige_item_onclick_selector);
		}else{
			holder.rankItemLayout.setBackgroundResource(R.drawable.listview_item_onclick_selector);
		}
		holder.avatarLayout.setTag(prestigeRank);
		// 1女0男
		if (prestigeRank.gender == 0) {
			// Only 0 picks the first icon; every other value gets the second.
			holder.carGenderTv.setCompoundDrawablesWithIntrinsicBounds(
					context.getResources().getDrawable(R.drawable.modified_lan_icon), null, null, null);
		} else {
			holder.carGenderTv.setCompoundDrawablesWithIntrinsicBounds(
					context.getResources().getDrawable(R.drawable.modified_nv_icon), null, null, null);
		}

		
		// Positions 0 to 2 get medal backgrounds; later rows get a transparent one, so a recycled
		// row loses any medal.
		switch (position) {
		case 0:
			holder.orderTv.setBackgroundResource(R.drawable.modified_one1);
			break;
		case 1:
			holder.orderTv.setBackgroundResource(R.drawable.modified_two1);
			break;
		case 2:
			holder.orderTv.setBackgroundResource(R.drawable.modified_three1);
			break;
		default:
			holder.orderTv.setBackgroundResource(R.color.transparent);
			break;
		}
		
		if (position < 3) {
            LogHelper.debug(TAG, "position=========>"+position);
			holder.orderTv.setTextColor(context.getResources().getColor(R.color.white));
		}else{
			holder.orderTv.setTextColor(context.getResources().getColor(R.color.rank_prestige_order_text));
		}
		// Ranks are one-based: position 0 shows "1" and position 9 shows "10".
		holder.orderTv.setText((position+1)+"");
		
		//认证  0  普通  1  模特2  店铺3  车手4摄影
		switch (prestigeRank.utype) {
		case 0:
			// INVISIBLE hides the badge for type 0 but keeps its space in the layout, so rows stay
			// aligned.
			holder.userTypeIv.setVisibility(View.INVISIBLE);
			break;
		case 1:
			holder.userTypeIv.setVisibility(View.VISIBLE);
			holder.userTypeIv.setImageResource(R.drawable.utype_model_img);
			break;
		case 2:
			holder.userTypeIv.setVisibility(View.VISIBLE);
			holder.userTypeIv.setImageResource(R.drawable.utype_shop_img);
			break;
		case 3:
			holder.userTypeIv.setVisibility(View.VISIBLE);
			holder.userTypeIv.setImageResource(R.drawable.utype_car_img);
			break;
		case 4:
			holder.userTypeIv.setVisibility(View.VISIBLE);
			holder.userTypeIv.setImageResource(R.drawable.utype_photo_img);
			break;
		case 5:
			holder.userTypeIv.setVisibility(View.VISIBLE);
			holder.userTypeIv.setImageResource(R.drawable.utype_modified_car_img);
			break;
		default:
			break;
		}
		
		
		 com.bumptech.glide.Glide.with(context)
		 .load(prestigeRank.ulogo)
		 .placeholder(R.drawable.gray) // 此处写加载时的站位图片
		 .dontAnimate() // 不使用加载动画
		 .error(R.drawable.gray) // 此处写加载失败的站位图片
		 .into(holder.avatarIv);
	
		holder.authorTv.setText(prestigeRank.uname);
		
		// Each count is shown behind a fixed label; for example a prestige of 120 reads "威望 120".
		holder.prestigeValueTv.setText("威望 "+prestigeRank.prestige);
		
		holder.shareCountTv.setText("分享 "+prestigeRank.share);
		
		holder.attentionCountTv.setText("关注 "+prestigeRank.attention);
		
		holder.fansCountTv.setText("粉丝 "+prestigeRank.fans);
		
		
		
		return convertView;
	}

	class ViewHolder {
		private View rankItemLayout;
		private TextView orderTv;
		private View avatarLayout;
		private ImageView avatarIv;
		private ImageView userTypeIv;
		private TextView carGenderTv;
		private TextView authorTv;
		private TextView prestigeValueTv;
		private TextView shareCountTv;
		private TextView attentionCountTv;
		private TextView fansCountTv;
	}
}
