/*
 * Fills a ListView with one row per FriendEntity and lets the user follow that row's user or open
 * the user's detail screen. getView inflates or reuses a row, binds the avatar, type badge, gender
 * icon, counts and distance from the entity at that position, and attaches two click listeners.
 * The follow button calls followUser, which posts the follow request. On success it marks every
 * entry with that uid as followed and calls notifyDataSetChanged so getView redraws the rows. The
 * constructor stores the caller's list by reference, so edits made here and edits made by the
 * caller both show in the same rows.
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
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.FriendEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;
import retrofit2.Call;

/**
 * Positions handed to getView index straight into friends, and click listeners look the entry up
 * again at click time, so the list should keep its order and size while rows are on screen.
 */
public class FriendAdapter extends BaseAdapter {
    private Context context;
    private List<FriendEntity> friends;

    public FriendAdapter(Context context, List<FriendEntity> friends) {
        this.context = context;
        this.friends = friends;
    }


    @Override
    public int getCount() {
        // A null list gives an empty adapter instead of an exception; the ListView only asks
        // getItem and getView for positions below this count.
        return friends == null ? 0 : friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row handed back for reuse keeps whatever the previous position set on it;
            // inflating with a null parent skips the parent's layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.near_car_model_list_item, null);
        }
        // The trailing comments name what each view shows: avatar, user type, gender, nickname,
        // prestige, follow button, share count, follow count, fan count and distance.
        ImageView avatarIv = (ImageView) ViewFinder.findView(convertView, R.id.discover_car_model_list_item_avatar_iv);//头像
        ImageView typeIv = (ImageView) ViewFinder.findView(convertView, R.id.discover_car_model_list_item_user_type_iv);//用户类型
        TextView genderTv = (TextView) ViewFinder.findView(convertView, R.id.discover_car_model_list_item_gender_car_tv);//性别
        TextView nameTv = (TextView) ViewFinder.findView(convertView, R.id.discover_car_model_list_item_author_tv);//昵称
        TextView prestige = (TextView) ViewFinder.findView(convertView, R.id.discover_car_model_list_item_prestige_value_tv);//威望值
        TextView attentionIv = (TextView) ViewFinder.findView(convertView, R.id.discover_car_model_list_item_attention_iv);//关注
        TextView share = (TextView) ViewFinder.findView(convertView, R.id.discover_car_model_list_item_share_count_tv);//分享量
        TextView attention = (TextView) ViewFinder.findView(convertView, R.id.discover_car_model_list_item_attention_count_tv);//关注量
        TextView fans = (TextView) ViewFinder.findView(convertView, R.id.discover_car_model_list_item_fans_count_tv);//粉丝量
        TextView distantTv = (TextView) ViewFinder.findView(convertView, R.id.discover_car_model_list_item_distance_tv);//距离

        // Each field below is set only when its value is non-empty; when a value is empty, a
        // reused row keeps the text or image from the position it showed before.
        if (friends != null && friends.get(position) != null) {
            if (!StringUtils.isEmpty(friends.get(position).ulogo)) {
                // Glide shows the gray drawable while loading and again on failure, and
                // dontAnimate skips the fade-in.
                com.bumptech.glide.Glide.with(context).load(friends.get(position).ulogo).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(avatarIv);
            }
            // 0 hides the badge, and 1 to 5 each show one badge drawable; any other value leaves
            // the badge's visibility and image as they were.
            switch (friends.get(position).utype) {
                case 0:
                    typeIv.setVisibility(View.GONE);
                    break;
                case 1:
                    typeIv.setVisibility(View.VISIBLE);
                    typeIv.setImageResource(R.drawable.utype_model_img);
                    break;
                case 2:
                    typeIv.setVisibility(View.VISIBLE);
                    typeIv.setImageResource(R.drawable.utype_shop_img);
                    break;
                case 3:
                    typeIv.setVisibility(View.VISIBLE);
                    typeIv.setImageResource(R.drawable.utype_car_img);
                    break;
                case 4:
                    typeIv.setVisibility(View.VISIBLE);
                    typeIv.setImageResource(R.drawable.utype_photo_img);
                    break;
                case 5:
                    typeIv.setVisibility(View.VISIBLE);
                    typeIv.setImageResource(R.drawable.utype_modified_car_img);
                    break;
            }

            if (!StringUtils.isEmpty(friends.get(position).gender)) {
                // Only a trimmed "0" selects modified_lan_icon; any other non-empty value, such as
                // "1" or " 2 ", selects modified_nv_icon.
                if (friends.get(position).gender.trim().equals("0")) {
                    genderTv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.modified_lan_icon), null, null, null);
                } else {
                    genderTv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.modified_nv_icon), null, null, null);
                }
            }

            if (!StringUtils.isEmpty(friends.get(position).uname)) {
                nameTv.setText(friends.get(position).uname);
            }
            if (!StringUtils.isEmpty(friends.get(position).prestige)) {
                prestige.setText("威望 " + friends.get(position).prestige);
            }

            if (!StringUtils.isEmpty(friends.get(position).sharecount)) {
                share.setText("分享 " + friends.get(position).sharecount);
            }

            if (!StringUtils.isEmpty(friends.get(position).attention)) {
                attention.setText("关注 " + friends.get(position).attention);
            }

            if (!StringUtils.isEmpty(friends.get(position).fanscount)) {
                fans.setText("粉丝 " + friends.get(position).fanscount);
            }

            if (!StringUtils.isEmpty(friends.get(position).isfriend)) {
                // A trimmed "1" shows the followed label "已关注" and anything else shows "+ 关注";
                // followUser sets this field to "1", so the label flips after a successful follow.
                if (friends.get(position).isfriend.trim().equals("1")) {
                    attentionIv.setText("已关注");
                } else {
                    attentionIv.setText("+ 关注");
                }
            }

            if (!StringUtils.isEmpty(friends.get(position).distance)) {
                distantTv.setText(friends.get(position).distance);
            }
        }

        // Listeners are replaced on every bind so that a reused row acts on its current position;
        // the entry is read when the click happens, not when the row is bound.
        attentionIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followUser(friends.get(position).uid);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserDetailActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity;
                // the detail screen receives the uid in the "id" extra.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("id", friends.get(position).uid);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * 关注
     */
    private void followUser(final String id) {
        // Each call builds a new ApiService from the secure client's Retrofit; enqueue sends the
        // request asynchronously and returns at once.
        ApiService service = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        service.followSomePeople(id, "1").enqueue(new JsonCallback() {
            public void handleSuccess(BaseEntity baseEntity, int code, String msg) {
                // Every entry whose uid equals id is marked, so duplicates are all updated;
                // removing and re-adding at index i puts the same object back and keeps the list's
                // size and order.
                for (int i = 0; i < friends.size(); i++) {
                    if (friends.get(i).uid.equals(id)) {
                        FriendEntity entity = friends.get(i);
                        entity.isfriend = "1";
                        friends.remove(i);
                        friends.add(i, entity);
                    }
                }
                // Rebinds the visible rows so the follow button reads the new isfriend value.
                notifyDataSetChanged();
                ToastUtil.showCentered("关注成功");
            }

            @Override
            public void onResponse(Object response, int code, String msg) {
                // The response is cast to BaseEntity before handleSuccess runs; only this path
                // changes the list, and a failed request leaves the rows as they were and shows
                // nothing.
                handleSuccess((BaseEntity) response, code, msg);
            }

            @Override
            public void onResponseFail(Call call, Throwable t) {

            }
        });
    }
}
