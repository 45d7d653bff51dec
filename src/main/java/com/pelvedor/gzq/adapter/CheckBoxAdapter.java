/*
 * Shows a grid of CheckBoxEntity names in which a tap toggles that entity's checked flag and
 * colors the label, with at most three checked at once. countChecked and getCheckedNames read
 * those flags back from the same list for the caller.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.CheckBoxEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxAdapter extends BaseAdapter {
    private Context context;
    private List<CheckBoxEntity> entities;
    private List<CheckBoxEntity> selectedItems;

    public CheckBoxAdapter(Context context, List<CheckBoxEntity> entities) {
        this.context = context;
        this.entities = entities;
        selectedItems = new ArrayList<CheckBoxEntity>();
    }

    @Override
    public int getCount() {
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call, so the listener below is bound to this position
        // only.
        convertView = LayoutInflater.from(context).inflate(R.layout.gridview_shop_comment_item, null);
        final TextView nameView = (TextView) ViewFinder.findView(convertView, R.id.gridview_shop_comment_item_cb);
        // The name is set only when the entity and its name are present; otherwise the layout's
        // own text stays.
        if (entities != null && (!entities.isEmpty()) && entities.get(position) != null && !StringUtils.isEmpty(entities.get(position).name)) {
            nameView.setText(entities.get(position).name);
        }
        if (entities != null && (!entities.isEmpty()) && entities.get(position) != null){
            if (entities.get(position).checked) {
                nameView.setTextColor(context.getResources().getColor(R.color.dicover_list_text_pressed_bg));
            } else {
                nameView.setTextColor(context.getResources().getColor(R.color.dicover_list_text_normal_bg));
            }
        }
        
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Unchecking is always allowed. Checking is refused once three are checked: with 3
                // checked, 3 + 1 > 3 shows the toast and nothing changes.
                if (entities.get(position).checked) {
                    entities.get(position).checked = false;
                    nameView.setTextColor(context.getResources().getColor(R.color.dicover_list_text_normal_bg));
                    notifyDataSetChanged();
                } else {//item没被选中
                    if ((countChecked() + 1) > 3) {
                        ToastUtil.showCentered("最多只能选择三个改装类型");
                    } else {
                        entities.get(position).checked = true;
                        nameView.setTextColor(context.getResources().getColor(R.color.dicover_list_text_pressed_bg));
                        notifyDataSetChanged();
                    }
                }
            }
        });
        return convertView;
    }
    
    /**
     * Counts checked entities with a full scan. The list must be non-null.
     */
    public int countChecked() {
        int count = 0;
        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i).checked)
                count++;
        }
        return count;
    }
    
    /**
     * Joins checked names with a comma after each one, so A and B give "A,B," and no checked items
     * give "".
     */
    public String getCheckedNames() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i).checked)
                sb.append(entities.get(i).name).append(",");
        }
        return sb.toString();
    }

}
