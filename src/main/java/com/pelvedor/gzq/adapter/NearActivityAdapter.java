/*
 * Shows a list of nearby Activity entities as rows inflated from near_activity_list_item, each
 * filled with its author's avatar, name and prestige, the address, the activity name and the
 * distance. Each row's child views are looked up once when it is created and kept in a ViewHolder
 * stored as the row's tag, so recycled rows skip the lookups.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.Activity;

import java.util.ArrayList;

public class NearActivityAdapter extends ListBaseAdapter<Activity> {
    private Context context = null;

    public NearActivityAdapter(android.app.Activity activity, ArrayList<Activity> arrList) {
        super(activity);
        // The activity is kept as a Context for Glide, which loads the avatar into the row.
        this.context = activity;
        setItems(arrList);
    }

    class ViewHolder {
        private View avatarLayout;
        private ImageView avatarView;
        private ImageView userTypeView;
        private TextView authorView;
        private TextView prestigeView;
        private TextView locationView;
        private TextView descriptionView;
        private TextView distanceView;
    }
    /**
     * One field shared by all getView calls; each call reassigns it before use, so it only ever
     * points at the holder of the row being bound.
     */
    private ViewHolder holder;

    @Override
    public View getView(final int index, View view, ViewGroup parent) {
        // A null view means no recycled row is available, so a new row is inflated and its holder
        // built.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.near_activity_list_item, null);

            // 创建ViewHolder对象
            this.holder = new ViewHolder();

            this.holder.avatarLayout = view.findViewById(R.id.discover_near_activity_list_item_avatar_layout);
            this.holder.avatarView = (ImageView) view.findViewById(R.id.discover_near_activity_list_item_avatar_iv);
            this.holder.userTypeView = (ImageView) view.findViewById(R.id.discover_near_activity_list_item_user_type_iv);
            this.holder.authorView = (TextView) view.findViewById(R.id.discover_near_activity_list_item_author_tv);
            this.holder.prestigeView = (TextView) view.findViewById(R.id.discover_near_activity_list_item_prestige_value_tv);
            this.holder.locationView = (TextView) view.findViewById(R.id.discover_near_activity_list_item_location_tv);
            this.holder.descriptionView = (TextView) view.findViewById(R.id.discover_near_activity_list_item_description_tv);
            this.holder.distanceView = (TextView) view.findViewById(R.id.discover_near_activity_list_item_distance_tv);

            view.setTag(this.holder);
        } else {
            // A recycled row already carries the holder attached at creation, so no lookups are
            // repeated.
            this.holder = (ViewHolder) view.getTag();
        }

        final Activity nearLbsActivity = getItem(index);

        this.holder.avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 添加头像
        com.bumptech.glide.Glide.with(context).load(nearLbsActivity.getAuthor().getAvatar())
                .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
                .into(this.holder.avatarView);
        // The gray drawable above shows while the avatar loads and also if loading fails.
        this.holder.authorView.setText(nearLbsActivity.getAuthor().getName());

        this.holder.prestigeView.setText("威望 " + nearLbsActivity.getAuthor().getPrestige());
        this.holder.locationView.setText(nearLbsActivity.getAddress());
        this.holder.descriptionView.setText(nearLbsActivity.getName());

        // Concatenating with an empty string turns the distance into a String before it is set,
        // e.g. 350 becomes "350".
        this.holder.distanceView.setText("" + nearLbsActivity.getDistance());

        return view;
    }
}
