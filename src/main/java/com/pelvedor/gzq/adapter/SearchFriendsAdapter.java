/*
 * Binds user search results into near_car_model_list_item rows, with child views cached in a
 * holder in the row's tag. Each row shows the avatar, user-type badge, gender icon, name,
 * prestige, share, follow and fan counts, distance and follow state. The constructor's type sets
 * one of two modes. With 2, tapping a row returns the chosen user to the calling activity and
 * finishes it. With any other value, tapping the avatar opens a user or shop detail screen. The
 * avatar listener is attached once per inflated row and reads its entry from a tag that every bind
 * refreshes, so it follows the row as the row is recycled.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.entity.SearchFriendsEntity;

import java.util.ArrayList;

public class SearchFriendsAdapter extends ListBaseAdapter<SearchFriendsEntity> {
	/**
	 * Scratch reference reassigned on each getView, not tied to any one row.
	 */
	private ViewHolder holder;
	private Context context=null;
	/**
	 * Fixed at construction, so a row's listener setup never needs to change after inflation.
	 */
	private int type;

	public SearchFriendsAdapter(Activity activity, ArrayList<SearchFriendsEntity> items,int type) {
		super(activity);
		this.type = type;
		context = activity;
		setItems(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.near_car_model_list_item, null);
			holder = new ViewHolder();
			holder.avatarLayout = convertView.findViewById(R.id.discover_car_model_list_item_avatar_layout);
			holder.avatarIv = (ImageView) convertView.findViewById(R.id.discover_car_model_list_item_avatar_iv);
			holder.userTypeIv = (ImageView) convertView.findViewById(R.id.discover_car_model_list_item_user_type_iv);
			holder.genderCarTv = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_gender_car_tv);
			holder.authorTv = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_author_tv);
			holder.prestigeValueTv = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_prestige_value_tv);
			holder.attentionTv = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_attention_iv);
			holder.shareCountTv = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_share_count_tv);
			holder.attentionCountTv = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_attention_count_tv);
			holder.fansCountTv = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_fans_count_tv);
			holder.distanceTv = (TextView) convertView.findViewById(R.id.discover_car_model_list_item_distance_tv);
			// Attached only when a row is first inflated. Since type never changes, recycled rows
			// already carry the right listener.
			if(type != 2){
				//非选择模式时点击头像进入详情
				holder.avatarLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
							// The tag is set on the avatar layout by every bind before the row is
							// shown, so it holds the entry currently displayed.
							SearchFriendsEntity entity = (SearchFriendsEntity) view.getTag();
							// utype 2 opens the shop detail screen and every other value opens the
							// user detail screen. The uid is turned into a String, for example 42
							// becomes "42".
							if(entity.getUtype() == 2){
								// No NEW_TASK flag is added here, because the context is the
								// Activity passed to the constructor.
								Intent intent = new Intent(context, ShopDetailActivity.class);
								intent.putExtra("id", entity.getUid()+"");
								context.startActivity(intent);
							}else{
								Intent intent = new Intent(context, UserDetailActivity.class);
								intent.putExtra("id", entity.getUid()+"");
								context.startActivity(intent);
							}
					}
				});
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SearchFriendsEntity item = getItem(position);
		// Refreshes the entry that the avatar listener reads, which matters most for recycled
		// rows.
		holder.avatarLayout.setTag(item);
		// Gender 0 shows the modified_lan_icon and any other value shows the modified_nv_icon,
		// drawn at the text's left.
		if(item.getGender() == 0){
			holder.genderCarTv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.modified_lan_icon), null, null, null);
		}else{
			holder.genderCarTv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.modified_nv_icon), null, null, null);
		}
		// utype 0 hides the badge but keeps its space. Values 1 to 5 show a badge image. A value
		// outside 0 to 5 leaves the badge as the recycled row last had it.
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
		
			// The gray drawable shows while loading, for a null logo and on failure.
			Glide.with(context).load(item.getUlogo())
				.placeholder(R.drawable.gray)
				.dontAnimate()
				.error(R.drawable.gray)
				.into(holder.avatarIv);

		holder.authorTv.setText(item.getUname());
		// Each count gets a label prefix, for example prestige 120 becomes "威望 120".
		holder.prestigeValueTv.setText("威望 " + item.getPrestige());
		holder.shareCountTv.setText("分享 " + item.getShare());
		holder.attentionCountTv.setText("关注 " + item.getAttention());
		holder.fansCountTv.setText("粉丝 " + item.getFans());
		holder.distanceTv.setText(item.getDistance());
		// Only isfriend 1 reads "已关注". Any other value shows "+ 关注".
		if(item.getIsfriend() == 1){
			holder.attentionTv.setText("已关注");
		}else{
			holder.attentionTv.setText("+ 关注");
		}
		
		// In selection mode the listener is set on every bind and captures the final item, so a
		// recycled row returns the entry it currently shows.
		if(type == 2){
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					Intent intent = new Intent();
					// Joins uid and name with a comma, for example uid 7 and name "abc" give
					// "7,abc". The result code 10111 is what the caller receives.
					intent.putExtra("carmodel", item.getUid()+","+item.getUname());
					intent.putExtra("carmodelTitle", item.getUname());
					((Activity)context).setResult(10111, intent);
					((Activity)context).finish();
				}
			});
		}
		// The row itself gets a click listener only in selection mode. In the other mode only the
		// avatar reacts to taps.
		return convertView;
	}

	/**
	 * Keeps one row's child views so that findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		/** ~头像布局`**/
		private View avatarLayout;
		/** ~头像`**/
		private ImageView avatarIv;
		/** ~用户类型`**/
		private ImageView userTypeIv;
		/** ~性别和车型`**/
		private TextView genderCarTv;
		/** ~作者`**/
		private TextView authorTv;
		/** ~威望`**/
		private TextView prestigeValueTv;
		/** ~关注`**/
		private TextView attentionTv;
		/** ~分享`**/
		private TextView shareCountTv;
		/** ~关注`**/
		private TextView attentionCountTv;
		/** ~粉丝`**/
		private TextView fansCountTv;
		/** ~距离`**/
		private TextView distanceTv;
	}
}
