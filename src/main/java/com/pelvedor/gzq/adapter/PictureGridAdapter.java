/*
 * Lists Picture items for a grid. setData swaps the whole list and redraws, and getView binds one
 * cell from getItem.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.Picture;

import java.util.ArrayList;

/**
 * 图片九宫格：每格显示一张小图，有描述的图片显示描述标记。格子样式与 PictureSquareGridAdapter 相同。
 */
public class PictureGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Picture> pictures;

	public PictureGridAdapter(Context context, ArrayList<Picture> pictures) {
		this.context = context;
		this.pictures = pictures;
	}

	/**
	 * The new list replaces the old one, and notifyDataSetChanged makes the grid rebind. A null
	 * list shows an empty grid, because getCount returns 0.
	 */
	public void setData(ArrayList<Picture> pictures) {
		this.pictures = pictures;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pictures == null ? 0 : pictures.size();
	}

	@Override
	public Picture getItem(int position) {
		// The position must fall within the current list.
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with false applies the parent's layout params without attaching the
			// view. A reused cell skips inflation.
			convertView = LayoutInflater.from(context).inflate(R.layout.case_item_image_grid_view_item, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image_iv);
		ImageView hasContentIcon = (ImageView) convertView.findViewById(R.id.had_content_iv);
		Picture picture = getItem(position);
		// A description of only spaces counts as empty, so " " hides the marker.
		if (picture.getContent() == null || "".equals(picture.getContent().trim())) {
			hasContentIcon.setVisibility(View.GONE);
		} else {
			hasContentIcon.setVisibility(View.VISIBLE);
		}
		Glide.with(context).load(picture.getPath()).placeholder(R.drawable.gray).error(R.drawable.gray).into(imageView);
		return convertView;
	}
}
