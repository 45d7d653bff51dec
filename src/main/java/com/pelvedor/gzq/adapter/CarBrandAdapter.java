/*
 * Shows car brands in sort order, each row with logo and name, and shows a letter header only on
 * the first row of each letter group. A brand's section is the first char of its sort letters, and
 * getPositionForSection scans for the first item with that char uppercased; a row shows its header
 * when that scan lands on its own position. Row views are cached in a holder stored as the row's
 * tag. The divider line is hidden for brands whose isLost is true.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.CarBrandInfo;
import com.pelvedor.gzq.entity.SortMemberBean;

import java.util.List;

public class CarBrandAdapter extends BaseSectionAdapter<CarBrandInfo> {
    public CarBrandAdapter(Context mContext, List<CarBrandInfo> items) {
        super(mContext, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // items and context are inherited from BaseSectionAdapter.
        SortMemberBean mContent = items.get(position);
        BrandViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new BrandViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sort_car_item, null);
            viewHolder.letterView = (TextView) convertView.findViewById(R.id.sort_car_letter);
            viewHolder.selectorView = (ImageView) convertView.findViewById(R.id.sort_car_selector);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.sort_car_icon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.sort_car_name);
            viewHolder.lineView = convertView.findViewById(R.id.sort_car_name_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BrandViewHolder) convertView.getTag();
        }
        // With sort letters "A", "A", "B", position 1 has section 65 ('A'), the scan returns 0,
        // and 0 differs from 1, so only positions 0 and 2 show a header.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            viewHolder.letterView.setVisibility(View.VISIBLE);
            viewHolder.letterView.setText(mContent.getSortLetters());
        } else {
            viewHolder.letterView.setVisibility(View.GONE);
        }

        CarBrandInfo item = items.get(position);

        com.bumptech.glide.Glide.with(MyApplication.getInstance()).load(item.getLogo()).placeholder(R.drawable.gray).dontAnimate()
                .error(R.drawable.gray).into(viewHolder.iconView);
        if (item.isLost()) {
            viewHolder.lineView.setVisibility(View.GONE);
        } else {
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }
        viewHolder.nameView.setText(item.getName());
        return convertView;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the char code as an int, for example 'B' gives 66; an empty sort string throws
        // here.
        return items.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // A linear scan that returns the first match, or -1 when no item's letter matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = items.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    final static class BrandViewHolder {
        TextView letterView;
        ImageView selectorView;
        ImageView iconView;
        TextView nameView;
        View lineView;
    }
}
