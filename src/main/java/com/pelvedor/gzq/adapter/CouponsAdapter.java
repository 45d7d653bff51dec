/*
 * Feeds a list view with coupon rows. Each call to getView inflates a fresh row, styles it from
 * the CouponsEntity at that position, and attaches a click that opens CouponsDetailActivity for
 * that coupon's id. The adapter reads the list it was given and does not copy or edit it, so the
 * caller owns the list and calls notifyDataSetChanged after changing it.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.detail.CouponsDetailActivity;
import com.pelvedor.gzq.entity.CouponsEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;

public class CouponsAdapter extends BaseAdapter {

    private Context context;
    private List<CouponsEntity> coupons;

    public CouponsAdapter(Context context, List<CouponsEntity> coupons) {
        this.context = context;
        this.coupons = coupons;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so a missing list shows as empty instead of failing
        // here.
        return (coupons == null) ? 0 : coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids shift when items are inserted or removed ahead of a
        // row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so any view left unset below keeps the layout's
        // default text, background and padding.
        View view = LayoutInflater.from(context).inflate(R.layout.listview_shopdetail_coupon_item, null);
        final LinearLayout ll = (LinearLayout) ViewFinder.findView(view, R.id.item_listview_shopdetail_coupons_ll);
        final TextView header = (TextView) ViewFinder.findView(view, R.id.item_listview_shopdetail_coupons_sale_tv);
        final TextView footer = (TextView) ViewFinder.findView(view, R.id.item_listview_shopdetail_coupons_click_tv);

        if (coupons != null && !coupons.isEmpty() && coupons.get(position) != null) {

            // An isreceive of "0" after trimming gets the checked background and a click-to-claim
            // label. Any other non-empty value gets the unchecked background and an
            // already-claimed label. An empty value leaves both as laid out.
            if (!StringUtils.isEmpty(coupons.get(position).isreceive)) {
                if (coupons.get(position).isreceive.trim().equals("0")) {
                    ll.setBackgroundResource(R.drawable.img_shopdetail_coupons_checked);
                    footer.setText("点击\n领取>");
                } else {
                    ll.setBackgroundResource(R.drawable.img_shopdetail_coupons_unchecked);
                    footer.setText("已\n领取>");
                }
            }

            // A couponsway of "0" shows a discount, so a couponrebate of " 8.5 " becomes "8.5折" at
            // 28sp with 10px top padding. Any other way shows an amount, so a couponsendmoney of
            // "20" becomes "¥20" at 18sp with 30px top padding.
            if (!StringUtils.isEmpty(coupons.get(position).couponsway)) {
                if (coupons.get(position).couponsway.trim().equals("0")) {
                    if (!StringUtils.isEmpty(coupons.get(position).couponrebate)) {
                        header.setText(coupons.get(position).couponrebate.trim() + "折");
                        header.setTextSize(28f);
                        header.setPadding(0, 10, 0, 0);
                    }
                } else {
                    if (!StringUtils.isEmpty(coupons.get(position).couponsendmoney)) {
                        header.setText("¥" + coupons.get(position).couponsendmoney.trim());
                        header.setTextSize(18f);
                        header.setPadding(0, 30, 0, 0);
                    }
                }
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is checked again because the click runs later than getView. The id is
                // passed together with a fixed type of "1".
                if (coupons != null && !coupons.isEmpty() && coupons.get(position) != null) {
                    Intent intent = new Intent(context, CouponsDetailActivity.class);
                    intent.putExtra("id", coupons.get(position).id);
                    intent.putExtra("type", "1");
                    context.startActivity(intent);
                }
            }
        });

        return view;
    }
}
