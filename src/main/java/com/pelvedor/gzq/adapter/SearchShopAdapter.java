/*
 * Binds a list of shop entities to list rows that show each shop's logo, a shop badge, name, star
 * rating, address, type and distance, and opens the shop detail screen when a row is tapped. The
 * adapter keeps the list reference it was given and reads it on every getView call, so changes to
 * that list show after notifyDataSetChanged. getView reuses convertView when one is passed in.
 * Each text field is set to "" when its value is empty, so a recycled row does not keep the
 * previous shop's text.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.customview.MyRatingBar;
import com.pelvedor.gzq.entity.ShopEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;

/**
 * 店铺
 */
public class SearchShopAdapter extends BaseAdapter {

    private Context context;
    private List<ShopEntity> shops;

    /**
     * The list is stored as passed and not copied, so the caller and the adapter share it.
     */
    public SearchShopAdapter(Context context, List<ShopEntity> shops) {
        this.context = context;

        this.shops = shops;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return shops == null ? 0 : shops.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no null check here; because getCount reports 0 for a null list, the list view
        // never asks for a position in that case.
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.near_shop_list_item, null);
        }
        ImageView avatarIv = (ImageView) ViewFinder.findView(convertView, R.id.discover_near_shop_list_item_avatar_iv);//头像
        ImageView typeIv = (ImageView) ViewFinder.findView(convertView, R.id.discover_near_shop_list_item_user_type_iv);//用户类型
        TextView nameTv = (TextView) ViewFinder.findView(convertView, R.id.discover_near_shop_list_item_name_tv);//昵称
        MyRatingBar level = (MyRatingBar) ViewFinder.findView(convertView, R.id.discover_near_shop_list_item_level_rb);//星级
        TextView description = (TextView) ViewFinder.findView(convertView, R.id.discover_near_shop_list_item_description_tv);//描述
        TextView type = (TextView) ViewFinder.findView(convertView, R.id.discover_near_shop_list_item_type_tv);//店铺类型
        TextView distantTv = (TextView) ViewFinder.findView(convertView, R.id.discover_near_shop_list_item_distance_tv);//距离

        // Content is bound only for a non-null entry, while the click listener below is attached
        // either way.
        if (shops != null && shops.get(position) != null) {
            if (!StringUtils.isEmpty(shops.get(position).ulogo)) {
                com.bumptech.glide.Glide.with(context).load(shops.get(position).ulogo).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(avatarIv);
            } else {
                // Loading null instead of skipping the call replaces any image left on a recycled
                // row with the gray drawable.
                com.bumptech.glide.Glide.with(context).load((String) null).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(avatarIv);
            }
            // Every row gets the shop badge, whatever the entity holds.
            typeIv.setImageResource(R.drawable.utype_shop_img);

            if (!StringUtils.isEmpty(shops.get(position).uname)) {
                nameTv.setText(shops.get(position).uname);
            } else {
                nameTv.setText("");
            }

            // The cast drops any fraction toward zero, so a rank of 4.9 shows four stars.
            level.setRating((int) shops.get(position).rank);

            if (!StringUtils.isEmpty(shops.get(position).address)) {
                // The description view shows the address field.
                description.setText(shops.get(position).address);
            } else {
                description.setText("");
            }

            if (!StringUtils.isEmpty(shops.get(position).type)) {
                type.setText(shops.get(position).type);
            } else {
                type.setText("");
            }
            if (!StringUtils.isEmpty(shops.get(position).distance)) {
                distantTv.setText(shops.get(position).distance);
            } else {
                distantTv.setText("");
            }
        }
        // A new listener replaces the old one on each bind. It captures this call's position and
        // reads the entry at that position when the tap happens, so it picks up any later changes
        // to the list.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 店铺详情
                Intent intent = new Intent(context, ShopDetailActivity.class);
                // No FLAG_ACTIVITY_NEW_TASK is set here, so context needs to be an Activity for
                // the launch to succeed. The shop's uid is passed as "id".
                intent.putExtra("id", shops.get(position).uid);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
