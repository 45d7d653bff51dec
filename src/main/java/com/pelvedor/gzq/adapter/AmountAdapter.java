/*
 * Binds a list of AmountEntity records to list-view rows, filling an avatar, name, time, amount
 * and status label in each row. The list is held by reference exactly as passed in, so later
 * changes the caller makes show up once the list view redraws. A null list counts as zero rows.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.AmountEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;

public class AmountAdapter extends BaseAdapter {

    private Context context;
    private List<AmountEntity> amounts;

    public AmountAdapter(Context context,List<AmountEntity> amounts) {
        this.context = context;
        this.amounts = amounts;
    }

    @Override
    public int getCount() {
        return amounts == null ? 0 : amounts.size();
    }

    @Override
    public Object getItem(int i) {
        return amounts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, and the recycled view passed in is never reused, so
        // no values from an earlier record can carry over into this row.
        view = LayoutInflater.from(context).inflate(R.layout.listview_amount_item, null);
        ImageView avatarImageView = (ImageView) ViewFinder.findView(view,R.id.listview_amount_iv);
        TextView nameTextView = (TextView) ViewFinder.findView(view,R.id.listview_amount_name_tv);
        TextView timeTextView = (TextView) ViewFinder.findView(view,R.id.listview_amount_time_tv);
        TextView saleTextView = (TextView) ViewFinder.findView(view,R.id.listview_amount_sale_tv);
        TextView stateTextView = (TextView) ViewFinder.findView(view,R.id.listview_amount_sale_state_tv);

        // The row is inflated before this check, so an empty or null slot still returns a blank
        // row instead of null.
        if (amounts == null || amounts.isEmpty() || amounts.get(i) == null) {
            return view;
        }

        // Glide loads the avatar URL asynchronously and shows the gray drawable both while loading
        // and on error. An empty URL leaves the image as inflated.
        if (!StringUtils.isEmpty(amounts.get(i).getAvatar())) {
            com.bumptech.glide.Glide.with(context).load(amounts.get(i).getAvatar()).placeholder(R.drawable.gray)
                    .dontAnimate().error(R.drawable.gray).into(avatarImageView);
        }

        if(amounts.get(i).getName() != null){
            nameTextView.setText(amounts.get(i).getName());
        }

        if(!StringUtils.isEmpty(amounts.get(i).getTime())){
            timeTextView.setText(amounts.get(i).getTime());
        }

        if(!StringUtils.isEmpty(amounts.get(i).getAmount())){
            // The yuan suffix is appended, so an amount of "12.5" shows as "12.5元".
            saleTextView.setText(amounts.get(i).getAmount() + "元");
        }

        // Status codes 1, 2 and 3 each pick a fixed label and background color. Any other value
        // leaves the label text and background as the layout defines them.
        if(amounts.get(i).getStatus() == 1){
            stateTextView.setText("未提现");
            stateTextView.setBackgroundResource(R.color.color_d84e4b);
        }else if(amounts.get(i).getStatus() == 2){
            stateTextView.setText("提现中");
            stateTextView.setBackgroundResource(R.color.color_ff6100);
        }else if(amounts.get(i).getStatus() == 3){
            stateTextView.setText("已提现");
            stateTextView.setBackgroundResource(R.color.color_4cdc5e);
        }

        return view;
    }

}
