/*
 * Shows featured items in a grid and opens the page matching each item's kind when a cell is
 * tapped. getView reuses a gridview_discover_sift cell when one is passed in, finds its image and
 * two text views through ViewFinder and fills them from the SiftEntity at that position. The click
 * listener is replaced on every bind and reads the list when tapped. It turns casetype into an int
 * and starts a photo, product, activity, case, used-item or web screen, passing the id or web and
 * share values as extras.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.entity.SiftEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;

import java.io.Serializable;
import java.util.List;

public class SiftAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held as passed in; getCount and the click listener both read this same list.
	 */
	private List<SiftEntity> items;
	
	public SiftAdapter(Context context, List<SiftEntity> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as zero cells.
		return null == items ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it is not tied to a particular item.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_discover_sift, null);
		}
		ImageView iv = (ImageView) ViewFinder.findView(convertView, R.id.discover_sift_iv);
		TextView title = (TextView) ViewFinder.findView(convertView, R.id.discover_sift_title_tv);
		TextView name = (TextView) ViewFinder.findView(convertView, R.id.discover_sift_name_tv);
		// Each image or text is set from the item value; an empty value clears it in the cell.
		if(null != items && !items.isEmpty()){
			if (items.get(position) != null) {
				if(!StringUtils.isEmpty(items.get(position).getPicture())){
					Glide.with(context).load(items.get(position).getPicture())
			        .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(iv);
				} else {
					// Loading a null model cancels any earlier load into this recycled image view
					// and leaves the gray drawable set for placeholder and error.
					Glide.with(context).load((String) null)
			        .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(iv);
				}
				if(!StringUtils.isEmpty(items.get(position).getName())){
					title.setText(items.get(position).getName());
				} else {
					title.setText("");
				}
				if(!StringUtils.isEmpty(items.get(position).getCaseuser())){
					name.setText(items.get(position).getCaseuser());
				} else {
					name.setText("");
				}
			}
		}
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// casetype must hold a decimal integer, or parseInt throws NumberFormatException;
				// for example "2" opens PhotoDetailActivity with share_type "2", and numbers
				// without a case, such as 3 or 9, open nothing.
				switch (Integer.parseInt(items.get(position).getCasetype())) {
					case 1:
						Intent photo_intent = new Intent(context, PhotoDetailActivity.class);
						photo_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						photo_intent.putExtra("share_type", "1");
						// The id is joined with "" so the extra is sent as a String.
						photo_intent.putExtra("id", items.get(position).getId()+"");
						context.startActivity(photo_intent);
						break;
					case 2:	
						Intent psPhoto_intent = new Intent(context, PhotoDetailActivity.class);
						psPhoto_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						psPhoto_intent.putExtra("share_type", "2");
						psPhoto_intent.putExtra("id", items.get(position).getId()+"");
						context.startActivity(psPhoto_intent);
						break;
					// Types 4 and 8 open the same product page, both with share_type "8".
					case 4:
					case 8:	
						Intent product_intent = new Intent(context, ProductDetailActivity.class);
						product_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						product_intent.putExtra("share_type", "8");
						product_intent.putExtra("id", items.get(position).getId()+"");
						context.startActivity(product_intent);
						break;
					case 5:	
						Intent activity_intent = new Intent(context, ActivityDetailActivity.class);
						activity_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity_intent.putExtra("share_type", "5");
						activity_intent.putExtra("id", items.get(position).getId()+"");
						context.startActivity(activity_intent);
						break;
					case 6:	
						Intent case_intent = new Intent(context, CaseDetailActivity.class);
						case_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						case_intent.putExtra("share_type", "6");
						case_intent.putExtra("id", items.get(position).getId()+"");
						context.startActivity(case_intent);
						break;
					case 7:		
						Intent used_case_intent = new Intent(context, UsedDetailActivity.class);
						used_case_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						used_case_intent.putExtra("share_type", "7");
						used_case_intent.putExtra("id", items.get(position).getId()+"");
						context.startActivity(used_case_intent);
						break;
					// Type 10 opens a web page from weburl and passes the share url, title, image
					// and type so that screen can offer sharing.
					case 10:	
						Intent web_intent = new Intent(context, IntentWebActivity.class);
						web_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						web_intent.putExtra("isShow", true);
						web_intent.putExtra("url", items.get(position).getWeburl());
						web_intent.putExtra("shareurl", items.get(position).getShareurl());
						web_intent.putExtra("sharetitle", items.get(position).getSharetitle());
						web_intent.putExtra("shareimg", items.get(position).getShareimg());
						// The cast makes Java pick the Serializable overload of putExtra for the
						// share type.
						web_intent.putExtra("sharetype", (Serializable) items.get(position).getSharetype());
						context.startActivity(web_intent);
						break;
				}
			}
		});
		return convertView;
	}

}
