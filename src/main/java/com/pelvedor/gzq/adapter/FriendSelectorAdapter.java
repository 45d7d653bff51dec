/*
 * Renders a selectable friend list where each row shows the friend's avatar, name and a ring icon.
 * The icon shows the pressed ring when the entity is flagged selected and the normal ring
 * otherwise. Rows are recycled through a SelectorViewHolder stored in the view's tag, so a new row
 * looks up its child views once and a reused row reads them back. The adapter only reads the
 * selected flag and never changes it.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.FriendsEntity;

import java.util.ArrayList;

public class FriendSelectorAdapter extends ActivityListAdapter<FriendsEntity.ListEntity> {
    private Context context;
    /**
     * Overwritten on every getView call, so it refers to the current row only during that call.
     */
    private SelectorViewHolder holder;
    public FriendSelectorAdapter(Activity activity, ArrayList<FriendsEntity.ListEntity> list) {
        super(activity);
        this.context = activity;
        this.setItems(list);
    }

    @SuppressWarnings({"deprecation", "ResourceAsColor"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.friend_selector_list_item, null);
            holder = new SelectorViewHolder();
            holder.layout = convertView.findViewById(R.id.friend_selector_list_item_layout);
            holder.avatar = (ImageView) convertView.findViewById(R.id.friend_selector_list_item_avatar_iv);
            holder.userName = (TextView) convertView.findViewById(R.id.friend_selector_list_item_user_name_tv);
            holder.selector = (ImageView) convertView.findViewById(R.id.friend_selector_list_item_selector);
            convertView.setTag(holder);
        } else {
            holder = (SelectorViewHolder) convertView.getTag();
        }

        FriendsEntity.ListEntity entity = getItem(position);
        // Glide shows the gray drawable while loading and on failure. dontAnimate skips the fade,
        // so a recycled row swaps avatars at once.
        com.bumptech.glide.Glide.with(context)
                .load(entity.getLogo())
                .placeholder(R.drawable.gray)
                .dontAnimate()
                .error(R.drawable.gray)
                .into(holder.avatar);
        holder.userName.setText(entity.getName());
        // The row layout carries the friend's uid as its tag, so code that reads the tag can tell
        // which friend was tapped without knowing the position.
        holder.layout.setTag(entity.getUid());

        // Both branches set an image, so a recycled row never keeps the previous friend's ring
        // state.
        if (entity.isSelected()) {
            holder.selector.setImageResource(R.drawable.ring_pressed);
        } else {
            holder.selector.setImageResource(R.drawable.ring_normal);
        }


        return convertView;
    }

    class SelectorViewHolder {
        View layout;
        TextView userName;
        ImageView avatar = null, selector;
    }


}
