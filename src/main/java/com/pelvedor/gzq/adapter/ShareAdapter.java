/*
 * Shows share icons, where each item is a drawable resource id. getView binds the icon through a
 * cached holder. It also tags the row with that resource id under R.id.sharetag, so code holding
 * the row can read back which icon it shows.
 */
package com.pelvedor.gzq.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvedor.gzq.R;

public class ShareAdapter extends ActivityListAdapter<Integer> {

	private LayoutInflater inflater;
	
	public ShareAdapter(Activity activity) {
		super(activity);
		inflater = LayoutInflater.from(activity);
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareHolder holder = null;
		if (convertView == null) {
			holder = new ShareHolder();
			// Inflating with parent and false applies the parent's layout params without attaching
			// the view to it.
			convertView = inflater.inflate(R.layout.share_item_layout, parent,
					false);
			holder.icon = (ImageView) convertView.findViewById(R.id.share_icon_iv);
			convertView.setTag(holder);
		} else {
			holder = (ShareHolder) convertView.getTag();
		}
		
		holder.icon.setImageResource(getItems().get(position));
		// This keyed tag is separate from the holder stored with setTag(holder), so neither
		// overwrites the other.
		convertView.setTag(R.id.sharetag, getItems().get(position));
				
		return convertView;
	}

	final class ShareHolder {
		ImageView icon;
	}
}
