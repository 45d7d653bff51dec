/*
 * Lists referred users with an avatar, name and role label, role badge, gender icon, car brand and
 * a prestige value. It extends ListBaseAdapter and uses that class's item storage through setItems
 * and getItem and its activity field for inflating. getView reuses a recycled row when given one.
 * It looks up the child views only once and keeps them in a ViewHolder stored as the view's tag.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.RefreeUserInfo;

import java.util.ArrayList;

public class RefereeAdapter extends ListBaseAdapter<RefreeUserInfo> {
    private Context context;
    /**
     * holder is a field replaced on each getView call, so it describes only the row being bound
     * during that call.
     */
    private ViewHolder holder;

    public RefereeAdapter(Activity activity) {
        super(activity);
        this.context = activity;
    }

    public RefereeAdapter(Activity activity, ArrayList<RefreeUserInfo> list) {
        super(activity);
        this.context = activity;
        // The second constructor hands the initial list to the base class through setItems.
        setItems(list);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Child views are looked up only when a new row is inflated. A recycled row gets its
        // holder back from the tag.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.referee_list_item, null);
            holder = new ViewHolder();
            holder.logoView = (ImageView) view.findViewById(R.id.referee_logo);
            holder.vipView = (ImageView) view.findViewById(R.id.referee_v);
            holder.typeView = (TextView) view.findViewById(R.id.referee_type);
            holder.genderView = (ImageView) view.findViewById(R.id.referee_gender);
            holder.carView = (TextView) view.findViewById(R.id.referee_car);
            holder.prestigeView = (TextView) view.findViewById(R.id.referee_prestige);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        RefreeUserInfo item = getItem(position);
        Glide.with(context)
                .load(item.getUlogo())
                .placeholder(R.drawable.gray)
                .dontAnimate()
                .error(R.drawable.gray)
                .into(holder.logoView);
        String uname = item.getUname();
        // utype sets the role label and badge, and 0 hides the badge with INVISIBLE so the layout
        // keeps its space. A value outside 0 to 5 leaves the label and badge as the recycled row
        // last had them.
        switch (item.getUtype()) {
            case 0:
                holder.typeView.setText(uname + "(普通用户) ");
                holder.vipView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                holder.typeView.setText(uname + "(车模)");
                holder.vipView.setVisibility(View.VISIBLE);
                holder.vipView.setImageResource(R.drawable.utype_model_img);
                break;
            case 2:
                holder.typeView.setText(uname + "(改装店) ");
                holder.vipView.setVisibility(View.VISIBLE);
                holder.vipView.setImageResource(R.drawable.utype_shop_img);
                break;
            case 3:
                holder.typeView.setText(uname + "(车主) ");
                holder.vipView.setVisibility(View.VISIBLE);
                holder.vipView.setImageResource(R.drawable.utype_car_img);
                break;
            case 4:
                holder.typeView.setText(uname + "(摄影师) ");
                holder.vipView.setVisibility(View.VISIBLE);
                holder.vipView.setImageResource(R.drawable.utype_photo_img);
                break;
            case 5:
                holder.typeView.setText(uname + "(改装车主) ");
                holder.vipView.setVisibility(View.VISIBLE);
                holder.vipView.setImageResource(R.drawable.utype_modified_car_img);
                break;
        }
        // gender 0 shows the man icon, and any other value shows the woman icon.
        if (item.getGender() == 0) {
            holder.genderView.setImageResource(R.drawable.common_man_icon);
        } else {
            holder.genderView.setImageResource(R.drawable.common_woman_icon);
        }
        holder.carView.setText(item.getBrand());
        // The prestige value follows the label and a space, so 120 is shown as 威望值 120.
        holder.prestigeView.setText("威望值 " + item.getPrestige());
        return view;

    }

    class ViewHolder {
        ImageView logoView;
        ImageView vipView;
        TextView typeView;
        ImageView genderView;
        TextView carView;
        TextView prestigeView;
    }

}
