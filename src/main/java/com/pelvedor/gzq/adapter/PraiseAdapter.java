/*
 * Lists PraiseEntity users with avatar, a type badge, name, brand, prestige and a follow label,
 * built on ListBaseAdapter. Each new row gets a FansViewHolder stored as its tag and one avatar
 * listener. Every bind stores the current entity on the avatar under the fanstag key, and the
 * listener reads it back to open a shop or user detail screen.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.entity.PraiseEntity;
import com.pelvedor.gzq.entity.User;

import java.util.ArrayList;

public class PraiseAdapter extends ListBaseAdapter<PraiseEntity> {
	/**
	 * Holds the holder of the row being bound; getView reassigns it on each call.
	 */
	private FansViewHolder holder;
	private Context context;

	/**
	 * Items are supplied later through the inherited setItems.
	 */
	public PraiseAdapter(Activity activity) {
		super(activity);
		this.context = activity;
	}

	public PraiseAdapter(Activity activity, ArrayList<PraiseEntity> entitys) {
		super(activity);
		this.context = activity;
		setItems(entitys);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.fans_list_item, null);
			holder = new FansViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.fans_logo);
			holder.vipIcon = (ImageView) convertView.findViewById(R.id.fans_v);
			holder.typeText = (TextView) convertView.findViewById(R.id.fans_type);
			holder.genderIcon = (ImageView) convertView.findViewById(R.id.fans_gender);
			holder.carText = (TextView) convertView.findViewById(R.id.fans_car);
			holder.prestigeText = (TextView) convertView.findViewById(R.id.fans_prestige);
			holder.attentionText = (TextView) convertView.findViewById(R.id.fans_attention);

			// Attached only when a row is first inflated; it reads the entity from the avatar tag
			// on each click, so a recycled row opens the profile of its current item.
			holder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PraiseEntity user = (PraiseEntity) v.getTag(R.id.fanstag);
					// Type 2 opens ShopDetailActivity and every other type opens
					// UserDetailActivity; uid is passed as a string.
					if (user.getUtype() == 2) {
						Intent intent = new Intent(context, ShopDetailActivity.class);
						intent.putExtra("id", "" + user.getUid());
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, UserDetailActivity.class);
						intent.putExtra("id", "" + user.getUid());
						context.startActivity(intent);
					}
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (FansViewHolder) convertView.getTag();
		}
		PraiseEntity user = getItem(position);
		holder.avatar.setTag(R.id.fanstag, user);
		com.bumptech.glide.Glide.with(context).load(user.getUlogo()).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.avatar);
		String txt = user.getUname();
		// Type 0 hides the badge but keeps its space (INVISIBLE); types 1 to 5 show their
		// drawable. Any other value leaves the badge as the previous bind left it.
		switch (user.getUtype()) {
		case 0: // 普通用户
			holder.typeText.setText(txt);
			holder.vipIcon.setVisibility(View.INVISIBLE);
			break;
		case 1: // 车模
			holder.typeText.setText(txt);
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.vipIcon.setImageResource(R.drawable.utype_model_img);
			break;
		case 2: // 4S店
			holder.typeText.setText(txt);
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.vipIcon.setImageResource(R.drawable.utype_shop_img);
			break;
		case 3: // 车主
			holder.typeText.setText(txt);
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.vipIcon.setImageResource(R.drawable.utype_car_img);
			break;
		case 4: // 摄影
			holder.typeText.setText(txt);
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.vipIcon.setImageResource(R.drawable.utype_photo_img);
			break;
		case 5: // 改装
			holder.typeText.setText(txt);
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.vipIcon.setImageResource(R.drawable.utype_modified_car_img);
			break;
		}
		holder.carText.setText(user.getBrand());
		holder.prestigeText.setText("威望值 " + user.getPrestige());
		// Only isfriend equal to 1 shows the followed label; any other value shows the follow
		// prompt.
		if (user.getIsfriend() == 1) {
			holder.attentionText.setText("已关注");
		} else {
			holder.attentionText.setText("+关注");
		}
		return convertView;
	}

	/**
	 * Row views looked up once at inflation and reused on every later bind of that row.
	 */
	class FansViewHolder {
		ImageView avatar;
		ImageView vipIcon;
		TextView typeText;
		ImageView genderIcon;
		TextView carText;
		TextView prestigeText;
		TextView attentionText;
	}
}
