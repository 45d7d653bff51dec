/*
 * Shows nearby users as list rows: avatar, type badge, gender icon, name, prestige, share,
 * attention and fan counts, distance and follow state. getView reuses recycled rows through a
 * ViewHolder kept as the row's tag and binds the current ModelUserEntity on each call. The
 * constructor's mode decides what taps do: outside mode 2 an avatar tap opens the shop or user
 * detail screen, and in mode 2 a row tap returns the chosen user to the calling Activity and
 * closes it.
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

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.entity.ModelUserEntity;

import java.util.ArrayList;

/**
 * 发现（车模列表item）
 */
public class NearCarModelAdapter extends ListBaseAdapter<ModelUserEntity> {


	/**
	 * Set again on every getView call, either new or read from the recycled row's tag.
	 */
	private ViewHolder holder;
	/**
	 * Mode 2 turns the list into a picker; any other value keeps the avatar navigation.
	 */
	private int pickMode;
	private Context context = null;

	public NearCarModelAdapter(Activity activity, ArrayList<ModelUserEntity> dataes, int mode) {
		super(activity);
		this.pickMode = mode;
		this.context = activity;
		setItems(dataes);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.near_car_model_list_item, null);
			holder = new ViewHolder();
			holder.avatarLayout = convertView.findViewById(R.id.discover_car_model_list_item_avatar_layout);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.discover_car_model_list_item_avatar_iv);
			holder.userTypeView = (ImageView) convertView.findViewById(R.id.discover_car_model_list_item_user_type_iv);
			holder.genderCarView = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_gender_car_tv);
			holder.authorView = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_author_tv);
			holder.prestigeView = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_prestige_value_tv);
			holder.attentionView = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_attention_iv);
			holder.shareCountView = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_share_count_tv);
			holder.attentionCountView = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_attention_count_tv);
			holder.fansCountView = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_fans_count_tv);
			holder.distanceView = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_distance_tv);
			// The avatar listener is attached once per inflated row, not per bind, so it reads the
			// entity from the avatar layout's tag instead of capturing one.
			if (pickMode != 2) {
				holder.avatarLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						ModelUserEntity item = (ModelUserEntity) view.getTag();
						// utype 2 opens the shop detail screen and any other value opens the user
						// detail screen; both get uid as a string.
						if (item.getUtype() == 2) {
							Intent intent = new Intent(context,
									ShopDetailActivity.class);
							intent.putExtra("id", item.getUid() + "");
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									UserDetailActivity.class);
							intent.putExtra("id", item.getUid() + "");
							context.startActivity(intent);
						}
					}
				});
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Putting the item on the avatar tag at every bind lets the listener attached at inflation
		// act on the row's current entity.
		final ModelUserEntity item = getItem(position);

		//设置车模资料和头像
		holder.avatarLayout.setTag(item);
		// Gender 0 shows modified_lan_icon on the left and any other value shows modified_nv_icon.
		if(item.getGender() == 0){
			holder.genderCarView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.modified_lan_icon), null, null, null);
		}else{
			holder.genderCarView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.modified_nv_icon), null, null, null);
		}
		// Badge values outside 0 to 5 change nothing here, so a recycled row keeps the badge from
		// the entity it showed before.
		switch (item.getUtype()) {
			case 0:
				holder.userTypeView.setVisibility(View.INVISIBLE);
				break;
			case 1:
				holder.userTypeView.setVisibility(View.VISIBLE);
				holder.userTypeView.setImageResource(R.drawable.utype_model_img);
				break;
			case 2:
				holder.userTypeView.setVisibility(View.VISIBLE);
				holder.userTypeView.setImageResource(R.drawable.utype_shop_img);
				break;
			case 3:
				holder.userTypeView.setVisibility(View.VISIBLE);
				holder.userTypeView.setImageResource(R.drawable.utype_car_img);
				break;
			case 4:
				holder.userTypeView.setVisibility(View.VISIBLE);
				holder.userTypeView.setImageResource(R.drawable.utype_photo_img);
				break;
			case 5:
				holder.userTypeView.setVisibility(View.VISIBLE);
				holder.userTypeView.setImageResource(R.drawable.utype_modified_car_img);
				break;
		}
		com.bumptech.glide.Glide.with(context)
				.load(item.getUlogo())
				.placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.avatarView);
		holder.authorView.setText(item.getUname());

		holder.prestigeView.setText("威望 " + item.getPrestigevalue());
		holder.shareCountView.setText("分享 " + item.getSharecount());
		holder.attentionCountView.setText("关注 " + item.getAttention());
		holder.fansCountView.setText("粉丝 " + item.getFans());
		holder.distanceView.setText(item.getDistance());

		// isfriend 1 shows the followed label; any other value shows the follow prompt.
		if (item.getIsfriend() == 1){
			holder.attentionView.setText("已关注");
		} else {
			holder.attentionView.setText("+ 关注");
		}

		// In picker mode each bind sets a new row listener that returns result code 10111 with
		// carmodel as "uid,uname" (uid 15 and uname "abc" give "15,abc") and carmodelTitle as the
		// name, then finishes the Activity.
		if(pickMode == 2){
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentResult = new Intent();
					intentResult.putExtra("carmodel",item.getUid() + "," + item.getUname());
					intentResult.putExtra("carmodelTitle", item.getUname());
					((Activity) NearCarModelAdapter.this.context).setResult(10111,intentResult);
					((Activity) NearCarModelAdapter.this.context).finish();
				}
			});
		}

		return convertView;
	}


	/**
	 * Caches one row's child views so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		private View avatarLayout;//头像和关注layout
		private ImageView avatarView;//头像
		private ImageView userTypeView;//用户类型
		private TextView genderCarView;//性别和车系
		private TextView authorView;//用户名
		private TextView prestigeView;//威望值
		private TextView attentionView;//关注按钮
		private TextView shareCountView;//分享数量
		private TextView attentionCountView;//关注数量
		private TextView fansCountView;//粉丝数量
		private TextView distanceView;//距离
	}


}
