/*
 * Shows cities in a list grouped by the first character of their sort letters, with a group
 * heading shown only above the first row of each group.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.City;
import com.pelvedor.gzq.entity.SortMemberBean;

import java.util.List;

public class CitySectionAdapter extends BaseSectionAdapter<City> {
    private String className = getClass().getName();

    public CitySectionAdapter(Context context, List<City> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder hodler = null;
        SortMemberBean mContent = items.get(position);

        if (convertView == null) {
            hodler = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sort_group_city_item, null);
            hodler.title = (TextView) convertView.findViewById(R.id.title);
            hodler.catalog = (TextView) convertView.findViewById(R.id.catalog);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHolder) convertView.getTag();
        }

        // The section is the first character's code, and the heading shows when this row is the
        // first whose uppercased first character matches it; the group '#' gets a fixed heading
        // text instead of the letter. For example, with sort letters A, A, B, row 1 maps to
        // section 'A', the first match is row 0, so row 1's heading is hidden.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            hodler.catalog.setVisibility(View.VISIBLE);

            if (mContent.getSortLetters().equals("#")){
                hodler.catalog.setText("热门城市");
            }else {
                hodler.catalog.setText(mContent.getSortLetters());
            }
        } else {
            hodler.catalog.setVisibility(View.GONE);
        }
        hodler.title.setText(items.get(position).getName());

        return convertView;
    }

    @Override
    public int getSectionForPosition(int position) {
        return items.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = items.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        // Returns -1 when no item matches, which never equals a row position.
        return -1;
    }

    static final class ViewHolder {
        TextView catalog;
        TextView title;
    }
}
