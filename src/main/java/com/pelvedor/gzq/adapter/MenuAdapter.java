/*
 * Renders a menu list where each row shows a menu name and a divider line. The selected entry's
 * name uses the theme title color. Other entries are drawn in black with a light divider. Rows are
 * recycled through a MenuViewHolder kept in the view's tag, so child views are looked up only when
 * a row is first inflated.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.Menu;

import java.util.ArrayList;

/**
 * 菜单列表Adapter
 */
public class MenuAdapter extends ActivityListAdapter<Menu> {
    private String className = this.getClass().getName();
    private Context context = null;
    private MenuViewHolder holder;

    public MenuAdapter(Activity activity, ArrayList<Menu> list) {
        super(activity);
        this.context = activity;
        this.setItems(list);
    }

    @SuppressWarnings({"deprecation", "ResourceAsColor"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.menu_list_item, null);
            holder = new MenuViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.menu_name);
            holder.line = convertView.findViewById(R.id.menu_line);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }

        Menu menu = getItem(position);
        holder.name.setText(menu.getName());
        // The text color is set in both branches, so a recycled row never keeps the previous
        // entry's highlight.
        if (menu.getSelected()) {
            holder.name.setTextColor(context.getResources().getColor(R.color.theme_title_color));
        } else {
            // 0xFF000000 is opaque black in ARGB form.
            holder.name.setTextColor(0xFF000000);
            holder.line.setBackgroundColor(0xFFEDECEA);
        }

        return convertView;
    }

    /**
     * Caches the name text and the divider for one row, stored as that row's tag.
     */
    class MenuViewHolder {
        TextView name;
        View line;
    }
}
