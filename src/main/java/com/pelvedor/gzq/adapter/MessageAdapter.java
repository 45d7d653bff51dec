/*
 * Shows a list of messages and opens the matching page when a row or avatar is tapped. getView
 * reuses a dynamic_list_item cell when one is passed in, looks up its child views through
 * ViewFinder and fills them from the MessageInfo at that position. It binds the avatar, name,
 * time, content texts, a user-type badge and a read marker. A tap on the avatar area opens a user
 * or shop page chosen by utype. A tap on the row first sends deletePart with the message's did,
 * and only the reply's callback picks a detail page from type and casetype. Both click listeners
 * read the list when the tap happens, not when the cell is bound.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.MessageInfo;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import retrofit2.Call;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;

public class MessageAdapter extends BaseAdapter{

	/**
	 * Taken from the Activity passed to the constructor and used for inflating, image loading and
	 * starting screens.
	 */
	private Context context;
	/**
	 * Held as passed in, so changes made to this list by the caller show up after the adapter is
	 * told to refresh.
	 */
	private List<MessageInfo> messages;
	
	public MessageAdapter(Activity activity, List<MessageInfo> messages) {
		super();
		this.messages = messages;
		this.context = activity;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list draws nothing instead of failing.
		return null == messages ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with a message when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			// Only a missing convertView causes inflation; a recycled cell keeps its views and is
			// overwritten below.
			convertView = LayoutInflater.from(context).inflate(R.layout.dynamic_list_item, null);
		}
		RelativeLayout round_iv_ly = (RelativeLayout)ViewFinder.findView(convertView, R.id.dynamic_item_avatar_layout);
		ImageView round_iv = (ImageView)ViewFinder.findView(convertView, R.id.dynamic_item_avatar_iv);
		ImageView user_type_iv = (ImageView)ViewFinder.findView(convertView, R.id.dynamic_item_user_type_iv);
		TextView author_tv = (TextView)ViewFinder.findView(convertView, R.id.dynamic_item_author_tv);
		TextView time_tv = (TextView)ViewFinder.findView(convertView, R.id.dynamic_item_time_tv);
		TextView middle_content_tv = (TextView)ViewFinder.findView(convertView, R.id.dynamic_item_middle_content_tv);
		TextView content_tv = (TextView)ViewFinder.findView(convertView, R.id.dynamic_item_content_tv);
		View red_view = ViewFinder.findView(convertView, R.id.dynamic_item_middle_red_view);

		// Binding is skipped for a null list or a null entry, but the click listeners below are
		// still attached.
		if (null != messages && messages.get(position) != null) {
			// An empty logo loads the gray drawable directly, which also replaces the image a
			// recycled cell showed for another row.
			if(!StringUtils.isEmpty(messages.get(position).ulogo)){
				Glide.with(context).load(messages.get(position).ulogo)
		        .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(round_iv);
			} else {
				Glide.with(context).load(R.drawable.gray).into(round_iv);
			}
			// Name and time are set to "" when empty so a recycled cell does not keep another
			// row's text.
			if (!StringUtils.isEmpty(messages.get(position).uname)) {
				author_tv.setText(messages.get(position).uname);
			} else {
				author_tv.setText("");
			}
			if (!StringUtils.isEmpty(messages.get(position).time)) {
				time_tv.setText(messages.get(position).time);
			} else {
				time_tv.setText("");
			}
			if(!StringUtils.isEmpty(messages.get(position).middleContent)){
				middle_content_tv.setText(messages.get(position).middleContent);
			}
			if (!StringUtils.isEmpty(messages.get(position).content)) {
				content_tv.setText(messages.get(position).content);
			}
			// utype 0 hides the badge with INVISIBLE so the row layout keeps its spacing; types 1
			// to 5 show their own drawable.
			switch (messages.get(position).utype) {
			    case 0://普通用户
			    	user_type_iv.setVisibility(View.INVISIBLE);
			        break;          
			    case 1://模特
			    	user_type_iv.setVisibility(View.VISIBLE);
			    	user_type_iv.setImageResource(R.drawable.utype_model_img);
			        break;          
			    case 2://车商店铺
			    	user_type_iv.setVisibility(View.VISIBLE);
			    	user_type_iv.setImageResource(R.drawable.utype_shop_img);
			        break;          
			    case 3://车多多
			    	user_type_iv.setVisibility(View.VISIBLE);
			    	user_type_iv.setImageResource(R.drawable.utype_car_img);
			        break;          
			    case 4://专业摄影师
			    	user_type_iv.setVisibility(View.VISIBLE);
			    	user_type_iv.setImageResource(R.drawable.utype_photo_img);
			        break;          
			    case 5://改装车手
			    	user_type_iv.setVisibility(View.VISIBLE);
			    	user_type_iv.setImageResource(R.drawable.utype_modified_car_img);
			    	break;          
			    }
			// status 0 shows the red marker and 1 uses GONE, which removes it from the layout
			// entirely.
			switch (messages.get(position).status) {
		    case 0://红点
		    	red_view.setVisibility(View.VISIBLE);
		        break;          
		    case 1://无点
		    	red_view.setVisibility(View.GONE);
		        break; 
			}
		}
		// The avatar area gets a new listener on every bind, replacing the one from this cell's
		// previous row.
		round_iv_ly.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// utype 2 goes to ShopDetailActivity and types 0, 1, 3, 4 and 5 to
				// UserDetailActivity; any other value does nothing.
				switch (messages.get(position).utype) {
				case 0:
				case 1:
				case 3:
				case 4:
				case 5:
					Intent user_intent = new Intent(context, UserDetailActivity.class);
					user_intent.putExtra("id", messages.get(position).uid+"");
					context.startActivity(user_intent);
					break;
				case 2:
					Intent shop_intent = new Intent(context, ShopDetailActivity.class);
					shop_intent.putExtra("id", messages.get(position).uid+"");
					context.startActivity(shop_intent);
					break;

				}
			}
		});
	
		// The whole row is clickable; the page opens only after the deletePart reply arrives, not
		// right away.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new ApiService is built from the secure Retrofit instance on each tap.
				ApiService api = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
		    	// The request carries the message's did, while the page opened afterwards uses id
		    	// or uid from the same message.
		    	api.deletePart(messages.get(position).did).enqueue(new JsonCallback(){
					@Override
					public void onResponse(Object response, int code, String message) {
						// The reply is cast to BaseEntity before it is passed on.
						openDetailFromResponse((BaseEntity)response, code, message);
					}
					
					// On failure no page is opened and nothing is shown.
					@Override
					public void onResponseFail(Call call, Throwable throwable) {
					}
					// type 1 to 4 choose a page by casetype, type 5 and 6 choose by utype, and
					// other types open nothing.
					public void openDetailFromResponse(BaseEntity response, int code, String message){
						switch (messages.get(position).type) {
							case 1:
							case 2:
							case 3:
							case 4:
								// casetype is trimmed before comparing, so " 6 " opens
								// CaseDetailActivity with share_type "6"; "1" and "2" both open
								// PhotoDetailActivity with share_type equal to the casetype, and
								// "5" opens ActivityDetailActivity with no share_type.
								if(!StringUtils.isEmpty(messages.get(position).casetype)){
									if(messages.get(position).casetype.trim().equals("1")){
										Intent photo_intent = new Intent(context, PhotoDetailActivity.class);
										photo_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										photo_intent.putExtra("share_type", "1");
										photo_intent.putExtra("id", messages.get(position).id);
										context.startActivity(photo_intent);
									}else if(messages.get(position).casetype.trim().equals("2")){
										Intent psPhoto_intent = new Intent(context, PhotoDetailActivity.class);
										psPhoto_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										psPhoto_intent.putExtra("share_type", "2");
										psPhoto_intent.putExtra("id", messages.get(position).id);
										context.startActivity(psPhoto_intent);
									}else if(messages.get(position).casetype.trim().equals("5")){//活动
										Intent activity_intent = new Intent(context, ActivityDetailActivity.class);
										activity_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										activity_intent.putExtra("id", messages.get(position).id);
										context.startActivity(activity_intent);
									}else if(messages.get(position).casetype.trim().equals("6")){//案例
										Intent case_intent = new Intent(context, CaseDetailActivity.class);
										case_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										case_intent.putExtra("share_type", "6");
										case_intent.putExtra("id", messages.get(position).id);
										context.startActivity(case_intent);
									}else if(messages.get(position).casetype.trim().equals("7")){//二手市场
										Intent used_case_intent = new Intent(context, UsedDetailActivity.class);
										used_case_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										used_case_intent.putExtra("share_type", "7");
										used_case_intent.putExtra("id", messages.get(position).id);
										context.startActivity(used_case_intent);
									}else if(messages.get(position).casetype.trim().equals("8")){//商品
										Intent product_intent = new Intent(context, ProductDetailActivity.class);
										product_intent.putExtra("id", messages.get(position).id);
										product_intent.putExtra("share_type", "8");
										context.startActivity(product_intent);
									}else if(messages.get(position).casetype.trim().equals("4")){
										Intent product_intent = new Intent(context, ProductDetailActivity.class);
										product_intent.putExtra("id", messages.get(position).id);
										product_intent.putExtra("share_type", "8");
										context.startActivity(product_intent);
									}else if(messages.get(position).casetype.trim().equals("")){//内容已删除
										ToastUtil.showCentered("内容已删除");
									}
								}
								break;
							case 5:
							case 6:
								// utype 5 opens the user profile, matching the avatar tap.
								switch (messages.get(position).utype) {
								case 0://普通用户
								case 1://模特
								case 3://车多多
								case 4://摄影师
								case 5://改装车手
									Intent user_intent = new Intent(context, UserDetailActivity.class);
									user_intent.putExtra("id", messages.get(position).uid+"");
									context.startActivity(user_intent);
									break;
								case 2://车商
									Intent shop_intent = new Intent(context, ShopDetailActivity.class);
									shop_intent.putExtra("id", messages.get(position).uid+"");
									context.startActivity(shop_intent);
									break;
								}
								break;
						}
					}
		    	});
			}
		});
		return convertView;
	}

}
