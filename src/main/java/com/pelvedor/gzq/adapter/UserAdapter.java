/*
 * Fills one row per User. A new row inflates the layout and caches its child views in a ViewHolder
 * stored as the row's tag, while a recycled row just reads that tag back. Each call then rewrites
 * every cached view from the user at that position, so no text, icon or visibility from the row's
 * earlier user remains. The items come in through setItems and are read back through getItem of
 * ListBaseAdapter.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.User;

import java.util.ArrayList;

/**
 * 用户（车模）列表，行的样式与 NearCarModelAdapter 相同。关注按钮的点击由行布局交给 Activity 的
 * setAttention(View)。
 */
public class UserAdapter extends ListBaseAdapter<User> {

	private ViewHolder holder;

	/**
	 * mode 1 is the plain list, the only mode callers use.
	 */
	public UserAdapter(Activity activity, ArrayList<User> users, int mode) {
		super(activity);
		setItems(users);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.near_car_model_list_item, null);
			holder = new ViewHolder();
			holder.avatarView = (ImageView) convertView.findViewById(R.id.discover_car_model_list_item_avatar_iv);
			holder.userTypeView = (ImageView) convertView.findViewById(R.id.discover_car_model_list_item_user_type_iv);
			holder.genderCarView = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_gender_car_tv);
			holder.authorView = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_author_tv);
			holder.prestigeView = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_prestige_value_tv);
			holder.attentionView = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_attention_iv);
			holder.shareCountView = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_share_count_tv);
			holder.attentionCountView = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_attention_count_tv);
			holder.fansCountView = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_fans_count_tv);
			// The holder rides on the row view itself, so later getView calls for the same
			// recycled row skip every findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		User user = getItem(position);
		// 性别 0 和其他值用不同的图标
		if (user.getGender() == 0) {
			holder.genderCarView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.modified_lan_icon), null, null, null);
		} else {
			holder.genderCarView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.modified_nv_icon), null, null, null);
		}
		// Types 1 to 5 each show their own badge. Any other value hides the badge with INVISIBLE,
		// which keeps its space so the row does not shift. Each case sets VISIBLE again because a
		// recycled row may have been hidden for an earlier user.
		switch (user.getType()) {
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
			default:
				holder.userTypeView.setVisibility(View.INVISIBLE);
				break;
		}
		// The gray drawable shows while loading and on failure. Glide ties the request to the
		// ImageView, so an older load for a recycled row does not land on the new user's avatar.
		Glide.with(activity).load(user.getAvatar()).placeholder(R.drawable.gray).error(R.drawable.gray).into(holder.avatarView);
		holder.authorView.setText(user.getName());
		// Each count is shown as its label plus the number; for example, prestige 120 becomes "威望
		// 120".
		holder.prestigeView.setText("威望 " + user.getPrestige());
		holder.shareCountView.setText("分享 " + user.getShare());
		holder.attentionCountView.setText("关注 " + user.getAttention());
		holder.fansCountView.setText("粉丝 " + user.getFans());
		// Only isfriend equal to 1 shows the followed text; 0 or any other value shows the follow
		// prompt.
		if (user.getIsfriend() == 1) {
			holder.attentionView.setText("已关注");
		} else {
			holder.attentionView.setText("+ 关注");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView avatarView;
		ImageView userTypeView;
		TextView genderCarView;
		TextView authorView;
		TextView prestigeView;
		TextView attentionView;
		TextView shareCountView;
		TextView attentionCountView;
		TextView fansCountView;
	}
}
