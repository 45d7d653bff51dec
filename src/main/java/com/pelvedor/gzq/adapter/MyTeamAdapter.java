/*
 * Binds a list of team members into rows of the listview_attention_item layout and opens a detail
 * screen when a row is tapped. getView reuses a recycled row when one is given and otherwise
 * inflates a new one. It then looks up each child view, fills it from the entry at position, and
 * replaces the row's click listener. The constructor's type picks the status label. The entry's
 * trimmed utype string decides whether a tap opens the user or the shop detail screen, and either
 * screen receives the entry's uid as "id".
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
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.entity.MyTeamEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;

public class MyTeamAdapter extends BaseAdapter {
	private Context context;
	private List<MyTeamEntity> items;
	/**
	 * Chooses the status text. 1 writes "关注了我" and 2 writes "指定我为推荐人". Any other value leaves the
	 * text the row already had, which can come from a recycled row.
	 */
	private int type;

	public MyTeamAdapter(Context context,List<MyTeamEntity> items,int type) {
		super();
		this.context = context;
		this.items = items;
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list shows empty instead of failing.
		return null == items ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids move when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			// Inflated with a null parent, so a new view is built only when no recycled row is
			// offered.
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_attention_item, null);
		}
		/** 用户头像 **/
		ImageView PhotoIv = ViewFinder.findView(convertView, R.id.attention_item_photo_iv);
		/** 用户名称 **/
		TextView nameTv = ViewFinder.findView(convertView, R.id.attention_item_name_tv);
		/** 加入时间 **/
		TextView timeTv = ViewFinder.findView(convertView, R.id.attention_item_time_tv);
		/** 关注了我 **/
		TextView statusTv = ViewFinder.findView(convertView, R.id.attention_item_detail_tv);
		/** 红包**/
		TextView packetTv = ViewFinder.findView(convertView,R.id.attention_item_red_tv);
		
		/**--用户头像-- **/
		if (items.size() > 0 && !StringUtils.isEmpty(items.get(position).ulogo)) {
			
			// The gray drawable covers both the wait and a failed load. dontAnimate shows the
			// image without a fade-in.
			Glide.with(context).load(items.get(position).ulogo)
						.placeholder(R.drawable.gray)
						.dontAnimate()
						.error(R.drawable.gray)
						.into(PhotoIv);
			
		} else {
			// Loading the gray drawable through Glide, rather than setting it directly, also
			// replaces any earlier Glide request on this reused ImageView.
			Glide.with(context).load(R.drawable.gray).dontAnimate().into(PhotoIv);
		}
		
		/**用户名称**/
		if(!StringUtils.isEmpty(items.get(position).uname)){
			nameTv.setText(items.get(position).uname.trim());
		} else {
			// Clearing the text keeps a recycled row from showing the previous entry's name. The
			// time branch below does the same.
			nameTv.setText("");
		}
		
		/**加入时间**/
		if(!StringUtils.isEmpty(items.get(position).time)){
			timeTv.setText(items.get(position).time.trim());
		} else {
			timeTv.setText("");
		}
		switch (type) {
		case 1:
			/***
			 * 1为关注我的
			 */
			statusTv.setText("关注了我");
			break;
		case 2:
			/**
			 * 2为指定推荐人
			 */
			statusTv.setText("指定我为推荐人");
			break;
		}
		
		//点击事件
		convertView.setOnClickListener(new View.OnClickListener() {

			// Runs on tap using the position captured at bind time. "0", "1", "3" and "4" open the
			// user detail screen and "2" opens the shop detail screen. Any other utype does
			// nothing.
			@Override
			public void onClick(View v) {
				
					//0、1、3、4为用户
					if(items.get(position).utype.trim().equals("0")
							||items.get(position).utype.trim().equals("1")
							||items.get(position).utype.trim().equals("3")
							||items.get(position).utype.trim().equals("4")){
						
						//跳转到详情页面
						   	Intent intent = new Intent(context, UserDetailActivity.class);
							// Needed because context is only typed as Context, and starting an
							// activity from a non-Activity context requires a new task.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("id", items.get(position).uid);
							context.startActivity(intent);
							
					}
					
					//2为商家
					if(items.get(position).utype.trim().equals("2")){
						
						//跳转到详情页面
						Intent intent = new Intent(context, ShopDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("id", items.get(position).uid);
						context.startActivity(intent);
					}
				
				
			}
			});
		
		return convertView;
	}
}
