/*
 * Binds a list of ProductsEntity items to ListView rows that show the poster's avatar and role
 * badge, a post-type icon, the time, price, fitting car model, location, text and up to three
 * pictures. getView builds each row from scratch and fills it from the item at that position. It
 * then attaches click handlers that open product, user, shop, type or comment screens, show a
 * share dialog, or send a like. A like sets the item's praise field in the shared list and redraws
 * through notifyDataSetChanged before praise sends the request. A failed request resets the flag
 * and redraws again.
 */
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

import com.bumptech.glide.Glide;
import retrofit2.Call;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.cases.CommentsActivity;
import com.pelvedor.gzq.activity.cases.TypeCaseActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.ProductsEntity;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.ShareDialog;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.ViewFinder;
import com.pelvedor.gzq.utils.glide.GlideRoundTransform;
import com.makeramen.RoundedImageView;

import java.util.List;

/**
 * The adapter keeps the list reference it was given, so changes the caller makes to that list, and
 * praise changes made by the like handlers, show on the next redraw.
 */
public class ProductsAdapter extends BaseAdapter {

    private Context context;
    private List<ProductsEntity> products;
    /**
     * shopNameView and titleView are fields rather than locals, so after each getView call they
     * point at the views of the row built last.
     */
    TextView shopNameView;
    TextView titleView;

