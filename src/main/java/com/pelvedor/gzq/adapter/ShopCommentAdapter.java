/*
 * Draws rows of shop reviews (avatar, author, star rating, time, text, report button) from the
 * list held by the ActivityListAdapter base. Click handlers are attached once, when a row is
 * inflated, and read the ShopCommentEntity from the clicked view's tag. getView sets those tags to
 * the current item on every bind, so a recycled row always acts on the review it now shows. The
 * report button uses the listener given to the constructor.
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

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.customview.MyRatingBar;
import com.pelvedor.gzq.entity.ShopCommentEntity;

import java.util.ArrayList;

/**
 *
 * 商铺点评列表适配器
 * 
 */
public class ShopCommentAdapter extends ActivityListAdapter<ShopCommentEntity> {

	/**
	 * Holder of the row bound most recently; it is reassigned on each getView call.
	 */
	private ShopCommentHolder holder;
	private Context context = null;
	/**
	 * Receives report clicks. The clicked view's tag is the ShopCommentEntity of that row.
	 */
	private View.OnClickListener clickListener = null;

	public ShopCommentAdapter(Activity activity,
			ArrayList<ShopCommentEntity> list, View.OnClickListener clickListener) {
		super(activity);
		this.context = activity;
		this.clickListener = clickListener;
		this.setItems(list);
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View view, ViewGroup parent) {
		ShopCommentEntity item;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(
					R.layout.shop_comment_list_item, null);

			holder = new ShopCommentHolder();
			holder.avatarLayout = view
					.findViewById(R.id.shop_comment_list_item_avatar_layout);
			holder.avatarView = (ImageView) view
					.findViewById(R.id.shop_comment_list_item_avatar_iv);
			holder.authorView = (TextView) view
					.findViewById(R.id.shop_comment_list_item_author_tv);
			holder.reportView = (TextView) view
					.findViewById(R.id.shop_comment_list_item_report_tv);
			holder.timeView = (TextView) view
					.findViewById(R.id.shop_comment_list_item_time_tv);
			holder.ratingBar = (MyRatingBar) view
					.findViewById(R.id.shop_comment_list_item_level_rb);
			holder.contentView = (TextView) view
					.findViewById(R.id.shop_comment_list_item_content_tv);
			// Attached only at inflation, since the listener itself never changes; which review it
			// acts on comes from the tag set on each bind.
			holder.reportView.setOnClickListener(clickListener);
			holder.avatarLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Reads the tag at click time instead of capturing the item, because this
					// listener outlives the review the row first showed.
					ShopCommentEntity item = (ShopCommentEntity) v.getTag();
					// utype 2 opens the shop detail screen and any other value opens the user
					// detail screen; the uid is passed as a String.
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
			view.setTag(holder);
		} else {
			holder = (ShopCommentHolder) view.getTag();
		}

		item = getItem(position);

		com.bumptech.glide.Glide.with(context).load(item.getUlogo()).placeholder(R.drawable.gray).dontAnimate()
				.error(R.drawable.gray).into(holder.avatarView);
		holder.authorView.setText(item.getUname());
		// rank must be a numeric string. It is parsed and then truncated, so "3.5" gives 3. A null
		// or non-numeric rank shows no stars.
		try {
			holder.ratingBar.setRating((int) Float.parseFloat(item.getRank()));
		} catch (NullPointerException | NumberFormatException e) {
			holder.ratingBar.setRating(0);
		}
		holder.timeView.setText(item.getTime());
		holder.contentView.setText(item.getContent());

		// These tags must be set on every bind, not just at inflation, or a recycled row's click
		// handlers would still see the previous review.
		holder.avatarLayout.setTag(item);
		holder.reportView.setTag(item);
		return view;
	}

	class ShopCommentHolder {
		View avatarLayout;
		ImageView avatarView;
		TextView authorView;
		TextView reportView;
		MyRatingBar ratingBar;
		TextView timeView;
		TextView contentView;
	}
}
