/*
 * Fills a grid with SaleEntity items, each cell showing a picture, trimmed name, price and like
 * count. Tapping a cell opens SaleDetailActivity for that item, passing its id as the "id" extra.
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
import com.pelvedor.gzq.activity.detail.SaleDetailActivity;
import com.pelvedor.gzq.entity.SaleEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;

public class SaleAdapter extends BaseAdapter {
    private List<SaleEntity> sales;
    private Context context;

    public SaleAdapter(Context context, List<SaleEntity> sales) {
        this.context = context;
        this.sales = sales;
    }

    @Override
    public int getCount() {
        return sales == null ? 0 : sales.size();
    }

    @Override
    public Object getItem(int i) {
        return sales.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // Each call inflates a new cell and ignores the recycled view. Any field skipped below
        // because its value is empty stays at the layout's default.
        view = LayoutInflater.from(context).inflate(R.layout.gridview_salse_item, null);
        ImageView photoImageView = (ImageView) ViewFinder.findView(view, R.id.sale_item_photo_iv);
        TextView titleTextView = (TextView) ViewFinder.findView(view, R.id.sale_item_title_tv);
        TextView priceTextView = (TextView) ViewFinder.findView(view, R.id.sale_item_price_tv);
        TextView zanTextView = (TextView) ViewFinder.findView(view, R.id.sale_item_zan_tv);

        if (sales != null && !sales.isEmpty() && sales.get(position) != null) {

            // Glide loads the picture URL asynchronously and uses the gray drawable as both the
            // placeholder and the error image.
            if (!StringUtils.isEmpty(sales.get(position).getPicture())) {
                com.bumptech.glide.Glide.with(context).load(sales.get(position).getPicture()).placeholder(R.drawable.gray)
                        .dontAnimate().error(R.drawable.gray).into(photoImageView);
            }
            if (!StringUtils.isEmpty(sales.get(position).getName())) {
                titleTextView.setText(sales.get(position).getName().trim());
            }

            if (!StringUtils.isEmpty(sales.get(position).getPresent_price())) {
                // The price is trimmed and prefixed with the yuan sign, so " 30.00 " becomes
                // "¥30.00".
                priceTextView.setText("¥" + sales.get(position).getPresent_price().trim());
            }
            if (!StringUtils.isEmpty(sales.get(position).getLove_number())) {
                // The getLove_number value is shown as its trimmed string and is not parsed as a
                // number.
                zanTextView.setText(sales.get(position).getLove_number().trim());
            }
        }


        // The listener captures the final position and reads the entity again when the tap
        // happens. It therefore uses whatever item the list holds at that index at that moment.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SaleDetailActivity.class);
                intent.putExtra("id", sales.get(position).getId());
                context.startActivity(intent);
            }
        });
        return view;
    }
}
