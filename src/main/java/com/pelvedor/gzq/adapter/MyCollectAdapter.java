/*
 * Lists collected ModifiedCase entries: author avatar and type badge, author name, title, time, up
 * to three thumbnails, a share action and a delete action. Row layout work happens once per
 * inflated view: child lookups, the delete listener, the avatar listener and square thumbnail
 * sizes fitted to the screen width. Each bind then refills text and images and re-tags the avatar
 * and delete views with the current item. Delete taps go to the caller's listener, which reads the
 * item from the tag. The constructor sets no items.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.entity.DetailPictureEntity;
import com.pelvedor.gzq.entity.ModifiedCase;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.utils.ScreenUtils;
import com.pelvedor.gzq.utils.ShareDialog;

import java.util.ArrayList;

public class MyCollectAdapter extends ListBaseAdapter<ModifiedCase> {
	private Context context = null;
	/**
	 * Handles delete taps; the tapped view's tag is the ModifiedCase of that row.
	 */
	private View.OnClickListener clickListener = null;
	private ModifiedCaseHolder holder;
	
	public MyCollectAdapter(Activity context, View.OnClickListener clickListener) {
		super(context);
		this.context = context;
		this.clickListener = clickListener;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated and fully set up here; recycled rows only recover their holder
		// from the tag.
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.my_collect_list_item, null);
			
			holder = new ModifiedCaseHolder();
			holder.avatarLayout = view.findViewById(R.id.case_item_avatar_layout);
			holder.avatarView = (ImageView) view.findViewById(R.id.case_item_avatar_iv);
			holder.userTypeView = (ImageView) view.findViewById(R.id.case_item_user_type_iv);
			holder.authorView = (TextView) view.findViewById(R.id.case_item_author_tv);
			holder.timeView = (TextView) view.findViewById(R.id.case_item_time_tv);
			holder.newsView = (TextView) view.findViewById(R.id.case_item_news_tv);
			holder.imageLayout = view.findViewById(R.id.case_item_image_layout);
			holder.image1View = (ImageView) view.findViewById(R.id.case_item_image_1);
			holder.image2View = (ImageView) view.findViewById(R.id.case_item_image_2);
			holder.image3View = (ImageView) view.findViewById(R.id.case_item_image_3);
			holder.shareView = (TextView) view.findViewById(R.id.case_item_share);
			holder.deleteView = view.findViewById(R.id.case_item_delete_tv);
			// Attached once per inflated row; the delete view's tag is refreshed on each bind so
			// the listener always sees the current item.
			holder.deleteView.setOnClickListener(clickListener);
			
			// getDimension returns pixels, so the widths below are pixel values.
			float avatar = context.getResources().getDimension(R.dimen.case_item_avatar_layout_width);
			float margin = context.getResources().getDimension(R.dimen.case_item_avatar_layout_right_margin);
			float offset = avatar + margin;
			float marginLeft = context.getResources().getDimension(R.dimen.me_fans_list_item_margin_left);
			float marginRight = context.getResources().getDimension(R.dimen.me_fans_list_item_margin_right);
			// The width left for thumbnails is the screen width minus the avatar column and both
			// item margins. For example, 1080 minus 120, 30 and 30 gives 900.
			int itemWidth = (int) (ScreenUtils.getScreenWidth(context) - offset - marginLeft - marginRight);
			
            int imagePadding =(int) context.getResources().getDimension(R.dimen.case_item_image_right_left_margin);
            // Three squares share the width with four paddings between and around them. With 900
            // and a padding of 10, (900 - 40) / 3 gives 286 after integer division.
            int imageWidth =(itemWidth - imagePadding * 4) / 3;
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(imageWidth, imageWidth);
 	        // Right margin on the first, both margins on the middle and a left margin on the third
 	        // add up to the four paddings subtracted above.
 	        lp1.setMargins(0, 0, imagePadding, 0);  
 	              
 	        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(imageWidth, imageWidth);
 	        lp2.setMargins(imagePadding, 0, imagePadding, 0); 
 	              
 	        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(imageWidth, imageWidth);
 	        lp3.setMargins(imagePadding, 0, 0, 0); 
 	       
 	        holder.image1View.setLayoutParams(lp1);
 	        holder.image2View.setLayoutParams(lp2);
 	        holder.image3View.setLayoutParams(lp3);
 	        
 	        holder.avatarLayout.setOnClickListener(new View.OnClickListener() {
 					@Override
 					public void onClick(View v) {
 						// The author comes from the row's current tag; type 2 opens the shop page
 						// and any other type opens the user page.
 						User user = ((ModifiedCase)v.getTag()).getAuthor();
 						
 						if (user.getType() == 2) {
 			            	Intent it = new Intent(context, ShopDetailActivity.class);
 							it.putExtra("id", ""+user.getUid());
 							context.startActivity(it);
 			            } else {
 			            	Intent it = new Intent(context, UserDetailActivity.class);
 							it.putExtra("id", ""+user.getUid());
 							context.startActivity(it);
 			            }
 					}
 	            });
 			view.setTag(holder);
		} else {
			holder = (ModifiedCaseHolder) view.getTag();
		}

		ModifiedCase item = getItem(position);

		com.bumptech.glide.Glide.with(context).load(item.getAuthor().getAvatar()).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.avatarView);
		
		// Type 0 hides the badge and types 1 to 5 each show their own icon; any other value leaves
		// the badge's visibility and image as this recycled row last had them.
		switch (item.getAuthor().getType()) {
        case 0:
            holder.userTypeView.setVisibility(View.INVISIBLE);
            break;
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
            break;
		}
		
		holder.avatarLayout.setTag(item);
		holder.authorView.setText(item.getAuthor().getName());
		holder.newsView.setText(item.getName());
		holder.timeView.setText(item.getTime());
		
		// All three are hidden first so a recycled row does not keep an earlier item's thumbnails;
		// INVISIBLE still keeps their space in the layout.
		holder.image1View.setVisibility(View.INVISIBLE);
		holder.image2View.setVisibility(View.INVISIBLE);
		holder.image3View.setVisibility(View.INVISIBLE);
		
		ArrayList<DetailPictureEntity> pictures = item.getPictureList();
		
		if (pictures != null && pictures.size()>0) {
			int size = pictures.size();
			// Only the first three pictures are shown. For example, two pictures make images 1 and
			// 2 visible and leave image 3 hidden.
			if (size > 0) {
				holder.image1View.setVisibility(View.VISIBLE);
				com.bumptech.glide.Glide.with(context).load(pictures.get(0).path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.image1View);
			}
			if (size > 1) {
				holder.image2View.setVisibility(View.VISIBLE);
				com.bumptech.glide.Glide.with(context).load(pictures.get(1).path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.image2View);
			}		
			if (size > 2) {
				holder.image3View.setVisibility(View.VISIBLE);
				com.bumptech.glide.Glide.with(context).load(pictures.get(2).path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.image3View);
			}
			
			// The share listener is attached only for items with at least one picture; other rows drop
			// the one an earlier item left.
			holder.shareView.setOnClickListener(createShareListener(item));
		} else {
			holder.shareView.setOnClickListener(null);
		}
		
		// Refreshed on each bind so the delete listener attached at inflation reads this row's
		// item.
		holder.deleteView.setTag(item);
		return view;
	}

	/**
	 * Builds a new listener for each bind that holds on to that item; nothing is prepared until
	 * the tap.
	 */
	private View.OnClickListener createShareListener(final ModifiedCase modifiedCase) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareEntity sharemodel = new ShareEntity();
				String content = modifiedCase.getContent();
				// Stays null when the item has no pictures.
				String imgUrl = null;
                ArrayList<DetailPictureEntity> pics = modifiedCase.getPictureList();
                if(pics != null && pics.size()>0){
                	imgUrl = pics.get(0).path;
                }
                String url = modifiedCase.getUrl();
                
                // Without a link of its own, the first picture is shared
                if (url == null || url.length() <= 0) {
                	url = imgUrl;
                }
                // The title combines the item's content and author name in a fixed template; the
                // site name is a constant.
                sharemodel.setTitle("分享改装圈app的《"+modifiedCase.getContent()+"》——"+modifiedCase.getAuthor().getName());
                sharemodel.setTitleUrl(url);
                sharemodel.setUrl(url);
                sharemodel.setImageUrl(imgUrl);
                sharemodel.setSiteName("改装圈");
                sharemodel.setSiteUrl(url);
                sharemodel.setContent(content);
                // The constructor only accepts an Activity, so this cast holds.
                new ShareDialog((Activity) context).showShareDialog(sharemodel);
			}
		};
	}

	/**
	 * View references for one inflated row, kept as that row's tag.
	 */
	class ModifiedCaseHolder {
		View avatarLayout;
		ImageView avatarView;
		ImageView userTypeView;
		TextView authorView;
		TextView timeView;
		TextView newsView;
		View imageLayout;
		ImageView image1View;
		ImageView image2View;
		ImageView image3View;
		TextView shareView;
		View deleteView;
	}
}
