/*
 * Binds CommentMeEntity items into rows of a comment list and reuses row views through a
 * ViewHolder stored in each row's tag. getView inflates a row only when no recycled view is passed
 * in. On every call it rebinds the avatar, user-type badge, name, time, comment text, content
 * text, up to three pictures and the reply button. Tapping the avatar opens a shop or user detail
 * screen, and tapping reply opens CommentReplyActivity with the item's ids. The expanded flag, set
 * from outside, hides the picture strip for every row bound after it changes.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.activity.modified.CommentReplyActivity;
import com.pelvedor.gzq.entity.CommentMeEntity;
import com.pelvedor.gzq.utils.StringUtils;

import java.util.ArrayList;

public class CommentMeAdapter extends ListBaseAdapter<CommentMeEntity> {

	private Context context = null;

	class ViewHolder {
		View avatarLayout;
		ImageView avatarIv;
		ImageView userTypeIv;
		TextView authorTv;
		TextView timeTv;
		TextView commentTv;
		TextView caseContentTv;
		View imageLayout;
		ImageView image1;
		ImageView image2;
		ImageView image3;
		View replyLayout;
	}
	/**
	 * Shared scratch field: each getView call points it at the current row's holder before using
	 * it, so it only has meaning within one call.
	 */
	private ViewHolder holder;

	public CommentMeAdapter(Activity activity, ArrayList<CommentMeEntity> items) {
		super(activity);
		this.context = activity;
		this.setItems(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.comment_me_list_item, null);
			holder = new ViewHolder();
			holder.avatarLayout = convertView.findViewById(R.id.comment_me_list_item_avatar_layout);
			holder.avatarIv = (ImageView) convertView.findViewById(R.id.comment_me_list_item_avatar_iv);
			holder.userTypeIv = (ImageView) convertView.findViewById(R.id.comment_me_list_item_user_type_iv);
			holder.authorTv = (TextView) convertView.findViewById(R.id.comment_me_list_item_author_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.comment_me_list_item_time_tv);
			holder.commentTv = (TextView) convertView.findViewById(R.id.comment_me_list_item_comment_tv);
			holder.caseContentTv = (TextView) convertView.findViewById(R.id.comment_me_list_item_case_content_tv);
			holder.imageLayout = convertView.findViewById(R.id.comment_me_list_item_image_layout);
			holder.image1 = (ImageView) convertView.findViewById(R.id.comment_me_list_item_image_1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.comment_me_list_item_image_2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.comment_me_list_item_image_3);
			holder.replyLayout = convertView.findViewById(R.id.comment_me_list_item_reply_layout);
			// Attached once per inflated row, so it reads the row's current entity from the avatar
			// layout's tag (set on every bind below) instead of capturing one item. utype 2 opens
			// the shop screen and every other value opens the user screen; both pass the uid as a
			// string id.
			holder.avatarLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommentMeEntity e = (CommentMeEntity) v.getTag();
					if(e.getUtype() == 2){
						Intent intent = new Intent(context, ShopDetailActivity.class);
						intent.putExtra("id", "" + e.getUid());
						context.startActivity(intent);
					}else{
						Intent intent = new Intent(context, UserDetailActivity.class);
						intent.putExtra("id", "" + e.getUid());
						context.startActivity(intent);
					}
				}
			});
			// Storing the holder in the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CommentMeEntity item = getItem(position);
        // Values 0 to 5 set the badge; any other utype leaves the badge's visibility and image as
        // they were on the recycled row.
        switch (item.getUtype()) {
            case 0:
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
        }
		// Must be refreshed on every bind so the avatar listener of a recycled row opens the
		// profile of the item now shown.
		holder.avatarLayout.setTag(item);
		Glide.with(this.context).load(item.getUlogo()).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.avatarIv);
		holder.authorTv.setText(item.getUname());
		holder.timeTv.setText(item.getTime());
		// Set to an empty string explicitly so a recycled row does not keep the previous item's
		// comment.
		if (!StringUtils.isEmpty(item.getComment().getContent())) {
			holder.commentTv.setText(item.getComment().getContent());
		} else {
			holder.commentTv.setText("");
		}
		holder.caseContentTv.setText(item.getContent());
		// When expanded, the whole picture strip is gone. Otherwise all three slots are first
		// reset to INVISIBLE so a recycled row never shows stale images, then one slot is revealed
		// per picture. For example, two URLs show image1 and image2, while image3 stays invisible
		// but keeps its space. Pictures past the third are ignored.
		if (expanded) {
			holder.imageLayout.setVisibility(View.GONE);
		} else {
			holder.imageLayout.setVisibility(View.VISIBLE);
			holder.image1.setVisibility(View.INVISIBLE);
			holder.image2.setVisibility(View.INVISIBLE);
			holder.image3.setVisibility(View.INVISIBLE);
			ArrayList<String> images = (ArrayList<String>) item.getPicture();
			if (images != null && images.size() > 0) {
				if (images.size() > 0) {
					holder.image1.setVisibility(View.VISIBLE);
					Glide.with(context).load(images.get(0)).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.image1);
				}
				if (images.size() > 1) {
					holder.image2.setVisibility(View.VISIBLE);
					Glide.with(context).load(images.get(1)).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.image2);
				}
				if (images.size() > 2) {
					holder.image3.setVisibility(View.VISIBLE);
					Glide.with(context).load(images.get(2)).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.image3);
				}
			}
		}
		// Recreated on every bind so it captures this position's item; the case id comes from
		// getId and the comment id from getRid.
		holder.replyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommentReplyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("reply_comment_case_id", "" + item.getId());
				bundle.putString("reply_comment_comment_id", "" + item.getRid());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Read by getView on each bind, so rows already on screen keep their old picture layout until
	 * they are bound again.
	 */
	private boolean expanded = false;

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

}
