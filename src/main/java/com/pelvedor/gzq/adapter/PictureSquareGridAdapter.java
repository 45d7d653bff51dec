/*
 * Shows picture thumbnails as squares in a grid, with three cells filling the screen width after a
 * 20 px allowance. Rows are recycled through a view holder, and a marker shows on pictures that
 * have content text.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.DetailPictureEntity;
import com.pelvedor.gzq.utils.ScreenUtils;

import java.util.ArrayList;

public class PictureSquareGridAdapter extends ListBaseAdapter<DetailPictureEntity> {

	private ArrayList<DetailPictureEntity> pictures;

	private int screenWidth = 0;

	private int itemSize = 0;

	private LayoutParams itemLayoutParams = null;

	public PictureSquareGridAdapter(Activity activity, ArrayList<DetailPictureEntity> pictures) {
		super(activity);
		this.pictures = pictures;
		screenWidth = ScreenUtils.getScreenWidth(activity);
		// Integer division drops the remainder: a screen 1080 px wide gives (1080 - 20) / 3 = 353
		// px per side.
		itemSize = (screenWidth - 20) / 3;
		itemLayoutParams = new LayoutParams(itemSize, itemSize);
		setItems(pictures);
	}

	class GridViewHolder {
		ImageView imageView;

		ImageView hasContentIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder holder;
		// Views are looked up and sized only when a cell is inflated; recycled cells reuse them
		// through the tag.
		if (convertView == null) {
			holder = new GridViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.case_item_image_grid_view_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image_iv);
			holder.hasContentIcon = (ImageView) convertView.findViewById(R.id.had_content_iv);
			holder.imageView.setLayoutParams(itemLayoutParams);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}

		DetailPictureEntity picture = getItem(position);

		// A marker shows only for non-blank content, and it is set on every bind so a recycled
		// cell does not keep an old state.
		if ((picture.content == null) || ("".equals(picture.content.trim()))) {
			holder.hasContentIcon.setVisibility(View.GONE);
		} else {
			holder.hasContentIcon.setVisibility(View.VISIBLE);
		}

		// Loads the thumbnail path, not bigpath, with the application context.
		com.bumptech.glide.Glide.with(MyApplication.getInstance()).load(picture.path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.imageView);

		return convertView;
	}

}