    public ProductsAdapter(Context context, List<ProductsEntity> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView is told there are no rows.
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the entry as stored, which may be null.
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call and the view passed in is not reused, so nothing
        // from an earlier item carries over. Inflating with a null parent means the root layout
        // parameters from the XML are not applied.
        view = LayoutInflater.from(context).inflate(R.layout.listview_show_field_item, null);
        ImageView photoView = (ImageView) ViewFinder.findView(view, R.id.item_show_filed_photo_iv);
        ImageView photoTypeView = (ImageView) ViewFinder.findView(view, R.id.item_show_filed_photo_type_iv);
        TextView addFriendButton = (TextView) ViewFinder.findView(view, R.id.item_show_filed_add_friend_btn);
        shopNameView = (TextView) ViewFinder.findView(view, R.id.item_show_filed_shopname_tv);
        TextView timeView = (TextView) ViewFinder.findView(view, R.id.item_show_filed_time_tv);
        titleView = (TextView) ViewFinder.findView(view, R.id.item_show_filed_title_tv);
        RoundedImageView typeView = (RoundedImageView) ViewFinder.findView(view, R.id.item_show_filed_type_iv);
        ImageView imgWrapView = (ImageView) ViewFinder.findView(view, R.id.item_show_filed_img_wrap_iv);
        ImageView imgOneView = (ImageView) ViewFinder.findView(view, R.id.item_show_filed_img_one_iv);
        ImageView imgTwoView = (ImageView) ViewFinder.findView(view, R.id.item_show_filed_img_two_iv);
        ImageView imgThreeView = (ImageView) ViewFinder.findView(view, R.id.item_show_filed_img_three_iv);
        ImageView zanView = (ImageView) ViewFinder.findView(view, R.id.item_show_filed_zan_iv);
        LinearLayout zanCommentLayout = (LinearLayout) ViewFinder.findView(view, R.id.showtime_zan_comment_ll);
        LinearLayout usedLayout = (LinearLayout) ViewFinder.findView(view, R.id.item_used_ll);
        TextView usedTypeView = (TextView) ViewFinder.findView(view, R.id.item_used_type_tv);
        TextView usedOldSaleView = (TextView) ViewFinder.findView(view, R.id.item_used_oldsale_tv);
        TextView usedNowSaleView = (TextView) ViewFinder.findView(view, R.id.item_used_nowsale_tv);
        TextView usedAddressView = (TextView) ViewFinder.findView(view, R.id.item_used_address_tv);
        LinearLayout zanLayout = (LinearLayout) ViewFinder.findView(view, R.id.item_show_filed_zan_ll);
        LinearLayout shareLayout = (LinearLayout) ViewFinder.findView(view, R.id.item_show_filed_share_ll);
        LinearLayout commentLayout = (LinearLayout) ViewFinder.findView(view, R.id.item_show_filed_comment_ll);
        // Every row uses the friend button as an 提问 button that opens comments. The like/comment
        // strip of the shared layout is hidden, and the used-goods block is shown with the old
        // price hidden.
        addFriendButton.setText("提问");
        zanCommentLayout.setVisibility(View.GONE);
        usedLayout.setVisibility(View.VISIBLE);
        usedOldSaleView.setVisibility(View.GONE);
        // A null entry skips all field binding and leaves the row with its layout defaults.
        if (products != null && products.get(position) != null) {
            // The avatar is loaded only when a URL is present and goes through GlideRoundTransform
            // with 5. The gray drawable is shown while loading and on error.
            if (!StringUtils.isEmpty(products.get(position).ulogo)) {
                Glide.with(context)
                        .load(products.get(position).ulogo)
                        .transform(new GlideRoundTransform(context, 5))
                        .placeholder(R.drawable.gray)
                        .dontAnimate()
                        .error(R.drawable.gray)
                        .centerCrop().into(photoView);
            }
            // The badge is made visible first so that utype 0 can hide it. A utype outside 0 to 5
            // leaves it visible with the layout's own background.
            photoTypeView.setVisibility(View.VISIBLE);
            switch (products.get(position).utype) {
                case 0:
                    photoTypeView.setVisibility(View.GONE);
                    break;
                case 1:
                    photoTypeView.setBackgroundResource(R.drawable.utype_model_img);
                    break;
                case 2:
                    photoTypeView.setBackgroundResource(R.drawable.utype_shop_img);
                    break;
                case 3:
                    photoTypeView.setBackgroundResource(R.drawable.utype_car_img);
                    break;
                case 4:
                    photoTypeView.setBackgroundResource(R.drawable.utype_photo_img);
                    break;
                case 5:
                    photoTypeView.setBackgroundResource(R.drawable.utype_modified_car_img);
                    break;
            }
            // type picks the post-type icon, and 4 and 8 share the product icon. Values not
            // listed, such as 3, keep the layout's default image.
            switch (products.get(position).type) {
                case 1:
                    typeView.setImageResource(R.drawable.type_model_img);
                    break;
                case 2:
                    typeView.setImageResource(R.drawable.type_photo_img);
                    break;
                case 4:
                    typeView.setImageResource(R.drawable.type_product_img);
                    break;
                case 5:
                    typeView.setImageResource(R.drawable.type_activity_img);
                    break;
                case 6:
                    typeView.setImageResource(R.drawable.type_case_img);
                    break;
                case 7:
                    typeView.setImageResource(R.drawable.type_used_img);
                    break;
                case 8:
                    typeView.setImageResource(R.drawable.type_product_img);
                    break;
            }
            // The time is trimmed and followed by 分享了. When it is empty, the layout's text stays.
            if (!StringUtils.isEmpty(products.get(position).time))
                timeView.setText(products.get(position).time.trim() + " 分享了");
            // An empty price shows 价格:0元 rather than a blank. A price of " 25 " is trimmed and
            // shown as 价格:25元.
            if (!StringUtils.isEmpty(products.get(position).price))
                usedNowSaleView.setText(
                        "价格:" + products.get(position).price.trim() + "元");
            else
                usedNowSaleView.setText("价格:0元");
            // The car-model line is hidden when brandname is empty, and its text is still reset to
            // the bare label.
            if (!StringUtils.isEmpty(products.get(position).brandname)) {
                usedTypeView.setVisibility(View.VISIBLE);
                usedTypeView.setText("适用车型:" + products.get(position).brandname.trim());
            } else {
                usedTypeView.setVisibility(View.GONE);
                usedTypeView.setText("适用车型:");
            }
            if (!StringUtils.isEmpty(products.get(position).address))
                usedAddressView.setText("所在地:" + products.get(position).address.trim());
            else
                usedAddressView.setText("所在地:");
            // Only praise == 1 shows the pressed like icon. Any other value shows the plain one.
            if (products.get(position).praise == 1) {
                zanView.setBackgroundResource(R.drawable.excellentcase_zan_press);
            } else {
                zanView.setBackgroundResource(R.drawable.excellentcase_zan);
            }
            if (!StringUtils.isEmpty(products.get(position).name))
                shopNameView.setText(products.get(position).name);
            if (!StringUtils.isEmpty(products.get(position).content))
                titleView.setText(products.get(position).content);
            // The picture count picks the layout. One picture uses the single large view, two fill
            // the first two small views, and three or more fill three small views. Pictures past
            // the third are not shown.
            if (products.get(position).picture != null &&
                    products.get(position).picture.size() > 0) {
                switch (products.get(position).picture.size()) {
                    case 1:
                        imgOneView.setVisibility(View.GONE);
                        imgTwoView.setVisibility(View.GONE);
                        imgThreeView.setVisibility(View.GONE);
                        imgWrapView.setVisibility(View.VISIBLE);
                        // A zero in either reported dimension picks the square branch below
                        // instead of the scaled size.
                        if (products.get(position).getWidth()
                                != 0 && products.get(position).getHeight() != 0) {
                            // Integer arithmetic multiplies before dividing so small sizes keep
                            // precision. A 320x568 picture gives screenWidth/2 wide and
                            // screenHeight/2 high.
                            LinearLayout.LayoutParams params =
                                    new LinearLayout.LayoutParams(
                                            products.get(position).getWidth() *
                                                    AppConstants.screenWidth / 640,
                                            products.get(position).getHeight() *
                                                    AppConstants.screenHeight / 1136);
                            // The left margin is 24/720 of AppConstants.screenWidth, which is 24
                            // when that value is 720.
                            params.setMargins(AppConstants.screenWidth * 24 / 720, 0, 0, 0);
                            imgWrapView.setLayoutParams(params);
                            // The loading_small background is set only in the sized branch. The
                            // square branch keeps the layout's background.
                            imgWrapView.setBackgroundResource(R.drawable.loading_small);
                        } else {
                            // The square side is 168/720 of AppConstants.screenWidth, which is
                            // 168 when that value is 720.
                            LinearLayout.LayoutParams params =
                                    new LinearLayout.LayoutParams(
                                            AppConstants.screenWidth * 168 / 720,
                                            AppConstants.screenWidth * 168 / 720);
                            params.setMargins(AppConstants.screenWidth * 24 / 720, 0, 0, 0);
                            imgWrapView.setLayoutParams(params);
                        }
                        // Unlike the two- and three-picture cases, this load has no empty-URL
                        // check before handing the first URL to Glide.
                        Glide.with(context)
                                .load(products.get(position).picture.get(0))
                                .placeholder(R.drawable.gray)
                                .dontAnimate()
                                .error(R.drawable.gray)
                                .centerCrop().into(imgWrapView);
                        break;
                    case 2:
                        // Each URL is checked on its own, so an empty entry leaves that view
                        // untouched while the other still loads.
                        if (!StringUtils.isEmpty(products.get(position).picture.get(0)))
                            Glide.with(context)
                                    .load(products.get(position).picture.get(0))
                                    .placeholder(R.drawable.gray)
                                    .dontAnimate()
                                    .error(R.drawable.gray)
                                    .centerCrop().into(imgOneView);
                        if (!StringUtils.isEmpty(products.get(position).picture.get(1)))
                            Glide.with(context)
                                    .load(products.get(position).picture.get(1))
                                    .placeholder(R.drawable.gray)
                                    .dontAnimate()
                                    .error(R.drawable.gray)
                                    .centerCrop().into(imgTwoView);
                        break;
                    default:
                        // Three or more pictures land here, and only indices 0 to 2 are read.
                        if (!StringUtils.isEmpty(products.get(position).picture.get(0)))
                            Glide.with(context)
                                    .load(products.get(position).picture.get(0))
                                    .placeholder(R.drawable.gray)
                                    .dontAnimate()
                                    .error(R.drawable.gray)
                                    .centerCrop().into(imgOneView);
                        if (!StringUtils.isEmpty(products.get(position).picture.get(1)))
                            Glide.with(context)
                                    .load(products.get(position).picture.get(1))
                                    .placeholder(R.drawable.gray)
                                    .dontAnimate()
                                    .error(R.drawable.gray)
                                    .centerCrop().into(imgTwoView);
                        if (!StringUtils.isEmpty(products.get(position).picture.get(2)))
                            Glide.with(context)
                                    .load(products.get(position).picture.get(2))
                                    .placeholder(R.drawable.gray)
                                    .dontAnimate()
                                    .error(R.drawable.gray)
                                    .centerCrop().into(imgThreeView);
                        break;
                }
            }
        }
        // Tapping the row opens the product detail screen with the id as a string and the numeric
        // type as share_type. position is captured final, so the listener reads whatever item sits
        // at that index when tapped.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (products != null && products.size() > 0 && products.get(position) != null) {
                    // An id of 正在发送 marks an item still being posted, so a 努力上传中 toast is shown
                    // instead of opening details.
                    if (products.get(position).id.trim().equals("正在发送")) {
                        ToastUtil.showCentered("努力上传中");
                    } else {
                        Intent intent = new Intent(context, ProductDetailActivity.class);
                        intent.putExtra("id", "" + products.get(position).id);
                        intent.putExtra("share_type", products.get(position).type);

                        context.startActivity(intent);
                    }
                }
            }
        });
        // Items still marked 正在发送 get none of the avatar, share, comment, ask or like handlers.
        // Their row and type-icon handlers are still set.
        if (products.get(position) != null && !products.get(position).id.trim().equals("正在发送")) {
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // utype 2 opens the shop screen, and 0, 1, 3, 4 and 5 open the user screen.
                    // Both pass uid as id and add FLAG_ACTIVITY_NEW_TASK. Other values do nothing.
                    switch (products.get(position).utype) {
                        case 0:
                        case 1:
                        case 3:
                        case 4:
                        case 5:
                            Intent intent = new Intent(
                                    context, UserDetailActivity.class);
                            intent.addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("id", products.get(position).uid);
                            context.startActivity(intent);
                            break;
                        case 2:
                            Intent shopIntent = new Intent(
                                    context, ShopDetailActivity.class);
                            shopIntent.addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            shopIntent.putExtra("id", products.get(position).uid);
                            context.startActivity(shopIntent);
                            break;

                    }
                }
            });
            // The share and comment listeners capture the entity object, not the position, so they
            // act on that object even if the list later shifts.
            shareLayout.setOnClickListener(shareListener(products.get(position)));
            commentLayout.setOnClickListener(commentListener(products.get(position)));
            // The ask button and the comment area open the same comments screen.
            addFriendButton.setOnClickListener(commentListener(products.get(position)));
            zanLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is marked liked and redrawn before the request is sent, so the icon
                    // changes at once. A failed request sets the flag back.
                    products.get(position).praise = 1;
                    notifyDataSetChanged();
                    praise(products.get(position).id);
                }
            });
        }
        // The type icon opens the list for the same type and passes the int as a string, so type 7
        // sends "7". It is attached to every row, including marked ones.
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TypeCaseActivity.class);
                intent.putExtra("type", "" + products.get(position).type);
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * The context must be an Activity for the dialog cast. The first picture, if any, is the share
     * image.
     */
    private View.OnClickListener shareListener(final ProductsEntity product) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareEntity share = new ShareEntity();
                // The title wraps content in 《》 and appends the name, so content A and name B give
                // 分享改装圈app的《A》——B. The product url fills the title, page and site URLs.
                share.setTitle("分享改装圈app的《" + product.content + "》——" + product.name);
                share.setTitleUrl(product.url);
                share.setUrl(product.url);
                if (product.picture != null && !product.picture.isEmpty()) {
                    share.setImageUrl(product.picture.get(0));
                }
                share.setSiteName("改装圈");
                share.setSiteUrl(product.url);
                share.setContent(product.content);
                new ShareDialog((Activity) context).showShareDialog(share);
            }
        };
    }

    /**
     * Opens the comments screen for product.id under the comment_list_case_id key.
     */
    private View.OnClickListener commentListener(final ProductsEntity product) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(
                        context, CommentsActivity.class);
                intent.putExtra("comment_list_case_id", product.id);
                context.startActivity(intent);
            }
        };
    }

    /**
     * Sends a like with the value "1". A failed request clears the local praise flag again.
     */
    private void praise(final String id) {
        // A new service is created from the secure client's Retrofit instance for each like.
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        // enqueue sends the request asynchronously, so the click handler returns before any
        // callback runs.
        apiService.praiseCase(id, "1").enqueue(new JsonCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity caseResponse, int statusCode, String message) {
                onPraiseResult(caseResponse, statusCode, message);
            }

            @Override
            public void onResponseFail(Call<BaseEntity> call, Throwable t) {
                // Every entry with a matching id is reset, so duplicates of one post are all
                // cleared. Entries with a null id never match.
                for (ProductsEntity p : products) {
                    if (p != null && id != null && id.equals(p.id)) {
                        p.praise = 0;
                    }
                }
                notifyDataSetChanged();
            }

            // onResponse results are handed here and nothing is done with them, so the flag set on
            // click stays 1.
            public void onPraiseResult(BaseEntity baseEntity, int statusCode, String message) {

            }
        });
    }
}
