/*
 * Shows spell entries as grid cells with an image, title, content and a checkbox, and a tap
 * anywhere on a cell toggles both the checkbox and the entry's isChecked flag. joinCheckedIds then
 * turns the checked entries of a given list into a comma-separated id string.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.SpellEntity;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;

public class SpellAdapter extends BaseAdapter {

	private Context context;
	private List<SpellEntity> spells;


	public SpellAdapter(Context context, List<SpellEntity> spells) {
		super();
		this.context = context;
		this.spells = spells;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		return spells==null? 0 : spells.size();
	}

	@Override
	public Object getItem(int position) {
		return spells.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if ( convertView == null ) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_spell_item, null);
		}

		ImageView imageView 	= (ImageView) ViewFinder.findView(convertView, R.id.spell_item_iv);
		TextView titleView 		= (TextView) ViewFinder.findView(convertView, R.id.spell_item_title_tv);
		TextView contentView 	= (TextView) ViewFinder.findView(convertView, R.id.spell_item_content_tv);
		final CheckBox checkBox = (CheckBox) ViewFinder.findView(convertView, R.id.spell_item_cb);

		// A null entry leaves the cell as the recycled view last had it.
		if (spells.get(position) != null) {
			imageView.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.VISIBLE);
			// Ids 1 to 5 pick an image; id 6 hides the image and checkbox, and other ids keep the
			// recycled image.
			switch (spells.get(position).id) {
				case 1:
					imageView.setImageResource(R.drawable.img_refit_one);
					break;
				case 2:
					imageView.setImageResource(R.drawable.img_refit_two);
					break;
				case 3:
					imageView.setImageResource(R.drawable.img_refit_three);
					break;
				case 4:
					imageView.setImageResource(R.drawable.img_refit_four);
					break;
				case 5:
					imageView.setImageResource(R.drawable.img_refit_five);
					break;
				case 6:
					imageView.setVisibility(View.GONE);
					checkBox.setVisibility(View.GONE);
					break;
			}
			// Text is set only when non-empty, so an empty title or content keeps the recycled
			// cell's previous text.
			if ( ! StringUtils.isEmpty(spells.get(position).content)) {
				contentView.setText(spells.get(position).content);
			}
			if ( ! StringUtils.isEmpty(spells.get(position).title)) {
				titleView.setText(spells.get(position).title);
			}
			if (spells.get(position).isChecked) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
		}

		// Set on every bind so the captured position and checkbox belong to the entry this cell
		// now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( ! checkBox.isChecked() ) {
					checkBox.setChecked(true);
					spells.get(position).isChecked = true;
				} else {
					checkBox.setChecked(false);
					spells.get(position).isChecked = false;
				}
			}
		});
		return convertView;
	}
	
	/** Joins the ids of the checked entries with commas. */
	public String joinCheckedIds(List<SpellEntity> spells) {
		// Works on the list passed in, not the adapter's own; for example checked ids 2 and 5 give
		// "2,5" once the trailing comma is cut, and with none checked the result stays empty.
		String ids = "";
		for (int i = 0; i < spells.size(); i++) {

			if (spells.get(i).isChecked) {
				ids += spells.get(i).id + ",";
				LogHelper.error("AA", ids);
			}
		}
		if ( ! ids.equals("")) {
			ids = ids.substring(0, ids.length()-1);
		}
		return ids;
	}
}
