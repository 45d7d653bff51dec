/*
 * Renders the friends list, where each row shows an avatar, name, user-type badge and prestige,
 * share, attention and fan counts. Tapping the avatar or the row opens ShopDetailActivity for type
 * 2 and UserDetailActivity for any other type. Either screen gets the uid as the string extra
 * "id". Rows are recycled through a FriendViewHolder kept in the view's tag. The avatar listener
 * is attached once per new row and finds its entity through the avatar layout's tag, while the row
 * listener is replaced on every bind and captures the item directly.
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
import com.pelvedor.gzq.entity.FriendsEntity;

import java.util.ArrayList;

/**
 * 好友列表Adapter
 */
public class FriendsListAdapter extends ActivityListAdapter<FriendsEntity.ListEntity> {
    private Context context = null;
    /**
     * Overwritten on each getView call, so it refers to the current row only during that call.
     */
    private  FriendViewHolder holder;

    public FriendsListAdapter(Activity activity, ArrayList<FriendsEntity.ListEntity> list) {
        super(activity);
        this.context = activity;
        this.setItems(list);
    }

    @SuppressWarnings({"deprecation", "ResourceAsColor"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.modified_friend_list_item, null);
            holder = new FriendViewHolder();
            holder.avatarLayout = convertView.findViewById(R.id.modified_friend_list_item_avatar_layout);
            holder.avatarIv = (ImageView) convertView.findViewById(R.id.modified_friend_list_item_avatar_iv);
            holder.userTypeIv = (ImageView) convertView.findViewById(R.id.modified_friend_list_item_user_type_iv);
            holder.authorTv = (TextView) convertView.findViewById(R.id.modified_friend_list_item_author_tv);
            holder.prestigeTv= (TextView) convertView.findViewById(R.id.modified_friend_list_item_prestige_value_tv);
            holder.shareTv = (TextView) convertView.findViewById(R.id.modified_friend_list_item_share_count_tv);
            holder.attentionTv = (TextView) convertView.findViewById(R.id.modified_friend_list_item_attention_count_tv);
            holder.fansTv = (TextView) convertView.findViewById(R.id.modified_friend_list_item_fans_count_tv);


            // 点击头像时按用户类型跳转到店铺详情或个人详情
            holder.avatarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entity is read from the tag at click time rather than captured, because
                    // this listener is created once per inflated row and the row later shows other
                    // friends.
                    FriendsEntity.ListEntity entity = (FriendsEntity.ListEntity)v.getTag();
                    if(entity.getType()==2) {//跳转到店铺数据
                        Intent intent = new Intent(context, ShopDetailActivity.class);
                        int  uid = entity.getUid();
                        // The uid is sent as a string, e.g. uid 42 becomes "42".
                        intent.putExtra("id", ""+uid);

                        context.startActivity(intent);
                    }else {//跳转到个人详情
                        Intent intent = new Intent(context, UserDetailActivity.class);
                        int  uid = entity.getUid();
                        intent.putExtra("id", ""+uid);

                        context.startActivity(intent);
                    }
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }

        final FriendsEntity.ListEntity item = getItem(position);
        // Refreshing the tag on every bind keeps the avatar listener pointed at the friend now
        // shown in this recycled row.
        holder.avatarLayout.setTag(item);

        // A fresh listener per bind replaces the one from the row's previous friend, since it
        // captures item as a final local.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(item.getType()==2){
                    Intent intent=new Intent(context, ShopDetailActivity.class);
                    int  uid = item.getUid();
                    intent.putExtra("id", ""+uid);

                    context.startActivity(intent);
                }else {//跳转到个人详情
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    int uid = item.getUid();
                    intent.putExtra("id", "" + uid);

                    context.startActivity(intent);
                }

            }
        });

        // Gray drawable while loading and on failure, with no animation, so recycled rows switch
        // avatars immediately.
        com.bumptech.glide.Glide.with(context)
                .load(item.getLogo())
                .placeholder(R.drawable.gray)
                .dontAnimate()
                .error(R.drawable.gray)
                .into(holder.avatarIv);

        holder.authorTv.setText(item.getName());
        // Each count gets a fixed label and a space, e.g. prestige 15 shows "威望 15".
        holder.prestigeTv.setText("威望 "+item.getPrestige());
        holder.shareTv.setText("分享 "+item.getShare());
        holder.attentionTv.setText("关注 "+item.getAttention());
        holder.fansTv.setText("粉丝 "+item.getFans());

        /**
         *  type       0个人、1模特、2商家、3汽车品牌4、摄影师、5車友会。
         */
        switch (item.getType()) {
            // Type 0 hides the badge with INVISIBLE rather than GONE, so the badge keeps its space
            // and the row does not shift. The other cases make it visible again, which a recycled
            // row needs after showing a type 0 friend.
            case 0: {
                holder.userTypeIv.setVisibility(View.INVISIBLE);
                break;
            }
            case 1: {
                holder.userTypeIv.setVisibility(View.VISIBLE);
                holder.userTypeIv.setImageResource(R.drawable.utype_model_img);
                break;
            }
            case 2: {
                holder.userTypeIv.setVisibility(View.VISIBLE);
                holder.userTypeIv.setImageResource(R.drawable.utype_shop_img);
                break;
            }
            case 3: {
                holder.userTypeIv.setVisibility(View.VISIBLE);
                holder.userTypeIv.setImageResource(R.drawable.utype_car_img);
                break;
            }
            case 4:{
                holder.userTypeIv.setVisibility(View.VISIBLE);
                holder.userTypeIv.setImageResource(R.drawable.utype_photo_img);
                break;
            }
            case 5:{
                holder.userTypeIv.setVisibility(View.VISIBLE);
                holder.userTypeIv.setImageResource(R.drawable.utype_modified_car_img);
                break;
            }
        }

        return convertView;
    }

    /**
     * The fields are private, but the enclosing adapter can still reach them because this is an
     * inner class.
     */
    class FriendViewHolder {
        private View avatarLayout;
        private ImageView avatarIv, userTypeIv;// 用户类型标记
        private TextView authorTv,prestigeTv,  shareTv,attentionTv,fansTv;
    }
}
