/*
 * Shows recommended banners as a list of images and sends a tap to a web page or an in-app detail
 * screen. getView inflates a new row per call, loads the banner image with Glide, and installs a
 * click listener that reads the entry's type. Type 1 opens IntentWebActivity with the web and
 * share fields. Type 2 switches again on apptype to pick a detail activity for the object id. Any
 * other type or apptype does nothing.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.IntentWebActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.entity.RecommendEntity;
import com.pelvedor.gzq.utils.ViewFinder;

import java.io.Serializable;
import java.util.List;

/**
 *
 *  推荐横幅列表的适配器
 */
public class RecommendAdapter extends BaseAdapter {
    private Context context;
    private List<RecommendEntity> recommendations;

    public RecommendAdapter(
            Context context, List<RecommendEntity> recommendEntities) {
        this.context = context;
        // The list is kept by reference, so the caller's later changes show once the adapter is
        // redrawn.
        this.recommendations = recommendEntities;

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return recommendations == null ? 0 : recommendations.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new row is inflated on every call, so the passed view is never reused. A null parent
        // means the XML root layout parameters are not applied.
        view = LayoutInflater.from(context).inflate(R.layout.item_listview_recommended, null);

        ImageView bannerView = (ImageView) ViewFinder.findView(view, R.id.recommended_iv);

        if (recommendations != null && !recommendations.isEmpty() && recommendations.get(position) != null) {

            // The banner is loaded without centerCrop, so how it fills the view is left to the
            // ImageView's settings in the layout.
            Glide.with(context)
                    .load(recommendations.get(position).getBanner_img())
                    .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(bannerView);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The entry is looked up again by position at tap time, so it reflects the list as
                // it is then.
                switch (recommendations.get(position).getType()) {
                    case 1:
                        Intent web_intent = new Intent(context, IntentWebActivity.class);
                        // The web screen receives the page URL plus the share URL, title, image
                        // and share type. The cast to Serializable makes putExtra use its
                        // Serializable overload for sharetype.
                        web_intent.putExtra("isShow", true);
                        web_intent.putExtra("url", recommendations.get(position).getWeburl());
                        web_intent.putExtra("shareurl", recommendations.get(position).getShareurl());
                        web_intent.putExtra("sharetitle", recommendations.get(position).getSharetitle());
                        web_intent.putExtra("shareimg", recommendations.get(position).getShareimg());
                        web_intent.putExtra("sharetype", (Serializable) recommendations.get(position).getSharetype());
                        context.startActivity(web_intent);
                        break;

                    case 2:

                        // apptype picks the screen. 1 and 2 open PhotoDetailActivity with
                        // share_type "1" or "2". 5 opens ActivityDetailActivity, 6 opens
                        // CaseDetailActivity with "6", 7 opens UsedDetailActivity and 8 opens
                        // ProductDetailActivity. Other values open nothing.
                        switch (recommendations.get(position).getApptype()) {
                            case 1:
                                Intent model_intent = new Intent(context, PhotoDetailActivity.class);
                                model_intent.putExtra("share_type", "1");
                                model_intent.putExtra("id", recommendations.get(position).getObject_id());
                                model_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(model_intent);
                                break;

                            case 2: //跳转到摄影详情
                                Intent art_intent = new Intent(context, PhotoDetailActivity.class);
                                art_intent.putExtra("share_type", "2");
                                art_intent.putExtra("id", recommendations.get(position).getObject_id());
                                context.startActivity(art_intent);
                                break;

                            case 5:
                                Intent activity_intent = new Intent(context, ActivityDetailActivity.class);
                                activity_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity_intent.putExtra("id", recommendations.get(position).getObject_id());
                                context.startActivity(activity_intent);
                                break;

                            case 6:
                                Intent case_intent = new Intent(context, CaseDetailActivity.class);
                                case_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                case_intent.putExtra("share_type", "6");
                                case_intent.putExtra("id", recommendations.get(position).getObject_id());
                                context.startActivity(case_intent);
                                break;
                            case 7:
                                Intent used_intent = new Intent(
                                        context, UsedDetailActivity.class);
                                used_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                used_intent.putExtra("id", recommendations.get(position).getObject_id());
                                context.startActivity(used_intent);
                                break;

                            case 8:
                                Intent productIntent = new Intent(
                                        context, ProductDetailActivity.class);
                                // For 8, the id and apptype are turned into strings by joining
                                // them to an empty string, so apptype 8 is sent as share_type "8".
                                productIntent.putExtra("id", "" + recommendations.get(position).getObject_id());
                                productIntent.putExtra("share_type", "" + recommendations.get(position).getApptype());
                                context.startActivity(productIntent);
                                break;
                        }
                        break;
                }
            }
        });
        return view;
    }
}
