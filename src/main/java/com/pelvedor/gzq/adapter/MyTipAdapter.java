/*
 * Binds the user's own posts into rows of the activity_mytip layout, showing a picture, date,
 * content text, like count and comment count. A tap is routed in two levels. webtype "1" opens a
 * web page built from the post's title, url, image and content. webtype "0" uses type to pick a
 * photo, activity, case, used-item or product detail screen. webtype "3" opens the sale detail
 * screen. Rows are reused when convertView is given, and each bind replaces the click listener
 * with one that captures the current position.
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

import com.bumptech.glide.Glide;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.IntentWebActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.SaleDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.entity.MytipList;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;
import com.makeramen.RoundedImageView;

import java.util.List;

/**
 * 我的帖子适配器
 */
public class MyTipAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Read both when binding and later inside click listeners, so changing this list changes which
	 * post a tap opens.
	 */
	private List<MytipList.MyTipEntity> items;

	public MyTipAdapter(Context context,List<MytipList.MyTipEntity> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a position in a null list.
		return null == items ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			// Inflated only when the list offers no recycled row, and with a null parent.
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_mytip, null);
		}
		/** 发帖图片**/
		RoundedImageView bgPic = ViewFinder.findView(convertView, R.id.mytip_item_bg_iv);
		/** 点赞**/
		ImageView zanIv = ViewFinder.findView(convertView,R.id.mytip_item_zan_iv);
		/** 留言**/
		ImageView commentIv = ViewFinder.findView(convertView,R.id.mytip_item_comment_iv);
		/** 日期**/
		TextView publishTimeTv = ViewFinder.findView(convertView,R.id.mytip_item_time_tv);
		/** 帖子标题**/
		TextView mytiptitle = ViewFinder.findView(convertView,R.id.mytip_item_title_tv);
		/** 点赞数**/
		TextView zanNumTv = ViewFinder.findView(convertView,R.id.mytip_item_zannum_tv);
		/** 留言数**/
		TextView commentNumTv = ViewFinder.findView(convertView,R.id.mytip_item_commentnum_tv);
		
		// With a non-null list every field below is rewritten on each bind, so a recycled row
		// keeps nothing from its previous post.
		if (items != null) {
			
			/**发帖图片**/
			if(items.get(position) != null && items.get(position).imgpath != null){
				// The gray drawable shows while loading and when the image fails to load.
				Glide.with(context).load(items.get(position).imgpath)
					.placeholder(R.drawable.gray)
					.dontAnimate()
					.error(R.drawable.gray)
					.into(bgPic);
			}else{
				// Loading a null model makes Glide show the gray drawable and drops any request
				// still pending on the reused view, so an old picture does not stay in place.
				Glide.with(context).load((String) null)
					.placeholder(R.drawable.gray)
					.dontAnimate()
					.error(R.drawable.gray)
					.into(bgPic);
			}
			
			/**发布日期**/
			if(!StringUtils.isEmpty(items.get(position).time)){
				publishTimeTv.setText(items.get(position).time);
			}else{
				publishTimeTv.setText("");
			}
			
			/**帖子标题**/
			if(!StringUtils.isEmpty(items.get(position).content)){
				// The row's title view shows the post's content field. The title field is only
				// passed on to the web screen.
				mytiptitle.setText(items.get(position).content);
			}else{
				mytiptitle.setText("");
			}
			
			/**点赞数**/
			if(!StringUtils.isEmpty(items.get(position).love_number)){
				// Counts are shown as the strings received, with no number formatting.
				zanNumTv.setText(items.get(position).love_number);
			}else{
				zanNumTv.setText("");
			}
			
			/**评论数**/
			if(!StringUtils.isEmpty(items.get(position).comment_number)){
				commentNumTv.setText(items.get(position).comment_number);
			}else{
				commentNumTv.setText("");
			}
		}
		
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
					// An empty webtype makes the tap do nothing.
					if(!StringUtils.isEmpty(items.get(position).webtype)){
						//类型为1应该跳转到网页
						if(items.get(position).webtype.trim().equals("1")){
							
							//跳转到指定网页
							Intent intent = new Intent(context, IntentWebActivity.class);
							// Needed because context is only typed as Context, and starting an
							// activity from a non-Activity context requires a new task.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("title", items.get(position).title);
							intent.putExtra("url", items.get(position).url);
							// Passes the extras "title", "url", "imgUrl" and "content" to the web
							// screen.
							intent.putExtra("imgUrl", items.get(position).imgpath);
							intent.putExtra("content", items.get(position).content);
							context.startActivity(intent);
						
						}else if(items.get(position).webtype.trim().equals("0")){
							// Only type values 1, 2, 5, 6, 7 and 8 start a screen, after trimming.
							// For example " 2" matches and opens the photo detail screen with
							// share_type "2". Any other value does nothing.
							if(!StringUtils.isEmpty(items.get(position).type)){
								if(items.get(position).type.trim().equals("1")){
									//跳转照片详情页
									Intent intent = new Intent(context, PhotoDetailActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									// Photo posts of type 1 and 2 share one screen, and share_type
									// tells that screen which of the two it shows.
									intent.putExtra("share_type", "1");
									intent.putExtra("id", items.get(position).id);
									context.startActivity(intent);
								}else if(items.get(position).type.trim().equals("2")){
									//跳转照片详情页
									Intent intent = new Intent(context, PhotoDetailActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("share_type", "2");
									intent.putExtra("id", items.get(position).id);
									context.startActivity(intent);
								}else if(items.get(position).type.trim().equals("5")){
									//跳转对应的活动
									Intent intent = new Intent(context, ActivityDetailActivity.class);
									// Activity posts pass only "id", with no share_type.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("id", items.get(position).id);
									context.startActivity(intent);
								}else if(items.get( position).type.trim().equals("6")){
									//跳转对应的案例
									Intent intent = new Intent(context, CaseDetailActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									// For types 6, 7 and 8, share_type repeats the type value to
									// its detail screen.
									intent.putExtra("share_type", "6");
									intent.putExtra("id", items.get(position).id);
									context.startActivity(intent);
								}else if(items.get(position).type.trim().equals("7")){
									//跳转对应的二手
									Intent intent = new Intent(context, UsedDetailActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("share_type", "7");
									intent.putExtra("id", items.get(position).id);
									context.startActivity(intent);
								}else if(items.get(position).type.trim().equals("8")){
									//跳转对应的产品
									Intent intent = new Intent(context, ProductDetailActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("share_type", "8");
									intent.putExtra("id", items.get(position).id);
									context.startActivity(intent);
								}
							}
						}else{
							if(items.get(position).webtype.trim().equals("2")){
								
								
							}else if(items.get(position).webtype.trim().equals("3")){
								//跳转对应的商卖
								Intent intent = new Intent(context, SaleDetailActivity.class);
								// Sale posts pass only "id". webtype values other than those
								// handled here leave the tap inert.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("id", items.get(position).id);
								context.startActivity(intent);
							}
						}
					}
				
			}
			});
				// The same view is returned whether it was recycled or newly inflated.
				return convertView;
	}
}
