package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.cases.CommentsActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.ProductsEntity;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.ShareDialog;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;
import retrofit2.Call;

/**
 * Shows product rows with up to three pictures, a like icon, and share, comment and detail
 * actions.
 */
public class OtherProductAdapter extends BaseAdapter {
    private Context context;
    private List<ProductsEntity> products;
    /**
     * These fields hold views from the most recently built row only.
     */
    TextView titleView;
    TextView extraTextView;

    public OtherProductAdapter(Context context, List<ProductsEntity> products) {
        this.context = context;
        this.products = products;
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return products == null ? 0 : products.size();
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     * data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Get a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file. When the View is inflated, the
     * parent View (GridView, ListView...) will apply layout parameters defined in the cell's
     * layout file to the View.
     *
     * @param position    The position of the item within the adapter's data set of the item whose view
     * we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view
     * is non-null and of an appropriate type before using. If it is not possible to convert
     * this view to display the correct data, this method can create a new view.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and ignores convertView. Fields that are skipped keep their
        // layout defaults.
        View view = LayoutInflater.from(context).inflate(R.layout.listview_other_product_item, null);
        titleView = (TextView) ViewFinder.findView(view, R.id.item_product_other_title_tv);
        ImageView product_one_iv = (ImageView) ViewFinder.findView(view, R.id.item_product_other_img_one_iv);
        ImageView product_two_iv = (ImageView) ViewFinder.findView(view, R.id.item_product_other_img_two_iv);
        ImageView product_three_iv = (ImageView) ViewFinder.findView(view, R.id.item_product_other_img_three_iv);
        ImageView product_zan_iv = (ImageView) ViewFinder.findView(view, R.id.item_product_other_zan_iv);
        TextView cartypeTextView = (TextView) ViewFinder.findView(view, R.id.item_product_other_cartype_tv);
        TextView saleTextView = (TextView) ViewFinder.findView(view, R.id.item_product_other_sale_tv);
        TextView addressTextView = (TextView) ViewFinder.findView(view, R.id.item_product_other_address_tv);
        LinearLayout zanLinearLayout = (LinearLayout) ViewFinder.findView(view, R.id.item_product_other_zan_ll);
        LinearLayout shareLinearLayout = (LinearLayout) ViewFinder.findView(view, R.id.item_product_other_share_ll);
        LinearLayout commentLinearLayout = (LinearLayout) ViewFinder.findView(view, R.id.item_product_other_comment_ll);
        // Only null is guarded, so position must be valid. A null item leaves the defaults, but
        // the listeners below still read the item.
        if (products != null && products.get(position) != null) {
            if (!StringUtils.isEmpty(products.get(position).price)) {
                // The price is trimmed before the label and unit are added. For example, " 120 "
                // is shown as 120.
                saleTextView.setText("价格:" + products.get(position).price.trim() + "元");
            }
            // An empty car type or address is set to GONE, so the line takes no space.
            if (!StringUtils.isEmpty(products.get(position).brandname)) {
                cartypeTextView.setVisibility(View.VISIBLE);
                cartypeTextView.setText("适用车型:" + products.get(position).brandname.trim());
            } else {
                cartypeTextView.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(products.get(position).address)) {
                addressTextView.setVisibility(View.VISIBLE);
                addressTextView.setText("所在地:" + products.get(position).address.trim());
            } else {
                addressTextView.setVisibility(View.GONE);
            }
            // Only praise == 1 shows the pressed like icon. Any other value shows the normal one.
            if (products.get(position).praise == 1) {
                product_zan_iv.setBackgroundResource(R.drawable.excellentcase_zan_press);
            } else {
                product_zan_iv.setBackgroundResource(R.drawable.excellentcase_zan);
            }
            if (!StringUtils.isEmpty(products.get(position).content)) {
                titleView.setText(products.get(position).content);
            }
            // The picture count decides which slots are filled. One fills the first, two fill the
            // first two, and three or more fill the first three while extra entries are ignored. A
            // slot whose URL is empty keeps its default image.
            if (products.get(position).picture != null && products.get(position).picture.size() > 0) {
                switch (products.get(position).picture.size()) {
                    case 1:
                        if (!StringUtils.isEmpty(products.get(position).picture.get(0))) {
                            com.bumptech.glide.Glide.with(context).load(products.get(position).picture.get(0))
                                    .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).centerCrop().into(product_one_iv);
                        }
                        break;
                    case 2:
                        if (!StringUtils.isEmpty(products.get(position).picture.get(1))) {
                            com.bumptech.glide.Glide.with(context).load(products.get(position).picture.get(1))
                                    .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).centerCrop().into(product_two_iv);
                        }
                        if (!StringUtils.isEmpty(products.get(position).picture.get(0))) {
                            com.bumptech.glide.Glide.with(context).load(products.get(position).picture.get(0))
                                    .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).centerCrop().into(product_one_iv);
                        }
                        break;
                    default:
                        if (!StringUtils.isEmpty(products.get(position).picture.get(0))) {
                            com.bumptech.glide.Glide.with(context).load(products.get(position).picture.get(0))
                                    .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).centerCrop().into(product_one_iv);
                        }
                        if (!StringUtils.isEmpty(products.get(position).picture.get(1))) {
                            com.bumptech.glide.Glide.with(context).load(products.get(position).picture.get(1))
                                    .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).centerCrop().into(product_two_iv);
                        }
                        if (!StringUtils.isEmpty(products.get(position).picture.get(2))) {
                            com.bumptech.glide.Glide.with(context).load(products.get(position).picture.get(2))
                                    .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).centerCrop().into(product_three_iv);
                        }
                        break;
                }
            }
        }
        // The id is turned into text by concatenation, so a null id is sent as "null".
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductDetailActivity.class);
                intent.putExtra("id", "" + products.get(position).id);
                intent.putExtra("share_type", products.get(position).type);
                context.startActivity(intent);
            }
        });
        // Share and comment listeners capture the item when the row is bound. The row and like
        // listeners look it up by position when tapped.
        shareLinearLayout.setOnClickListener(createShareListener(products.get(position)));
        commentLinearLayout.setOnClickListener(createCommentListener(products.get(position)));
        zanLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set and the list redrawn before the request is sent, so the icon
                // changes at once. A failed request sets the flag back.
                products.get(position).praise = 1;
                notifyDataSetChanged();
                sendPraise(products.get(position).id);
            }
        });
        return view;
    }

    private View.OnClickListener createShareListener(final ProductsEntity productsEntity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareEntity shareEntity = new ShareEntity();
                // The share title joins content and name. A null value appears as "null".
                shareEntity.setTitle("分享改装圈app的《" + productsEntity.content + "》——" + productsEntity.name);
                shareEntity.setTitleUrl(productsEntity.url);
                shareEntity.setUrl(productsEntity.url);
                // The share image is the first picture. Without pictures no image is set.
                if (productsEntity.picture != null && !productsEntity.picture.isEmpty()) {
                    shareEntity.setImageUrl(productsEntity.picture.get(0));
                }
                shareEntity.setSiteName("改装圈");
                shareEntity.setSiteUrl(productsEntity.url);
                shareEntity.setContent(productsEntity.content);
                // The adapter must be built with an Activity context, or this cast throws
                // ClassCastException.
                ShareDialog shareDialog = new ShareDialog((Activity)context);
                shareDialog.showShareDialog(shareEntity);
            }
        };
    }

    private View.OnClickListener createCommentListener(final ProductsEntity productsEntity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, CommentsActivity.class);
                // The product id is passed under the comment-list case key.
                intent.putExtra("comment_list_case_id", productsEntity.id);
                context.startActivity(intent);
            }
        };
    }

    /**
     * Sends a praise of "1" for this product. If the request fails, the local flag is cleared.
     */
    private void sendPraise(String productId) {
        ApiService api = ApiClient.getInstance().getRetrofit().create(ApiService.class);
        api.praiseCase(productId, "1").enqueue(new JsonCallback() {
            @Override
            public void onResponse(Object response, int statusCode, String statusText) {
                // The response must be a BaseEntity, or this cast throws ClassCastException.
                handleResponse((BaseEntity) response, statusCode, statusText);
            }

            public void handleResponse(BaseEntity baseEntity, int statusCode, String statusText) {
            }

            @Override
            public void onResponseFail(Call call, Throwable throwable) {
                if (products != null && productId != null) {
                    for (ProductsEntity p : products) {
                        if (p != null && productId.equals(p.id)) {
                            p.praise = 0;
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });
    }
}
