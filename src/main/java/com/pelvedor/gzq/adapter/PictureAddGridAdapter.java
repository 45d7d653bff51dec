/*
 * Shows picture thumbnails in a grid, followed by an add cell while there are fewer than 18
 * pictures. Tapping a picture opens ImageEditActivity with that picture under request code 2001,
 * and tapping the add cell opens SelectPhotoActivity with the share type and the current count
 * under request code 10113. The list is kept by reference and also passed to setItems, so the
 * count and the positions follow the list the caller changes.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.cases.ImageEditActivity;
import com.pelvedor.gzq.activity.share.SelectPhotoActivity;
import com.pelvedor.gzq.entity.DetailPictureEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class PictureAddGridAdapter extends ListBaseAdapter<DetailPictureEntity> {

	private ArrayList<DetailPictureEntity> pictures;

	private String shareType;

	public PictureAddGridAdapter(Activity activity, ArrayList<DetailPictureEntity> pictures, String shareType) {
		super(activity);
		this.pictures = pictures;
		this.shareType = shareType;
		setItems(pictures);
	}

	@Override
	public int getCount() {
		int count = 0;
		// one extra cell for the add button while fewer than 18 pictures
		if ((pictures.size() > 18) || (pictures.size() == 18)) {
			if (pictures != null) {
				count = pictures.size();
			}
		} else {
			if (pictures != null) {
				count = pictures.size() + 1;
			}
		}
		return count;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new view is inflated on every call and convertView is ignored, so no state carries
		// over from a reused cell.
		convertView = activity.getLayoutInflater().inflate(R.layout.case_item_image_grid_view_item, null);

		ImageView imageView = (ImageView) convertView.findViewById(R.id.image_iv);
		ImageView hasContentIcon = (ImageView) convertView.findViewById(R.id.had_content_iv);
		if (position < pictures.size()) {
			DetailPictureEntity picture = getItem(position);
			// A marker icon shows only when the picture has non-blank content text.
			if ((picture.content == null) || ("".equals(picture.content.trim()))) {

				hasContentIcon.setVisibility(View.GONE);
			} else {
				hasContentIcon.setVisibility(View.VISIBLE);
			}
			com.bumptech.glide.Glide.with(activity).load(picture.path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).centerCrop()
					.into(imageView);
		} else {

			if ((pictures.size() == 18) || (pictures.size() > 18)) {
				imageView.setVisibility(View.GONE);
			} else {
				imageView.setVisibility(View.VISIBLE);
			}
			// The add cell shows the add icon stretched to fill the cell.
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setImageResource(R.drawable.img_photoedit_icon);
		}

		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position < pictures.size()) {
					Intent it = new Intent(activity, ImageEditActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("image_edit_picture_object", (Serializable) pictures.get(position));
					it.putExtras(bundle);
					// The picture is passed as a Serializable extra, and the result comes back to
					// the activity under request code 2001.
					activity.startActivityForResult(it, 2001);
				} else {
					Intent it = new Intent(activity, SelectPhotoActivity.class);
					it.putExtra("share_type", shareType);
					// Passes the current picture count as "num", and the result comes back under
					// request code 10113.
					it.putExtra("num", pictures.size());
					activity.startActivityForResult(it, 10113);
				}
			}
		});

		return convertView;
	}

}
