/*
 * Shows each picture full width above its description in a list, with every image forced to a
 * square sized from the screen width. Rows are recycled through a view holder, and the large image
 * path is loaded with Glide.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.DetailPictureEntity;
import com.pelvedor.gzq.utils.ScreenUtils;

import java.util.ArrayList;

public class PictureListAdapter extends ListBaseAdapter<DetailPictureEntity> {

	private int screenWidth = 0;

	private int itemSize = 0;

	private LayoutParams itemLayoutParams = null;

	public PictureListAdapter(Activity activity, ArrayList<DetailPictureEntity> pictures) {
		super(activity);
		screenWidth = ScreenUtils.getScreenWidth(activity);
		// For example, a screen 1080 px wide gives 1060 x 1060 images; one LayoutParams object is
		// shared by all rows.
		itemSize = screenWidth - 20;
		itemLayoutParams = new LayoutParams(itemSize, itemSize);
		setItems(pictures);
	}

	class ListViewHolder {
		TextView descriptionView;

		ImageView imageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder holder;

		// The views are looked up and sized only when a row is inflated; recycled rows reuse them
		// through the tag.
		if (convertView == null) {
			holder = new ListViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.case_item_image_list_view_item, null);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.desciption_tv);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image_iv);
			holder.imageView.setLayoutParams(itemLayoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ListViewHolder) convertView.getTag();
		}

		DetailPictureEntity picture = getItem(position);
		holder.descriptionView.setText(picture.content);
		// Loads bigpath with the application context, so the request is not tied to the hosting
		// activity.
		com.bumptech.glide.Glide.with(MyApplication.getInstance()).load(picture.bigpath).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.imageView);

		return convertView;
	}

}
