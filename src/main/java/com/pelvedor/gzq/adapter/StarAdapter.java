/*
 * Shows featured users in a grid and opens a user's profile when a cell is tapped. getView reuses
 * a gridview_discover_star cell when one is passed in, finds its image and five text views through
 * ViewFinder and fills them from the StarEntity at that position. The click listener is replaced
 * on every bind and reads the list when tapped, passing the entry's uid as a String to
 * UserDetailActivity.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.entity.StarEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;

public class StarAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held as passed in; getCount, binding and the click listener all read this same list.
	 */
	private List<StarEntity> stars;
	
	public StarAdapter(Context context, List<StarEntity> stars) {
		super();
		this.context = context;
		this.stars = stars;
	}

	@Override
	public int getCount() {
		// A null list counts as zero cells.
		return null == stars ? 0 : stars.size();
	}

	@Override
	public Object getItem(int position) {
		return stars.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not stay with a user when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_discover_star, null);
		}
		ImageView iv = (ImageView) ViewFinder.findView(convertView, R.id.discover_star_iv);
		TextView title = (TextView) ViewFinder.findView(convertView, R.id.discover_star_title_tv);
		TextView sex = (TextView) ViewFinder.findView(convertView, R.id.discover_star_sex_tv);
		TextView age = (TextView) ViewFinder.findView(convertView, R.id.discover_star_age_tv);
		TextView address = (TextView) ViewFinder.findView(convertView, R.id.discover_star_address_tv);
		TextView car = (TextView) ViewFinder.findView(convertView, R.id.discover_star_car_tv);
		// Each text field is set only when its value is non-empty; the image falls back to gray.
		if(null != stars && !stars.isEmpty()){
			if (null != stars.get(position)) {
				if(!StringUtils.isEmpty(stars.get(position).getHeadlogo())){
					Glide.with(context).load(stars.get(position).getHeadlogo())
			        .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(iv);
				} else {
					// Clearing first cancels any pending Glide load for this view, so a late
					// result for an earlier row cannot replace the gray image set next.
					Glide.clear(iv);
					iv.setImageResource(R.drawable.gray);
				}
				if(!StringUtils.isEmpty(stars.get(position).getName())){
					title.setText(stars.get(position).getName());
				}
				if(!StringUtils.isEmpty(stars.get(position).getGender())){
					sex.setText(stars.get(position).getGender());
				}
				if(!StringUtils.isEmpty(stars.get(position).getConstellations())){
					age.setText(stars.get(position).getConstellations());
				}
				if(!StringUtils.isEmpty(stars.get(position).getPlace())){
					address.setText(stars.get(position).getPlace());
				}
				if(!StringUtils.isEmpty(stars.get(position).getAttentionBrand())){
					car.setText(stars.get(position).getAttentionBrand());
				}
				
			}
		}
		// Set on every bind so the listener always uses this cell's current position.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent user_intent = new Intent(context, UserDetailActivity.class);
				// The uid is joined with "" so the profile screen gets it as a String extra.
				user_intent.putExtra("id", stars.get(position).getUid()+"");
				context.startActivity(user_intent);
			}
		});
		return convertView;
	}

}
