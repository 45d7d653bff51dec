/*
 * Lists a shop's posts, each with a title, category text and up to three pictures, and opens the
 * matching detail screen on tap. getView inflates a fresh row and fills it from the ShopCaseInfo
 * at that position. It then attaches a click handler that picks the target Activity from the
 * item's type code and passes the item's id. Types other than 1, 2, 5, 6, 7 and 8 show the row but
 * do nothing on tap.
 */
package com.pelvedor.gzq.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.entity.ShopCaseInfo;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;

public class ShopCaseAdapter extends BaseAdapter{
	private Context context;
	private List<ShopCaseInfo> shopCases;
	
	public ShopCaseAdapter(Context context, List<ShopCaseInfo> shopCases){
		this.context = context;
		this.shopCases = shopCases;
	}
	
	@Override
	public int getCount() {
		return shopCases == null ? 0 : shopCases.size();
	}

	@Override
	public Object getItem(int position) {
		return shopCases.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated per call, so image visibility and text always start from the
		// layout rather than from a previous row.
		View view = LayoutInflater.from(context).inflate(R.layout.listview_shopdetail_item, null);
		
		ImageView imageOne = ViewFinder.findView(view, R.id.listview_shopdetail_item_img_one_iv);
		ImageView imageTwo = ViewFinder.findView(view, R.id.listview_shopdetail_item_img_two_iv);
		ImageView imageThree = ViewFinder.findView(view, R.id.listview_shopdetail_item_img_three_iv);
		TextView tvType = ViewFinder.findView(view, R.id.listview_shopdetail_item_type_tv);
		TextView tvTitle = ViewFinder.findView(view, R.id.listview_shopdetail_item_title_tv);
		
		if(shopCases != null && !shopCases.isEmpty()){
			if(shopCases.get(position) != null){
				if(!StringUtils.isEmpty(shopCases.get(position).name)){
					tvTitle.setText(shopCases.get(position).name.trim());
				}
				
				if(!StringUtils.isEmpty(shopCases.get(position).categories)){
					tvType.setText(shopCases.get(position).categories.trim());
				}
				
				// Only the first three pictures are shown, each loaded from its path. Four
				// pictures fill all three views, two fill the first two, and one fills the first.
				// A null or empty list leaves every image view as the layout defines it.
				if(shopCases.get(position).picture != null && !shopCases.get(position).picture.isEmpty()){
					if(shopCases.get(position).picture.size() > 2){
						imageOne.setVisibility(View.VISIBLE);
						imageTwo.setVisibility(View.VISIBLE);
						imageThree.setVisibility(View.VISIBLE);
						
						// Each load is asynchronous, with the gray drawable as placeholder and
						// error image and no fade-in.
						com.bumptech.glide.Glide.with(context).load(shopCases.get(position).picture.get(0).path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imageOne);
						com.bumptech.glide.Glide.with(context).load(shopCases.get(position).picture.get(1).path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imageTwo);
						com.bumptech.glide.Glide.with(context).load(shopCases.get(position).picture.get(2).path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imageThree);
					}else if(shopCases.get(position).picture.size() == 2){
						imageOne.setVisibility(View.VISIBLE);
						imageTwo.setVisibility(View.VISIBLE);
						
						com.bumptech.glide.Glide.with(context).load(shopCases.get(position).picture.get(0).path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imageOne);
						com.bumptech.glide.Glide.with(context).load(shopCases.get(position).picture.get(1).path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imageTwo);
					}else if(shopCases.get(position).picture.size() == 1){
						imageOne.setVisibility(View.VISIBLE);
						
						com.bumptech.glide.Glide.with(context).load(shopCases.get(position).picture.get(0).path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imageOne);
					}
				}
			}
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(shopCases != null && !shopCases.isEmpty()){
					// The type is trimmed before matching, so " 6 " counts as "6"; a null or empty
					// type does nothing.
					if(!StringUtils.isEmpty(shopCases.get(position).type)){
						if (shopCases.get(position).type.trim().equals("1")) {
							// Types 1 and 2 both open the photo detail screen and differ only in
							// the share_type they pass. FLAG_ACTIVITY_NEW_TASK lets startActivity
							// run when the context is not an Activity.
							Intent intent = new Intent(context, PhotoDetailActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("share_type", "1");
							intent.putExtra("id", shopCases.get(position).id);
							context.startActivity(intent);
						} else if (shopCases.get(position).type.trim().equals("2")) {
							Intent intent = new Intent(context, PhotoDetailActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("share_type", "2");
							intent.putExtra("id", shopCases.get(position).id);
							context.startActivity(intent);
						} else if(shopCases.get(position).type.trim().equals("5")){//活动
							// Type 5 passes only the id, with no share_type.
							Intent intent = new Intent(context, ActivityDetailActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("id", shopCases.get(position).id);
							context.startActivity(intent);
						} else if(shopCases.get(position).type.trim().equals("6")){//案例
							// For types 6 and 7, share_type repeats the type code.
							Intent intent = new Intent(context, CaseDetailActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("share_type", "6");
							intent.putExtra("id", shopCases.get(position).id);
							context.startActivity(intent);
						} else if(shopCases.get(position).type.trim().equals("7")){//二手
							Intent intent = new Intent(context, UsedDetailActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("share_type", "7");
							intent.putExtra("id", shopCases.get(position).id);
							context.startActivity(intent);
						} else if(shopCases.get(position).type.trim().equals("8")){//商品
							// Type 8 sends the id as a String through + "" and adds no intent
							// flags.
							Intent intent = new Intent(context, ProductDetailActivity.class);
							intent.putExtra("id", shopCases.get(position).id + "");
							intent.putExtra("share_type", "8");
							context.startActivity(intent);
						}
					}
				}
			}
		});
		
		return view;
	}
}
