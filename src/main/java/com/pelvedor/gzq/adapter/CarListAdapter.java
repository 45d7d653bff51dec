/*
 * Shows sorted car brands in a flat list, with a letter header on the first row of each letter
 * group, an optional selector ring and an optional logo. The ring only shows each Car's selected
 * state; this adapter sets no click listeners. The divider is hidden for brands whose isStern is
 * true. Sections are found as in the other section adapters: a char code from the first sort
 * letter and a linear scan back to the first item with it.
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
import com.pelvedor.gzq.entity.Car;
import com.pelvedor.gzq.entity.SortMemberBean;

import java.util.List;

public class CarListAdapter extends BaseSectionAdapter<Car> {

    public static final int MODE_ICON = 1;//有icon
    public static final int MODE_PLAIN = 2;//无icon

    /**
     * Fixed at construction and applied only when a row is inflated, so a recycled row keeps the
     * visibility it got then.
     */
    private boolean showSelector;
    private int displayMode;

    public CarListAdapter(Context mContext, List<Car> items ,boolean showSelector, int displayMode) {
        super(mContext, items);
        this.showSelector = showSelector;
        this.displayMode  = displayMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SortMemberBean mContent = items.get(position);
        CarViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new CarViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sort_group_car_item, null);
            viewHolder.letterView = (TextView) convertView.findViewById(R.id.car_letter);
            viewHolder.selectorView = (ImageView) convertView.findViewById(R.id.car_selector);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.car_icon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.car_name);
            viewHolder.lineView = convertView.findViewById(R.id.car_view_line);
            if(!showSelector){ // 如果不需要选择,则隐藏selector
                viewHolder.selectorView.setVisibility(View.GONE);
            }else{
                viewHolder.selectorView.setVisibility(View.VISIBLE);
            }
            if(displayMode == MODE_ICON){
                viewHolder.iconView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.iconView.setVisibility(View.GONE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CarViewHolder) convertView.getTag();
        }
        // For sort letters "A", "B", "B", position 2 maps to section 66, the scan returns 1, so
        // only positions 0 and 1 show a header.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            viewHolder.letterView.setVisibility(View.VISIBLE);
            viewHolder.letterView.setText(mContent.getSortLetters());
        } else {
            viewHolder.letterView.setVisibility(View.GONE);
        }

        Car item = items.get(position);
        // The ring image is set on every bind, so a recycled row never keeps the previous brand's
        // state.
        if (item.getSelected()) {
            viewHolder.selectorView.setImageResource(R.drawable.ring_pressed);
        } else {
            viewHolder.selectorView.setImageResource(R.drawable.ring_normal);
        }
        if(item.isStern()){
            viewHolder.lineView.setVisibility(View.GONE);
        }else{
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }

        // The logo is loaded only in MODE_ICON; in MODE_PLAIN the icon stays gone.
        if(displayMode == MODE_ICON)
            com.bumptech.glide.Glide.with(MyApplication.getInstance()).load(item.getLogo()).placeholder(R.drawable.gray).dontAnimate()
                    .error(R.drawable.gray).into(viewHolder.iconView);
        viewHolder.nameView.setText(item.getName());
        return convertView;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The char code of the first sort letter; an empty sort string throws.
        return items.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // A linear scan over all items that returns -1 when none match.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = items.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    final static class CarViewHolder {
        TextView letterView;
        ImageView selectorView;
        ImageView iconView;
        TextView nameView;
        View lineView;
    }
}
