/*
 * Lists PraiseMeEntity items with author avatar, type badge, name, time, content and up to three
 * thumbnails, built on ListBaseAdapter. Each new row gets a PraiseMeViewHolder as its tag and one
 * avatar-area listener. Every bind stores the item as the avatar area's plain tag, and the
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
import com.pelvedor.gzq.entity.PraiseMeEntity;

import java.util.ArrayList;

/**
 * 赞我的Adapter，点赞列表Adapter
 * 
 */
public class PraiseMeAdapter extends ListBaseAdapter<PraiseMeEntity> {
	/**
	 * Holds the holder of the row being bound; reassigned on each getView call.
	 */
	private PraiseMeViewHolder holder;
	private Context context = null;

	public PraiseMeAdapter(Activity activity, ArrayList<PraiseMeEntity> entitys) {
		super(activity);
		this.context = activity;
		setItems(entitys);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.praise_me_list_item, null);
			holder = new PraiseMeViewHolder();
			holder.avatarLayout = convertView.findViewById(R.id.praise_me_list_item_avatar_layout);
			holder.avatarIv = (ImageView) convertView.findViewById(R.id.praise_me_list_item_avatar_iv);
			holder.userTypeIv = (ImageView) convertView.findViewById(R.id.praise_me_list_item_user_type_iv);
			holder.authorTv = (TextView) convertView.findViewById(R.id.praise_me_list_item_author_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.praise_me_list_item_time_tv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.praise_me_list_item_case_content_tv);
			holder.imageLayout = convertView.findViewById(R.id.praise_me_list_item_image_layout);
			holder.image1 = (ImageView) convertView.findViewById(R.id.praise_me_list_item_image_1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.praise_me_list_item_image_2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.praise_me_list_item_image_3);
			// Registered once per inflated row; it reads the item set as the tag below, so
			// recycled rows open the current item's author.
			holder.avatarLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PraiseMeEntity entity = (PraiseMeEntity) v.getTag();
					// Type 2 opens ShopDetailActivity and any other type opens UserDetailActivity,
					// passing uid as a string.
					if (entity.getUtype() == 2) {
						Intent intent = new Intent(context, ShopDetailActivity.class);
						intent.putExtra("id", entity.getUid() + "");
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, UserDetailActivity.class);
						intent.putExtra("id", entity.getUid() + "");
						context.startActivity(intent);
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (PraiseMeViewHolder) convertView.getTag();
		}
		PraiseMeEntity item = getItem(position);

		// Type 0 hides the badge but keeps its space; 1 to 5 show a drawable. Other values leave
		// the badge from the previous bind.
		switch (item.getUtype()) {
		case 0: // 普通用户
			holder.userTypeIv.setVisibility(View.INVISIBLE);
			break;
		case 1: // 车模
			holder.userTypeIv.setVisibility(View.VISIBLE);
			holder.userTypeIv.setImageResource(R.drawable.utype_model_img);
			break;
		case 2: // 4S店
			holder.userTypeIv.setVisibility(View.VISIBLE);
			holder.userTypeIv.setImageResource(R.drawable.utype_shop_img);
			break;
		case 3: // 车主
			holder.userTypeIv.setVisibility(View.VISIBLE);
			holder.userTypeIv.setImageResource(R.drawable.utype_car_img);
			break;
		case 4: // 摄影
			holder.userTypeIv.setVisibility(View.VISIBLE);
			holder.userTypeIv.setImageResource(R.drawable.utype_photo_img);
			break;
		case 5: // 改装
			holder.userTypeIv.setVisibility(View.VISIBLE);
			holder.userTypeIv.setImageResource(R.drawable.utype_modified_car_img);
			break;
		}

		// This tag is what the avatar listener casts back to PraiseMeEntity on click.
		holder.avatarLayout.setTag(item);
		com.bumptech.glide.Glide.with(context).load(item.getUlogo()).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.avatarIv);
		holder.authorTv.setText(item.getUname());
		holder.timeTv.setText(item.getTime());
		holder.contentTv.setText(item.getContent());
		// The image area is always shown, and all three thumbnails are hidden first so a recycled
		// row never keeps pictures from its previous item.
		holder.imageLayout.setVisibility(View.VISIBLE);
		holder.image1.setVisibility(View.INVISIBLE);
		holder.image2.setVisibility(View.INVISIBLE);
		holder.image3.setVisibility(View.INVISIBLE);
		ArrayList<String> imgs = (ArrayList<String>) item.getPicture();
		// Shows at most the first three pictures in order; for example with 2 pictures image1 and
		// image2 become visible and image3 stays hidden, and pictures beyond the third are not
		// shown. A null or empty list leaves all three hidden.
		if (imgs != null && imgs.size() > 0) {
			if (imgs.size() > 0) {
				holder.image1.setVisibility(View.VISIBLE);
				com.bumptech.glide.Glide.with(context).load(imgs.get(0)).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.image1);
			}
			if (imgs.size() > 1) {
				holder.image2.setVisibility(View.VISIBLE);
				com.bumptech.glide.Glide.with(context).load(imgs.get(1)).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.image2);
			}
			if (imgs.size() > 2) {
				holder.image3.setVisibility(View.VISIBLE);
				com.bumptech.glide.Glide.with(context).load(imgs.get(2)).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.image3);
			}
		}
		return convertView;
	}

	class PraiseMeViewHolder {
		View avatarLayout;
		ImageView avatarIv;
		ImageView userTypeIv;
		TextView authorTv;
		TextView timeTv;
		TextView contentTv;
		View imageLayout;
		ImageView image1;
		ImageView image2;
		ImageView image3;
	}
}
