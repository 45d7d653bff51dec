/*
 * Backs a list of team members, each row showing a logo, name and prestige, share, attention and
 * fan figures held as strings in HeTeamEntity. Rows are inflated from listview_heteam_item when no
 * recycled view is given. Child views are looked up through ViewFinder on every bind. A row tap
 * opens ShopDetailActivity with adaptshop_id for type "2", or UserDetailActivity with uid for
 * types "0", "1", "3" and "4". Any other type opens nothing.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.entity.HeTeamEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;

/**
 * listview适配器
 */
public class HeTeamAdapter extends BaseAdapter {
    private Context context;
    private List<HeTeamEntity> items;
    private int mode;
    public HeTeamAdapter(Context context, List<HeTeamEntity> items,int mode) {
        this.context=context;
        this.items=items;
        this.mode=mode;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return items==null?0:items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listview_heteam_item,null);
        }
        ImageView photoIv = ViewFinder.findView(view, R.id.he_team_photo_iv);
        TextView nameTv = ViewFinder.findView(view, R.id.he_team_name_tv);
        TextView wwTv = ViewFinder.findView(view, R.id.he_team_ww_tv);
        TextView shareTv = ViewFinder.findView(view, R.id.he_team_share_tv);
        TextView attentionTv = ViewFinder.findView(view, R.id.he_team_attention_tv);
        TextView fansTv = ViewFinder.findView(view, R.id.he_team_fans_tv);
        // An empty logo skips the image request and shows the gray placeholder instead.
        if(items.size()>0&&!StringUtils.isEmpty(items.get(position).logo)) {
            com.bumptech.glide.Glide.with(context)
                    .load(items.get(position).logo)
                    .placeholder(R.drawable.gray)
                    .dontAnimate()
                    .error(R.drawable.gray)
                    .into(photoIv);
        }else{
            photoIv.setImageResource(R.drawable.gray);
        }

        // Each field is set only when it is non-empty, and it is trimmed, e.g. prestige " 15 "
        // shows "威望 15". An empty value clears the view's text.
        if(!StringUtils.isEmpty(items.get(position).name))nameTv.setText(items.get(position).name.trim());else nameTv.setText("");
        if(!StringUtils.isEmpty(items.get(position).prestige))wwTv.setText("威望 "+items.get(position).prestige.trim());else wwTv.setText("");
        if(!StringUtils.isEmpty(items.get(position).share))shareTv.setText("分享 "+items.get(position).share.trim());else shareTv.setText("");
        if(!StringUtils.isEmpty(items.get(position).attention))attentionTv.setText("关注 "+items.get(position).attention.trim());else attentionTv.setText("");
        if(!StringUtils.isEmpty(items.get(position).fans))fansTv.setText("粉丝 "+items.get(position).fans.trim());else fansTv.setText("");

        // The listener captures position and reads items at click time, so it acts on whatever the
        // list holds at that index when tapped. Each bind replaces the recycled row's previous
        // listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Types are trimmed before comparing, so " 2 " counts as "2". Types 0, 1, 3 and 4
                // take the user-detail branch below.
                if(!items.get(position).type.trim().equals("0")&&!items.get(position).type.trim().equals("1")&&
                        !items.get(position).type.trim().equals("3")&&!items.get(position).type.trim().equals("4")){
                    // Any type other than "0" to "4" fails both tests, so the tap does nothing.
                    if(items.get(position).type.trim().equals("2")){
                        Intent intent = new Intent(context, ShopDetailActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an
                        // Activity, such as an application context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("id",items.get(position).adaptshop_id);
                        context.startActivity(intent);
                    }
                }else{
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("id",items.get(position).uid);
                    context.startActivity(intent);
                }

            }
        });
        return view;
    }
}
